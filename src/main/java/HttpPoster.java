import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Gauge;

/* post form, handle redirects, get response */

public final class HttpPoster implements Runnable {
	Display display;
	ResponseListener listener;

	Thread thread;
	boolean cancelled;
	private String url;
	private String query;

	private Gauge gauge;

	public HttpPoster(Display d, ResponseListener listener,
	                  String name, String query, Gauge gauge) {
		this.display = d;
		this.thread = new Thread(this);
		this.url = new String(name);
		this.query = new String(query);
		this.listener = listener;
		this.cancelled = false;

		this.gauge = gauge;

		// The request starts on its own thread as soon as the object is built, so run() may
		// already be in progress when the constructor returns.
		thread.start();
	}

	public final void cancel() {
		cancelled = true;
	}

	public final void run() {
		int responseCode = 0;
		int contentLength = 0;
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		int ch = 0;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int redirect_try = 0;
		final int MAX_REDIRECTS = 5;
		String url = new String(this.url);
		String query = this.query;
		System.out.println("In HttpPoster():name=" + url);
		System.out.println("In HttpPoster():query=" + query);
		
		try {
			String method = "POST";
	        contentLength = 0;
	    	while (true) {
	            // Allows at most five connections, the first one included; after that it fails
	            // like any other network error.
	            if( redirect_try < MAX_REDIRECTS ){
	               redirect_try++;
	            } else {
		       throw new IOException("Too many redirects");
	    	    }
	            if (gauge != null) {
		        gauge.setLabel("Open url: " + url);
	            }
			
		    c = (HttpConnection) Connector.open(url,Connector.READ_WRITE);
	            c.setRequestMethod(method);
	            if( method.equals("POST") ){
			c.setRequestProperty("Content-Type",
		        "application/x-www-form-urlencoded");
                    os = c.openOutputStream();
			if (gauge != null) {
		            gauge.setLabel("Posting...");
	                }
			os.write(query.getBytes("UTF-8"));
		        os.close();
	                os = null;
		    }
		    is = c.openInputStream();
		    responseCode = c.getResponseCode();
		    String contentType = c.getType();
		    
		    if( responseCode == HttpConnection.HTTP_MOVED_TEMP || // 302
			responseCode == HttpConnection.HTTP_MOVED_PERM || // 301
		        responseCode == HttpConnection.HTTP_TEMP_REDIRECT || // 307
		        responseCode == HttpConnection.HTTP_SEE_OTHER ){ // 303

		        url = c.getHeaderField("Location");
			is.close();
		        c.close();
	            	is = null;
		    	c = null;
	            	// After 302 or 303 the next request is a GET without a body; after 301 or 307
	            	// the query is posted again.
	            	if ((responseCode == HttpConnection.HTTP_MOVED_TEMP) ||
			    (responseCode == HttpConnection.HTTP_SEE_OTHER)) {
	                    method = "GET";
		        }else{
			    method = "POST";
		        }
		        continue;
		    }
		    // Only a 200 response with type text/html (any charset) leaves the loop; any other
		    // status shows an alert for five seconds.
		    if (responseCode == HttpConnection.HTTP_OK && contentType != null && contentType.startsWith("text/html")) {
			break;
		    }
		    Alert httpAlert = new Alert("Unknown HTTP Error");
		    httpAlert.setString("Http Error:" + responseCode);
		    httpAlert.setTimeout(5000);// Set timeout
		    display.setCurrent(httpAlert);
		    return;// We cannot get the data, so show the error and return
	    	}
		contentLength = (int) c.getLength();
		if (gauge != null) {
		    gauge.setLabel("Reading response...");
		}
		// With a known length, reading stops after that many bytes; otherwise it reads to end of
		// stream. The bytes are decoded as UTF-8.
		if (contentLength > 0) {
			int i = 0;
			while ((i != contentLength) && ((ch = is.read()) != -1)) {
				buffer.write(ch);
				i++;
			}
		} else {
			while ((ch = is.read()) != -1) {
				buffer.write(ch);
			}
		}
		
            // cancel() only stops delivery here; the network work has already run.
            if (!cancelled) { listener.onResponse(new String(buffer.toByteArray(), "UTF-8")); }

		} catch (Throwable t) {
			// On any failure the listener is not called; an alert tells the user for five seconds.
			System.out.println(t);
			Alert errorAlert = new Alert("Network Error");
			errorAlert.setString(t.toString());
			errorAlert.setTimeout(5000);
			display.setCurrent(errorAlert);
		}finally {

            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException ioe) {
            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }

            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
            }
        }
	}

}

// Stand-in for the diary's web service (diary-host.example, www.diary-host.example and
// www.diaryportal.example), which cannot be reached here. A small HTTP server on this machine's
// loopback address: the emulator reaches it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort),
// so it answers by path and form fields whatever the host. It keeps its accounts and their
// archived entries in memory, and prints a line for each request it handles.
//   POST /diary/process_mobile.php  subjoin, sublogin, subinsert, sublogout (the phone's requests)
//   GET  /diary/process.php?mobilelogin=1&user&pass[&search]  the web archive page
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DiaryService {

	private static final Pattern ENTRY = Pattern.compile(
			"<icon(\\d+)>(\\d*)</icon\\1><entry\\1>(\\d{12})(.*?)</entry\\1>", Pattern.DOTALL);

	private static final class Account {
		String pass;
		String id;
		List<String[]> entries = new ArrayList<String[]>(); // {mood, date key, text}
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		DiaryService service = new DiaryService();
		server.createContext("/diary/process_mobile.php", service::mobile);
		server.createContext("/diary/process.php", service::web);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("diary web service stand-in on port " + server.getAddress().getPort());
	}

	private synchronized void mobile(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		for (int b; (b = in.read()) != -1;) {
			body.write(b);
		}
		Map<String, String> form = parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
		String user = form.getOrDefault("user", "");
		Account account = accounts.get(user);
		String reply;
		if (form.containsKey("subjoin")) {
			if (user.isEmpty() || account != null) {
				reply = "Username '" + user + "' is not available";
			} else {
				account = new Account();
				account.pass = form.getOrDefault("pass", "");
				account.id = Integer.toString(accounts.size() + 1);
				accounts.put(user, account);
				reply = "SUCCESS";
			}
		} else if (form.containsKey("sublogin")) {
			boolean ok = account != null && account.pass.equals(form.get("pass"));
			reply = ok ? "SUCCESS_" + account.id : "Wrong username or password";
		} else if (form.containsKey("subinsert")) {
			if (account == null || !account.id.equals(form.get("userid"))) {
				reply = "Not logged in";
			} else {
				Matcher m = ENTRY.matcher(form.getOrDefault("entry", ""));
				while (m.find()) {
					account.entries.add(new String[] {m.group(2), m.group(3), unescapeXml(m.group(4))});
				}
				reply = "SUCCESS";
			}
		} else if (form.containsKey("sublogout")) {
			reply = "SUCCESS";
		} else {
			reply = "Unknown request";
		}
		System.out.println("diary service: " + form.keySet() + " user '" + user + "' -> " + reply
				+ (account != null ? " (" + account.entries.size() + " entries archived)" : ""));
		send(exchange, 200, reply);
	}

	private synchronized void web(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> form = parse(query == null ? "" : query);
		Account account = accounts.get(form.getOrDefault("user", ""));
		if (account == null || !account.pass.equals(form.get("pass"))) {
			System.out.println("diary service: web archive refused for '" + form.get("user") + "'");
			send(exchange, 403, "<html><body><p>Wrong username or password.</p></body></html>");
			return;
		}
		String[] words = form.getOrDefault("search", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		StringBuilder page = new StringBuilder("<html><body><h1>Diary of ")
				.append(escapeHtml(form.get("user"))).append("</h1><ul>\n");
		int shown = 0;
		for (String[] entry : account.entries) {
			boolean holds = true;
			for (String word : words) {
				holds &= entry[2].toLowerCase(Locale.ROOT).contains(word);
			}
			if (holds) {
				String d = entry[1];
				page.append("<li>").append(d, 0, 4).append('-').append(d, 4, 6).append('-').append(d, 6, 8)
						.append(' ').append(d, 8, 10).append(':').append(d, 10, 12)
						.append(" [mood ").append(entry[0]).append("] ").append(escapeHtml(entry[2])).append("</li>\n");
				shown++;
			}
		}
		page.append("</ul></body></html>\n");
		System.out.println("diary service: web archive of '" + form.get("user") + "', " + shown + " entries shown");
		send(exchange, 200, page.toString());
	}

	private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException e) {
				// left as sent
			}
			form.put(key.trim(), value.trim());
		}
		return form;
	}

	private static String unescapeXml(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

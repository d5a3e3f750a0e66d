/*
 * Tests the diary's web and SMS commands end to end. Each test starts DiaryService on a free
 * loopback port, points the JVM's HTTP proxy at it and starts a fresh phone. It then presses
 * commands and checks alerts, the wait screen's reply, saved settings, the service's archive page
 * and printed SMS lines. Standard output is copied into a shared buffer once per class, so
 * waitPrinted can find lines printed by the SMS connection and the service. MicroEmulator messages
 * are caught to learn which URL the phone was asked to open.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.*;

//The jobs that reach the web service and the SMS network, with the stand-ins of stubs/
public class WebJobsTest {

	/**
	 * Holds every byte written to System.out since the last match in waitPrinted; it is also its
	 * own lock, because the phone's threads write while the test reads.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Written by the message listener on another thread, hence volatile; static, so it is reset
	 * before each test.
	 */
	private static volatile String openedUrl;
	private HttpServer service;

	@BeforeClass
	public static void watchThePhone() {
		final PrintStream out = System.out;
		// Every byte still reaches the real output and is also copied into printed; autoflush on
		// newlines keeps lines visible as soon as they end.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
		// Keeps only what follows the last "URL: " on the first line of each message's text.
		Message.addListener((level, title, text, t) -> openedUrl = text.replaceFirst("^.*URL: ", ""));
	}

	@Before
	public void startServiceAndPhone() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		service = DiaryService.start(0);
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", Integer.toString(service.getAddress().getPort()));
		openedUrl = null;
		Phone.start();
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	/**
	 * Sets the first values.length items in form order; items past the given values keep their
	 * text, and every item filled must be a TextField.
	 */
	private static void fill(Form form, String... values) {
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
	}

	/**
	 * Phone.waitFor accepts any Form, so this retries until one with the given title is shown,
	 * failing after about 100 tries.
	 */
	private static Form form(String title) {
		for (int i = 0; i < 100; i++) {
			Form form = Phone.waitFor(Form.class);
			if (form.getTitle().equals(title)) {
				return form;
			}
			Phone.sleep(50);
		}
		fail("no form " + title);
		return null;
	}

	//The reply that the wait screen shows
	private static String reply() {
		Form wait = form("Waiting...");
		// The reply appears as a StringItem added at the end of the wait form; this waits up to
		// about 5 s for it.
		for (int i = 0; i < 100 && !(wait.get(wait.size() - 1) instanceof StringItem); i++) {
			Phone.sleep(50);
		}
		return ((StringItem) wait.get(wait.size() - 1)).getText();
	}

	private static void register(String user, String pass) {
		Phone.press("Register");
		// Field order is user, email, password and password again, so both passwords match.
		fill(Phone.waitFor(Form.class), user, user + "@example.org", pass, pass);
		Phone.press("Submit");
		assertEquals("Receive:SUCCESS", reply());
		Phone.sleep(200); //the account is saved just after the reply is shown
		Phone.press("Done");
		Phone.waitFor(DiaryListCanvas.class);
	}

	private static void archiveAll(String... entries) {
		for (String entry : entries) {
			Phone.addEntry(entry);
		}
		// The policy is set to 3 before archiving here, and with it the archive is expected to
		// leave no entries on the phone.
		MobileDiary.setSetting("archivePolicy", "3");
		Phone.press("Archive");
		assertTrue(Phone.alert().startsWith("Archive Completed."));
		Phone.press("Back");
		Phone.waitFor(DiaryListCanvas.class);
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		// A 403 or other non-200 page is read from the error stream, so its body comes back
		// instead of an exception. The "\A" delimiter reads the whole stream as one token; an
		// empty body would make next() throw.
		try (InputStream in = page.getResponseCode() == 200 ? page.getInputStream() : page.getErrorStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	//The URL that the phone was asked to open
	private static String opened() {
		// Gives null if no message came within about 5 s.
		for (int i = 0; i < 100 && openedUrl == null; i++) {
			Phone.sleep(50);
		}
		return openedUrl;
	}

	private static String waitPrinted(String start) {
		for (int i = 0; i < 100; i++) {
			synchronized (printed) {
				for (String line : printed.toString().split("\n")) {
					if (line.startsWith(start)) {
						// Clearing the buffer on a match keeps a later call from finding the same
						// line again.
						printed.reset();
						return line;
					}
				}
			}
			Phone.sleep(50);
		}
		fail("nothing printed starting with " + start);
		return null;
	}

	@Test
	public void encodeUrlKeepsWhatTheFormWouldCut() {
		// Letters, digits, "-_.*~/" are kept and a space becomes "+"; "&", "<", "+", "%" and "="
		// are percent-encoded, and é becomes its two UTF-8 bytes.
		assertEquals("a-Z_0.9*~/+%26+%3C3+%2B+5%25+%3D+caf%C3%A9",
				DiaryUtil.encodeUrl("a-Z_0.9*~/ & <3 + 5% = caf\u00e9"));
	}

	@Test
	public void registersANewNameOnce() {
		Phone.press("Register");
		// The same form is refilled after each alert, and the checks come in order: username, then
		// email, then matching passwords.
		Form form = Phone.waitFor(Form.class);
		Phone.press("Submit");
		assertTrue(Phone.alert().startsWith("Please enter username"));
		fill(form, "ann");
		Phone.press("Submit");
		assertTrue(Phone.alert().startsWith("Please enter user email"));
		fill(form, "ann", "ann@example.org", "pw", "px");
		Phone.press("Submit");
		assertTrue(Phone.alert().startsWith("Please make sure both passwords"));
		Phone.press("Back");
		Phone.waitFor(DiaryListCanvas.class);

		// A non-ASCII name and a password with "&" check that both survive encoding to the service
		// and are saved as typed.
		register("zo\u00eb", "pw & more");
		assertEquals("zo\u00eb", MobileDiary.getSetting("user"));
		assertEquals("pw & more", MobileDiary.getSetting("pass"));

		Phone.press("Register");
		fill(Phone.waitFor(Form.class), "zo\u00eb", "other@example.org", "new", "new");
		Phone.press("Submit");
		// The name is taken now, so the service refuses it, and Done returns to the Register form
		// without changing the saved password.
		assertEquals("Receive:Username 'zo\u00eb' is not available", reply());
		Phone.press("Done");
		form("Register");
		assertEquals("pw & more", MobileDiary.getSetting("pass"));
	}

	@Test
	public void archivesTheOldestTablesByThePolicy() throws Exception {
		Phone.press("Archive");
		assertTrue(Phone.alert().startsWith("No entries"));
		// These go straight into the table store. With the entry added through the menu and the
		// one saved after it, the phone holds 6E+1 entries, where E is ENTRIES_PER_TABLE.
		for (int i = 0; i < 6 * DiaryTable.ENTRIES_PER_TABLE - 1; i++) {
			DiaryTable.saveEntry(DiaryListCanvas.tableList, "diaryTable", "202612011200", "entry " + i, 0);
		}
		Phone.addEntry("kept on the phone");
		DiaryTable.saveEntry(DiaryListCanvas.tableList, "diaryTable", "202611301200", "Fish & chips <3 + 5%", 2);
		Phone.press("Archive");
		assertTrue(Phone.alert().startsWith("No Username or Password!"));

		register("ann", "pw");
		MobileDiary.setSetting("pass", "wrong");
		Phone.press("Archive");
		assertTrue(Phone.alert().startsWith("Authentication Failed!!!"));
		Phone.press("Cancel");
		Phone.waitFor(DiaryListCanvas.class);

		MobileDiary.setSetting("pass", "pw");
		Phone.press("Archive");
		assertTrue(Phone.alert().startsWith("Archive Completed."));
		// Trace: 6E+1 entries, of which 4E go to the service and 2E+1 stay. The entry typed on the
		// phone is among those kept.
		assertEquals(2 * DiaryTable.ENTRIES_PER_TABLE + 1, DiaryTable.countEntries(DiaryListCanvas.tableList));
		String page = fetch("http://www.diaryportal.example/diary/process.php?mobilelogin=1&user=ann&pass=pw");
		// Splitting on "<li>" gives one piece more than the number of list items.
		assertEquals(4 * DiaryTable.ENTRIES_PER_TABLE, page.split("<li>").length - 1);
		assertFalse(page.contains("kept on the phone"));

		Phone.press("Back");
		archiveAll();
		assertEquals(0, DiaryTable.countEntries(DiaryListCanvas.tableList));
		page = fetch("http://www.diaryportal.example/diary/process.php?mobilelogin=1&user=ann&pass=pw");
		// The service unescapes the sent text and escapes it again for HTML, so only "&" and "<"
		// turn into entities here.
		assertTrue(page.contains("2026-11-30 12:00 [mood 2] Fish &amp; chips &lt;3 + 5%</li>"));
		assertTrue(page.contains("kept on the phone"));
	}

	@Test
	public void webArchiveOpensTheUsersPage() throws Exception {
		Phone.press("Web Archive");
		assertTrue(Phone.alert().startsWith("No Username or Password!"));
		// A password with "&" must be encoded in the URL the phone opens, or the service would
		// refuse the page.
		register("ann", "p&w");
		archiveAll("a day at the sea");

		Phone.press("Web Archive");
		assertTrue(fetch(opened()).contains("a day at the sea"));
	}

	@Test
	public void searchArchiveOpensTheMatchingEntries() throws Exception {
		Phone.press("Search Archive");
		Form search = Phone.waitFor(Form.class);
		fill(search, "sea");
		Phone.press("Search");
		assertTrue(Phone.alert().startsWith("No Username or Password!"));
		Phone.press("Back");
		register("ann", "p+w");
		archiveAll("a day at the sea", "a day in town");

		Phone.press("Search Archive");
		fill(search = Phone.waitFor(Form.class), "s");
		Phone.press("Search");
		assertTrue(Phone.alert().startsWith("Text too short!"));
		// The service matches each word separately, so "the sea" finds only the entry holding both
		// words.
		fill(search, "the sea");
		Phone.press("Search");
		String page = fetch(opened());
		assertTrue(page.contains("a day at the sea"));
		assertFalse(page.contains("a day in town"));
	}

	@Test
	public void textAFriendSendsTheInvitation() {
		MobileDiary.setSetting("user", "ann");
		Phone.press("Text A Friend");
		Form form = Phone.waitFor(Form.class);
		Phone.press("Send");
		assertTrue(Phone.alert().startsWith("No Number!"));
		fill(form, "5550100");
		Phone.press("Preview");
		TextBox text = Phone.waitFor(TextBox.class);
		String invitation = text.getString();
		assertTrue(invitation.contains("'ann'"));
		// The euro sign is refused before sending; the original text is then restored and sent
		// through the Return and Send path.
		text.setString("10 \u20ac");
		Phone.press("Send");
		assertTrue(Phone.alert().startsWith("Non supported character"));
		text.setString(invitation);
		Phone.press("Return");
		Phone.waitFor(Form.class);
		Phone.press("Send");
		assertEquals("SMS to sms://5550100: " + invitation, waitPrinted("SMS to"));
		Phone.waitFor(DiaryListCanvas.class);

		Phone.press("Text A Friend");
		// The SMS connection throws on a number that is not digits, which the diary reports as not
		// sent.
		fill(Phone.waitFor(Form.class), "Mom");
		Phone.press("Send");
		assertTrue(Phone.alert().startsWith("Message not sent"));
	}

	@Test
	public void tellsWhenTheServiceCannotBeReached() {
		MobileDiary.setSetting("user", "ann");
		MobileDiary.setSetting("pass", "pw");
		Phone.addEntry("kept");
		// Stopped after the phone started, so the proxy port no longer answers and the archive
		// fails on the network.
		service.stop(0);
		Phone.press("Archive");
		assertTrue(Phone.alert().startsWith("Network Error"));
		Phone.press("Back");
		Phone.waitFor(DiaryListCanvas.class);
	}

	@Test
	public void sendTextMsgSendsTheChosenEntry() {
		Phone.press("Send Text Msg");
		assertTrue(Phone.alert().startsWith("No Entries!"));
		Phone.addEntry("the first");
		// With a single entry no list is shown, and the form opens at once.
		Phone.press("Send Text Msg");
		fill(Phone.waitFor(Form.class), "5550100");
		Phone.press("Send");
		assertEquals("SMS to sms://5550100: the first", waitPrinted("SMS to"));

		Phone.addEntry("the second");
		Phone.press("Send Text Msg");
		// Index 1 holds the older entry, as the printed text shows.
		Phone.select(1);
		fill(Phone.waitFor(Form.class), "5550101");
		Phone.press("Send");
		assertEquals("SMS to sms://5550101: the first", waitPrinted("SMS to"));
		Phone.waitFor(DiaryListCanvas.class);
	}
}

/*
 * Tests three commands from the diary list's menu, each on a fresh phone started before every
 * test: Time, Emoticons and Emotion. Each test presses a command by its label and waits for the
 * screen class it should lead to. It then checks what that screen shows or what its keys do, and
 * ends back on the diary list or with the diary closed.
 */
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

//Time, Emoticons and Emotion, from the diary list's menu
public class ListCommandsTest {

	@Before
	public void startPhone() {
		Phone.start();
	}

	@Test
	public void timeShowsTheTimeMovedByTheOffset() throws Exception {
		MobileDiary.setSetting("timeOffset", "4");
		Phone.press("Time");
		String shown = Phone.alert();
		assertTrue(shown, shown.startsWith("Time/Date: "));
		long time = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
				.parse(shown.substring("Time/Date: ".length())).getTime();
		// With the offset setting at 4, the shown time must be 3600 s ahead of the clock, give or
		// take 5 s; the slack covers the whole-second format and the delay before the alert
		// appears.
		assertEquals(60 * 60, (time - System.currentTimeMillis()) / 1000.0, 5);
	}

	@Test
	public void emoticonsPickerMovesTheSelectionAndReturns() {
		Phone.press("Emoticons");
		Phone.waitFor(IconPickerCanvas.class);
		String first = ScreenUtil.pickSelected(Phone.layout());
		Phone.key(Canvas.DOWN);
		// Forces the pending repaint so that the page read next reflects the moved selection.
		Phone.access().serviceRepaints();
		Phone.sleep(200);
		assertNotEquals(first, ScreenUtil.pickSelected(Phone.layout()));
		Phone.key(Canvas.FIRE);
		Phone.waitFor(DiaryListCanvas.class);
	}

	@Test
	public void emotionShowsEachMoodAndReturns() {
		Phone.press("Emotion");
		Phone.waitFor(MainMenuCanvas.class);
		// Row 0 is skipped. The "|" matches the separator Phone.page puts after each text, so a
		// mood must be a whole item, not a prefix of a longer one.
		for (int n = 1; n < ScreenUtil.iconNames.length; n++) {
			assertTrue(Phone.page().contains(ScreenUtil.iconNames[n][ScreenUtil.MOOD_COLUMN] + "|"));
		}
		Phone.press("Back");
		Phone.waitFor(DiaryListCanvas.class);
		Phone.press("Emotion");
		Phone.waitFor(MainMenuCanvas.class);
		Phone.press("Exit");
		Phone.sleep(300);
		// Exit must end the diary, so the emulator no longer holds a MobileDiary as its current
		// MIDlet.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MobileDiary);
	}
}

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.fail;

//Runs the diary in MicroEmulator's Headless host, with a new phone memory each start,
//and works its screens as a user would
final class Phone {

	static DiaryListCanvas start() {
		Headless.main(new String[] {"--appclassloader", "system", "MobileDiary"});
		return waitFor(DiaryListCanvas.class);
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return access().getCurrent();
	}

	static <T> T waitFor(Class<T> type) {
		for (int i = 0; i < 100; i++) {
			Displayable d = current();
			if (type.isInstance(d)) {
				return type.cast(d);
			}
			sleep(50);
		}
		fail("expected a " + type.getSimpleName() + ", shown: " + current());
		return null;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	//Chooses the command of that label on the screen shown
	static void press(String label) {
		for (int i = 0; i < 100; i++) {
			Displayable d = current();
			for (Object ui : access().getCurrentUI().getCommandsUI()) {
				Command c = ((CommandUI) ui).getCommand();
				if (c.getLabel().equals(label)) {
					access().commandAction(c, d);
					return;
				}
			}
			sleep(50);
		}
		fail("no command '" + label + "' on " + current());
	}

	static void select(int index) {
		List list = waitFor(List.class);
		list.setSelectedIndex(index, true);
		access().commandAction(List.SELECT_COMMAND, list);
	}

	static void key(int gameAction) {
		access().keyPressed(((Canvas) current()).getKeyCode(gameAction));
	}

	//Waits for an alert, dismisses it and gives its title and text
	static String alert() {
		Alert alert = waitFor(Alert.class);
		String shown = alert.getTitle() + ": " + alert.getString();
		access().commandAction(Alert.DISMISS_COMMAND, alert);
		for (int i = 0; i < 100 && current() == alert; i++) {
			sleep(50);
		}
		return shown;
	}

	//The page of the canvas shown
	static PageLayout layout() {
		try {
			Displayable canvas = current();
			for (Field f : canvas.getClass().getDeclaredFields()) {
				if (f.getType() == PageLayout.class) {
					f.setAccessible(true);
					return (PageLayout) f.get(canvas);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		fail("no page on " + current());
		return null;
	}

	//The texts on the page of the canvas shown, one after the other
	static String page() {
		StringBuilder texts = new StringBuilder();
		for (Object item : layout().items) {
			if (((Object[]) item)[0] instanceof String) {
				texts.append(((Object[]) item)[0]).append('|');
			}
		}
		return texts.toString();
	}

	//Writes and saves an entry from the diary list
	static void addEntry(String text) {
		press("Add Entry");
		waitFor(TextBox.class).setString(text);
		press("Save");
		waitFor(DiaryListCanvas.class);
	}
}

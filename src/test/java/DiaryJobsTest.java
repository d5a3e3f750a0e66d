/*
 * Drives the diary through its screens on an emulated phone using the Phone helper: startup and
 * exit, adding entries with a mood and an emoticon, paging and scrolling the list, modifying and
 * deleting entries, and options that last after a restart. The asserts read Phone.page(), the list
 * page's text, in which each entry shown is followed by '|', newest first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

//The jobs that stay on the phone, worked through the diary's screens
public class DiaryJobsTest {

	/**
	 * Each test begins by calling Phone.start().
	 */
	@Before
	public void startPhone() {
		Phone.start();
	}

	@Test
	public void startsOnTheListAndExits() {
		// On a new start the list holds no entries, so the page text is empty.
		assertEquals("", Phone.page());
		// Makes the first stacked screen current and waits for the splash canvas; after it has
		// run, the stack holds two screens, with the list on top.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent((Displayable) MobileDiary.screens.firstElement());
		Phone.waitFor(SplashCanvas.class);
		Phone.sleep(1500);
		assertEquals(2, MobileDiary.screens.size());
		((DiaryListCanvas) MobileDiary.screens.lastElement()).show();
		// Exit leaves the app, so the current MIDlet is no longer a MobileDiary.
		Phone.press("Exit");
		Phone.sleep(300);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MobileDiary);
	}

	@Test
	public void addsAnEntryWithMoodAndEmoticon() {
		Phone.press("Add Entry");
		TextBox full = Phone.waitFor(TextBox.class);
		// Fills the entry box to its maximum with 'x'; inserting an emoticon afterwards must leave
		// the size at that maximum.
		full.setString(new String(new char[full.getMaxSize()]).replace('\0', 'x'));
		Phone.press("Insert Emoticon");
		Phone.waitFor(IconPickerCanvas.class);
		Phone.press("Insert");
		assertEquals(full.getMaxSize(), Phone.waitFor(TextBox.class).size());
		Phone.press("Cancel");
		Phone.waitFor(DiaryListCanvas.class);

		Phone.press("Add Entry");
		TextBox text = Phone.waitFor(TextBox.class);
		// Saving an empty box shows the "Empty Entry" alert and keeps the entry screen open.
		Phone.press("Save");
		assertTrue(Phone.alert().startsWith("Empty Entry"));

		text.setString("hello");
		Phone.press("Moods");
		// Item 1 of the mood list is iconNames row 2, "Sad", which is what the check on the stored
		// mood expects.
		Phone.select(1);
		Phone.waitFor(TextBox.class);
		Phone.press("Insert Emoticon");
		Phone.waitFor(IconPickerCanvas.class);
		Phone.press("Insert");
		Phone.waitFor(TextBox.class);
		assertTrue(text.getString(), text.getString().matches("hello :.|;."));
		Phone.press("Save");
		Phone.waitFor(DiaryListCanvas.class);
		Phone.addEntry("newest");

		// The entry added last comes first. It was saved without a mood, so its mood is 0, while
		// the earlier entry keeps Sad.
		assertEquals("newest|" + text.getString() + "|", Phone.page());
		EntryRecord[] entries = DiaryTable.getEntries(DiaryListCanvas.tableList, "diaryTable", 0, 5);
		assertEquals(0, entries[0].mood);
		assertEquals("Sad", ScreenUtil.iconNames[entries[1].mood][ScreenUtil.MOOD_COLUMN]);
		// The title is the entry's date key, twelve digits, in the same form the store tests use.
		assertTrue(entries[0].title.matches("\\d{12}"));
	}

	@Test
	public void pagesFiveEntriesAtATimeAndScrolls() {
		// Six entries with five to a page put entries 6 to 2 on the first page and entry 1 on a
		// second page.
		for (int i = 1; i <= 6; i++) {
			Phone.addEntry("entry " + i + " of a diary that is long enough to need more than one row");
		}
		assertTrue(Phone.page().startsWith("entry 6"));
		assertEquals(5, Phone.page().split("\\|").length);

		// LEFT goes on to the older page; pressing it again on the last page stays there, and
		// RIGHT comes back to the first page.
		Phone.key(Canvas.LEFT);
		Phone.sleep(200);
		assertEquals("entry 1 of a diary that is long enough to need more than one row|", Phone.page());
		Phone.key(Canvas.LEFT);
		Phone.key(Canvas.RIGHT);
		Phone.sleep(200);
		assertTrue(Phone.page().startsWith("entry 6"));

		// The repaint is forced so the scroll is worked out now; scrollY goes above 0 only if the
		// long entries reach below the screen.
		Phone.key(Canvas.DOWN);
		Phone.access().serviceRepaints();
		Phone.sleep(200);
		assertTrue(Phone.layout().scrollY > 0);
	}

	@Test
	public void modifiesAndDeletesEntries() {
		// With no entries, Modify/Delete only shows the "No Entries!" alert.
		Phone.press("Modify/Delete");
		assertTrue(Phone.alert().startsWith("No Entries!"));

		Phone.addEntry("first");
		// With one entry, Modify/Delete opens it at once. With two entries a choice is needed, and
		// select(1) picks the older one.
		Phone.press("Modify/Delete");
		Phone.waitFor(TextBox.class).setString("first, modified");
		Phone.press("Modify");
		Phone.waitFor(DiaryListCanvas.class);
		assertEquals("first, modified|", Phone.page());

		Phone.addEntry("second");
		Phone.press("Modify/Delete");
		Phone.select(1);
		assertEquals("first, modified", Phone.waitFor(TextBox.class).getString());
		Phone.press("Delete");
		Phone.waitFor(DiaryListCanvas.class);
		assertEquals("second|", Phone.page());
	}

	@Test
	public void savesOptionsThatLastAfterARestart() throws Exception {
		Phone.addEntry("kept");
		Phone.press("Options");
		Form form = Phone.waitFor(Form.class);
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof ChoiceGroup) {
				ChoiceGroup choice = (ChoiceGroup) form.get(i);
				// Sets every choice group to index 1 except "Display timestamp?", which is set to
				// 0. The entry-size field gets "40", and the username and password fields get
				// "ann".
				choice.setSelectedIndex(choice.getLabel().startsWith("Display") ? 0 : 1, true);
			} else {
				TextField field = (TextField) form.get(i);
				field.setString(field.getLabel().startsWith("Entry") ? "40" : "ann");
			}
		}
		Phone.press("Save");
		Phone.waitFor(DiaryListCanvas.class);

		// Starting the MIDlet again stands in for a restart, so the checks below read the settings
		// and entries back from storage.
		MIDletBridge.getMIDletAccess().startApp();
		Phone.sleep(200);
		Phone.waitFor(DiaryListCanvas.class);
		assertEquals(" - kept|", Phone.page());
		assertEquals("ann", MobileDiary.getSetting("user"));
		assertEquals("1", MobileDiary.getSetting("archivePolicy"));
		assertEquals("1", MobileDiary.getSetting("timeOffset"));
		assertEquals("1", MobileDiary.getSetting("dateFormat"));
		assertEquals("1", MobileDiary.getSetting("timeFormat"));
		// Language 1 is Italiano, so the commands now carry Italian labels, and the entry box uses
		// the saved size of 40.
		Phone.press("Aggiungi Entrata");
		assertEquals(40, Phone.waitFor(TextBox.class).getMaxSize());
		Phone.press("Annulla");
		Phone.waitFor(DiaryListCanvas.class);
		Phone.press("Opzioni");
		assertEquals("Opzioni", Phone.waitFor(Form.class).getTitle());
	}
}

/*
 * Checks the entry store directly, using the table list held by DiaryListCanvas: paging across
 * tables, the order within a table, when the diary counts as full, clearing the oldest table, and
 * reading the table list back. save(n) writes n entries whose date keys and bodies count up from
 * 0.
 */
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

//The rules of the entry store: tables, paging, order, full and clear
public class DiaryTableTest {

	private Vector tables;

	@Before
	public void startPhone() {
		Phone.start();
		tables = DiaryListCanvas.tableList;
	}

	private void save(int count) {
		for (int i = 0; i < count; i++) {
			// Entry i gets the date key "2026120110" followed by 10 + i, so entry 0 has
			// "202612011010" and entry 1 has "202612011011"; later entries sort first.
			DiaryTable.saveEntry(tables, "diaryTable", "2026120110" + (10 + i), "entry " + i, 0);
		}
	}

	private String bodies(EntryRecord[] entries) {
		StringBuilder s = new StringBuilder();
		for (EntryRecord e : entries) {
			s.append(e.body).append(',');
		}
		return s.toString();
	}

	@Test
	public void pagesNewestFirstAcrossTables() {
		// Twelve entries fill tables of 5, 5 and 2, so the list holds 3 tables, with the newest
		// table holding entries 11 and 10.
		save(12);
		assertEquals(3, tables.size());
		assertEquals(12, DiaryTable.countEntries(tables));
		// Offset 3 skips the 2 entries of the newest table, then one more entry in the next table,
		// giving entries 8 to 5 and then 4 from the oldest table.
		assertEquals("entry 8,entry 7,entry 6,entry 5,entry 4,",
				bodies(DiaryTable.getEntries(tables, "diaryTable", 3, 5)));
		// Offset 10 skips 2 and then 5 entries, which leaves offset 3 in the oldest table; only
		// entries 1 and 0 remain.
		assertEquals("entry 1,entry 0,", bodies(DiaryTable.getEntries(tables, "diaryTable", 10, 5)));
		assertEquals(0, DiaryTable.getEntries(tables, "diaryTable", 12, 5).length);
	}

	@Test
	public void ordersByDateKeyThenLaterSaved() {
		// Entries are ordered by date key, latest first, and of two equal keys the one saved later
		// comes first, so "noon again" comes before "noon".
		DiaryTable.saveEntry(tables, "diaryTable", "202612011200", "noon", 0);
		DiaryTable.saveEntry(tables, "diaryTable", "202612020900", "next day", 0);
		DiaryTable.saveEntry(tables, "diaryTable", "202612011200", "noon again", 0);
		DiaryTable.saveEntry(tables, "diaryTable", "202611301200", "day before", 0);
		assertEquals("next day,noon again,noon,day before,",
				bodies(DiaryTable.getEntries(tables, "diaryTable", 0, 5)));
	}

	@Test
	public void isFullWhenAllItsTablesAreFull() {
		// 79 entries fill 15 tables and leave 4 in the 16th, so the diary is not yet full; the
		// 80th entry fills it.
		save(DiaryTable.MAX_TABLES * DiaryTable.ENTRIES_PER_TABLE - 1);
		assertFalse(DiaryTable.isFull(tables));
		save(1);
		assertTrue(DiaryTable.isFull(tables));
		// Once the diary is full, Add Entry shows the "No more space!!!" alert.
		Phone.press("Add Entry");
		assertTrue(Phone.alert().startsWith("No more space!!!"));
	}

	@Test
	public void clearsTheOldestTableAndKeepsTheListAfterARestart() {
		// Seven entries make tables of 2 (entries 6, 5) and 5 (entries 4 to 0); clearing deletes
		// the older table.
		save(7);
		DiaryTable.clearTable(tables, "diaryTable");
		assertEquals("entry 6,entry 5,", bodies(DiaryTable.getEntries(tables, "diaryTable", 0, 5)));

		Vector restarted = new Vector();
		try {
			// Reading the stored list back and recounting it shows the cleared table was also
			// dropped from storage.
			DiaryTable.addTable(restarted, "diaryTable");
			DiaryTable.openTables(restarted);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertEquals(1, restarted.size());
		assertEquals(2, DiaryTable.countEntries(restarted));

		// Clearing the last table empties the list, so the next save starts a new table at index 0
		// holding only the new entry.
		DiaryTable.clearTable(tables, "diaryTable");
		assertEquals(0, DiaryTable.countEntries(tables));
		save(1);
		assertEquals("entry 0,", bodies(DiaryTable.getEntries(tables, "diaryTable", 0, 5)));
	}
}

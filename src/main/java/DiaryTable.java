import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//DiaryTable keeps the diary entries on RMS. A diary is a list of tables, newest first, each
//its own record store "<name>_<index>" of at most ENTRIES_PER_TABLE entries, described by a
//Rect in the table list (left: the table's index, top: how many entries it holds). The list
//is kept in the store "<name>_tableList". New entries go into the newest table; the oldest,
//the last element, is the one archived and cleared first.
//An entry record is its title (the date key), its body and its mood; a loaded EntryRecord
//also carries its record id and its table's index.
public final class DiaryTable
{
	public static final int ENTRIES_PER_TABLE = 5;
	public static final int MAX_TABLES = 16;

	private static String tableName = "diaryTable";

	//First start: builds the table list from the settings of the current table and how many
	//there are, and keeps it
	public static void createTableList(String name, int currentIndex, int noOfTables,
			Vector tableList) throws Exception
	{
		tableName = name;
		for(int i = 0; i < Math.max(noOfTables, 1); i++)
			tableList.addElement(newRect(currentIndex - i));

		openTables(tableList);
		saveTableList(tableList, name);
	}

	//Later starts: reads the kept table list
	public static void addTable(Vector tableList, String name) throws Exception
	{
		tableName = name;
		RecordStore store = RecordStore.openRecordStore(name + "_tableList", false);
		try {
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
			int count = in.readInt();
			for(int i = 0; i < count; i++)
				tableList.addElement(newRect(in.readInt()));
		} finally {
			store.closeRecordStore();
		}
	}

	//Opens the tables of the list, counting their entries
	public static void openTables(Vector tableList) throws RecordStoreException
	{
		for(int i = 0; i < tableList.size(); i++)
		{
			Rect rect = (Rect) tableList.elementAt(i);
			RecordStore store = open(tableName, rect.left);
			rect.top = store.getNumRecords();
			store.closeRecordStore();
		}
	}

	public static int countEntries(Vector tableList)
	{
		int count = 0;
		for(int i = 0; i < tableList.size(); i++)
			count += ((Rect) tableList.elementAt(i)).top;
		return count;
	}

	public static boolean isFull(Vector tableList)
	{
		return tableList.size() >= MAX_TABLES
				&& ((Rect) tableList.firstElement()).top >= ENTRIES_PER_TABLE;
	}

	public static void saveEntry(Vector tableList, String name, String entryId, String text, int mood)
	{
		try {
			if(tableList.size() == 0 || ((Rect) tableList.firstElement()).top >= ENTRIES_PER_TABLE)
			{
				int index = (tableList.size() == 0) ? 0 : ((Rect) tableList.firstElement()).left + 1;
				tableList.insertElementAt(newRect(index), 0);
				saveTableList(tableList, name);
			}

			Rect rect = (Rect) tableList.firstElement();
			byte[] data = toBytes(entryId, text, mood);
			RecordStore store = open(name, rect.left);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			rect.top++;
		} catch(Exception e) {
			System.out.println("Saving entry error!!! " + e);
		}
	}

	//One page of the diary, newest first
	public static EntryRecord[] getEntries(Vector tableList, String name, int offset, int count)
	{
		Vector page = new Vector();
		for(int i = 0; i < tableList.size() && page.size() < count; i++)
		{
			Rect rect = (Rect) tableList.elementAt(i);
			if(offset >= rect.top)
			{
				offset -= rect.top;
				continue;
			}

			EntryRecord[] table = loadEntries(name, rect.left);
			for(int j = offset; j < table.length && page.size() < count; j++)
				page.addElement(table[j]);
			offset = 0;
		}

		EntryRecord[] entries = new EntryRecord[page.size()];
		page.copyInto(entries);
		return entries;
	}

	//All the entries of one table, newest first
	public static EntryRecord[] loadEntries(String name, int tableIndex)
	{
		Vector records = new Vector();
		Vector ids = new Vector();
		try {
			RecordStore store = open(name, tableIndex);
			RecordComparator order = new ReverseStringComparator();
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			while(e.hasNextElement())
			{
				int id = e.nextRecordId();
				byte[] data = store.getRecord(id);

				//ordered by title, latest first; of equal titles the later record first
				int pos = 0;
				while(pos < records.size())
				{
					int c = order.compare(data, (byte[]) records.elementAt(pos));
					if(c == RecordComparator.PRECEDES || (c == RecordComparator.EQUIVALENT
							&& id > ((Integer) ids.elementAt(pos)).intValue()))
						break;
					pos++;
				}
				records.insertElementAt(data, pos);
				ids.insertElementAt(new Integer(id), pos);
			}
			store.closeRecordStore();
		} catch(Exception e) {
			System.out.println("Loading entries error!!! " + e);
		}

		EntryRecord[] entries = new EntryRecord[records.size()];
		for(int i = 0; i < entries.length; i++)
		{
			try {
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream((byte[]) records.elementAt(i)));
				entries[i] = new EntryRecord();
				entries[i].title = in.readUTF();
				entries[i].body = in.readUTF();
				entries[i].mood = in.readInt();
				entries[i].recordId = ((Integer) ids.elementAt(i)).intValue();
				entries[i].tableIndex = tableIndex;
			} catch(Exception e) {
				System.out.println("Reading entry error!!! " + e);
			}
		}
		return entries;
	}

	//Deletes the oldest table, the last of the list
	public static void clearTable(Vector tableList, String name)
	{
		Rect rect = (Rect) tableList.lastElement();
		try {
			RecordStore.deleteRecordStore(name + "_" + rect.left);
		} catch(Exception e) {
			System.out.println("Deleting table error!!! " + e);
		}
		tableList.removeElement(rect);
		saveTableList(tableList, name);
	}

	//Saves the entry's changed body and mood in place
	public static void modifyEntry(String name, EntryRecord entry)
	{
		try {
			byte[] data = toBytes(entry.title, entry.body, entry.mood);
			RecordStore store = open(name, entry.tableIndex);
			store.setRecord(entry.recordId, data, 0, data.length);
			store.closeRecordStore();
		} catch(Exception e) {
			System.out.println("Modifying entry error!!! " + e);
		}
	}

	public static void deleteEntry(Vector tableList, String name, EntryRecord entry)
	{
		try {
			RecordStore store = open(name, entry.tableIndex);
			store.deleteRecord(entry.recordId);
			store.closeRecordStore();

			for(int i = 0; i < tableList.size(); i++)
			{
				Rect rect = (Rect) tableList.elementAt(i);
				if(rect.left == entry.tableIndex)
					rect.top--;
			}
		} catch(Exception e) {
			System.out.println("Deleting entry error!!! " + e);
		}
	}

	private static RecordStore open(String name, int tableIndex) throws RecordStoreException
	{
		return RecordStore.openRecordStore(name + "_" + tableIndex, true);
	}

	private static Rect newRect(int tableIndex)
	{
		Rect rect = new Rect();
		rect.left = tableIndex;
		return rect;
	}

	private static byte[] toBytes(String title, String body, int mood) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(title);
		out.writeUTF(body);
		out.writeInt(mood);
		out.flush();
		return bytes.toByteArray();
	}

	private static void saveTableList(Vector tableList, String name)
	{
		try {
			try {
				RecordStore.deleteRecordStore(name + "_tableList");
			} catch(RecordStoreException e) {
			}

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(tableList.size());
			for(int i = 0; i < tableList.size(); i++)
				out.writeInt(((Rect) tableList.elementAt(i)).left);
			out.flush();

			RecordStore store = RecordStore.openRecordStore(name + "_tableList", true);
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
		} catch(Exception e) {
			System.out.println("Saving table list error!!! " + e);
		}
	}
}

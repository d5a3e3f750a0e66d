/*
 * User database. It keeps a username to password Hashtable in memory, backed by the user_db record
 * store. The constructor loads each record, two UTF strings in turn for name and password, and
 * then closes the store. storeUser and findUser work only on the in-memory table. saveTable
 * deletes the store and writes it anew with one record per user.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class UserDatabase {
	
	/**
	 * Holds the usernames as keys and passwords as values. Adding an existing username replaces
	 * its password.
	 */
	private Hashtable userTable = new Hashtable();
	private RecordStore store;

	public UserDatabase() {
		
		try {
			// With createIfNecessary true, a missing store is created empty. An open failure
			// leaves the table empty.
			store = RecordStore.openRecordStore("user_db", true);
			System.out.println("Open user DB database successful.");
		} catch (Exception e) {
			System.out.println("open user DB error!!!");
			return;
		}
			
		//Iterate thru the database to load the stored user records
		//from record store
		try {
			System.out.println("Iterating thru database");
			System.out.println("user DB recStore num= " + store.getNumRecords());

			// With no filter and no comparator, the enumeration returns every record in an
			// unspecified order.
			RecordEnumeration recEnum = store.enumerateRecords(null, null, true);

			while (recEnum.hasNextElement()) {
				int recId = recEnum.nextRecordId();
				byte[] data;
				System.out.println("received recordId=" + recId);
				data = store.getRecord(recId);
				System.out.println("received=" + data.toString());
				
				//Setup stream and data input object
   			    ByteArrayInputStream bis = new ByteArrayInputStream(data);
   			    DataInputStream dis = new DataInputStream(bis);
   			    // The name must be read before the password to match the order in which saveTable
   			    // writes them.
   			    String restoredUsername = dis.readUTF();
   			    String restoredPass = dis.readUTF();
   			    
   			    userTable.put(restoredUsername, restoredPass);
   			    
   			 System.out.println("userTable size=" + userTable.size());
			}			
		
			// An exception while reading skips the close and keeps the users loaded so far.
			store.closeRecordStore();

		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns a copy of the stored password, or null for an unknown user.
	 */
	public final String findUser(String user){
		String pass;
		
		pass = (String) userTable.get(user);
		if(pass != null)
			return new String(pass);
		else
			return null;
	}
	
	/**
	 * Changes only memory. Nothing reaches the record store until saveTable is called.
	 */
	public final void storeUser(String user, String pass){
		userTable.put(new String(user), new String(pass));
		System.out.println("userTable size=" + userTable.size());
	}
	
	public final void saveTable(){
		try {
			// Deleting first means each save writes the whole table, so users removed from memory
			// also disappear from storage. A failed delete, as when the store is absent, is logged
			// and the save goes on.
			RecordStore.deleteRecordStore("user_db");
			System.out.println("Delete user DB database successful.");
		} catch (Exception e) {
			System.out.println("delete user DB error!!!");
		}
		try {
			store = RecordStore.openRecordStore("user_db", true);
			System.out.println("Open user DB database successful.");
		} catch (Exception e) {
			System.out.println("open user DB error!!!");
			// If the store cannot be opened, nothing is written.
			return;
		}
		
		System.out.println("SaveTable userTable size=" + userTable.size());
		
		Enumeration keys = userTable.keys();
		while(keys.hasMoreElements()){
			String next = new String((String) keys.nextElement());
			String pass = new String((String) userTable.get(next));
			
			  try {
				 System.out.println("Key=" + next);
				 System.out.println("Value=***");
			     
				 ByteArrayOutputStream bos = new ByteArrayOutputStream();
				   //Wrap the output stream into a DataOutputStream
				   DataOutputStream dos = new DataOutputStream(bos);
				   // The name goes first and the password second, the order the constructor reads
				   // them back in.
				   dos.writeUTF(next);
				   dos.writeUTF(pass);
				   dos.flush();

			       // Convert our packet return as bytes
				   byte[] content = bos.toByteArray();

				   // Save data 
				   int recId = store.addRecord(content, 0, content.length);
				   System.out.println("recordID"+recId);
			  }
			  catch (Exception e) {
			     System.out.println("Caught Exception during saving record!!!");
			  }
		}
		
		try{
			store.closeRecordStore();
		} 
		catch (Exception e) {
			System.out.println("Caught Exception during close record!!!");
		}
		
	}
}

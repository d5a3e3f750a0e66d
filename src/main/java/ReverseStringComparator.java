/*
 * Orders RecordStore records in descending order of the UTF string at the start of each record, by
 * returning PRECEDES when the first string is greater. Records whose leading string cannot be read
 * are treated as equal to the other record.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public final  class ReverseStringComparator implements RecordComparator { 
  public final int compare(byte rec1[], byte rec2[]) 
  {
     try{
          ByteArrayInputStream bais = new ByteArrayInputStream(rec1); 
          DataInputStream dis = new DataInputStream(bais); 
          ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2); 
          DataInputStream dis2 = new DataInputStream(bais2); 
        
          // readUTF reads only the leading length-prefixed string, so bytes after it do not affect
          // the order.
          String s1 = new String(dis.readUTF());
          String s2 = new String(dis2.readUTF());
         int comparison = s1.compareTo(s2);
        if( comparison == 0){
           return RecordComparator.EQUIVALENT;
        }else if( comparison > 0){
           // The order is reversed here: "b" against "a" returns PRECEDES, so "b" is listed first.
           return RecordComparator.PRECEDES;  
        }else if( comparison >= 0){
           return RecordComparator.EQUIVALENT;  
        }else{
           return RecordComparator.FOLLOWS;
        }
      }catch(Exception ex){
         // A short or malformed record ends up here and leaves both records in place relative to
         // each other.
         return RecordComparator.EQUIVALENT;
      }
     }
   }

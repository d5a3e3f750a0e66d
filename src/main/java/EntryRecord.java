//data structure used for entry records
public final  class EntryRecord {
    public String title;
    public String body;
    public int recordId;
    public int tableIndex;
    public int mood;
}

//data structure used for entry records
public final  class EntryRecord {
    public String title;
    public String body;
    public int date;
    public int status;
    public int startTime;
}

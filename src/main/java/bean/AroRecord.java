package bean;

/** A scanned target's ARO as the app's server describes it. */
public class AroRecord extends AroRecordBase {

    public int aroId;
    public int bookId;
    public String title;
    public String cover;
    public String url;
    public int aroType;
    public String aroTitle;
    public String aroKey;
}

package bean;

public class AroRecordBase {

    public AroPayInfo payInfo;
    /** Path of the record's ARO file. */
    public String aroFile;
}

package result;

import java.util.List;

import bean.AroResponse;
import entry.ScanEntry;

/** The server's scan data for a target: the record plus the book's targets and open limit. */
public class ScanResult extends AroResponse {

    public Detail detail;

    public static class Detail {
        public List<ScanEntry> entries;
        public int openLimit;
    }
}

package scandata;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ar.datasrouce.ARDatabase;

/** Owns the scan screen's stored data for as long as the screen lives. */
public class ScanDataHelper {

    /** Closes the scan history once the history writes already queued have run. */
    public void release() {
        BaseApplication.instance.executor.execute(ARDatabase::closeInstance);
    }
}

package scheduler;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class SchedulerHelper {

    /** The scheduler for network and disk work. */
    public static Scheduler background() {
        return Schedulers.io();
    }
}

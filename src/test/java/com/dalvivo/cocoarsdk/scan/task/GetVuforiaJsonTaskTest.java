/*
 * Drives GetVuforiaJsonTask by hand with marker JSON and target id T1, then reads what
 * RecordingScanActivity recorded: ARO requests, error codes and messages. doInBackground and
 * onPostExecute both run on the test thread. setUp pins the server clock through UserInfo's time
 * difference, so the date and hour windows of options are judged against one fixed moment.
 * tearDown resets that difference and the mobile GPS switch, which are process-wide settings, so
 * later tests start from the same state.
 */
package com.dalvivo.cocoarsdk.scan.task;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.SdkTestSupport.RecordingScanActivity;
import com.dalvivo.cocoarsdk.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The marker rules: option date and time windows (on server time), GPS radius and switches.
 */
@RunWith(RobolectricTestRunner.class)
public class GetVuforiaJsonTaskTest {
    private RecordingScanActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(RecordingScanActivity.class).setup().get();
        activity.fetch = false;
        // The server's clock reads 2024/05/01 12:30 (the phone's is now).
        long server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 12:30:30").getTime();
        // The difference is stored as phone time minus server time, taken at this instant.
        UserInfo.getInstance().setTimeDifference(System.currentTimeMillis() - server);
    }

    @After
    public void tearDown() {
        UserInfo.getInstance().setTimeDifference(0);
        COCOARSDK.setMobileGpsOn(true);
    }

    private void scan(String markerJson) {
        GetVuforiaJsonTask task = new GetVuforiaJsonTask(activity);
        // Both halves of the AsyncTask run in order on this thread, so each scan's outcome is
        // recorded before the next statement. The second argument, the target id, shows up as the
        // third field of every recorded request.
        task.onPostExecute(task.doInBackground(markerJson, "T1"));
    }

    /**
     * Builds one option object from two "start-end" ranges. Dates are split at '-', so they must
     * use '/' separators such as 2024/05/01, and hours are plain numbers. extra is spliced in as
     * raw JSON members. For example, option("2024/05/01-2024/05/01", "12-13", "\"x\":1") gives
     * {"date_start":"2024/05/01","date_end":"2024/05/01","time_start":"12","time_end":"13","x":1}.
     */
    private static String option(String dates, String hours, String extra) {
        String[] d = dates.split("-");
        String[] h = hours.split("-");
        return "{\"date_start\":\"" + d[0] + "\",\"date_end\":\"" + d[1] + "\",\"time_start\":\"" + h[0]
                + "\",\"time_end\":\"" + h[1] + "\"," + extra + "}";
    }

    @Test
    public void optionWindowsPickTheFirstOpenOption() {
        // At 2024-05-01 12:30 the first option is out of its April dates. The expectation of C3
        // means the second option's 09-12 hours do not cover 12:30, so the third option is the
        // first open one and its child ARO is requested.
        scan("{\"aro_id\":\"A1\",\"marker_id\":\"M1\",\"options\":["
                + option("2024/04/01-2024/04/30", "12-13", "\"child_aro_id\":\"C1\"") + ","
                + option("2024/05/01-2024/05/01", "09-12", "\"child_aro_id\":\"C2\"") + ","
                + option("2024/05/01-2024/05/31", "12-13", "\"child_aro_id\":\"C3\"") + "]}");
        // The only option is open (that day, hours 12-13). It carries random and option_id 7; the
        // request keeps the marker's own ARO A1 and ends with _7.
        scan("{\"aro_id\":\"A1\",\"marker_id\":\"M1\",\"options\":["
                + option("2024/05/01-2024/05/01", "12-13", "\"random\":\"1\",\"option_id\":\"7\"") + "]}");
        // With no options, the marker's own ARO is requested with an empty suffix.
        scan("{\"aro_id\":\"A1\",\"marker_id\":\"M1\"}");
        // Going by these values, each request reads: requested ARO|marker|target|marker's
        // ARO|option suffix.
        assertEquals(Arrays.asList("C3|M1|T1|A1|", "A1|M1|T1|A1|_7", "A1|M1|T1|A1|"), activity.requests);
    }

    @Test
    public void closedWindowsFail() {
        // Only the hour is wrong: 3003. Only the date is wrong: 3004.
        scan("{\"aro_id\":\"A1\",\"options\":[" + option("2024/05/01-2024/05/01", "13-18", "\"child_aro_id\":\"C\"") + "]}");
        scan("{\"aro_id\":\"A1\",\"options\":[" + option("2024/05/02-2024/05/09", "12-13", "\"child_aro_id\":\"C\"") + "]}");
        assertEquals(Arrays.asList(3003, 3004), activity.codes);
        // A closed window does not fall back to the marker's own ARO: no request is made at all.
        assertEquals(0, activity.requests.size());
    }

    @Test
    public void gpsRules() {
        // llr holds latitude, longitude and radius. With radius 1000, the 450 m location below
        // passes and the 6 km one fails, so the radius counts in metres.
        String marker = "{\"aro_id\":\"A1\",\"marker_id\":\"M1\",\"GPS\":\"1\",\"llr\":\"35.6812,139.7671,1000\",\"message\":\"Come closer\"}";
        // With the phone's GPS switch off, the first scan is expected to fail with 3002.
        COCOARSDK.setMobileGpsOn(false);
        scan(marker);
        COCOARSDK.setMobileGpsOn(true);
        // -35 differs from the marker's 35.68 mainly in sign, so this point is thousands of
        // kilometres away and must fail with 3001.
        COCOARSDK.setLocation(at(-35.0, 139.0)); // in the southern hemisphere, far away
        scan(marker);
        COCOARSDK.setLocation(at(35.6896, 139.7006)); // about 6 km away
        scan(marker);
        COCOARSDK.setLocation(at(35.6852, 139.7671)); // about 450 m away
        scan(marker);
        // Four scans give three failures. The 450 m scan is the one that passes and makes the only
        // request.
        List<Integer> expected = Arrays.asList(3002, 3001, 3001);
        assertEquals(expected, activity.codes);
        // The third recorded message is expected to be the marker's own message text.
        assertEquals("Come closer", activity.messages.get(2));
        assertEquals(Arrays.asList("A1|M1|T1|A1|"), activity.requests);
    }

    @Test
    public void gpsPassesSouthAndWest() {
        COCOARSDK.setLocation(at(-33.4489, -70.6693));
        // Longitudes are equal and latitudes differ by 0.0029 degrees, about 111 km per degree, so
        // roughly 320 m, inside the 1000 m radius. Negative coordinates on both sides must
        // therefore still count as near.
        scan("{\"aro_id\":\"A1\",\"marker_id\":\"M1\",\"GPS\":\"1\",\"llr\":\"-33.4460,-70.6693,1000\"}"); // about 320 m away
        assertEquals(Arrays.asList("A1|M1|T1|A1|"), activity.requests);
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }
}

/*
 * Feeds InitTask.onPostExecute the result codes 0, 1, 2, 5 and 6 in turn. It expects the recording
 * listener to get 1003 for each failure and 0 for success. The task is built with a null first
 * argument and the COCOARSDK shared preferences.
 */
package com.dalvivo.cocoarsdk.task;

import static com.dalvivo.cocoarsdk.SdkTestSupport.recordingInto;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {

    @Test
    public void everyFailureIs1003() {
        List<Integer> heard = new ArrayList<>();
        InitTask task = new InitTask(null, recordingInto(heard),
                RuntimeEnvironment.getApplication().getSharedPreferences("COCOARSDK", 0));
        // request error, JSON error, business error, device id error, success
        for (int code : new int[]{0, 1, 2, 5, 6}) {
            // onPostExecute is called directly on the test thread, without doInBackground, so each
            // code is judged on its own.
            task.onPostExecute(code);
        }
        assertEquals(Arrays.asList(1003, 1003, 1003, 1003, 0), heard);
    }
}

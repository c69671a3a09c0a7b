package com.dalvivo.cocoarsdk.task;

import static org.junit.Assert.assertEquals;

import com.dalvivo.cocoarsdk.COCOARSDKInitCallback;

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
        COCOARSDKInitCallback callback = new COCOARSDKInitCallback() {
            @Override
            public void onSuccess() {
                heard.add(0);
            }

            @Override
            public void onFailure(int code) {
                heard.add(code);
            }
        };
        InitTask task = new InitTask(null, callback,
                RuntimeEnvironment.getApplication().getSharedPreferences("COCOARSDK", 0));
        // request error, JSON error, business error, device id error, success
        for (int code : new int[]{0, 1, 2, 5, 6}) {
            task.onPostExecute(code);
        }
        assertEquals(Arrays.asList(1003, 1003, 1003, 1003, 0), heard);
    }
}

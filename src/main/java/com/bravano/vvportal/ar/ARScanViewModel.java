/*
 * Loads AR scan data for a JSON-encoded scan target. It publishes the parsed result through a
 * LiveData and also holds an integer status that callers set and test. loadScanData parses the
 * JSON, requests data on a background scheduler, and hands the response to onScanResult. That
 * method parses the response, sets skipPay through isEligible, and posts the result. Every failure
 * path posts null, so observers must treat null as "no result".
 */
package com.bravano.vvportal.ar;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.ar.model.ARScanBean;

import api.RequestWorker;
import api.ResponseParser;

import base.BaseViewModel;

import entry.ScanEntry;

import log.ErrorLogger;

import result.ScanResult;

import scheduler.SchedulerHelper;

import util.JsonUtil;

public class ARScanViewModel extends BaseViewModel {

    /**
     * Receives a parsed result, or null when the request, the parsing or the JSON input failed.
     */
    private final MutableLiveData<ScanResult> scanResult = new MutableLiveData<>();
    /**
     * Starts at 0. The predicates below compare it against fixed codes, and updates go through
     * postValue.
     */
    private final MutableLiveData<Integer>             status     = new MutableLiveData<>(Integer.valueOf(0));

    // The entry matching the scanned target is eligible when its order is within the result's limit.
    private boolean isEligible(ARScanBean param, ScanResult data) {
        // Only the first entry whose targetId matches decides the result. For example, order 3
        // with openLimit 3 gives true, and order 4 gives false. No match, or a missing result or
        // detail, gives false.
        if (data == null) return false;
        if (data.detail == null) return false;
        for (int i = 0; i < data.detail.entries.size(); i++) {
            ScanEntry detail = data.detail.entries.get(i);
            if (!detail.targetId.equals(param.getTargetId())) continue;
            return detail.order <= data.detail.openLimit;
        }
        return false;
    }

    /**
     * Handles both arguments of the reactive callback. A response posts the parsed data, or null
     * if parsing gives nothing. An error is logged and posts null.
     */
    private void onScanResult(ARScanBean param, Pair res, Throwable err) {
        if (res != null) {
            ScanResult data = ResponseParser.parseScanResult(res);
            if (data != null) {
                data.skipPay = isEligible(param, data);
                scanResult.postValue(data);
            } else {
                scanResult.postValue(null);
            }
        }

        if (err != null) {
            ErrorLogger.logError(err);
            scanResult.postValue(null);
        }
    }

    /**
     * If the JSON does not produce a bean, param.getTargetId() throws inside the try block, and
     * the catch logs the exception and posts null.
     */
    public void loadScanData(String content) {
        ARScanBean param = JsonUtil.fromJson(content, ARScanBean.class);

        try {
            // There is no observeOn, so the callback runs on the background scheduler. That is why
            // onScanResult uses postValue rather than setValue.
            disposables.add(RequestWorker.requestScanData(param.getTargetId(), param.getTargetCode())
                    .subscribeOn(SchedulerHelper.background())
                    .subscribe((res, err) -> onScanResult(param, res, err)));
        } catch (Exception e) {
            ErrorLogger.logError(e);
            scanResult.postValue(null);
        }
    }

    public MutableLiveData<ScanResult> getScanResult() {
        return scanResult;
    }

    public MutableLiveData<Integer> getStatus() {
        return status;
    }

    /**
     * Each predicate reads the current LiveData value. A value posted by setStatus but not yet
     * delivered is not visible here.
     */
    public boolean isIdle() {
        Integer value = status.getValue();
        return value != null && value.intValue() == 0;
    }

    public boolean isFinished() {
        Integer value = status.getValue();
        return value != null && value.intValue() == 4;
    }

    public boolean isNotScanning() {
        Integer value = status.getValue();
        // Unlike the other predicates, this one returns true when the value is null.
        return value == null || value.intValue() != 2;
    }

    public boolean isPlayback() {
        Integer value = status.getValue();
        return value != null && value.intValue() == 5;
    }

    public boolean isSucceeded() {
        Integer value = status.getValue();
        return value != null && value.intValue() == 3;
    }

    /**
     * postValue is asynchronous, so calling isIdle or a similar check right after setStatus may
     * still see the old code.
     */
    public void setStatus(int status) {
        this.status.postValue(status);
    }
}

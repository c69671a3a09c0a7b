package com.bravano.vvportal.ar.model;

import com.google.gson.annotations.SerializedName;

/** The marker JSON the AR engine reports for a found target. */
public class ARScanBean {

    @SerializedName("target_id")
    private String targetId;

    @SerializedName("marker_id")
    private String targetCode;

    public String getTargetId() {
        return targetId;
    }

    public String getTargetCode() {
        return targetCode;
    }
}

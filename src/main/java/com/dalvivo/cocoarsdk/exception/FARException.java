/*
 * Checked exception that carries an integer error code and an optional message. The known codes
 * are public constants in several numeric groups: negative codes for update errors, small positive
 * codes for initialization, camera, tracker, storage and playback failures, and codes from 4002
 * upward for fetching ARO JSON and downloading ARO content. Callers build it with one of these
 * codes and read it back through getCode, so handlers can switch on the number rather than on the
 * text.
 */
package com.dalvivo.cocoarsdk.exception;

public class FARException extends Exception {
	private static final long serialVersionUID = 2L;

	public static final int UPDATE_ERROR_AUTHORIZATION_FAILED = -1;
	public static final int UPDATE_ERROR_PROJECT_SUSPENDED = -2;
	public static final int UPDATE_ERROR_SERVICE_NOT_AVAILABLE = -4;
	public static final int UPDATE_ERROR_BAD_FRAME_QUALITY = -5;
	public static final int UPDATE_ERROR_UPDATE_SDK = -6;
	public static final int UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE = -7;
	public static final int UPDATE_ERROR_REQUEST_TIMEOUT = -8;

	public static final int INITIALIZATION_FAILURE = 1;
	public static final int VUFORIA_ALREADY_INITIALIZATED = 2;
	public static final int TRACKERS_INITIALIZATION_FAILURE = 3;
	public static final int LOADING_TRACKERS_FAILURE = 4;
	public static final int UNLOADING_TRACKERS_FAILURE = 5;
	public static final int TRACKERS_DEINITIALIZATION_FAILURE = 6;
	public static final int CAMERA_INITIALIZATION_FAILURE = 7;
	public static final int SET_FOCUS_MODE_FAILURE = 8;
	public static final int ACTIVATE_FLASH_FAILURE = 9;
	public static final int INIT_TARGET_FINDER_FAILURE = 10;
	public static final int INIT_ERROR_NO_NETWORK_CONNECTION = 11;
	public static final int NO_NETWORK_NOT_EXIT = 12;// 网络异常
	public static final int LOAD_VIDEOTASK_ERR = 13;
	public static final int NO_OBJ_FILE_FAILURE = 28;	public static final int INIT_ERROR_NO_CAMERA_PERMISSION = 32;
	public static final int NO_SDCARD_PERMISSION = 31;

	public static final int SD_CARD_NOT_EXISTS = 26;

	public static final int GET_ARO_JSON_FAIL = 4002;
	public static final int SCAN_TIMES_ENOUGH = 4003;
	public static final int ARO_JSON_PARSE_ERROR = 4004;
	public static final int GET_ARO_JSON_CANCEL = 4005;
	public static final int GET_QUALCOMM_JSON_FAIL = 24;



	public static final int DOWNLOAD_ARO_TIMEOUT = 5001;
	public static final int DOWNLOAD_ARO_FAIL_SDCARD_SPACE_LACK = 5002;
	public static final int DOWNLOAD_ARO_FAIL = 5003;
	public static final int DOWNLOAD_ARO_NO_NETWORK_CONNECTION = 5004;
	public static final int IO_EXCEPTION = 5005;
	public static final int UNZIP_FILE_FAILURE = 5006;
	public static final int FAILED_LOADING_3D_CONTENT = 5007;
	public static final int PLAY_VIDEO_FAIL = 5008;
	public static final int PLAY_VIDEO_ERROR = 25;
	public static final int DOWNLOAD_ARO_INTERRUPTED = 20;
	public static final int DOWNLOAD_ARO_ON_PAUSE = 23;
	public static final int GET_ARO_INFO_ON_PAUSE = 16;

	public static final int DOWNLOAD_ARO_FAIL_SDCARD_ERROR = 17;

	/**
	 * Starts at -1, the same value as UPDATE_ERROR_AUTHORIZATION_FAILED, but both constructors
	 * overwrite it, so a constructed instance never shows this default.
	 */
	private int mCode = -1;
	/**
	 * Stays "" when the one-argument constructor is used, so getString returns a non-null value
	 * even though getMessage from the superclass then returns null.
	 */
	private String mString = "";

	public FARException(int code) {
		mCode = code;
	}

	/**
	 * The text goes both to the superclass message and to mString, so getMessage and getString
	 * return the same value for instances built here.
	 */
	public FARException(int code, String string) {
		super(string);
		mCode = code;
		mString = string;

	}

	public int getCode() {
		return mCode;
	}

	public String getString() {
		return mString;
	}
}

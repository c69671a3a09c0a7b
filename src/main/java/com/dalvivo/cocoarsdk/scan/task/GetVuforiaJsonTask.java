/*
 * Decides, from the JSON attached to a recognised target, which ARO the activity should load or
 * why the scan fails. doInBackground parses the top-level ids, GPS flag, llr and message, and
 * collects any options. onPostExecute then either checks the single GPS rule or picks the first
 * usable option by date, time and location, and calls onFARGetAroInfo or onCOCOARScanAroFail. The
 * date and time checks use realTime, fixed once in the constructor.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.util.GPSUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得扫描到的某个物品的信息
 */
public class GetVuforiaJsonTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Result codes from the checks below; every code except OK is passed straight to
	 * onCOCOARScanAroFail.
	 */
	private final int OK = 3000;
	private final int MSG = 3001;
	private final int WEBON_SDOFF = 3002;
	private final int TIME_WRONG = 3003;
	private final int NO_LOCATION = 3004;
	private String llr;
	private String message;
	private ArrayList<Option> optionList;
	private COCOARActivity activity;
	private String targetId;
	private String aroId;
	private String markerId;
	private String webGPS;
	private String options;
	private String realTime;
	private String childAroId;
	private String optionId;
	private String random;

	public GetVuforiaJsonTask(COCOARActivity activity) {
		this.activity = activity;
		realTime = getRealTime();
		optionList = new ArrayList<>();
	}

	/**
	 * Options are scanned in order. A date mismatch skips the option silently, a time mismatch
	 * remembers TIME_WRONG, and MSG is kept while the scan goes on. WEBON_SDOFF or OK stop the
	 * scan, and OK also copies that option's ids. Without any of those three, the result falls
	 * back to TIME_WRONG or 0, and onPostExecute reports 0 as NO_LOCATION.
	 */
	private int getPluralAroResult() {

		int result = 0, fallbackResult = 0;
		int length = optionList.size();
		for (int i = 0; i < length; ++i) {
			boolean flag = isDateOK(optionList.get(i).dateStart, optionList.get(i).dateEnd);
			if (!flag) {
				continue;
			}
			flag = isTimeOK(optionList.get(i).timeStart, optionList.get(i).timeEnd);
			if (!flag) {
				fallbackResult = TIME_WRONG;
				continue;
			}
			int gps = gpsResult(optionList.get(i).gpsWeb, optionList.get(i).llr);
			if (MSG == gps) {
				result = MSG;
			} else if (WEBON_SDOFF == gps) {
				result = WEBON_SDOFF;
				break;
			} else if (OK == gps) {
				childAroId = optionList.get(i).childAroId;
				random = optionList.get(i).random;
				optionId = optionList.get(i).optionId;
				result = OK;
				break;
			}
		}
		if (MSG != result && WEBON_SDOFF != result && OK != result) {
			result = fallbackResult;
		}
		return result;
	}

	/**
	 * Subtracts the stored phone-minus-server difference from the local minute. For example, a
	 * phone 2 minutes fast (120000 ms) turns 10:07 into 10:05. On a parse failure the uncorrected
	 * local time is used.
	 */
	private String getRealTime() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String serverTime;
		String time = TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm");
		long realtime;
		try {
			realtime = dateFormat.parse(time).getTime() - UserInfo.getInstance().getTimeDifference();
			serverTime = dateFormat.format(realtime);
		} catch (ParseException e) {
			e.printStackTrace();
			serverTime = time;
		}
		return serverTime;

	}

	/**
	 * Returns OK when the GPS flag is anything but "1". Otherwise it returns WEBON_SDOFF if the
	 * phone's GPS is off, NO_LOCATION without a usable fix or llr, and OK or MSG depending on
	 * whether the distance falls within the radius.
	 */
	private int gpsResult(String gpsWeb, String llr) {
		int result = OK;
		if (TextUtils.equals(gpsWeb, "1")) {
			if (COCOARSDK.isMobileGpsOn()) {
				result = NO_LOCATION;
				double lantitude, longitude;
				double aroLatitude, aroLongitude, radius;
				try {
					lantitude = COCOARSDK.getLatitude();
					longitude = COCOARSDK.getLongitude();
					// Coordinates outside -90..90 and -180..180 count as no fix and give NO_LOCATION,
					// as do a missing location and a malformed llr. South and west are negative.
					boolean outOfRange = (Math.abs(lantitude) > 90.0) || (Math.abs(longitude) > 180.0);
					if (outOfRange) {
						return result;
					}
					// llr holds "latitude,longitude,radius"; fewer than three parts or a
					// non-number throws and gives NO_LOCATION.
					String[] strings = llr.split(",");
					aroLatitude = Double.valueOf(strings[0]);
					aroLongitude = Double.valueOf(strings[1]);
					radius = Double.valueOf(strings[2]);
				} catch (Exception e) {
					e.printStackTrace();
					return NO_LOCATION;
				}
				double dis = GPSUtil.LantitudeLongitudeDist(longitude, lantitude, aroLongitude, aroLatitude);
				if (dis <= radius) {
					result = OK;
				} else {
					result = MSG;
				}
			} else {
				result = WEBON_SDOFF;
			}
		}
		return result;
	}

	/**
	 * An empty bound means no date limit. Slashes are removed from the bounds and dashes from the
	 * first ten characters of realTime, so a yyyy/MM/dd bound and the yyyy-MM-dd date compare as
	 * yyyyMMdd numbers, inclusive at both ends. Values that don't parse reject the option.
	 */
	private boolean isDateOK(String dateStart, String dateEnd) {
		boolean flag = false;
		if (TextUtils.isEmpty(dateStart) || TextUtils.isEmpty(dateEnd)) {
			return true;
		}
		long dateS, dateE, dateNow;
		try {
			dateS = Long.parseLong(dateStart.replace("/", ""));
			dateE = Long.parseLong(dateEnd.replace("/", ""));
			dateNow = Long.parseLong(realTime.substring(0, 10).replace("-", ""));
			flag = !(dateNow < dateS || dateNow > dateE);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * An empty bound means no time limit. The bounds get "00" appended and realTime's HH:mm loses
	 * its colon, so "14" and "18" become 1400 and 1800. Then 14:30 (1430) passes, 14:00 fails
	 * because the start is exclusive, and 18:00 passes.
	 */
	private boolean isTimeOK(String timeStart, String timeEnd) {
		boolean flag = false;
		if (TextUtils.isEmpty(timeStart) || TextUtils.isEmpty(timeEnd)) {
			return true;
		}
		long timeS, timeE, timeNow;
		try {
			timeS = Long.parseLong(timeStart + "00");
			timeE = Long.parseLong(timeEnd + "00");
			timeNow = Long.parseLong(realTime.substring(11, 16).replace(":", ""));
			flag = !(timeNow <= timeS || timeNow > timeE);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * params hold the target's JSON and its target id. The method returns true, selecting the
	 * single-ARO path, when the JSON does not parse or has no options. Otherwise it returns false
	 * after collecting the options, keeping those read before any malformed entry.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		String json = params[0];
		targetId = params[1];
		JSONObject jsonObject = null, optionObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject == null) {
			return true;
		}
		aroId = jsonObject.optString("aro_id");
		markerId = jsonObject.optString("marker_id");
		webGPS = jsonObject.optString("GPS");
		llr = jsonObject.optString("llr");
		message = jsonObject.optString("message");
		options = jsonObject.optString("options");
		if (TextUtils.isEmpty(options)) {
			return true;
		}
		try {
			JSONArray array = new JSONArray(options);
			for (int i = 0, length = array.length(); i < length; i++) {
				optionObject = array.getJSONObject(i);
				if (optionObject == null) {
					continue;
				}
				Option option = new Option();
				option.dateStart = optionObject.optString("date_start");
				option.dateEnd = optionObject.optString("date_end");
				option.timeStart = optionObject.optString("time_start");
				option.timeEnd = optionObject.optString("time_end");
				option.gpsWeb = optionObject.optString("GPS");
				option.llr = optionObject.optString("llr");
				option.optionId = optionObject.optString("option_id");
				option.childAroId = optionObject.optString("child_aro_id");
				option.random = optionObject.optString("random");
				optionList.add(option);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean single) {
		super.onPostExecute(single);
		int result;
		if (single) {
			result = gpsResult(webGPS, llr);
			switch (result) {
				case OK:
					activity.onFARGetAroInfo(aroId, markerId, targetId, aroId, "");
					break;
				case MSG:
					activity.onCOCOARScanAroFail(MSG, message);
					break;
				case NO_LOCATION:
					activity.onCOCOARScanAroFail(NO_LOCATION, null);
					break;
				case WEBON_SDOFF:
					activity.onCOCOARScanAroFail(WEBON_SDOFF, null);
					break;
				default:
					activity.onCOCOARScanAroFail(NO_LOCATION, null);
					break;
			}

		} else {
			result = getPluralAroResult();
			switch (result) {
				case OK:
					// With random "1" the parent ARO is requested with "_" plus the option id as a
					// suffix; otherwise the option's child ARO is requested. The parent aroId is
					// passed as the fourth argument in both cases.
					if (TextUtils.equals(random, "1")) {
						activity.onFARGetAroInfo(aroId, markerId, targetId, aroId, "_" + optionId);
					} else {
						activity.onFARGetAroInfo(childAroId, markerId, targetId, aroId, "");
					}
					break;
				case MSG:
					activity.onCOCOARScanAroFail(MSG, message);
					break;
				case NO_LOCATION:
					activity.onCOCOARScanAroFail(NO_LOCATION, null);
					break;
				case TIME_WRONG:
					activity.onCOCOARScanAroFail(TIME_WRONG, null);
					break;
				case WEBON_SDOFF:
					activity.onCOCOARScanAroFail(WEBON_SDOFF, null);
					break;
				default:
					activity.onCOCOARScanAroFail(NO_LOCATION, null);
					break;
			}

		}

	}

	private class Option {
		private String childAroId;
		private String dateEnd;
		private String dateStart;
		private String gpsWeb;
		private String llr;
		private String optionId;
		private String random;
		private String timeEnd;
		private String timeStart;
	}
}

/*
 * Collects the SDK's shared constants in one place: network timeouts, server and widget addresses
 * for a dev and a production environment, string keys for passing values around, AR content type
 * codes, and a set of deprecated status, request and state codes. Every member except SCREEN_WIDTH
 * and SCREEN_HEIGHT is final. STAMP_URL is the only value built by a method call. It is computed
 * once, when the class is first initialized, from COCOARSDK.getStanllyDomain(), so whatever that
 * call returns at that moment stays fixed for the life of the class.
 */
package com.dalvivo.cocoarsdk.constants;

import com.dalvivo.cocoarsdk.COCOARSDK;

public class FARConstants {

    /**
     * 连接超时
     */
    public static final int CONNECT_TIMEOUT = 5000;

    /**
     * 读取超时
     */
    public static final int READ_TIMEOUT = 5000;

    /**
     * 服务器地址：dev
     */
    public static final String SERVER_URL_DEV = "https://dev-server.example/service/";
    /**
     * 服务器地址：产品
     */
    public static final String SERVER_URL_PRO = "https://server.example/service/";

    /**
     * 实况widget地址：dev
     */
    public static final String STANLLY_URL_DEV = "dev-widget.example/";
    /**
     * 实况widget地址：produce
     */
    public static final String STANLLY_URL_PRO = "widget.example/";

    /**
     * 实况widget地址domain
     */
    public static final String STANLLY_DOMAIN_DEV = "dev-widget.example";
    public static final String STANLLY_DOMAIN_PRO = "widget.example";

    /**
     * Stanlly列表地址
     */
    public static final String STAMP_URL = "https://" + COCOARSDK.getStanllyDomain() + "/api/getStamp/token/";

    /**
     * 唯一标示
     */
    public static final String BROAD_CAST_ACTION = "cocoar.sdk.url.broadcast";

    /**
     * Each of these key strings equals its own constant name, so the stored or passed key reads
     * the same as the constant that names it.
     */
    public static final String APP_SECRETKEY = "APP_SECRETKEY";

    public static final String APP_ID = "APP_ID";

    public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

    /**
     * WEB
     * URL
     */
    public static final String WEB_URL = "WEB_URL";

    /**
     * Image的唯一标示
     */
    @Deprecated
    public static final String NEWS_IMAGE = "detail_thumbview";

    /**
     * 子Aro上一级地址
     */
    public static final String UNIQUE_BACK_URL = "unique_back_url";
    /**
     * 子Aro下一级地址
     */
    public static final String UNIQUE_GO_URL = "unique_go_url";
    /**
     * 当前网页地址
     */
    @Deprecated
    public static final String CURRENT_NEWS_URL = "current_news_url";
    /**
     * 跳转地址
     */
    public static final String LINK_ADDRESS = "link_address";

    /**
     * WEB界面启动方式URL 0:webView 1:browser
     */
    public static final String IS_OPEN_LINK_BY_WEBVIEW = "0";
    /**
     * WEB界面启动方式URL 0:webView 1:browser
     */
    @Deprecated
    public static final String IS_OPEN_LINK_BY_BROWSER = "1";
    /**
     * Update Options GPS information prompt message
     */
    @Deprecated
    public static final String SNS_MESSAGE = "SNS_MESSAGE";

    /**
     * 字符串时间表达式Fromat类型
     */
    public static final String YMDHMS = "yyyy/MM/dd HH:mm:ss";

    /**
     * 扫描,全屏,播放AR界面启动设置标示符串
     */
    @Deprecated
    public static final int SHOW_SCANNING_STATUS_BAR = 0;
    /**
     * The status-bar codes 0 to 2 and SCAN_START_MESSAGE 3 form one run of values, and
     * SAVE_SNAOSHOT continues it with 4.
     */
    @Deprecated
    public static final int HIDE_SCANING_STATUS_BAR = 1;
    @Deprecated
    public static final int SHOW_SCAN_END_STATUS_BAR = 2;
    @Deprecated
    public static final int SCAN_START_MESSAGE = 3;

    @Deprecated
    public static final int SAVE_SNAOSHOT = 4;

    /**
     * 开始跳转界面请求CODE
     */

    @Deprecated
    public static final int REQUEST_CODE_WEBVIEW = 4;
    @Deprecated
    public static final int REQUEST_CODE_VIDEO_DETAIL = 5;
    @Deprecated
    public static final int REQUEST_CODE_HISTORY_FRAGMENT = 6;
    @Deprecated
    public static final int REQUEST_CODE_TUTORIAL = 7;
    /**
     * The only request code in this group that is not marked deprecated.
     */
    public static final int REQUEST_CODE_SHARE = 1;
    /**
     * AR ACTIVITY状态
     */
    @Deprecated
    public static final int APP_STATE_SPLASH = 0x01;

    /**
     * The AR activity states run from 0x01 to 0x09 in order, with one value per state.
     */
    @Deprecated
    public static final int APP_STATE_SCAN = 0x02;

    @Deprecated
    public static final int APP_STATE_SCANNING = 0x03;
    @Deprecated
    public static final int APP_STATE_SCANED = 0x04;

    @Deprecated
    public static final int APP_STATE_LOADING = 0x05;
    @Deprecated
    public static final int APP_STATE_CONTENT = 0x06;
    @Deprecated
    public static final int APP_STATE_CREATE_SNAPSHOT = 0x07;
    @Deprecated
    public static final int APP_STATE_SAVE_SNAPSHOT = 0x08;
    @Deprecated
    public static final int APP_STATE_CREATE_RECORDER = 0x09;

    /**
     * AR content type codes are strings in the same form as AroInfo.aroType, so they must be
     * compared with equals rather than ==. The video code is "100", not a small number like the
     * others.
     */
    public static final String ARO_TEXT = "1";
    public static final String ARO_SOUND = "5";
    public static final String ARO_IMAGE = "4";
    public static final String ARO_VIDEO = "100";
    public static final String ARO_GIF = "8";
    public static final String ARO_DYNAMIC_3D = "3";
    public static final String ARO_STATIC_3D = "6";
    public static final String ARO_3DHVR = "7";
    public static final String ARO_WEB_LINK = "9";
    public static final String ARO_WEB_LINK_CLICK = "10";
    @Deprecated
    public static final String ARO_LINK = "ARO_LINK";
    @Deprecated
    public static final String ARO_NONE = "";

    @Deprecated
    public static final String KEY_USER_ID = "KEY_USER_ID";
    /**
     * U+3000, the full-width ideographic space.
     */
    @Deprecated
    public static final String DOUBLE_BYTE_SPACE = "\u3000";
    @Deprecated
    public static final int DURATION_5000 = 5000;
    @Deprecated
    public static final int DURATION_4000 = 4000;
    @Deprecated
    public static final int DURATION_3000 = 3000;
    @Deprecated
    public static final int DURATION_2000 = 2000;
    @Deprecated
    public static final int DURATION_100 = 100;
    @Deprecated
    public static final int DURATION_1000 = 1000;
    @Deprecated
    public static final int DURATION_500 = 500;
    @Deprecated
    public static final float DETAIL_SCALE = 0.75f;
    /**
     * Unlike every other member, these two are not final. They hold 0 until some code assigns
     * them.
     */
    @Deprecated
    public static int SCREEN_WIDTH;
    @Deprecated
    public static int SCREEN_HEIGHT;



    @Deprecated
    public static final int LOAD_GIF = 10;
    @Deprecated
    public static final int LOAD_GIF_ERROR = 11;
    @Deprecated
    public static final int SNAPSHOT_GIF_UI_FINISH = 12;
}

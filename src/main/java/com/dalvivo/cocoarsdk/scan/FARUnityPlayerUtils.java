/*
 * Forwards commands from Java to the Unity rendering engine through UnityPlayer.UnitySendMessage.
 * Each method names a Unity game object (mostly MessageCenter, plus ARCamera, CloudRecognition and
 * ScreenOrientation), a method on that object, and one string argument. The class keeps no state
 * between calls, so most ordering is left to the Unity side. startRenderARO is the one method that
 * sends two messages: it sends the magnification first so the scale factor arrives before
 * rendering starts. Numbers and booleans are turned into strings before sending, and commands with
 * nothing to pass send an empty string.
 */
package com.dalvivo.cocoarsdk.scan;

import com.unity3d.player.UnityPlayer;

/**
 * 静态接口类，用于发送指令给UNITY3D渲染引擎
 */
public class FARUnityPlayerUtils {

    /**
     * These two values are the only arguments ConvertCameraDir receives from this class, chosen by
     * setConvertCameraFront and setConvertCameraBack.
     */
    private static final String CAMERA_FRONT = "0";
    private static final String CAMERA_BACK = "1";

    /**
     * 暂停相机
     */
    public static void StopCamera() {
        UnityPlayer.UnitySendMessage("ARCamera", "PauseCamera", "");
    }

    /**
     * 设置视频状态，"0"为暂停，"1"为播放
     */
    public static void changeVideoStatus(String status) {
        UnityPlayer.UnitySendMessage("MessageCenter", "changeVideoStatus", status);
    }

    /**
     * 清除所有aro内容
     */
    public static void clear() {
        UnityPlayer.UnitySendMessage("MessageCenter", "clear", "");
    }

    /**
     * 获取当前视频的状态
     */
    public static void getVideoCurrentStatus() {
        UnityPlayer.UnitySendMessage("MessageCenter", "fetchVideoCurrentStatus", "");
    }

    /**
     * 根据3D模型的文件夹完整路径加载3D模型
     */
    public static void onLoad3D(String file) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoad3D", file);
    }

    /**
     * 根据GIF文件完整路径加载GIF文件
     */
    public static void onLoadGif(String file) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadGif", file);
    }

    /**
     * 根据文件完整路径加载HVR 3D内容
     */
    public static void onLoadHvr3D(String file) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadHvr3D", file);
    }

    /**
     * 根据多图的系列文件文件夹完整路径及多图在识别中对应的图片名称，加载多图序列图片,
     * 两者以"#"连接
     */
    public static void onLoadMultipleImage(String imageFolder, String fileNames) {
        // For example, folder "/sd/imgs" and names "a.png" reach Unity as "/sd/imgs#a.png".
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadMultipleImages", imageFolder + "#" + fileNames);
    }

    /**
     * 根据Obj文件夹的完整路径加载加载obj文件
     */
    public static void onLoadObj(String file) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadObj", file);
    }

    /**
     * 根据图片文件完整路径加载图片文件
     */
    public static void onLoadPicture(String file) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadPicture", file);
    }

    /**
     * 根据视频文件的完整路径、视频模式及音频模式加载视频文件
     */
    public static void onLoadVideo(String file, int videoMode, int soundMode) {
        // The path and both modes are joined with no separator, so file "/a/v.mp4" with videoMode
        // 1 and soundMode 0 reaches Unity as "/a/v.mp410".
        UnityPlayer.UnitySendMessage("MessageCenter", "onLoadVideo", file + videoMode + soundMode);
    }

    /**
     * 暂停所有3D声音
     */
    public static void pause3DAudio() {
        UnityPlayer.UnitySendMessage("MessageCenter", "pause3DAudio", "");
    }

    /**
     * 暂停当前播放的视频
     */
    public static void pauseVideo() {
        // Sends the same message as changeVideoStatus("0"); resumeVideo below is the matching "1"
        // call.
        UnityPlayer.UnitySendMessage("MessageCenter", "changeVideoStatus", "0");
    }

    /**
     * 播放所有的3D声音
     */
    public static void play3DAudio() {
        UnityPlayer.UnitySendMessage("MessageCenter", "play3DAudio", "");
    }

    /**
     * @deprecated 准备录音
     */
    @Deprecated
    public static void prepareRecord() {
        // Forwards with an empty path.
        prepareRecord("");
    }

    /**
     * 准备录音，设置麦克风权限
     */
    public static void prepareRecord(String recordVideoPath) {
        // Although named for recording, this sends setMicrophoneAuthority with the path as its
        // argument.
        UnityPlayer.UnitySendMessage("MessageCenter", "setMicrophoneAuthority", recordVideoPath);
    }

    /**
     * 重新初始化云识别
     */
    public static void reloadScene() {
        UnityPlayer.UnitySendMessage("MessageCenter", "initCloudReco", "");
    }

    /**
     * 重新扫描
     */
    public static void restartScan() {
        UnityPlayer.UnitySendMessage("CloudRecognition", "restartScan", "");
    }

    /**
     * 恢复暂停中的视频
     */
    public static void resumeVideo() {
        UnityPlayer.UnitySendMessage("MessageCenter", "changeVideoStatus", "1");
    }

    /**
     * 设置当前AR内容的方向，如LandscapeLeft、Portrait
     */
    public static void setAroOrientation(String orientation) {
        // Targets changeContentOrientation, while setScreenOrientation below targets
        // changeScreenOrientation on the same Unity object. ScanOrientationEventListener calls
        // this method with "Portrait", "PortraitUpsideDown", "LandscapeLeft", "LandscapeRight" or
        // "devicePortrait".
        UnityPlayer.UnitySendMessage("ScreenOrientation", "changeContentOrientation", orientation);
    }

    /**
     * 切换至后置摄像头
     */
    public static void setConvertCameraBack() {
        UnityPlayer.UnitySendMessage("MessageCenter", "ConvertCameraDir", CAMERA_BACK);
    }

    /**
     * 切换至前置摄像头
     */
    public static void setConvertCameraFront() {
        UnityPlayer.UnitySendMessage("MessageCenter", "ConvertCameraDir", CAMERA_FRONT);
    }

    /**
     * 聚焦
     */
    public static void setFocus() {
        UnityPlayer.UnitySendMessage("MessageCenter", "setFocus", "");
    }

    /**
     * 设置AR内容的放大系数（百分比），在渲染AR元素之前赋值
     */
    public static void setMagnification(String percentage) {
        // Fallback factor if percentage is null, not an integer or has decimals such as "150.5".
        String magnification = "1";
        try {
            // Divides as a float, so "150" becomes "1.5" and "100" becomes "1.0". A negative value
            // such as "-50" is not rejected and becomes "-0.5".
            magnification = String.valueOf(Integer.parseInt(percentage) / 100.0f);
        } catch (Exception e) {
            // On failure the stack trace is printed and the message is still sent with the
            // fallback "1".
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("MessageCenter", "setMagnification", magnification);
    }

    /**
     * 设置不追踪
     */
    public static void setNotTracker() {
        UnityPlayer.UnitySendMessage("MessageCenter", "SetNotTracker", "");
    }

    /**
     * 设置扫描线颜色
     */
    public static void setScanLineColor(String color) {
        UnityPlayer.UnitySendMessage("CloudRecognition", "setScanLineColor", color);
    }

    /**
     * 设置3D横竖屏
     */
    public static void setScreenOrientation(String orientation) {
        UnityPlayer.UnitySendMessage("ScreenOrientation", "changeScreenOrientation", orientation);
    }

    /**
     * 传true需要显示激光扫描线，反之，不显示激光扫描线
     */
    public static void showScanLine(boolean show) {
        // true sends "1" and false sends an empty string, not "0".
        UnityPlayer.UnitySendMessage("CloudRecognition", "showScanLine", show ? "1" : "");
    }

    /**
     * 开始录制当前AR特效
     */
    public static void startRecord(String audioAuthorized) {
        UnityPlayer.UnitySendMessage("MessageCenter", "onStartRecording", audioAuthorized);
    }

    /**
     * 渲染识别到的ARO元素
     */
    public static void startRenderARO(String magnification) {
        // The scale factor is sent before startRenderARO, as setMagnification requires it to
        // arrive before the ARO elements are rendered.
        setMagnification(magnification);
        UnityPlayer.UnitySendMessage("MessageCenter", "startRenderARO", "");
    }

    /**
     * 结束录制
     */
    public static void stopRecord() {
        UnityPlayer.UnitySendMessage("MessageCenter", "onStopRecording", "");
    }

    /**
     * 停止扫描
     */
    public static void stopScan() {
        UnityPlayer.UnitySendMessage("CloudRecognition", "stopScan", "");
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void takePhoto() {
        // Forwards with an empty path.
        takePhoto("");
    }

    /**
     * 拍照
     */
    public static void takePhoto(String snapshotPath) {
        UnityPlayer.UnitySendMessage("MessageCenter", "takePhoto", snapshotPath);
    }
}

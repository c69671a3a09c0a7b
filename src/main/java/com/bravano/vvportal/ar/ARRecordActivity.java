/*
 * Plays back a recorded AR video whose path arrives in extra "1", with its length shown as minutes
 * and seconds. Lifecycle calls are forwarded to ScreenRecordVideoView. The page closes itself when
 * stopped unless the share button has set finishOnStop. Close and back both set result 1001 and
 * finish without an exit animation.
 */
package com.bravano.vvportal.ar;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fangyuan.aiV0bp3.R;

import com.dalvivo.cocoarsdk.util.DeviceUtil;

import share.ShareUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ARRecordActivity extends AppCompatActivity {

    private String videoPath;
    @BindView(R.id.ar_record_video_view)
    ScreenRecordVideoView srvv;

    /**
     * Reset to false on every onResume. onStop finishes the activity while it is false, so leaving
     * the screen closes it; share sets it, so the user comes back from the share sheet.
     */
    private boolean finishOnStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_record);
        ButterKnife.bind(this);
        initParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        finishOnStop = false;
        if (srvv != null) srvv.resume();
    }

    @Override
    public void onBackPressed() {
        // Close also reaches this method, so both paths report 1001.
        setResult(1001);
        finish();
        // Zero animations make the exit transition instant.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (srvv != null) srvv.suspendPlayback();
        // Leaving for another app or the home screen therefore ends this page; sharing is the only
        // exception.
        if (!finishOnStop) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (srvv != null) srvv.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (srvv != null) srvv.destroy();
    }

    @OnClick({R.id.btn_ar_record_close})
    void onCloseClick() {
        onBackPressed();
    }

    @OnClick({R.id.btn_ar_record_share})
    void onShareClick() {
        finishOnStop = true;
        ShareUtil.shareFile(videoPath, "video/*");
    }

    private void initParams() {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("1");
        int screenRecordPos = intent.getIntExtra("2", -1);
        // 处理视频
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // UTC keeps any time zone offset out, so the millisecond duration formats as elapsed time:
        // 65000 ms gives "01:05". The pattern has no hours, so 3700000 ms gives "01:40".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);
        int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // release declares IOException, which is only printed here.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String duration_str = sdf.format(duration);
        // 时长不足一秒时显示为 00:01
        if (TextUtils.equals(duration_str, "00:00")) duration_str = "00:01";

        int screenWidth = DeviceUtil.getScreenWidth(this);

        // srvv was bound by ButterKnife in onCreate before initParams runs.
        srvv.setActivity(this);
        srvv.setVideoUrl(videoPath);
        srvv.setDuration(duration_str);
    }
}

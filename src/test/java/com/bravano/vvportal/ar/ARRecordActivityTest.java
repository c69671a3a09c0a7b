/*
 * Robolectric tests for ARRecordActivity, which plays back a recorded video and lets the user
 * seek, share and close it. recording() writes a file under files/ar/VIDEO and registers its
 * width, height and duration with ShadowMediaMetadataRetriever, plus playback info with
 * ShadowMediaPlayer. open() launches the screen with the path in extra "1", then hands
 * ScreenRecordVideoView a surface, because the player only starts once the texture callback
 * arrives. watchPlayers records the shadow of each MediaPlayer created, so tests drive the player
 * the screen is using. Time is advanced with idleFor to fire progress updates and the control
 * bar's auto-hide.
 */
package com.bravano.vvportal.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.fangyuan.aiV0bp3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ARRecordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ARRecordActivity> page;
    private ShadowMediaPlayer player;

    @Before
    public void watchPlayers() {
        // Each MediaPlayer creation overwrites player, so the last one created is the one the
        // tests inspect.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
    }

    /** FileProvider caches each authority's roots, and every test has a new data folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads the private static cache by reflection; get(null) works because the field is
        // static, and clearing it makes the roots be recomputed against this test's files
        // directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Runs what the page queued, such as ButterKnife's click re-enable, before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        if (!page.get().isDestroyed()) {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void playsTheRecordingWithItsControlsAndSharesIt() throws Exception {
        // 75000 ms gives "01:15" (75 s is 1 min 15 s) and a seek bar maximum of 75000, one step
        // per millisecond.
        String path = recording("rec.mp4", 75000);
        ScreenRecordVideoView video = open(path);

        assertEquals("01:15", text(R.id.tv_ar_record_dur_time));
        assertEquals(75000, seekBar().getMax());
        assertEquals(View.VISIBLE, find(R.id.iv_ar_record_play_large).getVisibility());

        // The large play button starts playback and hides itself.
        find(R.id.iv_ar_record_play_large).performClick();
        assertTrue(player.isReallyPlaying());
        assertEquals(View.GONE, find(R.id.iv_ar_record_play_large).getVisibility());
        // After 2.1 s the control bar has hidden itself and the current time reads "00:02", since
        // 2100 ms shows as whole seconds.
        idle(Duration.ofMillis(2100));
        assertEquals(View.GONE, video.controlBar.getVisibility());
        assertEquals("00:02", text(R.id.tv_ar_record_cur_time));

        // A tap on the texture brings the bar back, and the small play button then pauses and
        // restores the large one.
        video.textureView.performClick();
        assertEquals(View.VISIBLE, video.controlBar.getVisibility());
        find(R.id.btn_ar_record_play).performClick();
        assertFalse(player.isReallyPlaying());
        assertEquals(View.VISIBLE, find(R.id.iv_ar_record_play_large).getVisibility());

        // Simulates a drag by calling the listener's start, setting progress, then calling stop;
        // the player is at 60000 only after stop, which shows "01:00".
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar()).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar());
        seekBar().setProgress(60000);
        drag.onStopTrackingTouch(seekBar());
        idle(Duration.ZERO);
        assertEquals(60000, player.getCurrentPositionRaw());
        assertEquals("01:00", text(R.id.tv_ar_record_cur_time));

        // Resuming at 60 s and letting 16 s pass goes beyond the 75 s end, so completion stops
        // playback and resets progress to 0.
        find(R.id.btn_ar_record_play).performClick();
        idle(Duration.ofSeconds(16));
        assertFalse(player.isReallyPlaying());
        assertEquals(0, seekBar().getProgress());
        assertEquals(View.VISIBLE, find(R.id.iv_ar_record_play_large).getVisibility());

        find(R.id.btn_ar_record_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("content://cn.fangyuan.aiV0bp3.fileprovider/files/ar/VIDEO/rec.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Lets the main looper run a second of queued work before the close click.
        idle(Duration.ofSeconds(1));
        find(R.id.btn_ar_record_close).performClick();
        assertTrue(page.get().isFinishing());
        // Closing finishes the screen with result code 1001.
        assertEquals(1001, shadowOf(page.get()).getResultCode());
    }

    @Test
    public void aPlayerErrorShowsOneDialogWhoseOkGoesBack() throws Exception {
        open(recording("broken.mp4", 5000));

        // Two errors in a row still show only one dialog, with the err_server message, and the
        // texture view is disabled.
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.err_server), shadowOf(dialog).getMessage().toString());
        assertFalse(find(R.id.texture_view_ar).isEnabled());

        // OK dismisses the dialog and finishes with the same 1001 result as the close button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(dialog.isShowing());
        assertTrue(page.get().isFinishing());
        assertEquals(1001, shadowOf(page.get()).getResultCode());
    }

    @Test
    public void losingTheSurfaceWhilePlayingStopsTheProgressLoop() throws Exception {
        ScreenRecordVideoView video = open(recording("rec.mp4", 75000));
        find(R.id.iv_ar_record_play_large).performClick();
        idle(Duration.ofMillis(1500));
        int position = seekBar().getProgress();

        // The surface goes away mid-playback; a second later the progress still equals the value
        // read before, so the periodic updates have stopped.
        video.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        idle(Duration.ofSeconds(1));

        assertEquals(position, seekBar().getProgress());
    }

    @Test
    public void leavingTheScreenClosesIt() throws Exception {
        open(recording("rec.mp4", 5000));

        // Stopping the screen is enough to make it finish.
        page.pause().stop();

        assertTrue(page.get().isFinishing());
    }

    @Test
    public void aRecordingUnderASecondShowsOneSecond() throws Exception {
        // A 400 ms recording shows "00:01" with a 1000 maximum: lengths under a second are raised
        // to one second.
        open(recording("short.mp4", 400));

        assertEquals("00:01", text(R.id.tv_ar_record_dur_time));
        assertEquals(1000, seekBar().getMax());
    }

    @Test
    public void theDurationIsTheSameInEveryTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset, so a duration formatted through local time would not
        // read "01:35"; the finally restores the default even if open throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            open(recording("rec.mp4", 95000));
        } finally {
            TimeZone.setDefault(zone);
        }

        // 95000 ms is 1 min 35 s; the text was set during open, so asserting after the zone is
        // restored still checks the shifted zone.
        assertEquals("01:35", text(R.id.tv_ar_record_dur_time));
        assertEquals(95000, seekBar().getMax());
    }

    /** A recording where the scanner leaves it, with the size and length the host reads from it. */
    private String recording(String name, int durationMs) throws Exception {
        // Matches the files/ar/VIDEO path that the share test expects in the content URI.
        File dir = new File(app.getFilesDir(), "ar/VIDEO");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are never decoded; the shadows answer metadata and playback for this path.
            out.write(new byte[16]);
        }
        String path = file.getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // The second MediaInfo argument is the preparation delay, so prepare completes with no
        // wait.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return path;
    }

    /** Opens the screen as the scanner does; the host then hands the view its surface. */
    private ScreenRecordVideoView open(String path) {
        // Extra "1" carries the file path and "2" the value 0.
        Intent intent = new Intent(app, ARRecordActivity.class).putExtra("1", path).putExtra("2", 0);
        page = Robolectric.buildActivity(ARRecordActivity.class, intent).setup();
        ScreenRecordVideoView video = page.get().findViewById(R.id.ar_record_video_view);
        // The texture size matches the 720 by 1280 registered in recording().
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        idle(Duration.ZERO);
        return video;
    }

    private View find(int id) {
        return page.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private SeekBar seekBar() {
        return (SeekBar) find(R.id.sb_ar_record);
    }

    /**
     * Runs every main-looper task due within the duration; Duration.ZERO runs only what is due
     * now.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}

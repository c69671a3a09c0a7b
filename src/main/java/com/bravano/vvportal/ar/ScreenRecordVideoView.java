/*
 * Plays a recorded video inside an inflated layout using a MediaPlayer drawn onto a TextureView,
 * with a seek bar, play buttons and an auto-hiding control bar. When the texture becomes
 * available, openVideo prepares the URL given by setVideoUrl. onPrepared then seeks to the saved
 * position and sets up the duration and seek bar. When the texture is destroyed, the player is
 * released. A handler drives a 100 ms progress loop and a 2-second hide of the controls. The flags
 * playing, prepared, pendingSeek and pausedWhilePlaying, together with resumePosition, carry the
 * state across the host's pause, suspendPlayback and resume calls. Player errors show one dialog
 * at a time built on the activity given by setActivity.
 */
package com.bravano.vvportal.ar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fangyuan.app.R;

import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import util.ResUtil;

public class ScreenRecordVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public View controlBar;
    private PlaybackHandler handler;
    private Activity activity;
    private Dialog errorDialog;
    /**
     * Tracks the control bar's visibility for the tap toggle on the texture view.
     */
    private boolean controlsVisible;
    /**
     * Saved by pause() so that resume() restarts playback only if the video was playing.
     */
    private boolean pausedWhilePlaying;
    /**
     * The intended play state used by the UI handlers. It can differ from mediaPlayer.isPlaying(),
     * for example while the seek bar is being dragged.
     */
    private boolean playing;
    /**
     * Set by suspendPlayback and cleared by the branch of resume() that reapplies resumePosition.
     */
    private boolean pendingSeek;
    /**
     * Becomes true only in onPrepared. pause() and resume() do nothing until then.
     */
    private boolean prepared;
    public TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    /**
     * False while the user drags the seek bar, so the progress loop does not overwrite the thumb
     * position.
     */
    private boolean progressUpdating;
    public ImageView largePlayButton;
    /**
     * Milliseconds to return to. onPrepared seeks here, so it is 0 for a fresh view.
     */
    private int resumePosition;
    private View maskView;

    private SeekBar seekBar;
    private ProgressBar progressBar;
    private String videoUrl;
    /**
     * An optional duration text from setDuration. When TimeUtil parses it to a nonzero value,
     * onPrepared prefers it over the player's own duration.
     */
    private String durationString;
    private TextView currentTimeText;
    private ImageView playButton;
    private TextView durationTextView;

    public ScreenRecordVideoView(Context context) {
        super(context);
    }

    public ScreenRecordVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenRecordVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Converts a buffering percentage into seek-bar units. With a max of 60000 ms and 25 percent
     * buffered, the secondary progress becomes 15000.
     */
    private void updateSecondaryProgress(MediaPlayer mp, int percent) {
        this.seekBar.setSecondaryProgress(this.seekBar.getMax() * percent / 100);
    }

    private void showPausedState() {
        this.playButton.setImageResource(R.mipmap.ic_ar_record_play);
        this.largePlayButton.setVisibility(VISIBLE);
    }

    private void showPlayingState() {
        this.largePlayButton.setVisibility(GONE);
        this.playButton.setImageResource(R.mipmap.ic_ar_record_pause);
    }

    /**
     * Removing the pending message 1 first restarts the 2-second hide timer on every call.
     */
    private void showControls() {
        this.controlsVisible = true;
        this.controlBar.setVisibility(VISIBLE);
        handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Reschedules itself every 100 ms whether or not the UI is updated. The loop ends only when
     * message 0 is removed, which happens in pausePlayback, onCompletion, releasePlayer and
     * destroy.
     */
    private void updateProgress() {
        int position = this.mediaPlayer.getCurrentPosition();
        if (this.progressUpdating) {
            this.currentTimeText.setText(TimeUtil.msec2MS(position));
            this.seekBar.setProgress(position);
        }
        this.handler.sendEmptyMessageDelayed(0, 100);
    }

    private void hideControls() {
        this.handler.removeMessages(1);
        this.controlsVisible = false;
        this.controlBar.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // Called for programmatic changes as well as drags, so the time label follows both.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ScreenRecordVideoView.this.currentTimeText.setText(TimeUtil.msec2MS(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses the player but leaves the playing flag as it is, so onStopTrackingTouch
                // can restart playback if the video was playing. The hide timer is cancelled so
                // the controls stay visible during the drag.
                ScreenRecordVideoView.this.progressUpdating = false;
                if (ScreenRecordVideoView.this.mediaPlayer.isPlaying()) {
                    ScreenRecordVideoView.this.mediaPlayer.pause();
                }
                ScreenRecordVideoView.this.handler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Seek-bar units are milliseconds, because onPrepared sets the max to the duration
                // in milliseconds.
                ScreenRecordVideoView.this.mediaPlayer.seekTo(progress);
                if (ScreenRecordVideoView.this.playing) {
                    ScreenRecordVideoView.this.startPlayback();
                }
                ScreenRecordVideoView.this.progressUpdating = true;
                // Schedules the hide directly, without removing an earlier hide message.
                ScreenRecordVideoView.this.handler.sendEmptyMessageDelayed(1, 2000);
            }
        });
        this.largePlayButton.setOnClickListener(view -> onLargePlayClick(view));
        this.textureView.setOnClickListener(view -> onToggleControlsClick(view));
        // Returning false leaves touches on the control bar unconsumed.
        this.controlBar.setOnTouchListener((view, event) -> onTouchPassThrough(view, event));
        this.playButton.setOnClickListener(view -> onPlayButtonClick(view));
    }

    private void initViews() {
        this.textureView = findViewById(R.id.texture_view_ar);
        this.textureView.setSurfaceTextureListener(this);
        this.playButton = findViewById(R.id.btn_ar_record_play);
        this.largePlayButton = findViewById(R.id.iv_ar_record_play_large);
        this.progressBar = findViewById(R.id.progress_bar);
        this.seekBar = findViewById(R.id.sb_ar_record);
        this.currentTimeText = findViewById(R.id.tv_ar_record_cur_time);
        this.durationTextView = findViewById(R.id.tv_ar_record_dur_time);
        this.controlBar = findViewById(R.id.cl_media_control);
        this.maskView = findViewById(R.id.video_mask_ar);
        this.progressBar.setVisibility(GONE);
        this.maskView.setVisibility(GONE);
        // The handler is created during inflation and binds to that thread's looper. Every later
        // handler call depends on it existing.
        this.handler = new PlaybackHandler();
    }

    private void setOnBufferingUpdateListener(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> updateSecondaryProgress(mp, percent));
    }

    /**
     * Decides by the player's real state rather than the playing flag, and ignores taps made
     * before openVideo has created a player.
     */
    private void onLargePlayClick(View view) {
        if (this.mediaPlayer == null) {
            return;
        }
        if (this.mediaPlayer.isPlaying()) {
            this.resumePosition = this.mediaPlayer.getCurrentPosition();
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void onToggleControlsClick(View view) {
        if (this.controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    private static boolean onTouchPassThrough(View view, MotionEvent event) {
        return false;
    }

    /**
     * Unlike the large button, this button decides by the playing flag and assumes a player
     * exists.
     */
    private void onPlayButtonClick(View view) {
        if (this.playing) {
            this.resumePosition = this.mediaPlayer.getCurrentPosition();
            pausePlayback();
            return;
        }
        startPlayback();
    }

    /**
     * Dismisses the error dialog and then leaves the screen through the activity's back handling.
     */
    private void onErrorDialogOk(DialogInterface dialog, int which) {
        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
            this.errorDialog = null;
        }
        this.activity.onBackPressed();
    }

    private boolean onErrorDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back only dismisses the dialog, whereas OK also calls the activity's onBackPressed. Every
        // back event is consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (this.errorDialog == null) {
            return true;
        }
        this.errorDialog.dismiss();
        this.errorDialog = null;
        return true;
    }

    private boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
        // On devices where isCameraSpecial is set, playing starts true. At the first rendered frame
        // the player is rewound and paused, the same as on completion.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && this.playing) {
            this.mediaPlayer.seekTo(0);
            this.mediaPlayer.pause();
            this.seekBar.setProgress(0);
            this.playing = false;
            this.handler.removeMessages(0);
            showPausedState();
            showControls();
        }
        return true;
    }

    /**
     * Records the position and the current play state before pausing, so resume() can restore
     * them. It has no effect before preparation.
     */
    public void pause() {
        if (this.prepared) {
            this.pausedWhilePlaying = this.playing;
            this.resumePosition = this.mediaPlayer.getCurrentPosition();
            pausePlayback();
        }
    }

    /**
     * Playback restarts if it was playing at pause(). Otherwise a pending seek is applied once to
     * the saved position. Failing both, the paused state is shown again.
     */
    public void resume() {
        if (this.prepared) {
            if (this.pausedWhilePlaying) {
                startPlayback();
            } else if (this.pendingSeek) {
                this.pendingSeek = false;
                this.mediaPlayer.seekTo(this.resumePosition);
                this.seekBar.setProgress(this.resumePosition);
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * Only flags are changed here. Clearing prepared blocks pause() and resume() until a new
     * onPrepared.
     */
    public void suspendPlayback() {
        this.pendingSeek = true;
        this.prepared = false;
    }

    /**
     * Updates the UI before checking the player, so the paused icons appear even if the player was
     * already stopped. Removing message 0 stops the progress loop, while showControls still
     * schedules the hide.
     */
    public void pausePlayback() {
        this.playing = false;
        showPausedState();
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        showControls();
        this.handler.removeMessages(0);
    }

    /**
     * Schedules the control bar to hide after 2 seconds and starts the 100 ms progress loop at
     * once.
     */
    public void startPlayback() {
        this.playing = true;
        showPlayingState();
        this.mediaPlayer.start();
        this.handler.sendEmptyMessageDelayed(1, 2000);
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Reuses an existing player through reset, or creates one. Preparation is asynchronous, and
     * onPrepared or onError follows. Exceptions from setting up the source are printed and
     * shown as a player error.
     */
    public void openVideo(Surface surface, String url) {
        try {
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();
            } else {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.reset();
            }
            // Any exception from this point through prepareAsync goes to the catch block and shows
            // the error dialog.
            this.mediaPlayer.setDataSource(url);
            this.mediaPlayer.setSurface(surface);
            // Sets both channels to half volume.
            this.mediaPlayer.setVolume(0.5f, 0.5f);
            // Without looping, reaching the end triggers onCompletion, which rewinds and pauses
            // the video.
            this.mediaPlayer.setLooping(false);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Sends setup failures through the same path as player errors, so the user sees the
            // single error dialog.
            onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Detaches the callbacks before reset and release, so no prepared, completion or error event
     * reaches this view afterwards. Exceptions are printed and otherwise ignored.
     */
    public void releasePlayer() {
        try {
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.setOnPreparedListener(null);
                this.mediaPlayer.setOnCompletionListener(null);
                this.mediaPlayer.setOnErrorListener(null);
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                // The progress loop reads the player, and pause and resume wait for onPrepared.
                this.handler.removeMessages(0);
                this.prepared = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds to the start and pauses, so the large play button reappears and the next play starts
     * from 0. The progress loop is stopped.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        this.mediaPlayer.seekTo(0);
        this.mediaPlayer.pause();
        this.seekBar.setProgress(0);
        this.playing = false;
        this.handler.removeMessages(0);
        showPausedState();
        showControls();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion. A
     * dialog already showing absorbs further errors. Disabling the texture view stops taps on it
     * from toggling the controls.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (this.errorDialog != null) {
            return true;
        }
        this.textureView.setEnabled(false);
        String message = ResUtil.getString(R.string.err_server);
        // Uses the activity from setActivity, so that method must have been called before any
        // error can occur.
        this.errorDialog = DialogUtil.createMessageDialog(this.activity, null, message, this.activity.getString(R.string.ok), (dialog, which) -> onErrorDialogOk(dialog, which), -1);
        this.errorDialog.setOnKeyListener((dialog, keyCode, event) -> onErrorDialogKey(dialog, keyCode, event));
        this.errorDialog.show();
        return true;
    }

    /**
     * On devices where DeviceUtil reports a special camera, playing is set before the layout
     * exists. The child layout is then inflated into this view, and only after that can initViews
     * find the views and setupListeners attach to them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (DeviceUtil.isCameraSpecial()) {
            this.playing = true;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ar_record_video_view, this);
        initViews();
        setupListeners();
    }

    /**
     * The player is prepared but not started, so the paused state is shown. The position comes
     * from resumePosition and applies both to the player and to the seek bar.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (DeviceUtil.isCameraSpecial()) {
            this.mediaPlayer.setOnInfoListener((player, what, extra) -> onPlayerInfo(player, what, extra));
        }
        this.prepared = true;
        showPausedState();
        showControls();
        setOnBufferingUpdateListener(this.mediaPlayer);
        this.mediaPlayer.seekTo(this.resumePosition);
        this.currentTimeText.setText(TimeUtil.msec2MS(this.resumePosition));
        // When no duration text was set, the player's duration is used.
        if (TextUtils.isEmpty(this.durationString)) {
            int duration = this.mediaPlayer.getDuration();
            this.seekBar.setMax(duration);
            this.durationTextView.setText(TimeUtil.msec2MS(duration));
        } else {
            int duration = TimeUtil.time2Msec(this.durationString);
            // A duration text that parses to 0 falls back to the player's duration and is replaced
            // by that value's formatted text for later preparations.
            if (duration == 0) {
                duration = this.mediaPlayer.getDuration();
                this.durationString = TimeUtil.msec2MS(duration);
            }
            this.seekBar.setMax(duration);
            this.durationTextView.setText(TimeUtil.msec2MS(duration));
        }
        this.seekBar.setProgress(this.resumePosition);
        // Progress labels are enabled here, but the loop that uses them starts only in
        // startPlayback.
        this.progressUpdating = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface wraps the texture each time it becomes available, and is released with it.
        this.videoSurface = new Surface(surface);
        openVideo(this.videoSurface, this.videoUrl);
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture. The player is released
     * before the Surface wrapping that texture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        this.videoSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // Message 0 refreshes the playback progress, message 1 hides the control bar.
    private final class PlaybackHandler extends Handler {
        private PlaybackHandler() {
        }

        /**
         * Message codes other than 0 and 1 are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what != 0) {
                if (what == 1) {
                    ScreenRecordVideoView.this.hideControls();
                }
            } else {
                ScreenRecordVideoView.this.updateProgress();
            }
        }
    }

    /**
     * Stops both loops and drops the handler. Call it last, because showControls, the seek-bar
     * handlers and the playback methods all use the handler.
     */
    public void destroy() {
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
        this.handler = null;
    }

    /**
     * Required by onError and by the dialog's OK button.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Read in onPrepared, so it must be set before the video is prepared for it to take effect.
     */
    public void setDuration(String duration) {
        durationString = duration;
    }

    /**
     * Read when the texture becomes available, so set it before the view is laid out on screen.
     */
    public void setVideoUrl(String url) {
        videoUrl = url;
    }
}

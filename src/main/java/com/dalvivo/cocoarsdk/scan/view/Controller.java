/*
 * Sound player bar that wraps a MediaPlayer with a play/pause button, a seek bar, elapsed and
 * total time labels and a full-screen button, reporting events through Callbacks. When inflated
 * from XML, onFinishInflate creates the player, inflates the bar and wires the listeners;
 * play(path) then prepares asynchronously, and onPrepared starts playback, sets the seek range in
 * milliseconds and starts a handler loop that refreshes the position every 100 ms.
 * isNeedUpdateTime halts that refresh while the user drags, and stop() ends the loop and releases
 * the player.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import java.io.IOException;

public class Controller extends RelativeLayout {

    /**
     * Message code for the handler loop that refreshes the elapsed time and seek position.
     */
    private static final int UPDATE_CURRENT_TIME = 1;
    private static final String DEFAULT_TIME = "00:00";

    private MediaPlayer mediaPlayer;
    /**
     * False while the user drags the seek bar, so the loop does not move the thumb under the
     * finger; set true again after prepare, a seek and completion.
     */
    private boolean isNeedUpdateTime;
    /**
     * Whether playback is meant to run; completion and the end of a seek resume playback only when
     * it is set.
     */
    public boolean isPlaying;

    private Context context;
    /**
     * 控制器
     */
    private ImageButton smallPlayBtn;
    private TextView currentTimeTV;
    private TextView durationTimeTV;
    public ImageButton fullScreenBtn;
    private SeekBar seekBar;

    /**
     * Called without null checks from clicks, prepare, errors and play/pause, so setCallbacks must
     * come before any of them.
     */
    private Callbacks callbacks;
    private SoundHandler soundHandler;
    /**
     * When non-empty, this time text overrides the player's length for the seek range and the
     * total label.
     */
    private String duration;

    /**
     * The constructors do no setup; the player, views and listeners are created in
     * onFinishInflate.
     */
    public Controller( Context context ) {
        super( context );
    }

    public Controller( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public Controller( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    private void initParams() {
        soundHandler = new SoundHandler();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener( ) {
            @Override
            public void onPrepared( MediaPlayer mp ) {
                // The callback runs first, then playback starts, then the range and total label
                // are set from the length.
                callbacks.onPrepared();

                play();

                if ( TextUtils.isEmpty( duration ) ) {
                    int duration = mediaPlayer.getDuration();
                    seekBar.setMax( duration );
                    durationTimeTV.setText( TimeUtil.msec2MS( duration ) );
                } else {
                    // The preset text is converted to milliseconds and stored back in the format
                    // msec2MS produces.
                    int duration = TimeUtil.time2Msec( Controller.this.duration );
                    seekBar.setMax( duration );
                    Controller.this.duration = TimeUtil.msec2MS( duration );
                    durationTimeTV.setText( Controller.this.duration );
                }
                soundHandler.sendEmptyMessage( UPDATE_CURRENT_TIME );
                isNeedUpdateTime = true;
            }
        } );

        //跟着视频 更新  进度条缓冲
        mediaPlayer.setOnBufferingUpdateListener( new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate( MediaPlayer mp, int percent ) {
                //进度条（最大）长度   缓冲的百分比
                int seekBarMax = seekBar.getMax();
                // Buffered share of the range, e.g. a max of 200000 ms at 25 percent gives a
                // secondary progress of 50000.
                int currentBuffer = seekBarMax * percent / 100;
                seekBar.setSecondaryProgress(currentBuffer);
            }
        } );


        mediaPlayer.setOnErrorListener( new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError( MediaPlayer mp, int what, int extra ) {
                // Returning true marks the error as handled, so the player does not go on to call
                // the completion listener.
                callbacks.OnError();
                return true;
            }
        } );
        mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener( ) {
            @Override
            public void onCompletion( MediaPlayer mp ) {
                // Rewinds to the start; when isPlaying is set, play() restarts it so playback
                // loops, and otherwise it stays paused at zero.
                mediaPlayer.seekTo( 0 );
                if ( isPlaying ) {
                    play();
                }
                isNeedUpdateTime = true;
            }
        } );
    }

    private void initViews() {
        // Inflating with this as root attaches the bar's views to this layout.
        View view = LayoutInflater.from( context ).inflate( R.layout.cocoar_sound_controller_bar, this );
        smallPlayBtn = ( ImageButton ) view.findViewById( R.id.sound_mPlayButton );
        currentTimeTV = ( TextView ) view.findViewById( R.id.sound_mCurrentTime );
        seekBar = ( SeekBar ) view.findViewById( R.id.sound_mSeekBar );
        durationTimeTV = ( TextView ) view.findViewById( R.id.sound_mDurationTime );
        fullScreenBtn = ( ImageButton ) view.findViewById( R.id.sound_mFullscreenButton );
    }

    private void setListners() {
        smallPlayBtn.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( isPlaying ) {
                    pause();
                } else {
                    play();
                }
            }
        } );


        fullScreenBtn.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                callbacks.OnFullScreenBtnClicked();
            }
        } );

        seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                                                @Override
                                                public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                                                    currentTimeTV.setText( TimeUtil.msec2MS( progress ) );
                                                }

                                                @Override
                                                public void onStartTrackingTouch( SeekBar seekBar ) {
                                                    // The player is paused directly rather than through
                                                    // pause(), so isPlaying keeps its value and no
                                                    // callback fires.
                                                    isNeedUpdateTime = false;
                                                    mediaPlayer.pause();
                                                }

                                                @Override
                                                public void onStopTrackingTouch( SeekBar seekBar ) {
                                                    //滑动至新的位置
                                                    int progress = seekBar.getProgress();
                                                    //更新当前播放位置
                                                    mediaPlayer.seekTo( progress );
                                                    // Resumes only if playback was running before the
                                                    // drag, calling play() and its callback again.
                                                    if ( isPlaying ) {
                                                        play();
                                                    }
                                                    isNeedUpdateTime = true;
                                                }
                                            }

        );
    }

    private void setViews() {
        currentTimeTV.setText( DEFAULT_TIME );
        if ( TextUtils.isEmpty( duration ) ) {
            durationTimeTV.setText( DEFAULT_TIME );
        } else {
            durationTimeTV.setText( duration );
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: initViews needs context to inflate, the player must exist before
        // setListners wires the seek bar to it, and the views before setViews fills them.
        context = getContext();
        initParams();
        initViews();
        setViews();
        setListners();

    }


    /**
     * 暂停播放
     */
    public void pause() {
        // After stop() the player is null and is skipped, while the icon and callback still
        // update.
        if ( mediaPlayer != null ) {
            mediaPlayer.pause();
        }
        smallPlayBtn.setBackgroundResource( R.drawable.far_btn_video_play_style );
        callbacks.OnPauseBtnClicked();
        isPlaying = false;
    }

    /**
     * 播放
     */
    public void play() {
        // Starts or resumes the prepared player, shows the pause icon and notifies the callback.
        mediaPlayer.start();
        smallPlayBtn.setBackgroundResource( R.drawable.far_btn_video_pause_style );
        callbacks.OnSmallPlayBtnClicked();
        isPlaying = true;
    }

    /**
     * @param path 播放源
     */
    public void play( String path ) {
        // These failures are logged and reported through OnError, as the player's error listener
        // reports later ones.
        try {
            // A player accepts a data source only in its idle state, so a second call on the same
            // player throws IllegalStateException, which is caught and reported through OnError.
            mediaPlayer.setDataSource( path );
            mediaPlayer.prepareAsync();
        } catch ( IllegalArgumentException | SecurityException | IllegalStateException | IOException e ) {
            e.printStackTrace();
            callbacks.OnError();
        }
    }

    public void setCallbacks( Callbacks callbacks ) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {

        void OnFullScreenBtnClicked();

        void OnPauseBtnClicked();

        void OnSmallPlayBtnClicked();

        void OnError();

        void onPrepared();
    }

    /**
     * 停止播放，资源释放
     */
    public void stop() {
        // The loop is removed before the player it reads is released.
        soundHandler.removeMessages( UPDATE_CURRENT_TIME );
        // Releasing and nulling the player makes later pause() calls skip it.
        if ( mediaPlayer != null ) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Removes the inflated bar, so the controller shows nothing afterwards.
        removeAllViews();
        isPlaying = false;
    }



    /**
     * Created on the thread that runs onFinishInflate and bound to its looper; each tick reposts
     * itself after 100 ms until stop() removes it.
     */
    private final class SoundHandler extends Handler {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            switch ( msg.what ) {
                case UPDATE_CURRENT_TIME:
                    // The position is read on every tick, but the label and thumb change only
                    // while isNeedUpdateTime is set.
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    if ( isNeedUpdateTime ){
                        currentTimeTV.setText( TimeUtil.msec2MS( currentPosition ) );
                        seekBar.setProgress( currentPosition );
                    }
                    sendEmptyMessageDelayed( UPDATE_CURRENT_TIME, 100 );
                    break;
            }
        }
    }
}

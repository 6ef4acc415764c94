/*
 * Records a voice message while the button is held. Touch down creates a temp m4a file in the
 * cache directory and starts a MediaRecorder; moving the finger above the button marks the take
 * for cancel. Lifting stops the recorder and either hands the file path to the finish listener or
 * deletes the file. state holds the numeric codes from the class comment, and every change goes
 * through changeState so the state listener sees each transition once. setVoiceLength and
 * setVoiceImage must be called before the first touch, since starting and stopping use both views.
 */
package com.garmevo.im.chat.view.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.garmevo.im.chat.R;

import java.io.File;

// 按住录音按钮：2 开始录音，3 手指回到按钮上，4 上滑离开按钮，5 松开
public class AudioRecorderButton extends AppCompatButton {

    /**
     * Starts at 5, the idle code, so moves and lifts before any press are ignored.
     */
    private int state = 5;
    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;
    private TextView voiceLength;
    private VoicePlayingIcon voiceImage;
    private AudioFinishRecorderListener finishListener;
    private OnStateChangeListener stateListener;

    // 每秒更新录音时长
    private final Runnable lengthUpdater = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since startTime: shows 0 at once, then 1, 2 and so on, each run
            // rescheduling itself 1000 ms later until removeCallbacks stops it.
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            voiceLength.setText(getResources().getString(R.string.audio_length, String.valueOf(seconds)));
            postDelayed(this, 1000);
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == 5) {
                    break;
                }
                // Negative y means the finger is above the button's top edge; coming back inside
                // from 4 gives 3, while a move inside during 2 keeps 2.
                if (event.getY() < 0) {
                    changeState(4);
                } else if (state == 4) {
                    changeState(3);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != 5) {
                    // Ending in state 4 cancels the take; ending in 2 or 3 keeps it.
                    stopRecording(state == 4);
                }
                break;
        }
        // Consumes every event so the button keeps receiving the moves and the lift of the same
        // gesture.
        return true;
    }

    private void startRecording() {
        // The state changes before the recorder is built, so a failure below must set it back to
        // 5.
        changeState(2);
        startTime = SystemClock.elapsedRealtime();
        try {
            audioFile = File.createTempFile("voice_", ".m4a", getContext().getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any failure the partly set up recorder and the temp file are discarded, and
            // onError is called instead of onStart.
            releaseRecorder();
            if (audioFile != null) {
                audioFile.delete();
            }
            changeState(5);
            if (finishListener != null) {
                finishListener.onError();
            }
            return;
        }
        if (finishListener != null) {
            finishListener.onStart();
        }
        // Called directly rather than posted, so the length label updates at once.
        lengthUpdater.run();
        voiceImage.start();
    }

    private void stopRecording(boolean cancel) {
        removeCallbacks(lengthUpdater);
        voiceImage.stop();
        // Less than 1000 ms since the press counts as too short even when stop succeeds.
        boolean tooShort = SystemClock.elapsedRealtime() - startTime < 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音过短时没有数据
            tooShort = true;
        }
        // Released on every path, before the state returns to idle.
        releaseRecorder();
        changeState(5);
        if (cancel || tooShort) {
            audioFile.delete();
            if (finishListener != null) {
                // isShort is true only when not cancelled, so a short take reports true and an
                // upward cancel reports false.
                finishListener.onCancel(!cancel);
            }
        } else if (finishListener != null) {
            finishListener.onFinish(audioFile.getAbsolutePath());
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void changeState(int newState) {
        if (state != newState) {
            state = newState;
            if (stateListener != null) {
                stateListener.onStateChange(newState);
            }
        }
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.finishListener = listener;
    }

    public void setChangeStateListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setVoiceLength(TextView voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setVoiceImage(VoicePlayingIcon voiceImage) {
        this.voiceImage = voiceImage;
    }

    public interface AudioFinishRecorderListener {
        void onStart();

        void onFinish(String path);

        void onCancel(boolean isShort);

        void onError();
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}

package com.mivinex.plugin.call.appwidget.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Timer;

/**
 * In-call volume bar: a SeekBar on the voice-call stream. It shows when touched or changed and
 * hides again once CallVolumeTicker has counted to the end with no further change.
 */
public class CallVolumeView extends LinearLayout {

    /** Seconds since the last change; CallVolumeTicker counts it up, a change sets it back to 0. */
    static int tick = 0;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setVisibility(View.GONE);
            }
        }
    };

    private final AudioManager audioManager;
    private final SeekBar seekBar;
    private Timer timer = null;

    public CallVolumeView(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        seekBar = new SeekBar(context);
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
                }
                show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
        addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the bar and (re)starts the countdown that hides it. */
    public void show() {
        setVisibility(View.VISIBLE);
        tick = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new CallVolumeTicker(this), 0);
    }
}

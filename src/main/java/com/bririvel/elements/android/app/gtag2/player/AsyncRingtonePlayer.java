package com.bririvel.elements.android.app.gtag2.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the phone's default alarm sound in a loop. Preparing and releasing the player run on a
 * thread of its own, so the callers never wait for the media framework. Calls are handled in the
 * order they are made.
 */
public class AsyncRingtonePlayer {

    private static final String TAG = AsyncRingtonePlayer.class.getSimpleName();

    private final Context context;
    private final HandlerThread handlerThread;
    private final Handler handler;

    /**
     * Only touched on the player thread. Non-null while the alarm sound is playing.
     */
    private MediaPlayer mediaPlayer;

    public AsyncRingtonePlayer(Context context) {
        this.context = context.getApplicationContext();
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Starts the alarm sound, looping until {@link #stop()}. Does nothing while it is already
     * playing. If the sound can't be opened, the error is logged and nothing plays.
     */
    public void play() {
        handler.post(this::startPlaying);
    }

    /**
     * Stops the alarm sound and releases the player. Does nothing when nothing is playing.
     */
    public void stop() {
        handler.post(this::stopPlaying);
    }

    /**
     * Stops the sound and ends the player thread once the calls made before have run. The player
     * can't be used afterwards.
     */
    public void quit() {
        handler.post(this::stopPlaying);
        handlerThread.quitSafely();
    }

    private void startPlaying() {
        if (mediaPlayer != null) {
            return;
        }

        Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, alarmUri);
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Can't play the alarm sound " + alarmUri, e);
            player.release();
            return;
        }
        mediaPlayer = player;
    }

    private void stopPlaying() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }
}

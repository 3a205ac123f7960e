/*
 * Builds, prepares and starts a MediaPlayer for one file path, and stores it in the controller so
 * other code can stop it. Setting the prepared flag signals success. The completion and error
 * listeners count down the latch later. Any exception here records its message, stops the player
 * and counts down at once, so the latch is released on every path.
 */
package app.audio;

import app.common.ErrorHolder;

import android.media.MediaPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** Prepares and starts a MediaPlayer for the given path, recording any error in the holder. */
public final class MediaPlayerPrepareTask implements Runnable {
    public final TtsAudioController controller;
    public final CountDownLatch latch;
    public final String path;
    public final float volume;
    public final AtomicBoolean prepared;
    public final ErrorHolder errorHolder;

    public MediaPlayerPrepareTask(TtsAudioController controller, CountDownLatch latch, String path,
                           float volume, AtomicBoolean prepared, ErrorHolder errorHolder) {
        this.controller = controller;
        this.latch = latch;
        this.path = path;
        this.volume = volume;
        this.prepared = prepared;
        this.errorHolder = errorHolder;
    }

    @Override
    public final void run() {
        try {
            // If the controller's current latch is not this one, the request this task belongs to
            // is no longer current, so the task releases its waiter and does nothing else.
            if (controller.completionLatch != latch) {
                latch.countDown();
                return;
            }
            MediaPlayer player = new MediaPlayer();
            controller.mediaPlayer = player;
            player.setAudioAttributes(TtsAudioController.buildAudioAttributes());
            player.setDataSource(path);
            player.prepare();
            controller.volume = volume;
            player.setVolume(volume, volume);
            player.setOnCompletionListener(new CompletionListener(controller, latch));
            player.setOnErrorListener(new ErrorListener(errorHolder, controller, latch));
            // prepared is set before start, so if start throws, the flag stays true while the
            // catch records the error.
            prepared.set(true);
            player.start();
            controller.scheduleVolumeRestore();
        } catch (Exception e) {
            errorHolder.message = e.getMessage();
            controller.stopMediaPlayer();
            latch.countDown();
        }
    }
}

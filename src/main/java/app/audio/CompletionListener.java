/*
 * Ends a MediaPlayer playback normally: it stops the player through the controller, then counts
 * down the shared latch, so a thread waiting on that latch wakes only after teardown.
 */
package app.audio;

import android.media.MediaPlayer;

import java.util.concurrent.CountDownLatch;

/** Completion listener: tears down the player and releases the completion latch. */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final TtsAudioController controller;
    public final CountDownLatch latch;

    public CompletionListener(TtsAudioController controller, CountDownLatch latch) {
        this.controller = controller;
        this.latch = latch;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        controller.stopMediaPlayer();
        latch.countDown();
    }
}

/*
 * Handles a MediaPlayer failure: it stores a message built from the what and extra codes in the
 * shared ErrorHolder, stops the player, then releases the latch so the waiter can read the error.
 */
package app.audio;

import app.common.ErrorHolder;
import app.text.MessageFormatter;

import android.media.MediaPlayer;

import java.util.concurrent.CountDownLatch;

/** Error listener: records the error and tears down the player. */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final ErrorHolder errorHolder;
    public final TtsAudioController controller;
    public final CountDownLatch latch;

    public ErrorListener(ErrorHolder errorHolder, TtsAudioController controller, CountDownLatch latch) {
        this.errorHolder = errorHolder;
        this.controller = controller;
        this.latch = latch;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        errorHolder.message = MessageFormatter.join(what, extra, "MediaPlayer error what=", " extra=");
        controller.stopMediaPlayer();
        latch.countDown();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}

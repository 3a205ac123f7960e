/*
 * Finishes a WAV playback request, releasing focus if asked and scheduling an idle stop before
 * answering the Flutter result. The answer is chosen in order: a recorded error message comes
 * first, then a timeout if playback did not end, and otherwise success carrying whether the player
 * was prepared.
 */
package app.audio;

import app.common.ErrorHolder;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/** Reports the outcome of WAV playback to the result callback. */
public final class PlaybackCompletionTask implements Runnable {
    public final TtsAudioController controller;
    public final boolean releaseOnExit;
    public final ErrorHolder errorHolder;
    public final MethodChannel.Result result;
    public final boolean ended;
    public final AtomicBoolean prepared;

    public PlaybackCompletionTask(TtsAudioController controller, boolean releaseOnExit, ErrorHolder errorHolder,
                           MethodChannel.Result result, boolean ended, AtomicBoolean prepared) {
        this.controller = controller;
        this.releaseOnExit = releaseOnExit;
        this.errorHolder = errorHolder;
        this.result = result;
        this.ended = ended;
        this.prepared = prepared;
    }

    @Override
    public final void run() {
        // A run continues only if it switches busy from false to true. If busy is already true,
        // this run returns and leaves the result unanswered.
        if (!controller.busy.compareAndSet(false, true)) {
            return;
        }
        if (releaseOnExit) {
            controller.releaseFocusRef();
        }
        controller.scheduleIdleStop();
        String error = errorHolder.message;
        if (error != null) {
            Log.e("TtsAudio", error);
            result.error("MEDIA_PLAYER_FAILED", error, null);
            return;
        }
        // Playback that did not end in time is reported as a timeout.
        if (!ended) {
            result.error("MEDIA_PLAYER_TIMEOUT", "WAV playback timed out", null);
            return;
        }
        if (prepared.get()) {
            result.success(Boolean.TRUE);
        } else {
            result.success(Boolean.FALSE);
        }
    }
}

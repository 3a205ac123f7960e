package app.audio;

import app.common.ErrorHolder;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/** Reports the outcome of WAV playback to the result callback. */
public final class PlaybackCompletionTask implements Runnable {
    public final TtsAudioController controller;
    public final boolean stopFirst;
    public final ErrorHolder errorHolder;
    public final MethodChannel.Result result;
    public final boolean timedOut;
    public final AtomicBoolean succeeded;

    public PlaybackCompletionTask(TtsAudioController controller, boolean stopFirst, ErrorHolder errorHolder,
                           MethodChannel.Result result, boolean timedOut, AtomicBoolean succeeded) {
        this.controller = controller;
        this.stopFirst = stopFirst;
        this.errorHolder = errorHolder;
        this.result = result;
        this.timedOut = timedOut;
        this.succeeded = succeeded;
    }

    @Override
    public final void run() {
        // This proceeds only if busy was false, and sets it to true. A second completion does
        // nothing until busy is reset.
        if (!controller.busy.compareAndSet(false, true)) {
            return;
        }
        if (stopFirst) {
            controller.releaseFocusRef();
        }
        controller.scheduleIdleStop();
        // A recorded error takes precedence over both the timeout and the success checks.
        String error = (String) errorHolder.message;
        if (error != null) {
            Log.e("TtsAudio", error);
            result.error("MEDIA_PLAYER_FAILED", error, null);
            return;
        }
        boolean timedOutCapture = timedOut;
        // A false timedOut value is reported as a timeout. Only a true value goes on to the
        // success check.
        if (!timedOutCapture) {
            result.error("MEDIA_PLAYER_TIMEOUT", "WAV playback timed out", null);
            return;
        }
        if (succeeded.get()) {
            result.success(Boolean.TRUE);
        } else {
            result.success(Boolean.FALSE);
        }
    }
}

package app.audio;

import app.common.ErrorHolder;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/** Reports the outcome of WAV playback to the result callback. */
public final class PlaybackCompletionTask implements Runnable {
    public final TtsAudioController controller;
    public final boolean stopFirst;
    public final ErrorHolder errorHolder;
    public final u4.i_2 result;
    public final boolean timedOut;
    public final AtomicBoolean succeeded;

    public PlaybackCompletionTask(TtsAudioController controller, boolean stopFirst, ErrorHolder errorHolder,
                           u4.i_2 result, boolean timedOut, AtomicBoolean succeeded) {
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
            result.b("MEDIA_PLAYER_FAILED", error, null);
            return;
        }
        boolean timedOutCapture = timedOut;
        // A false timedOut value is reported as a timeout. Only a true value goes on to the
        // success check.
        if (!timedOutCapture) {
            result.b("MEDIA_PLAYER_TIMEOUT", "WAV playback timed out", null);
            return;
        }
        if (succeeded.get()) {
            result.a(Boolean.TRUE);
        } else {
            result.a(Boolean.FALSE);
        }
    }
}

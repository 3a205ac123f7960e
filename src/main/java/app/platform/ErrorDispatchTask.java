/*
 * Carries a failure to whichever thread it is posted on, so the MethodChannel.Result is answered
 * there. Only kind 4 acts; for any other kind the result is left unanswered.
 */
package app.platform;

import io.flutter.plugin.common.MethodChannel;

/** Kind 4 answers a failed PCM playback with the exception's message and the details map. */
public final class ErrorDispatchTask implements Runnable {
    public final MethodChannel.Result result;
    public final Exception error;
    public final Object details;
    public final int kind;

    public ErrorDispatchTask(MethodChannel.Result result, Exception error, Object details, int kind) {
        this.result = result;
        this.error = error;
        this.details = details;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                // Throwable.getMessage may return null, and the Dart side then receives the code
                // with a null message.
                result.error("PLAYBACK_FAILED", error.getMessage(), details);
                return;
            default:
                return;
        }
    }
}

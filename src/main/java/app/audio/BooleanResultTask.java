package app.audio;

import io.flutter.plugin.common.MethodChannel;

/** Completes the result with true for kind 0 and false for any other kind. */
public final class BooleanResultTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;

    public BooleanResultTask(MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        // Unknown kinds, including negative ones, fall through to FALSE instead of throwing.
        switch (kind) {
            case 0:
                result.success(Boolean.TRUE);
                return;
            default:
                result.success(Boolean.FALSE);
                return;
        }
    }
}

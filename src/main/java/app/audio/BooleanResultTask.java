package app.audio;

/** Completes the result with true for kind 0 and false for any other kind. */
public final class BooleanResultTask implements Runnable {
    public final int kind;
    public final u4.i_2 result;

    public BooleanResultTask(u4.i_2 result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        // Unknown kinds, including negative ones, fall through to FALSE instead of throwing.
        switch (kind) {
            case 0:
                result.a(Boolean.TRUE);
                return;
            default:
                result.a(Boolean.FALSE);
                return;
        }
    }
}

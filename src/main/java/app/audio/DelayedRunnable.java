package app.audio;

/**
 * Kind 0 is the idle stop: it releases the media session and the wake lock. Kind 1 is the volume
 * restore.
 */
public final class DelayedRunnable implements Runnable {
    public final TtsAudioController controller;
    public final int kind;

    public DelayedRunnable(TtsAudioController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                controller.releaseSession();
                controller.releaseWakeLock();
                return;
            case 1:
                controller.restoreVolume();
                return;
            default:
                return;
        }
    }
}

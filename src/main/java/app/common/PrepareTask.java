/*
 * Builds a Runnable that calls the controller's startSilenceTrack only for kind 9, on whatever
 * thread or looper runs it; every other kind leaves the controller untouched.
 */
package app.common;

import app.audio.TtsAudioController;

/** Kind 9 starts the controller's hold tone. */
public final class PrepareTask implements Runnable {
    public final int kind;
    public final TtsAudioController controller;

    public PrepareTask(int kind, TtsAudioController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9:
                controller.startSilenceTrack();
                return;
            default:
                return;
        }
    }
}

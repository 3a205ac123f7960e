package app.audio;

/** Kinds 2 and 3 show the new title and artist in the media session; kind 4 shows it playing. */
public final class StateUpdateTask implements Runnable {
    public final TtsAudioController controller;
    public final int kind;

    public StateUpdateTask(TtsAudioController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
            case 3:
                controller.updateMetadata();
                return;
            case 4:
                controller.activateSession();
                return;
            default:
                return;
        }
    }
}

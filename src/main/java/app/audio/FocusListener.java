package app.audio;

import android.media.AudioManager;

/** Focus-change listener: after a loss, the next focus request goes to the system again. */
public final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final TtsAudioController controller;

    public FocusListener(int kind, TtsAudioController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Loss codes are negative: -1 LOSS, -2 LOSS_TRANSIENT, -3 LOSS_TRANSIENT_CAN_DUCK.
        if (kind == 0 && focusChange < 0) {
            controller.focusAllowed = true;
        }
    }
}

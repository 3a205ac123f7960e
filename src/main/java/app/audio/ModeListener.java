package app.audio;

import android.media.AudioManager;

/** Mode-change listener: re-checks voice call state when the audio mode changes. */
public final class ModeListener implements AudioManager.OnModeChangedListener {
    public final TtsAudioController controller;

    public ModeListener(TtsAudioController controller) {
        this.controller = controller;
    }

    @Override
    public final void onModeChanged(int mode) {
        controller.checkVoiceCall();
    }
}

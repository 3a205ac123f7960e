/*
 * Refreshes the controller's voice call state whenever active recordings change, so code reading
 * voiceCallActive sees a current value. The configuration list is not examined.
 */
package app.audio;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import java.util.List;

/** Recording config watcher: re-checks voice call state on recording config changes. */
public final class RecordingConfigCallback extends AudioManager.AudioRecordingCallback {
    public final TtsAudioController controller;

    public RecordingConfigCallback(TtsAudioController controller) {
        this.controller = controller;
    }

    @Override
    public final void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        controller.checkVoiceCall();
    }
}

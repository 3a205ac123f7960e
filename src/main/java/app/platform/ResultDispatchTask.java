package app.platform;

import app.audio.TtsAudioController;

import io.flutter.plugin.common.MethodChannel;

/**
 * Kind 7 sends the event name in value to each channel of the controller in target. Kind 8
 * answers the result in target with value.
 */
public final class ResultDispatchTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public ResultDispatchTask(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                for (MethodChannel channel : ((TtsAudioController)target).listeners) {
                    channel.invokeMethod((String)value, null);
                }
                return;
            case 8:
                ((MethodChannel.Result)target).success(value);
                return;
            default:
                return;
        }
    }
}

package app.platform;

import io.flutter.plugin.common.PluginRegistry;

/** The owner of an activity result: an OK result goes to its delegate. */
public final class ResultOwner {
    public final PluginRegistry.ActivityResultListener listener;

    public ResultOwner(PluginRegistry.ActivityResultListener listener) {
        this.listener = listener;
    }

    public final PluginRegistry.ActivityResultListener delegate() {
        return listener;
    }
}

// Stand-in for Flutter's PluginRegistry (io.flutter.plugin.common): only its ActivityResultListener is used.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}

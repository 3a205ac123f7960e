// Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine): a messenger and its plug-ins, no Dart VM.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /** Detaches every plug-in. */
    public void destroy() {
        for (FlutterPlugin plugin : plugins.attached) {
            plugin.onDetachedFromEngine(plugins.binding);
        }
        plugins.attached.clear();
    }

    /** The engine's plug-ins: each one added is attached to the engine at once. */
    public static final class Plugins {
        private final List<FlutterPlugin> attached = new ArrayList<>();
        private final FlutterPlugin.FlutterPluginBinding binding;

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        public void add(FlutterPlugin plugin) {
            attached.add(plugin);
            plugin.onAttachedToEngine(binding);
        }
    }
}

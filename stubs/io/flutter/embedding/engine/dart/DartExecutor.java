// Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart), the engine's messenger.
// No Dart runs here: listenFromDart and callFromDart are the Dart side's half, for whoever plays it.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartListeners = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler listener = dartListeners.get(channel);
        if (listener != null) {
            listener.onMethodCall(call, callback);
        }
    }

    /** The Dart side: listens for the calls that native code sends on channel. */
    public void listenFromDart(String channel, MethodChannel.MethodCallHandler listener) {
        dartListeners.put(channel, listener);
    }

    /** The Dart side: sends call on channel; with no handler there it answers notImplemented, as Flutter does. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}

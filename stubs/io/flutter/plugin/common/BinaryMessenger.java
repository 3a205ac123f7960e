// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common), which no registry serves.
// It carries a MethodCall and its reply as objects, with no codec in between.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the native handler that answers calls sent from the Dart side on channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends call to whatever the Dart side listens with on channel; callback may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}

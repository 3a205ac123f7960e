package app;

import android.os.Looper;

import androidx.core.content.FileProvider;

import app.audio.TtsAudioController;

import com.alertvoice.alert_voice.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: launches MainActivity and plays the Dart side of its channels. */
public final class DartSide {
    public static final String PREFIX = "com.alertvoice.alert_voice/";
    public final ActivityController<MainActivity> launched;
    public final DartExecutor messenger;
    /** Method names that native code sent on the audio channel. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    /** Starts as a new process would: no audio controller and no FileProvider roots cached from an earlier test. */
    public static DartSide newProcess() throws ReflectiveOperationException {
        TtsAudioController.Companion.setInstance(null);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return new DartSide();
    }

    public DartSide() {
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        messenger = launched.get().getFlutterEngine().getDartExecutor();
        messenger.listenFromDart(PREFIX + "audio", (call, result) -> events.add(call.method));
    }

    public static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Sends method on the channel and returns its reply, waiting up to 10 s of looper time for it. */
    public Reply call(String channel, String method, Map<String, Object> args) {
        Reply reply = new Reply();
        messenger.callFromDart(PREFIX + channel, new MethodCall(method, args), reply);
        return reply.await();
    }

    /** A reply recorded as Flutter's MethodChannel hands it to Dart; as there, a second answer throws. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public volatile Object value;
        public volatile String code;
        public volatile String message;
        public volatile Object details;

        @Override
        public void success(Object result) {
            once();
            value = result;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            once();
            code = errorCode;
            message = errorMessage;
            details = errorDetails;
            done = true;
        }

        @Override
        public void notImplemented() {
            once();
            code = "notImplemented";
            done = true;
        }

        private void once() {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
        }

        public Reply await() {
            long end = System.currentTimeMillis() + 10_000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return this;
        }

        @Override
        public String toString() {
            return code != null ? code + ": " + message : String.valueOf(value);
        }
    }
}

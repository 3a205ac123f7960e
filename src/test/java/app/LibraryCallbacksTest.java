/*
 * Tests CallDispatcher by building one per case from a kind number and a payload, then calling it
 * the way the owning library would and checking what reaches recording fakes. The kind and payload
 * type together decide which behavior a dispatcher has, so each test covers several pairs. The
 * bundle test sets the static q2.e_2.a directory and the q2.b_2.m name map, and neither is reset
 * afterwards.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import app.platform.CallDispatcher;
import app.platform.ResultHandler;
import app.platform.ResultOwner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 16 to 22: CallDispatcher and ResultHandler called as their libraries call them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallbacksTest {

    @Test
    public void activityResultOkGoesToTheDelegateAndOtherCodesFinish() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] seen = new int[2];
        Intent data = new Intent("done");
        Intent[] seenData = new Intent[1];
        ResultOwner owner = new ResultOwner((requestCode, resultCode, intent) -> {
            seen[0] = requestCode;
            seen[1] = resultCode;
            seenData[0] = intent;
            return true;
        });
        CallDispatcher callback = new CallDispatcher(0, new ResultHandler(owner, activity));
        // With RESULT_OK the owner's delegate receives request code 1, resultCode and the very
        // same Intent instance, and the activity stays open.
        callback.onActivityResult(new ActivityResult(Activity.RESULT_OK, data));
        assertArrayEquals(new int[] {1, Activity.RESULT_OK}, seen);
        assertSame(data, seenData[0]);
        assertFalse(activity.isFinishing());
        // Any code other than RESULT_OK finishes the activity instead; here it is RESULT_CANCELED
        // with null data.
        callback.onActivityResult(new ActivityResult(Activity.RESULT_CANCELED, null));
        assertTrue(activity.isFinishing());
    }

    /** A task that records the decoder and rule file it gets. */
    static final class Task extends q2.c_2 {
        /**
         * A concurrent map, because the fetched task may receive its call after a() has returned,
         * while the test thread is polling.
         */
        final Map<String, Object> got = new ConcurrentHashMap<>();

        /**
         * Name a and version d give the rule file name name_v1_rule that the asserts below expect.
         */
        Task(String name, String url) {
            a = name;
            d = "v1";
            c = url;
        }

        @Override
        public void b(q2.b_2 decoder, File ruleFile) {
            got.put("decoder", decoder);
            got.put("file", ruleFile);
        }
    }

    /**
     * Layout is a 4-byte little-endian header length, the JSON header, then floats 1, 2, 3 and so
     * on as little-endian values. The header is 19 bytes, so four floats make 4 + 19 + 16 = 39
     * bytes.
     */
    private static File bundle(File dir, int floats) throws Exception {
        byte[] header = "{\"b\":[2],\"a\":[1,2]}".getBytes(StandardCharsets.UTF_8);
        ByteBuffer body = ByteBuffer.allocate(4 + header.length + floats * 4).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(header.length).put(header);
        for (int i = 0; i < floats; i++) {
            body.putFloat(i + 1);
        }
        File file = new File(dir, "bundle.bin");
        Files.write(file.toPath(), body.array());
        return file;
    }

    @Test
    public void modelBundleBuildsTheDecoderAndRunsEachTask() throws Exception {
        File dir = Files.createTempDirectory("rules").toFile();
        // Directory where rule files are looked up and written; it is static, so it stays set
        // after this test.
        q2.e_2.a = dir;
        q2.b_2.m.put("a", "alpha");
        // A rule file already exists for task local, so that task receives this file rather than
        // anything from its url.
        File local = new File(dir, "local_v1_rule");
        Files.write(local.toPath(), new byte[] {7});
        File source = new File(dir, "source.json");
        Files.write(source.toPath(), "{\"rule\":1}".getBytes(StandardCharsets.UTF_8));
        Task present = new Task("local", "file:/nowhere");
        Task fetched = new Task("remote", source.toURI().toString());
        ArrayList<Object> tasks = new ArrayList<>(Arrays.asList(present, fetched));

        new CallDispatcher(0, tasks).a(bundle(dir, 4));
        // Waits up to 500 × 10 ms = 5 s for the fetched task to be called.
        for (int i = 0; i < 500 && fetched.got.isEmpty(); i++) {
            Thread.sleep(10);
        }
        q2.b_2 decoder = (q2.b_2) present.got.get("decoder");
        assertSame(decoder, fetched.got.get("decoder"));
        // With four floats, the entry renamed alpha holds 1, 2 and entry b holds 3, 4.
        assertArrayEquals(new float[] {1, 2}, ((q2.a_2) decoder.a.get("alpha")).c, 0f);
        assertArrayEquals(new float[] {3, 4}, ((q2.a_2) decoder.a.get("b")).c, 0f);
        assertEquals(local, present.got.get("file"));
        File rule = new File(dir, "remote_v1_rule");
        assertEquals(rule, fetched.got.get("file"));
        assertEquals("{\"rule\":1}", new String(Files.readAllBytes(rule.toPath()), StandardCharsets.UTF_8));

        Task none = new Task("local", null);
        // With a three-float bundle and a null url, the task is never called.
        new CallDispatcher(0, new ArrayList<>(List.of(none))).a(bundle(dir, 3));
        assertTrue(none.got.isEmpty());
    }

    @Test
    public void samplesAreKeptAndWrittenFromTheLiveTime() {
        List<Y0.g_2> written = new ArrayList<>();
        Y0.h chapter = new Y0.h() {
            @Override
            public void b(Y0.g_2 packet) {
                written.add(packet);
            }
        };
        // Live time 100: every sample is kept, but only samples at or after this time are written.
        chapter.j = 100;
        CallDispatcher recorder = new CallDispatcher(8, chapter);
        for (long time : new long[] {50, 150}) {
            Y0.a_2 sample = new Y0.a_2();
            sample.b = time;
            sample.c = new byte[] {1, 2, 3};
            sample.a = 2;
            // Sample at 50 is kept but not written; sample at 150 is written with only its first a
            // = 2 bytes, giving {1, 2}.
            recorder.accept(sample);
        }
        assertEquals(2, chapter.c.size());
        assertEquals(1, written.size());
        assertEquals(150, written.get(0).a);
        assertArrayEquals(new byte[] {1, 2}, written.get(0).b);

        List<Y0.a_2> forwarded = new ArrayList<>();
        Y0.a_2 event = new Y0.a_2();
        // Kind 0 with a sample listener hands the same sample object on unchanged.
        new CallDispatcher(0, (g3.F_2) forwarded::add).accept(event);
        assertSame(event, forwarded.get(0));
    }

    @Test
    public void playerEventsReachTheirListeners() {
        List<Object> got = new ArrayList<>();
        W.H_2 listener = new W.H_2() {
            @Override
            public void e(W.z_2 tracks) {
                got.add(tracks);
            }

            @Override
            public void o(List list) {
                got.add(list);
            }
        };
        W.z_2 tracks = new W.z_2();
        // Kind 11 passes its tracks payload to e, kind 14 passes the owner's player tracks, kind
        // 16 passes its list to o, and kind 17 with a string delivers nothing.
        new CallDispatcher(11, tracks).b(listener);
        d0.E_2 owner = new d0.E_2();
        owner.a = new d0.D_2();
        owner.a.K = new W.z_2();
        new CallDispatcher(14, owner).b(listener);
        List<String> surfaces = List.of("s");
        new CallDispatcher(16, surfaces).b(listener);
        new CallDispatcher(17, "nothing").b(listener);
        assertEquals(List.of(tracks, owner.a.K, surfaces), got);

        e0.i_2 stats = new e0.i_2();
        d0.i_2 counters = new d0.i_2();
        counters.g = 3;
        counters.e = 5;
        CallDispatcher totals = new CallDispatcher(new e0.a_2(), counters, 18);
        // Kind 18 adds to the totals rather than setting them: two calls give x = 3 + 3 = 6 and y
        // = 5 + 5 = 10.
        totals.b(stats);
        totals.b(stats);
        assertEquals(6, stats.x);
        assertEquals(10, stats.y);
        q0.g_2 load = new q0.g_2();
        load.n = 9;
        // This five-argument form copies the load's n into stats.v.
        new CallDispatcher(new e0.a_2(), new t0.s_2(), load, null, false).b(stats);
        assertEquals(9, stats.v);
        // The kind here comes from the constructor chosen by its argument types, not from an
        // argument.
        assertEquals(21, new CallDispatcher(new e0.a_2(), "x", 5L).kind);
    }

    @Test
    public void viewMatchTimeToSampleCodecScoreAndSei() {
        View text = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        // Kind 0 with a class array matches a view that is an instance of any listed class, so an
        // empty array matches nothing.
        assertTrue(new CallDispatcher(0, new Class[] {Integer.class, TextView.class}).d(text));
        assertFalse(new CallDispatcher(0, new Class[0]).d(text));

        B0.x_2 format = new B0.x_2();
        format.e = 44100;
        format.j = 30000;
        CallDispatcher seek = new CallDispatcher(0, format);
        // 0.5 s at 44100 Hz is sample 22050; 5 s would be 220500, clamped to the last sample j − 1
        // = 29999; negative times clamp to 0.
        assertEquals(22050, seek.e(500000));
        assertEquals(29999, seek.e(5000000));
        assertEquals(0, seek.e(-1));

        W.m_2 video = new W.m_2();
        video.n = "video/avc";
        boolean[] accepts = {true};
        m0.n_2 codec = new m0.n_2() {
            @Override
            public boolean c(W.m_2 f, boolean tunneling) {
                return accepts[0];
            }
        };
        codec.b = "video/avc";
        CallDispatcher score = new CallDispatcher(0, video);
        // Scores 1 only when codec.b equals the format's type and c accepts the format; a refusal
        // or a type mismatch gives 0.
        assertEquals(1, score.f(codec));
        accepts[0] = false;
        assertEquals(0, score.f(codec));
        codec.b = "video/hevc";
        accepts[0] = true;
        assertEquals(0, score.f(codec));

        List<Long> outputs = new ArrayList<>();
        P1.m_2 reader = new P1.m_2();
        reader.o = new B0.L_2[] {(t, d) -> outputs.add(t), (t, d) -> outputs.add(-t)};
        // Time and data go to each output in array order, so the list reads 7 then −7.
        new CallDispatcher(0, reader).g(7, new Z.n_2());
        assertEquals(List.of(7L, -7L), outputs);
    }

    public static final class Made {
    }

    public static final class Broken {
        public Broken() {
            throw new IllegalStateException("broken");
        }
    }

    public abstract static class Abstract {
    }

    /**
     * Returns the exception construct() threw, and fails the test if an instance was made.
     */
    private static RuntimeException constructError(int kind, Object payload) {
        try {
            new CallDispatcher(kind, payload).construct();
        } catch (RuntimeException e) {
            return e;
        }
        throw new AssertionError("constructed");
    }

    @Test
    public void constructMakesInstancesAndExplainsFailures() throws Exception {
        // Kind 3 invokes a Constructor payload, while kind 0 with a Class payload creates an
        // instance of that class.
        assertTrue(new CallDispatcher(3, Made.class.getConstructor()).construct() instanceof Made);
        assertTrue(new CallDispatcher(0, Made.class).construct() instanceof Made);
        RuntimeException thrown = constructError(3, Broken.class.getConstructor());
        // The message names the class and its empty parameter list, and the cause is the
        // constructor's own exception.
        assertEquals("Failed to invoke constructor '" + Broken.class.getName() + "()' with no args", thrown.getMessage());
        assertEquals("broken", thrown.getCause().getMessage());
        assertTrue(constructError(3, Abstract.class.getDeclaredConstructor()).getCause() instanceof InstantiationException);
        assertTrue(constructError(0, Class.class).getMessage().startsWith("Unable to create instance of class java.lang.Class."));
    }

    @Test
    public void keyEventReplyReportsHandled() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        io.flutter.embedding.engine.systemchannels.KeyEventChannel.EventResponseHandler handler = answers::add;
        // Handled is read from the reply JSON; a missing key or a null reply both report false.
        CallDispatcher reply = new CallDispatcher(0, new CallDispatcher(0, handler));
        reply.reply(new JSONObject("{\"handled\":true}"));
        reply.reply(new JSONObject("{}"));
        reply.reply(null);
        assertEquals(List.of(true, false, false), answers);
    }
}

/*
 * Serves many single-method callback interfaces from one object that holds a kind and a payload.
 * Each entry point casts payload to the type its branch expects, with no instanceof check, so an
 * instance must be built with a matching kind and payload or a ClassCastException follows. The two
 * largest paths are onMethodCall and a. onMethodCall turns Flutter method calls into work on a
 * TtsAudioController and answers each call, either directly or by passing the Result to a playback
 * task. a reads a file of float tensors, renames its keys and builds a q2.b_2, then resolves one
 * rule file for each queued q2.c_2.
 */
package app.platform;

import B0.L_2;

import app.audio.PcmPlaybackTask;
import app.audio.SilencePlaybackTask;
import app.audio.StateUpdateTask;
import app.audio.TtsAudioController;
import app.audio.WavPlaybackTask;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * One object serves many single-method callback interfaces. accept, b and construct branch on kind. The
 * other methods cast payload to one fixed type and ignore kind.
 */
public final class CallDispatcher implements ActivityResultCallback, ObjectConstructor, B0.i_2, G4.b_2, MethodChannel.MethodCallHandler, Z.c_2, Z.g_2, a0.q_2, m0.v_2, p2.k_2, BasicMessageChannel.Reply
{
    /**
     * Selects the branch in accept, b and construct; the other methods never read it. The switches
     * here test 3, 8, 11 to 16 and 18 to 20, and any other value takes that method's default
     * branch.
     */
    public final int kind;
    /**
     * Its runtime type must match the branch that reads it, and every method casts it without a
     * type check.
     */
    public final Object payload;

    public CallDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Parses file into a map of named tensors, renames the keys, builds a q2.b_2 from them, and
     * then for each task in the payload list either downloads the task's rule file or hands the
     * existing path to a FileTaskCallback. A parse failure, a tensor that overruns the file or a
     * failing q2.b_2 constructor leaves no decoder, so no task is started.
     */
    @Override
    public void a(java.io.File file) {
        java.util.ArrayList list = (java.util.ArrayList)this.payload;
        Intrinsics.checkNotNullParameter(file, "file");
        java.util.HashMap cache = q2.b_2.m;
        java.util.HashMap bundleMap = null;
        // When A2.a_2.b reports true for q2.e_2, parsing is skipped, bundleMap stays null and the
        // method ends without touching the task list.
        if (!A2.a_2.b(q2.e_2.class)) {
            try {
                java.io.FileInputStream fis = new java.io.FileInputStream(file);
                // flen comes from available() and the whole file is read into fbuf at once; if
                // readFully gets fewer bytes it throws, and the catch turns that into a null map.
                int flen = fis.available();
                java.io.DataInputStream dis = new java.io.DataInputStream(fis);
                byte[] fbuf = new byte[flen];
                dis.readFully(fbuf);
                dis.close();
                // layout: 4-byte little-endian header length, JSON header of tensor shapes, then float data
                if (flen >= 4) {
                    java.nio.ByteBuffer lenBuf = java.nio.ByteBuffer.wrap(fbuf, 0, 4);
                    lenBuf.order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    // The header length is read little-endian. Example: the first four bytes 10 00
                    // 00 00 give hlen 16, so the JSON spans fbuf[4..20) and float data starts at
                    // offset 20.
                    int hlen = lenBuf.getInt();
                    int dataOff = 4 + hlen;
                    // If the header claims more bytes than the file holds, bundleMap stays null
                    // and nothing further runs.
                    if (flen >= dataOff) {
                        String jsonStr = new String(fbuf, 4, hlen, Charsets.UTF_8);
                        org.json.JSONObject jobj = new org.json.JSONObject(jsonStr);
                        // On an empty JSON header names() returns null, and the exception from
                        // keys.length() is caught, so bundleMap ends null.
                        org.json.JSONArray keys = jobj.names();
                        int nkeys = keys.length();
                        String[] sortedKeys = null;
                        if (nkeys > 0) {
                            sortedKeys = new String[nkeys];
                            int i = 0;
                            while (i < nkeys) {
                                sortedKeys[i] = keys.getString(i);
                                i = i + 1;
                            }
                            // Sorting fixes the read order. dataOff only moves forward, so the
                            // float blocks must sit in the file in the lexicographic order of
                            // their key names.
                            if (nkeys > 1) {
                                java.util.Arrays.sort(sortedKeys);
                            }
                        }
                        HashMap tensors = new HashMap();
                        int keyIdx = 0;
                        while (keyIdx < nkeys) {
                            String key = sortedKeys[keyIdx];
                            if (key != null) {
                                org.json.JSONArray meta = jobj.getJSONArray(key);
                                int dlen = meta.length();
                                int[] dims = new int[dlen];
                                // total is the product of the dims, so a shape of [2, 3] gives 6
                                // floats, or 24 bytes of data.
                                int total = 1;
                                int d = 0;
                                while (d < dlen) {
                                    int dval = meta.getInt(d);
                                    dims[d] = dval;
                                    total = total * dval;
                                    d = d + 1;
                                }
                                int dataEnd = dataOff + total * 4;
                                // A tensor that runs past the end of the file returns from a at
                                // once, even when earlier tensors were read, so no decoder is
                                // built and no task runs.
                                if (dataEnd > flen) {
                                    return;
                                } else {
                                    java.nio.ByteBuffer data = java.nio.ByteBuffer.wrap(fbuf, dataOff, total * 4);
                                    data.order(java.nio.ByteOrder.LITTLE_ENDIAN);
                                    q2.a_2 fb = new q2.a_2(dims);
                                    // The floats are copied into fb.c, and dataOff then moves past
                                    // this block so the next key reads the block that follows.
                                    data.asFloatBuffer().get(fb.c, 0, total);
                                    tensors.put(key, fb);
                                    dataOff = dataEnd;
                                }
                            }
                            keyIdx = keyIdx + 1;
                        }
                        bundleMap = tensors;
                    }
                }
            } catch (Exception ignored) {
                bundleMap = null;
            } catch (Throwable throwable) {
                A2.a_2.a(throwable, q2.e_2.class);
                bundleMap = null;
            }
        }
        q2.b_2 decoder = null;
        if (bundleMap != null) {
            java.util.HashMap decoded = new java.util.HashMap();
            java.util.HashMap nameMapping = null;
            if (!A2.a_2.b(q2.b_2.class)) {
                try {
                    nameMapping = q2.b_2.m;
                } catch (Throwable mappingError) {
                    A2.a_2.a(mappingError, q2.b_2.class);
                    nameMapping = null;
                }
            }
            for (java.util.Iterator it = bundleMap.entrySet().iterator(); it.hasNext();) {
                java.util.Map.Entry<String, q2.a_2> entry = (java.util.Map.Entry<String, q2.a_2>)it.next();
                String weightName = entry.getKey();
                // A key found in q2.b_2.m is renamed to its mapped value, and a key mapped to null
                // returns from a with nothing started. Keys absent from the mapping keep their
                // name, and so do all keys when the mapping is null.
                if (nameMapping != null && nameMapping.containsKey(entry.getKey())) {
                    weightName = (String)nameMapping.get(entry.getKey());
                    if (weightName == null) {
                        return;
                    }
                }
                // If two entries end up under one name, the one HashMap iteration reaches last
                // wins.
                decoded.put(weightName, entry.getValue());
            }
            try {
                // If the constructor throws, decoder stays null and the task loop below is
                // skipped.
                decoder = new q2.b_2(decoded);
            } catch (Exception ignoredError) {
                decoder = null;
            }
        }
        if (decoder != null) {
            int count = list.size();
            int idx = 0;
            while (idx < count) {
                Object o = list.get(idx);
                idx = idx + 1;
                q2.c_2 task = (q2.c_2)o;
                // The rule file name joins task.a and task.d with underscores and appends _rule.
                // For example, a = "x" and d = "1" give x_1_rule inside the directory from
                // q2.e_2.b().
                String name = task.a + '_' + task.d + "_rule";
                String url = task.c;
                FileTaskCallback cb = new FileTaskCallback(task, 6, decoder);
                java.io.File centroidFile = new java.io.File(q2.e_2.b(), name);
                // The download runs only when a URL is set and the file is missing. Otherwise cb.a
                // gets the path directly, and with a null url that path may not exist.
                if (url != null && !centroidFile.exists()) {
                    new p2.l_2(url, centroidFile, cb).execute(new String[0]);
                } else {
                    cb.a(centroidFile);
                }
            }
        }
    }

    /**
     * With kind 8, each Y0.a_2 is wrapped in a Y0.g_2, appended to chapter.c and passed to
     * chapter.b once its b reaches chapter.j. Every other kind hands the event unchanged to the
     * g3.F_2 payload.
     */
    @Override
    public void accept(Object param0) {
        switch (this.kind) {
            case 8: {
                Y0.h chapter = (Y0.h)this.payload;
                Y0.a_2 input = (Y0.a_2)param0;
                Y0.g_2 packet = new Y0.g_2(input.b, V3.a_2.q(input.c, input.a));
                chapter.c.add(packet);
                // Example: with chapter.j at 5000, a packet whose b is 4000 is only stored in
                // chapter.c, while one at 5000 is also passed to chapter.b.
                long live = chapter.j;
                // -9223372036854775807L marks an unset time: write every packet
                if (live == -9223372036854775807L || input.b >= live) {
                    chapter.b(packet);
                }
                break;
            }
            default: {
                g3.F_2 listener = (g3.F_2)this.payload;
                Y0.a_2 event = (Y0.a_2)param0;
                listener.a(event);
                break;
            }
        }
    }

    /**
     * Kinds 11 to 16 pass the payload to one method of the W.H_2 argument, and kinds 18 to 20
     * write fields of an e0.i_2. Kind 17, kind 21 and every other value take the default branch
     * and do nothing.
     */
    @Override
    public void b(Object param0) {
        switch (this.kind) {
            case 11: {
                W.z_2 track = (W.z_2)this.payload;
                W.H_2 playback = (W.H_2)param0;
                playback.e(track);
                break;
            }
            case 12: {
                W.c_2 attributes = (W.c_2)this.payload;
                W.H_2 attributesPlayback = (W.H_2)param0;
                attributesPlayback.i(attributes);
                break;
            }
            case 13: {
                Y.c_2 cueGroup = (Y.c_2)this.payload;
                W.H_2 cuePlayback = (W.H_2)param0;
                cuePlayback.g(cueGroup);
                break;
            }
            case 14: {
                d0.E_2 owner = (d0.E_2)this.payload;
                W.H_2 ownerPlayback = (W.H_2)param0;
                ownerPlayback.e(owner.a.K);
                break;
            }
            case 15: {
                W.B metadata = (W.B)this.payload;
                W.H_2 metadataPlayback = (W.H_2)param0;
                metadataPlayback.n(metadata);
                break;
            }
            case 16: {
                List surface = (List)this.payload;
                W.H_2 listPlayback = (W.H_2)param0;
                listPlayback.o(surface);
                break;
            }
            case 18: {
                d0.i_2 counters = (d0.i_2)this.payload;
                e0.i_2 stats = (e0.i_2)param0;
                // These are additions, so each call with the same payload adds its g and e again.
                stats.x += counters.g;
                stats.y += counters.e;
                break;
            }
            case 19: {
                W.E_2 session = (W.E_2)this.payload;
                e0.i_2 sessionStats = (e0.i_2)param0;
                sessionStats.n = session;
                break;
            }
            case 20: {
                q0.g_2 loadData = (q0.g_2)this.payload;
                e0.i_2 loadStats = (e0.i_2)param0;
                loadStats.v = loadData.n;
                break;
            }
            default: {
                // nothing to forward for this event
                break;
            }
        }
    }

    /**
     * The result goes to the ResultHandler payload whatever kind is set.
     */
    @Override
    public void onActivityResult(Object param0) {
        ResultHandler handler = (ResultHandler)this.payload;
        ActivityResult ready = (ActivityResult)param0;
        handler.invoke(ready);
    }

    /**
     * Returns true at the first class in the payload array that param0 is an instance of, checked
     * in array order. An empty array, or a null view, for which isInstance is false, gives false.
     */
    @Override
    public boolean d(android.view.View param0) {
        Class[] types = (Class[])this.payload;
        int n = types.length;
        Class cls = null;
        int idx = 0;
        while (idx < n) {
            cls = types[idx];
            idx = idx + 1;
            if (cls.isInstance(param0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Multiplies param0 by format.e, divides by 1,000,000 and passes the value to Z.v_2.j with the
     * bounds 0 and format.j - 1. Example: param0 = 2,000,000 with format.e = 44100 gives 88200
     * before that call.
     */
    @Override
    public long e(long param0) {
        B0.x_2 format = (B0.x_2)this.payload;
        return Z.v_2.j(param0 * format.e / 1000000L, 0L, format.j - 1L);
    }

    @Override
    public int f(Object param0) {
        W.m_2 format = (W.m_2)this.payload;
        m0.n_2 codecInfo = (m0.n_2)param0;
        int matches = 0;
        String typeId = codecInfo.b;
        // The result is 1 only when the codec type matches format.n or the derived type and
        // codecInfo.c accepts. In every other case it is 0.
        if (typeId.equals(format.n) || typeId.equals(m0.w_2.b(format))) {
            // codecInfo.c runs only after the type strings match exactly, so a codec of another
            // type never reaches it.
            boolean filterResult = codecInfo.c(format, false);
            matches = 0;
            if (filterResult) {
                matches = 1;
            }
        }
        return matches;
    }

    /**
     * The array passed on is the o field of the P1.m_2 payload, cast to L_2[].
     */
    @Override
    public void g(long param0, Z.n_2 param1) {
        P1.m_2 outputs = (P1.m_2)this.payload;
        B0.b_2.f(param0, param1, (L_2[])outputs.o);
    }

    /**
     * Kind 3 calls the payload Constructor with no arguments. Every other kind makes an instance
     * of the payload Class through UnsafeAllocator, which runs no constructor, so the new object's
     * fields hold their default values.
     */
    @Override
    public Object construct() {
        switch (this.kind) {
            case 3: {
                Constructor ctor = (Constructor)this.payload;
                try {
                    return ctor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(ctor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    // The wrapped cause is rethrown, so the RuntimeException reports what the
                    // constructor itself threw rather than the reflection wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(ctor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
            }
            default: {
                Class targetClass = (Class)this.payload;
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(targetClass);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + targetClass + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            }
        }
    }

    /**
     * Each branch either answers result once itself or passes it to a SilencePlaybackTask,
     * PcmPlaybackTask or WavPlaybackTask, which receives the only reference to it. Unknown method
     * names get notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        TtsAudioController owner = (TtsAudioController)this.payload;
        Intrinsics.checkNotNullParameter(call, "call");
        String method = call.method;
        Intrinsics.checkNotNullExpressionValue(method, "method");
        Object rawArgs = call.arguments;
        // Arguments that are not a Map become null, so every lookup below falls back to its
        // default.
        Map args = rawArgs instanceof Map ? (Map)rawArgs : null;
        switch (method) {
            case "playLeadingSilence": {
                Object durationRaw;
                if (args != null) {
                    durationRaw = args.get("durationMs");
                } else {
                    durationRaw = null;
                }
                Integer durationBoxed;
                if (durationRaw instanceof Integer) {
                    durationBoxed = (Integer)durationRaw;
                } else {
                    durationBoxed = null;
                }
                // A missing or non-integer durationMs means 2500 ms, and larger values are cut to
                // 3000. Zero or less answers true at once without stopping current playback.
                int ms;
                if (durationBoxed != null) {
                    ms = durationBoxed.intValue();
                } else {
                    ms = 2500;
                }
                int silenceMs = RangesKt.coerceAtMost(ms, 3000);
                if (silenceMs <= 0) {
                    result.success(Boolean.TRUE);
                    return;
                } else {
                    // Current playback is stopped and the stop and pause flags are cleared before
                    // the silence track starts, so the new task begins from a reset state.
                    owner.stopAll();
                    owner.stopped = false;
                    owner.trackPaused = false;
                    owner.startSilenceTrack();
                    owner.activateSession();
                    // This branch does not answer result; the SilencePlaybackTask gets it, and the
                    // thread is kept in owner.worker in place of any earlier one.
                    Thread worker = new Thread(new SilencePlaybackTask(silenceMs, owner, result));
                    worker.start();
                    owner.worker = worker;
                    return;
                }
            }
            case "beginTtsUtterance": {
                synchronized (owner) {
                    // queuedCount is changed under the owner's lock here and in
                    // resetTtsUtteranceBusy and endTtsUtterance, so concurrent begin and end calls
                    // do not lose an update.
                    owner.queuedCount = owner.queuedCount + 1;
                }
                // Any delayedStop callback still pending on mainHandler is cancelled before the
                // wake lock and session are taken again.
                owner.mainHandler.removeCallbacks(owner.delayedStop);
                owner.acquireWakeLock();
                owner.activateSession();
                result.success(null);
                return;
            }
            // This branch, like lowerOtherProgramsVolume, answers true without changing any
            // volume.
            case "restoreOtherProgramsVolume": {
                result.success(Boolean.TRUE);
                return;
            }
            case "holdQueuePlayback": {
                owner.mainHandler.removeCallbacks(owner.delayedStop);
                // speakingCount pairs with releaseQueuePlayback, which lowers it again but never
                // below zero.
                owner.speakingCount = owner.speakingCount + 1;
                owner.acquireWakeLock();
                owner.activateSession();
                // requestFocus gets true when focus holds already exist and false when there are
                // none.
                boolean granted = owner.requestFocus(owner.focusHolds > 0);
                // transientFocus ends false only if focus was refused, no holds exist and it was
                // already false. Every other path sets it true.
                if (!granted && owner.focusHolds <= 0) {
                    if (!owner.transientFocus) {
                        result.success(null);
                        return;
                    }
                }
                owner.transientFocus = true;
                result.success(null);
                return;
            }
            case "holdQueueAudioFocus": {
                boolean granted = owner.requestFocus(false);
                // transientFocus stays set while holds exist even if this request fails, but the
                // reply carries only whether this request was granted.
                owner.transientFocus = granted || owner.focusHolds > 0;
                result.success(Boolean.valueOf(granted));
                return;
            }
            case "resumePlayback": {
                result.success(Boolean.valueOf(owner.resumePlayback()));
                return;
            }
            case "setNowPlaying": {
                Object titleRaw;
                if (args != null) {
                    titleRaw = args.get("title");
                } else {
                    titleRaw = null;
                }
                String titleZ;
                if (titleRaw instanceof String) {
                    titleZ = (String)titleRaw;
                } else {
                    titleZ = null;
                }
                if (titleZ == null) {
                    titleZ = "";
                }
                Object artistRaw;
                if (args != null) {
                    artistRaw = args.get("text");
                } else {
                    artistRaw = null;
                }
                String artistZ;
                if (artistRaw instanceof String) {
                    artistZ = (String)artistRaw;
                } else {
                    artistZ = null;
                }
                if (artistZ == null) {
                    artistZ = "";
                }
                // A missing or non-string title or text becomes an empty string before trimming,
                // so both fields are never null after this call.
                owner.title = StringsKt.trim(titleZ).toString();
                owner.artist = StringsKt.trim(artistZ).toString();
                // The state refresh is posted to mainHandler and does not run on the calling
                // thread.
                owner.mainHandler.post(new StateUpdateTask(owner, 2));
                result.success(null);
                return;
            }
            case "refreshTtsAudioFocus": {
                result.success(Boolean.valueOf(owner.requestFocus(true)));
                return;
            }
            case "lowerOtherProgramsVolume": {
                result.success(Boolean.TRUE);
                return;
            }
            case "clearNowPlaying": {
                owner.title = "";
                owner.artist = "";
                owner.mainHandler.post(new StateUpdateTask(owner, 3));
                result.success(null);
                return;
            }
            case "isPlaybackActive": {
                result.success(Boolean.valueOf(owner.isPlayingAudio()));
                return;
            }
            case "openWavFile": {
                Object pathRaw;
                if (args != null) {
                    pathRaw = args.get("path");
                } else {
                    pathRaw = null;
                }
                String pathStr;
                if (pathRaw instanceof String) {
                    pathStr = (String)pathRaw;
                } else {
                    pathStr = null;
                }
                // A missing, non-string or blank path answers INVALID. An exception from
                // openWavFile answers OPEN_FAILED with its message, which may be null.
                if (pathStr != null && !StringsKt.isBlank(pathStr)) {
                    try {
                        owner.openWavFile(pathStr);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        String message = e.getMessage();
                        result.error("OPEN_FAILED", message, null);
                        return;
                    }
                } else {
                    result.error("INVALID", "path is required", null);
                    return;
                }
            }
            case "abandonTtsAudioFocus": {
                // Only releaseFocusRef is called here; forceAbandonTtsAudioFocus also clears the
                // holds and the transient flag first.
                owner.releaseFocusRef();
                result.success(null);
                return;
            }
            case "forceAbandonTtsAudioFocus": {
                // Clearing the hold count and the flag first drops focus however many holds are
                // outstanding.
                owner.transientFocus = false;
                owner.focusHolds = 0;
                owner.abandonFocus();
                result.success(null);
                return;
            }
            case "requestTtsAudioFocus": {
                result.success(Boolean.valueOf(owner.requestFocus(false)));
                return;
            }
            case "stopPcm": {
                owner.stopAll();
                owner.stopMediaPlayer();
                // Focus is kept while transientFocus is set.
                if (!owner.transientFocus) {
                    owner.releaseFocusRef();
                }
                result.success(null);
                return;
            }
            case "pausePlayback": {
                // The Boolean from pauseAll is sent as it is, null included.
                Boolean paused = owner.pauseAll();
                result.success(paused);
                return;
            }
            case "setPlaybackVolume": {
                Object volumeRaw;
                if (args != null) {
                    volumeRaw = args.get("volume");
                } else {
                    volumeRaw = null;
                }
                // Any of the four numeric types is accepted here, while the play calls read volume
                // only as a Double. A missing value means 1.0, and the clamp turns 1.7 into 1.0
                // and -0.2 into 0.
                double volumeValue;
                if (volumeRaw instanceof Double) {
                    volumeValue = ((Number)volumeRaw).doubleValue();
                } else if (volumeRaw instanceof Float) {
                    volumeValue = ((Number)volumeRaw).floatValue();
                } else if (volumeRaw instanceof Integer) {
                    volumeValue = ((Number)volumeRaw).intValue();
                } else if (volumeRaw instanceof Long) {
                    volumeValue = ((Number)volumeRaw).longValue();
                } else {
                    volumeValue = 1.0;
                }
                owner.volume = RangesKt.coerceIn((float)volumeValue, 0f, 1f);
                // ok is true when the MediaPlayer or the primary AudioTrack took the new volume.
                // With neither present the stored volume still changes and false is returned.
                boolean ok = false;
                android.media.MediaPlayer mp = owner.mediaPlayer;
                if (mp != null) {
                    try {
                        mp.setVolume(owner.volume, owner.volume);
                        ok = true;
                    } catch (Exception e) {
                        // volume change is best effort
                    }
                }
                android.media.AudioTrack track = owner.primaryTrack;
                if (track != null) {
                    try {
                        track.setVolume(owner.volume);
                        ok = true;
                    } catch (Exception e) {
                        // volume change is best effort
                    }
                }
                result.success(Boolean.valueOf(ok));
                return;
            }
            case "playPcm16": {
                Object pcmRaw;
                if (args != null) {
                    pcmRaw = args.get("pcm");
                } else {
                    pcmRaw = null;
                }
                byte[] pcmZ;
                if (pcmRaw instanceof byte[]) {
                    pcmZ = (byte[])pcmRaw;
                } else {
                    pcmZ = null;
                }
                Object sampleRaw;
                if (args != null) {
                    sampleRaw = args.get("sampleRate");
                } else {
                    sampleRaw = null;
                }
                Integer sampleRateBoxed;
                if (sampleRaw instanceof Integer) {
                    sampleRateBoxed = (Integer)sampleRaw;
                } else {
                    sampleRateBoxed = null;
                }
                // Defaults are 22050 for sampleRate, 1 for channels and "static" for mode, used
                // when a key is missing or has another type.
                int sampleRate;
                if (sampleRateBoxed != null) {
                    sampleRate = sampleRateBoxed.intValue();
                } else {
                    sampleRate = 22050;
                }
                Object chanRaw;
                if (args != null) {
                    chanRaw = args.get("channels");
                } else {
                    chanRaw = null;
                }
                Integer chanBoxed;
                if (chanRaw instanceof Integer) {
                    chanBoxed = (Integer)chanRaw;
                } else {
                    chanBoxed = null;
                }
                int channels;
                if (chanBoxed != null) {
                    channels = chanBoxed.intValue();
                } else {
                    channels = 1;
                }
                Object modeRaw;
                if (args != null) {
                    modeRaw = args.get("mode");
                } else {
                    modeRaw = null;
                }
                String modeStr;
                if (modeRaw instanceof String) {
                    modeStr = (String)modeRaw;
                } else {
                    modeStr = null;
                }
                String mode;
                if (modeStr != null) {
                    mode = modeStr;
                } else {
                    mode = "static";
                }
                Object volumeRaw;
                if (args != null) {
                    volumeRaw = args.get("volume");
                } else {
                    volumeRaw = null;
                }
                // Only a Double is read, so an integer volume such as 0 falls back to 1.0.
                Double doubleBoxed;
                if (volumeRaw instanceof Double) {
                    doubleBoxed = (Double)volumeRaw;
                } else {
                    doubleBoxed = null;
                }
                float vol = (float)(doubleBoxed != null ? doubleBoxed.doubleValue() : 1.0);
                vol = RangesKt.coerceIn(vol, 0f, 1f);
                // A null or empty pcm array answers INVALID without stopping the current playback.
                if (pcmZ != null) {
                    if (pcmZ.length != 0) {
                        owner.stopAll();
                        owner.stopMediaPlayer();
                        owner.stopped = false;
                        owner.trackPaused = false;
                        // Focus is requested only when no holds exist, and needsFocus tells
                        // PcmPlaybackTask whether this call took it.
                        boolean needsFocus = owner.focusHolds <= 0;
                        if (needsFocus) {
                            owner.requestFocus(false);
                        }
                        owner.startSilenceTrack();
                        owner.activateSession();
                        // PcmPlaybackTask receives result, so this branch does not answer the
                        // call; the thread is kept in owner.worker.
                        Thread playThread = new Thread(new PcmPlaybackTask(sampleRate, channels, pcmZ, mode, owner, vol, needsFocus, result));
                        playThread.start();
                        owner.worker = playThread;
                        return;
                    }
                }
                result.error("INVALID", "pcm is required", null);
                return;
            }
            case "playWavMediaPlayer": {
                Object pathRaw;
                if (args != null) {
                    pathRaw = args.get("path");
                } else {
                    pathRaw = null;
                }
                String pathStr;
                if (pathRaw instanceof String) {
                    pathStr = (String)pathRaw;
                } else {
                    pathStr = null;
                }
                Object volumeRaw;
                if (args != null) {
                    volumeRaw = args.get("volume");
                } else {
                    volumeRaw = null;
                }
                Double doubleBoxed;
                if (volumeRaw instanceof Double) {
                    doubleBoxed = (Double)volumeRaw;
                } else {
                    doubleBoxed = null;
                }
                float vol = (float)(doubleBoxed != null ? doubleBoxed.doubleValue() : 1.0);
                vol = RangesKt.coerceIn(vol, 0f, 1f);
                // A missing, non-string or blank path answers INVALID before any playback is
                // stopped.
                if (pathStr != null && !StringsKt.isBlank(pathStr)) {
                    owner.stopAll();
                    owner.stopMediaPlayer();
                    boolean needsFocus = owner.focusHolds <= 0;
                    if (needsFocus) {
                        owner.requestFocus(false);
                    }
                    owner.startSilenceTrack();
                    owner.activateSession();
                    // The existence check comes after stopping playback and requesting focus, so a
                    // missing file still stops current audio, and releaseFocusRef runs before
                    // NOT_FOUND is sent.
                    if (!new File(pathStr).exists()) {
                        owner.releaseFocusRef();
                        String msg = "WAV file not found: " + pathStr;
                        result.error("NOT_FOUND", msg, null);
                        return;
                    }
                    new Thread(new WavPlaybackTask(owner, pathStr, vol, needsFocus, result)).start();
                    return;
                } else {
                    result.error("INVALID", "path is required", null);
                    return;
                }
            }
            case "resetTtsUtteranceBusy": {
                synchronized (owner) {
                    owner.queuedCount = 0;
                }
                // The count is set to zero however many begins are outstanding, and then the idle
                // stop is scheduled.
                owner.scheduleIdleStop();
                result.success(null);
                return;
            }
            case "isVoiceCallActive": {
                result.success(Boolean.valueOf(owner.isInCall()));
                return;
            }
            case "isMusicActive": {
                // If getSystemService returns no AudioManager, the answer is false.
                Object audioService = owner.context.getSystemService(android.content.Context.AUDIO_SERVICE);
                boolean active = false;
                android.media.AudioManager am;
                if (audioService instanceof android.media.AudioManager) {
                    am = (android.media.AudioManager)audioService;
                } else {
                    am = null;
                }
                if (am != null) {
                    active = am.isMusicActive();
                }
                result.success(Boolean.valueOf(active));
                return;
            }
            case "isBluetoothAudioConnected": {
                Object audioService = owner.context.getSystemService(android.content.Context.AUDIO_SERVICE);
                android.media.AudioManager am;
                if (audioService instanceof android.media.AudioManager) {
                    am = (android.media.AudioManager)audioService;
                } else {
                    am = null;
                }
                boolean connected = false;
                if (am != null) {
                    // Only output devices are checked.
                    android.media.AudioDeviceInfo[] devices = am.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS);
                    Intrinsics.checkNotNullExpressionValue(devices, "getDevices(...)");
                    boolean found = false;
                    // Bluetooth SCO and A2DP always count; BLE headsets and speakers only from API 31 on
                    boolean sdkOk = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S;
                    int index = 0;
                    // The loop stops at the first matching device, and with no output devices the
                    // answer is false.
                    while (index < devices.length) {
                        android.media.AudioDeviceInfo device = devices[index];
                        index = index + 1;
                        int type = device.getType();
                        if (type == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                                || sdkOk && (type == android.media.AudioDeviceInfo.TYPE_BLE_HEADSET || type == android.media.AudioDeviceInfo.TYPE_BLE_SPEAKER)) {
                            found = true;
                            break;
                        }
                    }
                    connected = found;
                }
                result.success(Boolean.valueOf(connected));
                return;
            }
            case "endTtsUtterance": {
                synchronized (owner) {
                    // The count never goes below zero, so an extra end call leaves it at zero and
                    // only reschedules the idle stop.
                    if (owner.queuedCount > 0) {
                        owner.queuedCount = owner.queuedCount - 1;
                    }
                }
                owner.scheduleIdleStop();
                result.success(null);
                return;
            }
            case "releaseQueuePlayback": {
                // This check is not under the lock, unlike the queuedCount updates above.
                if (owner.speakingCount > 0) {
                    owner.speakingCount = owner.speakingCount - 1;
                }
                owner.scheduleIdleStop();
                result.success(null);
                return;
            }
            default: {
                result.notImplemented();
                return;
            }
        }
    }

    /**
     * Reads the handled flag from the framework's JSON reply and passes it to the
     * EventResponseHandler held by the outer CallDispatcher.
     */
    @Override
    public void reply(Object message) {
        // The payload is another CallDispatcher whose payload is the key event response handler.
        CallDispatcher outer = (CallDispatcher)this.payload;
        // A null message, or one whose handled key is missing or not boolean, counts as not
        // handled, and the JSON error is logged.
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((org.json.JSONObject)message).getBoolean("handled");
            } catch (org.json.JSONException ex) {
                android.util.Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
            }
        }
        KeyEventChannel.EventResponseHandler handler = (KeyEventChannel.EventResponseHandler)outer.payload;
        handler.onFrameworkResponse(handled);
    }

    /**
     * Stores kind and payload; origin is not kept.
     */
    public CallDispatcher(e0.a_2 origin, Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Always uses kind 21, which b treats as a no-op. Origin and time are not kept.
     */
    public CallDispatcher(e0.a_2 origin, Object payload, long time) {
        this.kind = 21;
        this.payload = payload;
    }

    /**
     * Always uses kind 20 with loadData as payload, so b copies loadData.n into the v field of the
     * e0.i_2 it receives. The other arguments are not stored.
     */
    public CallDispatcher(e0.a_2 origin, t0.s_2 loadInfo, q0.g_2 loadData, IOException error, boolean canceled) {
        this.kind = 20;
        this.payload = loadData;
    }
}

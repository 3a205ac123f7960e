// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: remembers the classes that failed and says whether one did.
package A2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class a_2 {
    private static final Set<Class<?>> failed = ConcurrentHashMap.newKeySet();

    public static void a(Throwable error, Class<?> cls) {
        failed.add(cls);
    }

    public static boolean b(Class<?> cls) {
        return failed.contains(cls);
    }
}

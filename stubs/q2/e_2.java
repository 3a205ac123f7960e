// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: b() is the folder that rule files live in.
package q2;

import java.io.File;

public final class e_2 {
    public static File a = new File(System.getProperty("java.io.tmpdir"));

    public static File b() {
        return a;
    }
}

// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: array utilities.
package V3;

import java.util.Arrays;

public final class a_2 {
    /** The first size bytes of data. */
    public static byte[] q(byte[] data, int size) {
        return Arrays.copyOf(data, size);
    }
}

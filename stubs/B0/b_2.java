// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: hands SEI data on to its outputs.
package B0;

public final class b_2 {
    public static void f(long timeUs, Z.n_2 data, L_2[] outputs) {
        for (L_2 output : outputs) {
            output.a(timeUs, data);
        }
    }
}

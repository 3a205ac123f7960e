// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a float tensor of the given shape.
package q2;

public final class a_2 {
    public final float[] c;

    public a_2(int[] dims) {
        int total = 1;
        for (int d : dims) {
            total *= d;
        }
        c = new float[total];
    }
}

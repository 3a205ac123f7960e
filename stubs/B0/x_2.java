// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a stream format (e is the sample rate, j the total sample count).
package B0;

public final class x_2 {
    public int e;
    public long j;
}

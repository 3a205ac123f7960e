// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a sample (c holds a bytes of data at time b).
package Y0;

public final class a_2 {
    public int a;
    public long b;
    public byte[] c;
}

// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a recorded packet.
package Y0;

public final class g_2 {
    public final long a;
    public final byte[] b;

    public g_2(long timeUs, byte[] data) {
        this.a = timeUs;
        this.b = data;
    }
}

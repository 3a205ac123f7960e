// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a playback-stats listener (x and y are totals, n the session, v the load).
package e0;

public final class i_2 {
    public int x;
    public int y;
    public W.E_2 n;
    public long v;
}

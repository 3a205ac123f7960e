// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a recording (c keeps every packet, j is the time from which b writes them).
package Y0;

import java.util.ArrayList;
import java.util.List;

public abstract class h {
    public final List<g_2> c = new ArrayList<>();
    public long j;

    public abstract void b(g_2 packet);
}

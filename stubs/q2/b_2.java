// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: the decoder built from named tensors; m maps bundle names to the decoder's names.
package q2;

import java.util.HashMap;

public final class b_2 {
    public static HashMap m = new HashMap();
    public final HashMap a;

    public b_2(HashMap weights) {
        this.a = weights;
    }
}

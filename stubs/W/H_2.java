// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a player listener.
package W;

import java.util.List;

public interface H_2 {
    default void e(z_2 tracks) {
    }

    default void i(c_2 attributes) {
    }

    default void g(Y.c_2 cues) {
    }

    default void n(B metadata) {
    }

    default void o(List list) {
    }
}

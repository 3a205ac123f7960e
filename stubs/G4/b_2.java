// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a view matcher.
package G4;

public interface b_2 {
    boolean d(android.view.View view);
}

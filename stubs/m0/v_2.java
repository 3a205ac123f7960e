// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a codec scorer.
package m0;

public interface v_2 {
    int f(Object codecInfo);
}

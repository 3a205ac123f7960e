// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: a time-to-sample mapping.
package B0;

public interface i_2 {
    long e(long timeUs);
}

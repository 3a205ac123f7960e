// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: load info.
package t0;

public final class s_2 {
}

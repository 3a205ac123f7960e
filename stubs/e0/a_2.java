// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: an event time.
package e0;

public final class a_2 {
}

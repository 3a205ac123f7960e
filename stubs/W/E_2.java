// Stand-in, under the name the code uses, for a class of an outside library that no registry serves: an event value a player listener gets.
package W;

public final class E_2 {
}

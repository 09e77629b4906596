/*
 * Base of the type model; with no equals override, it compares by identity.
 */
package mpl.frontend.types;

public class Type {
}

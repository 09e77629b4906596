/*
 * A set over an element type; equality compares the element types, and a set of int prints as "set
 * { int }".
 */
package mpl.frontend.types;

public class TypeSet
extends Type {
    public final Type type;

    public TypeSet(Type type) {
        this.type = type;
    }

    public boolean equals(Object other) {
        if (!(other instanceof TypeSet)) {
            return false;
        }
        return this.type.equals(((TypeSet)other).type);
    }

    public String toString() {
        return "set { " + this.type.toString() + " }";
    }
}

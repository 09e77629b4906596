/*
 * One list level over an element type; equal when the element types are equal, printed as the
 * element plus "[]", e.g. int[].
 */
package mpl.frontend.types;

public class TypeList
extends Type {
    public final Type type;

    public TypeList(Type type) {
        this.type = type;
    }

    public boolean equals(Object other) {
        if (!(other instanceof TypeList)) {
            return false;
        }
        return this.type.equals(((TypeList)other).type);
    }

    public String toString() {
        return this.type.toString() + "[]";
    }
}

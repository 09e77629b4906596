/*
 * A type named by plain text, equal to another only when the texts match exactly, and printed as
 * that text.
 */
package mpl.frontend.types;

public class TypeSimple
extends Type {
    public final String type;

    public TypeSimple(String type) {
        this.type = type;
    }

    public boolean equals(Object other) {
        if (!(other instanceof TypeSimple)) {
            return false;
        }
        return this.type.equals(((TypeSimple)other).type);
    }

    public String toString() {
        return this.type;
    }
}

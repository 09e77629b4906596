package mpl.backend;

import mpl.frontend.TokenTypesCPP;
import mpl.frontend.types.Type;
import mpl.frontend.types.TypeList;
import mpl.frontend.types.TypeSet;
import mpl.frontend.types.TypeSimple;

import org.antlr.runtime.tree.Tree;

class CPPHelpers {

    /**
     * Appends the given string to a list with the given separator.
     * <p>
     * If the given string is empty, nothing is done.
     * Otherwise, if a separator is needed before that, it will also be added.
     * @param list the previously compiled list
     * @param item an element to append
     * @param sep the separator
     * @return List with the new item appended after the separator.
     */
    protected static String appendToXList(String list, String item, String sep) {

        // A null or empty item leaves the list unchanged. The list itself must not be null. For
        // example, ("a", "b", ", ") gives "a, b", and ("", "b", ", ") gives "b".
        if (item == null || item.length() == 0)
            return list;

        return list + (list.equals("") ? "" : sep) + item;
    }

    /**
     * Appends the given string to a comma-separated list (',' + blank space)
     * @see CPPHelpers#appendToXList(String,String,String)
     * @param list the previously compiled list
     * @param item the new item
     * @return List with the new item appended after a comma.
     */
    protected static String appendToCommaList(String list, String item) {
        return appendToXList(list, item, ", ");
    }

    /**
     * Returns the C++ representation of the given type in the parse tree.
     */
    protected static String getTypeFromSig(Tree node) {

        boolean isList  = node.getText().equals("LIST");
        boolean isArg   = node.getText().equals("ARG");
        boolean isRetType = (node.getType() == TokenTypesCPP.METHODRETTYPE);

        // Only LIST, ARG and return-type nodes are expanded. Any other node is a type name taken
        // as it stands.
        if (!isList && !(isArg|isRetType)) {
            return node.getText();
        }

        if (node.getChildCount() == 0) {
            throw new Error("type tree doesn't have elements");
        }

        String tmp = "";
        // The last child of an ARG is the argument name, so it is left out of the type. Parts are
        // joined with no separator. For example, children "int", "[", "]" give "int[]".
        for (int i = 0; i < node.getChildCount() - (isArg ? 1 : 0); i++) {
            Tree elemNode = node.getChild(i);
            String element = elemNode.getText();
            if (element.equals("[") || element.equals("]")) {
                tmp += getTypeFromSig(elemNode);
            } else {
                tmp = appendToXList(tmp, getTypeFromSig(elemNode), "");
            }
        }

        return tmp;
    }


    /**
     * Returns the method name string from the tree.
     */
    protected static String getNameFromSig(Tree node) {

        boolean isMethodName  = (node.getText().equals("METHODNAME")); 
        boolean isArg   = (node.getText().equals("ARG"));

        if (isMethodName) {
            if (node.getChildCount() == 0) {
                throw new Error("type tree doesn't have elements");
            }
            String tmp = "";
            for (int i = 0; i < node.getChildCount(); i++) {
                Tree elemNode = node.getChild(i);
                tmp = appendToXList(tmp, getNameFromSig(elemNode), "");
            }
            return tmp;
        } else if (isArg) {
            if (node.getChildCount() == 0) {
                throw new Error("type tree doesn't have elements");
            }
            
            // An ARG's name is its last child, the same child getTypeFromSig leaves out.
            return node.getChild(node.getChildCount() - 1).getText();
        } else {
            return node.getText();
        }
    }

    /**
     * Returns the C++ variable type
     * corresponding to the given MPL type.
     * @param type MPL type
     */
    protected static String getVarType(Type type) {

        // Recursive for element types. For example, a set of boolean maps to "mpl::set<bool>".
        // Unmatched types pass through unchanged.
        String typeText = type.toString();

        // set
        if (type instanceof TypeSet) {
            return "mpl::set<"
                    + getVarType(((TypeSet)type).type)
                    + ">";
        }
        
        // list
        if (type instanceof TypeList) {
            return "mpl::list<"
                    + getVarType(((TypeList)type).type)
                    + ">";
        }

        // pattern (MPL-internal type)
        if (type instanceof TypeSimple &&
            typeText.equals("Pattern")) {
            return "mpl::pattern";
        }

        if (typeText.equals("boolean"))
            return "bool";
        
        if (typeText.equals("byte"))
            return "char";
        
        if (typeText.equals("String"))
            return "std::string";

        return typeText;

    }
}

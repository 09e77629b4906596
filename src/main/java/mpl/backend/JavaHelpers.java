/*
 * Turns parsed signature trees and frontend types into Java source text. The signature readers
 * walk the tree recursively and join pieces with appendToXList, while getVarType renders a Type
 * and boxes set element types through p2c.
 */
package mpl.backend;

import mpl.frontend.TokenTypesJava;
import mpl.frontend.types.Type;
import mpl.frontend.types.TypeSet;

import org.antlr.runtime.tree.Tree;

class JavaHelpers 
{
	protected static String
	appendToXList(String list, String item, String sep)
	{
		// A null or empty item leaves the list unchanged, and the separator goes in only once the
		// list is non-empty: ("", "a", ", ") gives "a", then ("a", "b", ", ") gives "a, b".
		if (item == null || item.length() == 0)
			return list;
		return list + (list.equals("") ? "" : sep) + item;
	}

	protected static String
	appendToCommaList(String list, String item)
	{
		return appendToXList(list, item, ", ");
	}
	
	protected static String
	getTypeFromSig(Tree node)
	{
		boolean isList = (node.getText().equals("LIST"));
		boolean isArg = (node.getText().equals("ARG"));
		boolean isRetType = (node.getType() == TokenTypesJava.METHODRETTYPE);

		// Only LIST, ARG and return-type nodes are composite; any other node is a leaf whose text
		// is returned as is.
		if (!isList && !(isArg | isRetType)) {
			return node.getText();
		}
		if (node.getChildCount() == 0) {
			throw new Error("type tree doesn't have elements");
		}
		String tmp = "";
		// For an ARG the last child is the argument name (see getNameFromSig), so it is left out
		// of the type.
		for (int i = 0; i < node.getChildCount() - (isArg ? 1 : 0); i++) {
			Tree elemNode = node.getChild(i);
			String element = elemNode.getText();
			if (element.equals("[") || element.equals("]")) {
				tmp += getTypeFromSig(elemNode);
			}
			else {
				// LIST parts are dotted, so children java, util, Map give "java.util.Map"; ARG and
				// return-type parts join with no separator.
				tmp = appendToXList(tmp, getTypeFromSig(elemNode),
						(isArg | isRetType ? "" : "."));
			}
		}
		return tmp;
	}

    protected static String
    getNameFromSig(Tree node)
    {
        boolean isMethodName = (node.getText().equals("METHODNAME"));
        boolean isArg = (node.getText().equals("ARG"));

        if (isMethodName) {
            if (node.getChildCount() == 0) {
                throw new Error("type tree doesn't have elements");
            }
            String tmp = "";
            for (int i = 0; i < node.getChildCount(); i++) {
                Tree elemNode = node.getChild(i);
                tmp = appendToXList(tmp, getNameFromSig(elemNode), ".");
            }
            return tmp;
        } else if (isArg) {
            if (node.getChildCount() == 0) {
                throw new Error("type tree doesn't have elements");
            }
            //Name of argument will always be the last child
            return node.getChild(node.getChildCount() - 1).getText();
        } else {
            //An single identifier
            return node.getText();
        }
    }

    protected static String
    getVarType(Type type)
    {
        if (type instanceof TypeSet) {
            // Set types recurse on the element type and box it, so a set of int becomes
            // MPLSet<Integer>.
            return "MPLSet<" + p2c(getVarType(((TypeSet) type).type)) + ">";
        } else
            return type.toString();
    }

    //Returns class names for primitive types
    protected static String
    p2c(String s)
    {
        if (s.equals("int"))
            return "Integer";
        if (s.equals("float"))
            return "Float";
        if (s.equals("boolean"))
            return "Boolean";
        return s;
    }

}

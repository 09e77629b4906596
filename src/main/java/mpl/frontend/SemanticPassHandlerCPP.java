/*
 * Collects the variables and header includes for the C++ target from a module and every module it
 * imports, walked depth-first by TreeTraverser. processVariables reads each declaration subtree as
 * name, type and optional value. It builds a VarSet, VarPattern, VarList or VarPrimitive from the
 * text of the type's first child, and merges repeats through a name map shared inside the
 * anonymous callback. processPackages needs that variable list: it gathers the declared headers,
 * adds the support headers that the variable kinds call for, and returns them sorted.
 */
package mpl.frontend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mpl.frontend.types.Type;
import mpl.frontend.types.TypeList;
import mpl.frontend.types.TypeSimple;
import mpl.frontend.variables.PolicyVariable;
import mpl.frontend.variables.VarList;
import mpl.frontend.variables.VarPattern;
import mpl.frontend.variables.VarPrimitive;
import mpl.frontend.variables.VarSet;

import org.antlr.runtime.tree.Tree;

public class SemanticPassHandlerCPP
extends SemanticPassHandler {
    /**
     * Hands the superclass the C++ token id for post-effect blocks, 21 in TokenTypesCPP.
     */
    public SemanticPassHandlerCPP(Module root, String shutdownObject) {
        super(root, shutdownObject, TokenTypesCPP.POSTEFFECTBLOCK);
    }

    @Override
    protected List<PolicyVariable> processVariables() {
        // variables keeps the order of first declaration for the result, while mappings finds an
        // earlier declaration by name.
        final List<PolicyVariable> variables = new ArrayList<>();
        final Map<String, PolicyVariable> mappings = new HashMap<>();
        TreeTraverser.traverse(this.root, new TraverseCallback(){

            // Adds a new variable, rejecting reserved names; a redefinition must match the earlier one.
            void unifyAndAdd(PolicyVariable var) {
                if (!mappings.containsKey(var.name)) {
                    // The check runs only for a name not seen before; a reserved name prints an
                    // error and ends the process with status 1.
                    String[] reservedKWs = {"cond", "e2s", "effects", "includes", "intersect", "mplReturn", "mplTarget", "none", "of", "pattern", "pre", "set", "subtract", "union", "var"};
                    for (String kw : reservedKWs) {
                        if (var.name.equals(kw)) {
                            System.err.println("Error: illegal variable name :" + kw);
                            System.exit(1);
                        }
                    }
                    variables.add(var);
                    mappings.put(var.name, var);
                    return;
                }
                PolicyVariable existing = mappings.get(var.name);
                // A second declaration under the same name, as when a module is reached twice in
                // the walk, must be equal by PolicyVariable.equals or the process exits with
                // status 1.
                if (!var.equals(existing)) {
                    System.err.println("Error: conflicting variables:");
                    System.err.println("  " + var);
                    System.err.println("  " + existing);
                    System.exit(1);
                }
                // The equal newer object takes the earlier one's list slot, so the position of
                // first declaration is kept; mappings still holds the earlier object.
                variables.set(variables.indexOf(existing), var);
            }

            // Returns the texts of root's children from index onward, e.g. children 1, 2, 3 with
            // index 0 give {"1","2","3"}; null only when root has fewer than index children, and
            // an empty array when it has exactly index.
            String[] extractLiteral(Tree root, int index) {
                assert (root != null);
                if (root.getChildCount() < index) {
                    return null;
                }
                String[] tmp = new String[root.getChildCount() - index];
                for (int i = 0; i < tmp.length; ++i) {
                    tmp[i] = root.getChild(i + index).getText();
                }
                return tmp;
            }

            // Joins the children's texts with no separator, e.g. std, ::, string give
            // "std::string"; a node without children gives an empty string.
            String concatenateType(Tree type) {
                String tmp = "";
                for (int i = 0; i < type.getChildCount(); ++i) {
                    tmp += type.getChild(i).getText();
                }
                return tmp;
            }

            @Override
            void call(Module mod) {
                for (Tree var : mod.variables) {
                    // Each declaration node holds the name at child 0, the type at child 1 and,
                    // only when a value is given, the value at child 2; without one the variable
                    // gets null.
                    String name = var.getChild(0).getText();
                    Tree type = var.getChild(1);
                    Tree value = var.getChildCount() > 2 ? var.getChild(2) : null;
                    String valueText = value == null ? null : value.getText();
                    String typeText = type.getChild(0).getText();
                    if (typeText.equals("SET")) {
                        // The SET node's own children are joined into the element type name and
                        // kept as a TypeSimple, not a TypeSet.
                        typeText = this.concatenateType(type.getChild(0));
                        String[] values = value == null ? null : this.extractLiteral(value, 0);
                        this.unifyAndAdd(new VarSet(name, values, new TypeSimple(typeText)));
                        continue;
                    }
                    if (typeText.equals("pattern")) {
                        // Patterns keep the raw value text, null when no value is given.
                        this.unifyAndAdd(new VarPattern(name, valueText));
                        continue;
                    }
                    if (typeText.equals("LIST")) {
                        // Moves down to the LIST node, whose child 0 is the element type; e.g.
                        // children int, [, ], [, ] wrap twice into TypeList(TypeList(int)),
                        // printed as int[][].
                        type = type.getChild(0);
                        Type listType = new TypeSimple(type.getChild(0).getText());
                        // each "[" "]" pair after the element type adds one list level
                        for (int i = 1; i < type.getChildCount() && type.getChild(i).getText().equals("["); i += 2) {
                            listType = new TypeList(listType);
                        }
                        String[] values = value == null ? null : this.extractLiteral(value, 0);
                        this.unifyAndAdd(new VarList(name, values, listType));
                        continue;
                    }
                    // Any other type is a primitive whose type-node children are joined, so a type
                    // of several tokens keeps every token.
                    typeText = this.concatenateType(type);
                    this.unifyAndAdd(new VarPrimitive(name, valueText, typeText));
                }
            }
        });
        // Variables of the root come first, then those of its imports in traversal order.
        return variables;
    }

    @Override
    protected List<String> processPackages(List<PolicyVariable> variables) {
        final ArrayList<String> packages = new ArrayList<String>();
        TreeTraverser.traverse(this.root, new TraverseCallback(){

            @Override
            void call(Module mod) {
                // Each package node's children are joined into one header name, e.g. <, vector, >
                // gives <vector>; a node with no children gives an empty string, on which
                // charAt(0) throws.
                for (Tree pkg : mod.packages) {
                    String finalPkg = "";
                    for (int j = 0; j < pkg.getChildCount(); ++j) {
                        String importStr = pkg.getChild(j).getText();
                        finalPkg += importStr;
                    }
                    // system headers keep their angle brackets, everything else is quoted
                    if (finalPkg.charAt(0) != '<') {
                        finalPkg = "\"" + finalPkg + "\"";
                    }
                    // A header declared in several modules is listed once.
                    if (packages.contains(finalPkg)) continue;
                    packages.add(finalPkg);
                }
            }
        });
        boolean usesRegex = false;
        boolean usesSets = false;
        boolean usesLists = false;
        // A single variable of a kind is enough to pull in that kind's support header.
        for (PolicyVariable var : variables) {
            if (var instanceof VarPattern) {
                usesRegex = true;
            }
            if (var instanceof VarSet) {
                usesSets = true;
            }
            if (var instanceof VarList) {
                usesLists = true;
            }
        }
        // <string> and the shutdown header are always present, whatever the modules declare.
        if (!packages.contains("<string>")) packages.add("<string>");
        if (usesRegex && !packages.contains("\"mpl/pattern.h\"")) {
            packages.add("\"mpl/pattern.h\"");
        }
        if (usesSets && !packages.contains("\"mpl/set.h\"")) {
            packages.add("\"mpl/set.h\"");
        }
        if (usesLists && !packages.contains("\"mpl/list.h\"")) {
            packages.add("\"mpl/list.h\"");
        }
        if (!packages.contains("\"mpl/shutdown.h\"")) packages.add("\"mpl/shutdown.h\"");
        // A shutdown object name containing a dot is added verbatim, unquoted and without the
        // duplicate check the other entries get.
        if (!this.shutdownObject.equals("simpleShutdown") && this.shutdownObject.contains(".")) {
            packages.add(this.shutdownObject);
        }
        // String order puts quoted headers before angle-bracket ones, since the double quote sorts
        // below '<'.
        Collections.sort(packages);
        return packages;
    }

}

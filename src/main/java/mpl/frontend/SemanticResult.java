/*
 * Holds the output of one semantic pass: the root module, its headers, imported module names,
 * variables, named rules and shutdown object, stored as the very references passed in.
 */
package mpl.frontend;

import java.util.List;
import java.util.Map;

import mpl.frontend.variables.PolicyVariable;

public class SemanticResult {
    public final Module root;

    public final List<String> modules;

    public final List<String> packages;

    public final List<PolicyVariable> variables;

    public final Map<String, Rule> rules;
    public final String shutdownObject;

    /**
     * Arguments come as packages, then modules, unlike the field order, so callers must not swap
     * the two string lists.
     */
    public SemanticResult(List<String> packages, List<String> modules, Module root, Map<String, Rule> rules, List<PolicyVariable> variables,
            String shutdownObject) {
        this.packages = packages;
        this.modules = modules;
        this.root = root;
        this.rules = rules;
        this.variables = variables;
        this.shutdownObject = shutdownObject;
    }

    /**
     * Prints each collection with its size, one line per section, headed by the root module's
     * name.
     */
    public String toString() {
        return "  Semantic structure of " + this.root.name + "\n" + 
               "  Packages (" + this.packages.size() + "): " + this.packages.toString() + "\n" + 
               "  Imports (" + this.modules.size() + "): " + this.modules.toString() + "\n" + 
               "  Variables (" + this.variables.size() + "): " + this.variables.toString() + "\n" + 
               "  Rules (" + this.rules.size() + "): " + this.rules.toString() + "\n";
    }
}

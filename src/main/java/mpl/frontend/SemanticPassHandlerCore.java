/*
 * Drives the semantic pass in a fixed order and keeps its outcome. process collects imports, then
 * variables, then packages and rules, which both take the variable list, and stores them with the
 * root and shutdown object in a SemanticResult.
 */
package mpl.frontend;

import java.util.List;
import java.util.Map;

import mpl.MPLc;
import mpl.frontend.variables.PolicyVariable;

public abstract class SemanticPassHandlerCore {
    protected Module root;
    /**
     * Null until process has run; getResult returns it as is.
     */
    protected SemanticResult result;
    protected String shutdownObject;

    public SemanticPassHandlerCore(Module root, String shutdownObject) {
        this.root = root;
        this.shutdownObject = shutdownObject;
    }

    protected void process() {
        List<String> modules = this.processImports();
        List<PolicyVariable> variables = this.processVariables();
        List<String> packages = this.processPackages(variables);
        Map<String, Rule> rules = this.processRules(variables);
        this.result = new SemanticResult(packages, modules, this.root, rules, variables, this.shutdownObject);
        // In debug mode the whole result is printed to standard output.
        if (MPLc.debugMode) {
            System.out.println(":: Module processed");
            System.out.println(this.result.toString());
        }
    }

    public SemanticResult getResult() {
        return this.result;
    }

    protected abstract List<String> processImports();

    protected abstract List<PolicyVariable> processVariables();

    protected abstract List<String> processPackages(List<PolicyVariable> variables);

    protected abstract Map<String, Rule> processRules(List<PolicyVariable> variables);
}

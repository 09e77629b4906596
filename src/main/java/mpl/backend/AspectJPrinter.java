/*
 * Turns a SemanticResult into AspectJ source: imports, a header naming the modules, then an aspect
 * with one field per policy variable, a shutdown object and a pointcut with before/after advice
 * for each rule. printAspect drives the steps in that order, and printRule sets up the state used
 * while one rule is printed. printExpression walks parser trees recursively. It rewrites the MPL
 * set operators and includes into method calls, choosing the form by looking up the left operand's
 * declared type in the result's variables. All output goes through PrintStreamWrapper, which wraps
 * long lines. Invalid input ends the process with System.exit(1).
 */
package mpl.backend;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mpl.MPLc;
import mpl.frontend.Rule;
import mpl.frontend.SemanticResult;
import mpl.frontend.TokenTypesJava;
import mpl.frontend.types.TypeSet;
import mpl.frontend.variables.PolicyVariable;
import mpl.frontend.variables.VarList;
import mpl.frontend.variables.VarPattern;
import mpl.frontend.variables.VarPrimitive;
import mpl.frontend.variables.VarSet;

import org.antlr.runtime.tree.Tree;

/**
 * Nothing is printed until printAspect is called; the constructor only stores its inputs.
 */
public class AspectJPrinter implements AspectPrinter {

    /**
     * Every write goes through this wrapper, so its column counter matches what is really on the
     * line. Printing to the raw stream directly would leave the counter wrong and misplace later
     * wraps.
     */
    private PrintStreamWrapper ps;
    /**
     * Supplies variables, rules, packages, module names and the shutdown class name; it is read
     * but never modified here.
     */
    private SemanticResult scndPass;
    /**
     * When set, the generated advice itself prints a DEBUG line. MPLc.debugMode is different: it
     * makes the compiler print trees to its own stderr.
     */
    private boolean optDebug;

    /**
     * Static, so shared by all instances. The limit counts characters printed since the last
     * break, not including the eight-space indent written after a wrap.
     */
    private static int rowLength = 55;
    /**
     * Maps the names bound by the current rule (arguments, mplTarget, mplReturn) to their Java
     * types; printRule replaces it with a fresh map for each rule.
     */
    private Map<String, String> ruleVarMap = new HashMap<String, String>();

    /**
     * Additional convenience functionality around PrintStream
     * <p>
     * Automatically fits the printed lines to a prespecified width.
     */
    private class PrintStreamWrapper {
        
        PrintStream ps;
        /**
         * Characters printed on the current output line since the last newline issued by this
         * wrapper.
         */
        int counter = 0;
        
        /**
         * Initialize wrapper around the given PrintStream.
         * @param ps the stream to wrap
         */
        public PrintStreamWrapper(PrintStream ps) {
            this.ps = ps;
        }
        
        /**
         * Wrapper for PrintStream.print(String), 
         * prints to a new line if the line gets longer than the defined max.
         * 
         * @param text the string to print
         */
        void print(String text) {
            // Wraps before a piece that would overflow. For example, with counter 50, a
            // 10-character piece gives 60 > 55, so a newline and indent come first and counter
            // ends at 10. A single piece longer than 55 still prints whole, after a break even at
            // line start.
            if (text.length() + counter > rowLength) {
                ps.println();
                ps.print("        ");
                counter = 0;
            }
            ps.print(text);
            counter += text.length();
            // Breaks the line after every "&&", and after "||" only when past column 49, so long
            // conjunctions print one operand per line. This works because printExpression prints
            // each operator leaf in its own call.
            if (text.equals("&&") || 
               (text.equals("||") && counter > rowLength - 6)
               ) {
                ps.println();
                ps.print("        ");
                counter = 0;
            }
        }

        /**
         * Sets counter to zero.
         */
        void println() {
            // Any direct newline must reset the counter, or the next print would wrap too early.
            ps.println();
            counter = 0;
        }

        /**
         * Sets counter to zero.
         */
        void println(String text) {
            ps.println(text);
            counter = 0;
        }
    }

    /**
     * AspectJPrinter constructor
     * 
     * @param result the necessary information to write the output already packaged
     * @param printStream the stream to print the AspectJ to
     * @param optDebug if this is set, generates some debug printouts
     */
    public AspectJPrinter(SemanticResult result, PrintStream printStream, boolean optDebug) {
        scndPass = result;
        ps = new PrintStreamWrapper(printStream);
        this.optDebug = optDebug;
    }

    /**
     * Builds a readable dump of the children of ct, not ct itself, for debug output. Nodes whose
     * text is one of the five wrapper names and that have one child become <...>. Other inner
     * nodes print as text(children), and leaves get a trailing space. Example: children LHS(x) and
     * EFFECTEXPR(y) give "<x >EFFECTEXPR(y )".
     */
    protected String expressionToString(Tree ct) {
        
        String tmp = "";
        for (int i = 0; i < ct.getChildCount(); i++) {
            Tree child = ct.getChild(i);
            if (child.getChildCount() == 1 && 
               (child.getText().equals("ADDITIVE") || 
                child.getText().equals("MULTIPLICATIVE") || 
                child.getText().equals("RELATIONAL") ||
                child.getText().equals("RHS") ||
                child.getText().equals("LHS")))
                tmp += "<" + expressionToString(child) + ">";
            else {
                tmp += child.getText();
                if (child.getChildCount() > 0) {
                    tmp += "(";
                    tmp += expressionToString(child);
                    tmp += ")";
                } else {
                    tmp += " ";
                }
            }
        }
        return tmp;
    }

    /**
     * Skips wrapper layers of the parse tree.
     * 
     * @param node node from where to start the search
     * @return the first node below the wrapper layers
     */
    protected Tree skipWrappers(Tree node) {
        // && binds tighter than ||, so MULTIPLICATIVE, RELATIONAL and RHS nodes are entered at
        // their first child whatever their child count. ADDITIVE and LHS nodes are entered only
        // with one child. The returned node's text is what callers look up as a variable name. For
        // example, RHS over LHS over leaf s returns s.
        Tree ret = node;
        // A set operation is entered at its first operand, whose type the result has; a call or
        // field access such as "s.size()" is one LHS of several tokens and is not entered.
        while (ret != null && ret.getChildCount() == 1 && ret.getType() == TokenTypesJava.ADDITIVE
                || ret.getType() == TokenTypesJava.MULTIPLICATIVE
                || ret.getType() == TokenTypesJava.RELATIONAL
                || ret.getType() == TokenTypesJava.RHS
                || ret.getType() == TokenTypesJava.LHS && ret.getChildCount() == 1) {
            ret = ret.getChild(0);
        }
        return ret;        
    }

    /**
     * Prints a given expression and its children recursively (directly to the given PrintStream pw)
     * @param expr expression
     */
    protected void printExpression(Tree expr) {

        // expression has no operands: print its text and return
        if (expr.getChildCount() == 0) {
            // Leaves are printed with no separator, so the tree must carry dots, parentheses and
            // commas as leaves of their own. Only "new" gets a following space, so that it stays
            // apart from the class name.
            ps.print(expr.getText());
            if (expr.getText().equals("new")) ps.print(" ");
            return;
        }
        
        // Closing text owed by the last rewritten operator. It is printed right after the next
        // operand, so "a union b" becomes "a.union(b)". It is cleared once used, so each operator
        // closes exactly one operand.
        String suffix = null;
        
        // Leaves were handled above, so every case here is an inner node; any type not listed
        // aborts.
        switch (expr.getType()) {
        
            // nothing is printed for this node type
            case TokenTypesJava.EQUALITY:
                break;

            // index: print children in brackets
            case TokenTypesJava.IDSUFFIX:
                ps.print("[");
                printExpressionChildren(expr);
                ps.print("]");
                break;

            // set created from elements
            case TokenTypesJava.E2S:

                // Only the first child is type-checked. Names that are not declared policy
                // variables, such as literals or rule arguments, pass unchecked. Everything inside
                // is printed back to back as the argument list of MPLSet.e2s.
                String setName = expr.getChild(0).getText();
                PolicyVariable var = PolicyVariable.find(setName, scndPass.variables);
                if (var != null) {
                    if (var.type instanceof TypeSet) {
                        System.err.println("Error: cannot create a set from a set.");
                        System.exit(1);
                    }
                    // Patterns are recognised by the type's string form, the same convention the
                    // pattern checks below use.
                    if (var.type.toString().equals("Pattern")) {
                        System.err.println("Error: cannot create a set from a pattern.");
                        System.exit(1);
                    }
                }

                ps.print("MPLSet.e2s(");
                printExpressionChildren(expr);
                ps.print(")");
                break;

            // set operations: union, subtract, intersect
            case TokenTypesJava.MULTIPLICATIVE:

                // Walks operands and operators in order. For a, union, b, union, c, where a is a
                // set variable, the output is "a.union(b).union(c)". The second union passes the
                // type check because the child two places back is also a set operator.
                for (int j = 0; j < expr.getChildCount(); j++) {
                    Tree element = expr.getChild(j);
                    Tree prevElement = j > 0 ? expr.getChild(j - 1) : null;
                    if (!element.getText().equals("union") &&
                        !element.getText().equals("subtract") &&
                        !element.getText().equals("intersect")) {
                        printExpression(element);
                        if (suffix != null) {
                            ps.print(suffix);
                            suffix = null;
                        }
                        continue;
                    }
                    // An operator as the first child has no left operand to call a method on.
                    if (prevElement == null) {
                        System.err.println("Error: multiplicative operations require two operands.");
                        System.exit(1);
                    }

                    // The left operand is the previous sibling, unwrapped and then looked up by
                    // its text.
                    String varName = prevElement == null ? null : skipWrappers(prevElement).getText();
                    var = PolicyVariable.find(varName, scndPass.variables);
                    if (var == null || !(var.type instanceof TypeSet)) {
                        // A left operand that is not a declared set is still accepted when the
                        // child two places before the operator is itself a set operator, meaning
                        // the operand continues a chain whose result is a set. The first operator
                        // of a chain (j of 1 or 2) always needs a set variable.
                        if (j <= 2 || !(expr.getChild(j - 2).getText().equals("union") ||
                                expr.getChild(j - 2).getText().equals("intersect") ||
                                expr.getChild(j - 2).getText().equals("subtract") )) {
                            System.err.println("Error: set operations must have a set as first operand.");
                            System.err.println("Got: " + varName + ": " + (var == null ? "null" : var.type));
                            System.exit(1);
                        }
                    }
                    
                    // The operator's own text becomes the method name, so union, subtract and
                    // intersect map one to one onto method calls.
                    ps.print("." + element.getText() + "(");
                    suffix = ")";
                    
                }
                
                break;
                
            // additive operations: on sets, + and - become union and subtract
            case TokenTypesJava.ADDITIVE:

                String valElement;
                // Once one operator in this chain has become a set call, every later "+" or "-"
                // does too. For example, with s a set, "s + t - u" prints "s.union(t).subtract(u)"
                // even when t is not a set.
                boolean setResult = false;
                for (int j = 0; j < expr.getChildCount(); j++) {
                    Tree element = expr.getChild(j);
                    Tree prevElement = j > 0 ? expr.getChild(j - 1) : null;
                    
                    if (!element.getText().equals("+") &&
                        !element.getText().equals("-")) {
                        printExpression(element);
                        if (suffix != null) {
                            ps.print(suffix);
                            suffix = null;
                        }
                        continue;
                    }
                    if (prevElement == null) {
                        System.err.println("Error: additive operations require two operands.");
                        System.exit(1);
                    }

                    String varName = prevElement == null ? null : skipWrappers(prevElement).getText();
                    var = PolicyVariable.find(varName, scndPass.variables);
                    // "+" and "-" become ".union(" and ".subtract(" only when the left operand is
                    // a set variable or follows a set operation, such as an earlier "+" or "-" of
                    // this chain that became one. Otherwise the operator is printed unchanged as
                    // ordinary arithmetic.
                    if ((var != null && var.type instanceof TypeSet) || setResult ||
                        (j > 2 && (expr.getChild(j - 2).getText().equals("union") ||
                                   expr.getChild(j - 2).getText().equals("intersect") ||
                                   expr.getChild(j - 2).getText().equals("subtract") ))) {
                        setResult = true;
                        valElement = element.getText();
                        if (valElement.equals("+")) {
                            ps.print(".union(");
                            suffix = ")";
                            continue;
                        } else if (valElement.equals("-")) {
                            ps.print(".subtract(");
                            suffix = ")";
                            continue;
                        } else {
                            System.err.println("Error: invalid set operation " + valElement);
                            System.exit(1);
                        }
                    } 
                    // Arithmetic case: the operator prints as an ordinary leaf, so "i + 1" stays
                    // "i+1".
                    printExpression(element);
                    if (suffix != null) {
                        ps.print(suffix);
                        suffix = null;
                    }
                }
                
                break;
                
            // includes: set membership or pattern match
            case TokenTypesJava.RELATIONAL:
                // Other relational operators in this node print as plain leaves. Only "includes"
                // is rewritten, using the suffix mechanism shared with the set cases.
                for (int j = 0; j < expr.getChildCount(); j++) {
                    Tree element = expr.getChild(j);
                    Tree prevElement = j > 0 ? expr.getChild(j - 1) : null;
                    
                    if (!element.getText().equals("includes")) {
                        printExpression(element);
                        if (suffix != null) {
                            ps.print(suffix);
                            suffix = null;
                        }
                        continue;
                    }

                    if (prevElement == null) {
                        System.err.println("Error: includes requires two operands.");
                        System.exit(1);
                    }

                    // determine first operand type (set or pattern)
                    String varName = prevElement == null ? null : skipWrappers(prevElement).getText();
                    var = PolicyVariable.find(varName, scndPass.variables);
                    // "s includes x" becomes "s.contains(x)" for a set, and "p includes x" becomes
                    // "p.matcher(x).matches()" for a pattern. Unlike ADDITIVE, there is no flag
                    // that carries over, so the chain check looks only at the child two places
                    // back.
                    if ((var != null  && (var.type instanceof TypeSet)) ||
                          // expression rewritten to a set
                        (j > 2 && (expr.getChild(j - 2).getText().equals("union") ||
                                   expr.getChild(j - 2).getText().equals("intersect") ||
                                   expr.getChild(j - 2).getText().equals("subtract") ))) {
                        ps.print(".contains(");
                        suffix = ")";
                    } else if (var != null && var.type.toString().equals("Pattern")) {
                        ps.print(".matcher(");
                        suffix = ").matches()";
                    } else {
                        System.err.println("Error: first operand of includes isn't a set or pattern.");
                        System.err.println("Got: " + varName + ": " + (var == null ? "null" : var.type));
                        System.exit(1);
                    }
                    
                }
                
                break;

            // expressions: just print elements (no separators)
            case TokenTypesJava.RHS:
            case TokenTypesJava.LHS:
                // Plain wrapper nodes contribute no text of their own; their children are
                // concatenated.
                printExpressionChildren(expr);
                break;

            // default: error - abort
            default:
                // Aborts on any inner node type without a case, so new grammar node types must be
                // added here before they can appear in rules.
                System.err.println("unknown expression type: " + expr.getText());
                System.exit(1);
        }

    }

    /**
     * Prints out the children of a given tree.
     * @param ct parse tree
     */
    protected void printExpressionChildren(Tree ct) {
        printExpressionChildren(ct, 0);
    }

    /**
     * Prints out the children of a given tree.
     * 
     * @param ct parse tree
     * @param startIdx child index from where to start the printing
     */
    protected void printExpressionChildren(Tree ct, int startIdx) {
        
        // Children print one after another with no separator between them.
        for(int i = startIdx; i < ct.getChildCount(); i++) {
            printExpression(ct.getChild(i));
        }     
        
    }

    /**
     * Prints a given if condition
     * @param ct a condition tree
     */
    protected void printIfCondition(Tree ct) {

        // condition blocks are negated
        boolean condBlock = ct.getType() == TokenTypesJava.CONDITIONBLOCK;
        
        // Prints only the condition line; the caller supplies the body. For a CONDITIONBLOCK over
        // x, >, 0 the output is "      if (!( x>0 ))". Any other node type, such as
        // EFFECTCONDITIONS, is printed without negation.
        ps.print("      if (");

        if (condBlock) {
            ps.print("!(");
        }

        // print all children
        ps.print(" ");
        printExpressionChildren(ct); 
        ps.print(" ");

        if (condBlock)
            ps.print(")");

        // println resets the wrapper's column, so the body the caller prints next starts its own
        // count.
        ps.println(")");
    }

    /**
     * Prints out the effects block.
     * @param ct the parsing tree
     */
    protected void printEffectBlock(Tree ct) {
        
        // Each child is one assignment. The children before the EFFECTEXPR form the target, the
        // EFFECTEXPR holds the value, and an EFFECTCONDITIONS right after it makes the assignment
        // conditional.
        for (int i = 0; i < ct.getChildCount(); i++) {
            
            Tree effect = ct.getChild(i);
            if (MPLc.debugMode) System.err.println(expressionToString(effect));

            // find index of RHS within effect
            int j = 0;
            while (++j < effect.getChildCount() && effect.getChild(j).getType() != TokenTypesJava.EFFECTEXPR);
            Tree rhs = effect.getChild(j);
            
            // look for conditional
            boolean effCond = false;
            // The pre-increment runs whether or not conditions follow, so afterwards j is always
            // one past the EFFECTEXPR. For children LHS, EFFECTEXPR, EFFECTCONDITIONS, the value
            // is found at 1, j becomes 2, and only child 0 is printed as the target.
            if (++j < effect.getChildCount() && effect.getChild(j).getType() == TokenTypesJava.EFFECTCONDITIONS) {
                effCond = true;
                printIfCondition(effect.getChild(j));
                ps.println("      {");
                // Together with the indent printed next, this puts the guarded assignment nine
                // spaces in, inside the braces.
                ps.print("   ");
            }

            // expression is the LHS and RHS: print it
            ps.print("      ");
            for (int k = 0; k < j - 1; k++) {
                printExpression(effect.getChild(k));
            }

            ps.print(" = ");
            // Only the EFFECTEXPR's children are printed; the EFFECTEXPR node itself has no case
            // in printExpression and would abort.
            printExpressionChildren(rhs);
            ps.println(";");

            if (effCond) {
                ps.println("      }");
            }

        }
    }

    /**
     * Prints an array literal.
     * @param values an array of values
     */
    protected void printArrayLiteral(String[] values) {
        // A null array gives "{}". Values are joined with ", ", so "1", "2", "3" print as "{1, 2,
        // 3}".
        ps.print("{");
        if (values != null) {
            for (String val : values) {
                ps.print(val + (val == values[values.length - 1] ? "" : ", "));
                // A nested list value shows up as the text "LIST". It is detected only after being
                // printed, and it stops compilation.
                if (val.equals("LIST")) {
                    System.err.println("Error Multidimensional arrays aren't supported");
                    System.exit(1);
                }
            }
        }
        ps.print("}");
    }

    /**
     * Initializes a new variable.
     * 
     * @param name name of the new variable
     * @param type Java type of the new variable
     */
    protected void printVarDef(String name, String type) {
        // Prints the declaration without initializer or semicolon; the caller completes the
        // statement.
        ps.print("   private ");
        ps.print(type);
        ps.print(" ");
        ps.print(name);
    }

    /**
     * Prints the variable definitions.
     */
    protected void printVariables() {
        
        // Every policy variable becomes a private field of the aspect. Set fields are always
        // initialized; other fields without a value keep Java's default.
        for (PolicyVariable var : scndPass.variables) {

            String type = JavaHelpers.getVarType(var.type);
            String name = var.name;
            
            if (var instanceof VarSet) {
                // The array feeds the MPLSet<T>(T[]) constructor, so it takes the class name.
                String innerType = JavaHelpers.p2c(JavaHelpers.getVarType(((TypeSet) var.type).type));
                // The helper array is emitted before the set field because Java instance
                // initializers run in textual order, and a field initializer cannot use a field
                // declared after it.
                if (var.hasValue()) {
                    printVarDef(name + "$mplSetDummy", innerType + "[]");
                    ps.print(" = ");
                    printArrayLiteral(((VarSet)var).getValues());
                    ps.println(";");
                }
            }

            printVarDef(name, type);

            if (var.hasValue()) {
                ps.print(" = ");
                if (var instanceof VarPattern) {
                    String val = ((VarPattern)var).getValue();
                    ps.print("Pattern.compile(");
                    // The stored pattern value includes its surrounding quote characters. The
                    // first and last characters are stripped and the rest is re-quoted, so the
                    // value must be at least two characters long.
                    ps.print("\"" + val.substring(1, val.length() - 1) + "\"");
                    ps.print(")");
                } else if (var instanceof VarPrimitive) {
                    ps.print(((VarPrimitive)var).getValue());
                } else if (var instanceof VarSet) {
                    // Puts the set constructor, which reads the helper array declared just above,
                    // on its own line.
                    ps.println();
                    ps.print("       new " + type + "(" + name + "$mplSetDummy" + ")");
                } else if (var instanceof VarList) {
                    String[] values = ((VarList)var).getValues();
                    printArrayLiteral(values);
                } else {
                    throw new Error("Unknown variable type");
                }
            }
            // A set without a value gets an empty set rather than null, so generated set
            // operations always have an object to call on.
            if (!var.hasValue() && var instanceof VarSet) {
                ps.println(" =");
                ps.print("       new " + type + "()"); 
            }
            ps.println(";");
        }
    }

    /**
     * Prints out all the rules in the policies
     */

    protected void printRules() {
        
        // Rules are numbered from 1 in the iteration order of the rule map. The numbers only serve
        // to give each pointcut a unique name within the aspect.
        int ruleNo = 0;
        
        // loop through all the rules in the policies
        for (Rule rule : scndPass.rules.values()) {
            ruleNo++;
            printRule(ruleNo, rule);
        }

    }
    
    /**
     * Emits one named pointcut for a rule, plus before advice for its conditions and pre-effects
     * and after advice for its effects. Both advice bodies bind the same parameters as the
     * pointcut.
     */
    protected void printRule(int ruleNo, Rule rule) {

        // rule data
        List<Tree> condList      = rule.conditions;
        List<Tree> effList       = rule.effects;
        List<Tree> preEffList    = rule.preEffects;
        Tree ruleTree     = rule.rule;

        // printer state
        ruleVarMap = new HashMap<String, String>();

        // parse rule data
        boolean isStatic = ruleTree.getChildCount() == 3;
        Tree methodTree = ruleTree.getChild(isStatic ? 2 : 1);
        // The signature's first two children are the return type and the method name; the rest are
        // arguments, possibly including comma separator nodes.
        int argCount = methodTree.getChildCount() - 2;
        String ruleName = "rule" + ruleNo;

        // return type
        String retType = JavaHelpers.getTypeFromSig(methodTree.getChild(0));
        // method name
        String methodName  = JavaHelpers.getNameFromSig(methodTree.getChild(1));
        boolean isConstr = methodName.equals("new");

        // method arguments
        String argStr = "", argTypes = "", argNames = "";
        for (int i = 0; i < argCount; i++) {
            Tree argument = methodTree.getChild(2 + i);
            String name = JavaHelpers.getNameFromSig(argument);
            if (!name.equals(",")) {
                // A ".." argument adds its text to the call's type pattern only. It widens the
                // match without binding a parameter.
                if (name.equals("..")){
                    argTypes = JavaHelpers.appendToCommaList(argTypes, argument.getText());
                } else {
                    String type = JavaHelpers.getTypeFromSig(argument);
                    argStr   = JavaHelpers.appendToCommaList(argStr,   type + " " + name);
                    argTypes = JavaHelpers.appendToCommaList(argTypes, type);
                    argNames = JavaHelpers.appendToCommaList(argNames, name);
                    ruleVarMap.put(name, type);
                }
            }
        }
        // With no named arguments, argCount is zeroed so that no empty args() clause is printed.
        if (argNames.equals(""))
            argCount = 0;
        
        if (MPLc.debugMode) {
            for (int i = 0; i < methodTree.getChildCount(); i++) {
                System.err.print(methodTree.getChild(i) + " ");
            }
            System.err.println();
            System.err.println(retType + " " + methodName + "(" + argCount + ")" + ";");
        }

        String targetStr = "", targetNameStr = "";
        // Only instance, non-constructor calls have a receiver to bind; it is always named
        // mplTarget.
        if (!isConstr && !isStatic) {
            targetStr        = ruleTree.getChild(0).getText() + " mplTarget";
            targetNameStr    = "mplTarget";
            ruleVarMap.put("mplTarget", ruleTree.getChild(0).getText());
        }

        // The advice parameter list has the target first, then the arguments, matching the order
        // of targetNameStr.
        targetStr     = JavaHelpers.appendToCommaList(targetStr, argStr);
        targetNameStr = JavaHelpers.appendToCommaList(targetNameStr, argNames);

        // rule matching point
        ps.println();
        ps.println("// START RULE NO. " + ruleNo);
        // For target Acc and "void put(int x)" this prints "pointcut rule1(Acc mplTarget, int
        // x):", then "target(mplTarget) &&", then "args(x) &&", then "call(void put(int));".
        ps.println("   pointcut " + ruleName + "(" + targetStr + "):");
        if (!isConstr && !isStatic) {
            ps.println("      target(mplTarget) &&");
        }
        if (argCount > 0) {
            ps.println("      args(" + argNames + ") &&");
        }

        ps.print("      call(");
        if (isStatic) {
            ps.print("static ");
        }
        if (isConstr) {
            // Constructor calls are matched as Type.new, using the signature's return type as the
            // class.
            ps.print(retType + ".new");
        } else {
            ps.print(retType + " " + methodName);
        }
        ps.print("(");
        ps.print(argTypes);
        ps.println("));");
                    
        // do we have before and/or after methods?
        boolean hasConditions  = condList.size() > 0;
        boolean hasPreEffects  = preEffList.size() > 0;
        boolean hasEffects     = effList.size() > 0;

            // before method
        if (hasConditions || hasPreEffects) {

            ps.println();
            ps.println("   before(" + targetStr + "):");
            ps.println("      " + ruleName + "(" + targetNameStr + ")");
            ps.println("   {");
            if (optDebug) {
                ps.println("      System.err.println(\"DEBUG: " + ruleName + " before(" +  targetStr + ")\");");
            }

            // print pre-effects
            printEffects(preEffList);

            // print conditions
            ps.println("      try {");

            // print out conditions
            for (int i = 0; i < condList.size(); i++) {

                // Each condition whose printed expression is true calls shutdown. Because
                // CONDITIONBLOCK nodes are negated, such a block shuts down when its own condition
                // is false.
                printIfCondition(condList.get(i));

                ps.println("      { mplExit.shutdown(); }");

            }

            // An exception thrown while evaluating any condition also halts the program through
            // the same shutdown object.
            ps.println("      } catch (Exception e) {");
            ps.println("         System.err.println(");
            ps.println("           \"Error: Policy caused an exception\" +");
            ps.println("           \" - execution halted\");");
            ps.println("         mplExit.shutdown();");
            ps.println("      }");
            ps.println("   }");

        }

            // after method
        if (hasEffects) {

            ps.println();
            ps.print("   after(" + targetStr + ")");
            // Only constructors and non-void calls have a result to bind. It is exposed as
            // mplReturn so that effects can refer to it.
            if (isConstr || !retType.equals("void")) {
                ps.print(" returning(" + retType + " mplReturn)");
                ruleVarMap.put("mplReturn", retType);
            }
            ps.println(":");
            ps.println("      " + ruleName + "(" + targetNameStr + ")");

            ps.println("   {");
            if (optDebug) {
                ps.println("      System.err.println(\"DEBUG: " + ruleName + " after(" +  targetStr + ")\");");
            }

            printEffects(effList);

            ps.println("   }");
            
        }
    }

    protected void printEffects(List<Tree> effects) {
        
        // An empty list prints nothing, so advice with conditions only gets no extra try block.
        if (effects.size() == 0) return;
        
        // All effects in the list share one try block: an exception in one skips the rest and
        // triggers shutdown.
        ps.println("   try {");
        
        for (int i = 0; i < effects.size(); i++) {
            printEffectBlock(effects.get(i));
        }

        ps.println("   } catch (Exception e) {");
        ps.println("      System.err.println(");
        ps.println("        \"Error: Policy caused an exception\" +");
        ps.println("        \" - execution halted\");");
        ps.println("      mplExit.shutdown();");

        ps.println("   }");
        
    }

    protected void printImports() {

        // Packages are printed one import each, in list order, with no removal of duplicates.
        for (String pkg : scndPass.packages)
            ps.println("import " + pkg + ";");

    }
    
    protected void printShutdownObject() {

        ps.println("   // shutdown sequence");
        // The generated code instantiates the named class with no arguments, so that class needs a
        // no-argument constructor and must be usable as an MPLShutdown.
        ps.println("   private MPLShutdown mplExit =");
        ps.println("      new " + scndPass.shutdownObject + "();");

    }
    
    /**
     * Outputs AspectJ based on the given SemanticResult object
     */
    public void printAspect() {
        
        // The check runs before anything is printed, so an empty module list never leaves partial
        // output.
        if (scndPass.modules.size() == 0) {
            System.err.println("Error: cannot print an aspect: no policies found");
            System.exit(1);
        }

        printImports();

        ps.println();
        ps.println("// this aspect includes policies: ");
        
        for (String module : scndPass.modules)
            ps.println("// - " + module);

        // aspect opening
        ps.println("public aspect " + scndPass.modules.get(0) + " {");
        // The fields and mplExit come before the rules, whose advice refers to them.
        printVariables();
        ps.println();
        printShutdownObject();
        printRules();

        // aspect closing
        ps.print("}");
        
    }
    
}

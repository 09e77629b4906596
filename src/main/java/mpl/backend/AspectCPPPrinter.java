/*
 * Generates AspectC++ source for a compiled policy from a SemanticResult. printAspect writes the
 * includes, then an aspect named after the first module holding a member declaration for each
 * policy variable, a shutdown pointer, a constructor that fills in initialised variables, and
 * advice for each rule. A rule becomes a before advice holding pre-effects and negated condition
 * checks, an after advice holding effects, or both; each body is wrapped in try/catch that runs
 * the shutdown object. Expression trees are printed recursively, and set and pattern operators are
 * rewritten into method calls by looking up the left operand's variable type. All output goes
 * through a wrapper that breaks long rows.
 */
package mpl.backend;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mpl.MPLc;
import mpl.frontend.Rule;
import mpl.frontend.SemanticResult;
import mpl.frontend.TokenTypesCPP;
import mpl.frontend.types.TypeSet;
import mpl.frontend.variables.PolicyVariable;
import mpl.frontend.variables.VarList;
import mpl.frontend.variables.VarPattern;
import mpl.frontend.variables.VarPrimitive;
import mpl.frontend.variables.VarSet;

import org.antlr.runtime.tree.Tree;

public class AspectCPPPrinter implements AspectPrinter {
	
	private PrintStreamWrapper ps;
	private SemanticResult scndPass;
	private boolean optDebug;
    /**
     * Column budget for the wrapper: a chunk that would push the current row past it starts a new
     * row indented by eight spaces.
     */
    private static int rowLength = 55;
    /**
     * Maps parameter names, and the names mplTarget and mplReturn, to their C++ types for the rule
     * being printed; printRule replaces it at the start of every rule.
     */
    private Map<String,String> ruleVarMap = new HashMap<String,String>();
    /**
     * Emitted after each failed condition and in every catch block; it calls execute on the object
     * the generated constructor allocates into mplExit.
     */
    String shutdownSequence = "      { mplExit->execute(); }";
	
	/**
	 * Counts characters on the current output row so long expressions wrap; every println resets
	 * the count.
	 */
	private class PrintStreamWrapper {
		PrintStream ps;
		int counter = 0;
		
		public PrintStreamWrapper(PrintStream ps) {
			this.ps = ps;
		}
		
		/**
		 * The wrap check runs before printing. For example, with counter 50 and a 10-character
		 * chunk, 60 > 55, so a newline and eight spaces are written, counter restarts at 0 and
		 * ends at 10.
		 */
		void print(String text) {
			if (text.length() + counter > rowLength) {
				ps.println();
				ps.print("        ");
				counter = 0;
			}
			ps.print(text);
			counter += text.length();

			// After "&&" the row always breaks; after "||" it breaks only when the row already
			// holds more than 49 characters (rowLength minus 6).
			if (text.equals("&&") || 
				text.equals("||") && counter > rowLength-6) {
				ps.println();
				ps.print("        ");
				counter = 0;
			}
		}
		
		void println() {
			ps.println();
			counter = 0;
		}
		
		void println(String text) {
			ps.println(text);
			counter = 0;
		}
	}
	
	/**
	 * When debug is set, each generated advice also gets a std::cout line naming the rule and its
	 * parameter list.
	 */
	public AspectCPPPrinter(SemanticResult result, PrintStream printStream,
			                boolean debug) {
		scndPass = result;
		ps = new PrintStreamWrapper(printStream);
		optDebug = debug;
	}
	
	/**
	 * Builds a textual dump of a tree for debug output. A single-child ADDITIVE, MULTIPLICATIVE,
	 * RELATIONAL, RHS or LHS node is shown as its child in angle brackets. Any other node is shown
	 * as its text followed by its children in parentheses, or by a space if it is a leaf. For
	 * example, an RHS holding leaf x gives "<x >".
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
					 child.getText().equals("LHS"))) {
				tmp += "<" + expressionToString(child) + ">";
			} else {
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
	 * Descends through wrapper nodes and returns the node reached; callers take that node's text
	 * as the variable name of the left operand of an operator.
	 */
	protected Tree skipWrappers(Tree ct) {
		Tree tmp = ct;
		/* this skips any internal values that we don't need; a set operation is entered at its
		   first operand, but not a call or field access such as "s.size()" (one LHS of several
		   tokens) */
		while (tmp != null && tmp.getChildCount() == 1 &&
				tmp.getType() == TokenTypesCPP.ADDITIVE ||
				tmp.getType() == TokenTypesCPP.MULTIPLICATIVE ||
				tmp.getType() == TokenTypesCPP.RELATIONAL ||
				tmp.getType() == TokenTypesCPP.RHS ||
				tmp.getType() == TokenTypesCPP.LHS && tmp.getChildCount() == 1) { 
			tmp = tmp.getChild(0);
		}
		return tmp;
	}

	/**
	 * Leaves print as their bare text with no separating spaces, except that "new" gets one so it
	 * doesn't merge with the type name. The operators includes, union, subtract and intersect, and
	 * + or - on sets, are not printed. Each instead opens a method call on the already printed
	 * left operand, and suffix holds the closing text written after the next operand. An unknown
	 * node type ends the program.
	 */
	protected void printExpression(Tree expr) {
		if (expr.getChildCount() == 0) { /* primary */
			ps.print(expr.getText());
			if (expr.getText().equals("new")) {
				ps.print(" ");
			}
			return;
		}
				
		String suffix = null;
		
		switch (expr.getType()) {
			case TokenTypesCPP.EQUALITY: {
				break;   
			}
			case TokenTypesCPP.RELATIONAL: {
				// parameters: expression list
				for (int j = 0; j < expr.getChildCount(); j++) {
					Tree element = expr.getChild(j);
					Tree prevElement = (j > 0) ? expr.getChild(j-1) : null;
					
					// Example: "s includes x" with set s prints "s.contains(x)", and with Pattern
					// p prints "p.matcher(x).matches()". The left side also counts as a set when
					// the element two back is union, intersect or subtract, which is a chained set
					// result.
					if (element.getText().equals("includes")) {
						if (prevElement == null) {
							System.err.println("Error: includes requires two operands.");
							// Errors here call System.exit, which ends the whole compiler run
							// rather than throwing to the caller.
							System.exit(1);
						}
						
						String varName = (prevElement == null) ? null :
							skipWrappers(prevElement).getText();
						PolicyVariable var = PolicyVariable.find(varName, scndPass.variables);
						if ((var != null && var.type instanceof TypeSet)
								|| (j > 2 && ((expr.getChild(j-2).getText().equals("union")
									|| expr.getChild(j-2).getText().equals("intersect")
									|| expr.getChild(j-2).getText().equals("subtract"))))) {
							ps.print(".contains(");
							suffix = ")";
							// continue skips the suffix check, so the closing text is only written
							// after the following operand has been printed.
							continue;
						} else if (var != null && 
									var.type.toString().equals("Pattern")) {
							ps.print(".matcher(");
							suffix = ").matches()";
							continue;
						} else {
							System.err.println("Error: first operand of includes isn't a set or pattern.");
							System.err.println("Got: " + varName +  ": " +
									(var == null ? "null" : var.type));
							System.exit(1);
						}
					} else {
						printExpression(element);
					}
					if (suffix != null) {
						ps.print(suffix);
						suffix = null;
					}
				}

				break;
			}
			case TokenTypesCPP.MULTIPLICATIVE: {
				// parameters: expression list
				for (int j = 0; j < expr.getChildCount(); j++) {
					Tree element = expr.getChild(j);
					Tree prevElement = (j > 0) ? expr.getChild(j-1) : null;
							
					if (element.getText().equals("union") ||
							element.getText().equals("subtract") ||
							element.getText().equals("intersect")) {
						if (prevElement == null) {
							System.err.println("Error: multiplicative operations require two operands.");
							System.exit(1);
						}
						String varName = (prevElement == null) ? null :
							skipWrappers(prevElement).getText();
						PolicyVariable var = 
							PolicyVariable.find(varName, scndPass.variables);
						
						// Union, subtract and intersect become method calls on the left operand,
						// union as opUnion since union is a C++ keyword. That operand must be a set
						// variable or the result of the set operation two children back; anything
						// else ends compilation. The closing
						// parenthesis is printed after the next non-operator element.
						if ((var == null || !(var.type instanceof TypeSet))
								&& (j <= 2 ||
										(!expr.getChild(j-2).getText().equals("union")
										&& !expr.getChild(j-2).getText().equals("intersect")
										&& !expr.getChild(j-2).getText().equals("subtract")))) {
							System.err.println("Error: set operations must have a set as first operand.");
							System.err.println("Got: " + varName +  ": " +
									(var == null ? "null" : var.type));
							System.exit(1);
						}
						// Example: "a union b" becomes "a.opUnion(b)" and "a subtract b" becomes
						// "a.subtract(b)"; the ")" comes from suffix once b is printed.
						ps.print("." + (element.getText().equals("union") ? "opUnion" : element.getText()) + "(");
						suffix = ")";
					} else {
						printExpression(element);
						if (suffix != null) {
							ps.print(suffix);
							suffix = null;
						}
					}
				}
				break;
			}
			case TokenTypesCPP.ADDITIVE: {
				// parameters: (expression list) (unary)+
				boolean setResult = false;
				for (int j = 0; j < expr.getChildCount(); j++) {
					Tree element = expr.getChild(j);
					Tree prevElement = (j > 0) ? expr.getChild(j-1) : null;
					
					if (element.getText().equals("+") || 
							element.getText().equals("-")) {
						if (prevElement == null) {
							System.err.println("Error: additive operations require two operands.");
							System.exit(1);
						}
						
						String varName = (prevElement == null) ? null :
							skipWrappers(prevElement).getText();
						PolicyVariable var = 
							PolicyVariable.find(varName, scndPass.variables);
						
						// Plus and minus turn into .opUnion( and .subtract( only when the left
						// operand is a set or a chained set result, such as an earlier plus or minus
						// of this chain that became one. Otherwise the operator is printed
						// unchanged as an arithmetic operator.
						if ((var != null && var.type instanceof TypeSet) || setResult ||
								(j > 2 && ((expr.getChild(j-2).getText().equals("union")
									|| expr.getChild(j-2).getText().equals("intersect")
									|| expr.getChild(j-2).getText().equals("subtract"))))) {
							setResult = true;
							String operation = element.getText();
							if (operation.equals("+")) {
								ps.print(".opUnion(");
							} else if (operation.equals("-")) {
								ps.print(".subtract(");
							} else {
								System.err.println("Error: invalid set operation " +
										operation);
								System.exit(1);
							}
							suffix = ")";
							continue;
						}
					}
					// Operands and non-set operators print unchanged, so "x + 1" with numeric x
					// comes out as "x+1".
					printExpression(element);
					if (suffix != null) {
						ps.print(suffix);
						suffix = null;
					}
				}
				break;
			}
			case TokenTypesCPP.RHS: {
				// parameters: single expression
				printExpressionChildren(expr);
				break;
			}
			case TokenTypesCPP.LHS: {
				// parameters: single expression
				printExpressionChildren(expr);
				break;
			}
			case TokenTypesCPP.IDSUFFIX: {
				// parameters: single expression
				ps.print("[");
				printExpressionChildren(expr);
				ps.print("]");
				break;
			}
			case TokenTypesCPP.E2S: {
				// errors: operand must not be a set or a pattern
				// parameters: valid expression as primitive
				String setName = expr.getChild(0).getText();
				PolicyVariable var = PolicyVariable.find(setName, scndPass.variables);
				if (var != null) {
					if (var.type instanceof TypeSet) {
						System.err.println("Error: cannot create a set from a set.");
						System.exit(1);
					}
					if (var.type.toString().equals("Pattern")) {
						System.err.println("Error: cannot create a set from a pattern.");
						System.exit(1);
					}
				}
				
				ps.print("mpl::e2s(");
				printExpressionChildren(expr);
				ps.print(")");
				break;
			}
			default: {
				System.err.println("unknown expression type: " + expr.getText());
				System.exit(1);
			}
		}
	}

	protected void printExpressionChildren(Tree ct) {
		printExpressionChildren(ct, 0);
	}

	/**
	 * Children are printed back to back with nothing between them, starting at startIdx.
	 */
	protected void printExpressionChildren(Tree ct, int startIdx) {
		for (int i = startIdx; i < ct.getChildCount(); i++) {
			printExpression(ct.getChild(i));
		}
	}

	/**
	 * For a CONDITIONBLOCK, "x > 3" prints as "      if (!( x>3 ))", so the statement the caller
	 * prints next runs when the condition fails. Effect conditions print "      if ( x>3 )" and
	 * guard their assignment.
	 */
	protected void printIfCondition(Tree ct) {
		// condition blocks are negated, effect conditions are not
		boolean condBlock = (ct.getType() == TokenTypesCPP.CONDITIONBLOCK);

		ps.print("      if (");
		if (condBlock)
			ps.print("!(");
		ps.print(" ");
		printExpressionChildren(ct);
		ps.print(" ");
		if (condBlock)
			ps.print(")");
		ps.println(")");

		return;
	}

	/**
	 * Each child is one assignment. The children before the EFFECTEXPR node form the target, the
	 * EFFECTEXPR's children form the value, and an EFFECTCONDITIONS node directly after it guards
	 * the assignment. Children [LHS, EFFECTEXPR, EFFECTCONDITIONS] print the if line, "{", the
	 * nine-space indented "target = value;" and "}".
	 */
	protected void printEffectBlock(Tree ct) {
		for (int i = 0; i < ct.getChildCount(); i++) {
			Tree effect = ct.getChild(i);
			if (MPLc.debugMode)
				System.err.println(expressionToString(effect));

			// find the assignment node; the right-hand side follows it
			int j = 0;
			// The scan starts at index 1, so child 0 always belongs to the target.
			do {
				j++;
			} while (j < effect.getChildCount() && effect.getChild(j).getType() != TokenTypesCPP.EFFECTEXPR);
			Tree rhs = effect.getChild(j);

			// do we have a condition?
			boolean effCond = false;
			j++;
			if (j < effect.getChildCount() && effect.getChild(j).getType() == TokenTypesCPP.EFFECTCONDITIONS) {
				effCond = true;
				printIfCondition(effect.getChild(j));

				ps.println("      {");
				ps.print("   ");
			}

			ps.print("      ");

			// Here j - 1 is the EFFECTEXPR index, so every child before it is printed as the
			// assignment target.
			for (int k = 0; k < j - 1; k++) {
				printExpression(effect.getChild(k));
			}
			ps.print(" = ");
			printExpressionChildren(rhs);

			ps.println(";");
			if (effCond) {
				ps.println("      }");
			}
		}
	}

	/**
	 * Values ["a", "b"] print as "{a, b}", and null prints "{}". A value of "LIST" is printed
	 * before the check ends the run.
	 */
	protected void printArrayLiteral(String[] lit) {
		ps.print("{");
		if (lit != null) {
			for (String val : lit) {
				ps.print(val + (val == lit[lit.length-1] ? "" : ", "));
				
				if (val.equals("LIST")) {
					System.err.println("Error Multidimensional arrays aren't supported");
					System.exit(1);
				}
			}
		}
		ps.print("}");
	}

	/**
	 * Declarations only; initial values are assigned in the generated constructor.
	 */
	protected void printVariables() {
		for (PolicyVariable var : scndPass.variables) {
			String type = CPPHelpers.getVarType(var.type);
			String name = var.name;

			ps.print("   " + type + " ");
			ps.print(name);
			ps.println(";");
		}
	}

	/**
	 * Rules are numbered from 1 in the iteration order of scndPass.rules; the number appears in
	 * the START RULE marker and in the debug name rule<n>.
	 */
	protected void printRules() {
		int ruleNo = 0;
		for (Rule rule : scndPass.rules.values()) {
			ruleNo++;
			printRule(ruleNo, rule);
		}
	}
	
	protected void printRule(int ruleNo, Rule rule) {
		List<Tree> condList = rule.conditions;
		List<Tree> effList = rule.effects;
		List<Tree> preEffList = rule.preEffects;
        Tree ruleTree = rule.rule;
	    
		ruleVarMap = new HashMap<String,String>(); //clear map

		/* all this complicated introspection just gets our rules into
		 * a variety of strings that we need for later printing.
		 * it's not easily reusable. */
		boolean isStatic = ruleTree.getChildCount() == 3;
        Tree methodTree = ruleTree.getChild(isStatic ? 2 : 1);
        // The signature's first two children are the return type and the name. The rest are
        // arguments, which may include "," separators and ".." entries.
        int argCount = methodTree.getChildCount() - 2;
		String ruleName = "rule"+ruleNo;
        String retType = CPPHelpers.getTypeFromSig(
				methodTree.getChild(0));
        String methodName = CPPHelpers.getNameFromSig(
						methodTree.getChild(1));
        String target = ruleTree.getChild(0).getText();
		boolean isFree = target.equals("none");
		boolean isConstr = methodName.equals("new");
		
		String argStr = "";
        String argTypes = "";
        String argNames = "";
        for (int i = 0; i < argCount; i++) {
       		Tree argument = methodTree.getChild(i + 2);
       		String name = CPPHelpers.getNameFromSig(argument);
       		if (name.equals(",")) {
       			continue;
       		} else if (name.equals("..")) {
       			argTypes = CPPHelpers.appendToCommaList(argTypes, argument.getText());
       		} else {
       			String type = CPPHelpers.getTypeFromSig(argument);
           		argStr = CPPHelpers.appendToCommaList(argStr, type + " " + name);
           		argTypes = CPPHelpers.appendToCommaList(argTypes, type);
           		argNames = CPPHelpers.appendToCommaList(argNames, name);

           		// for later use: creating the ruleVarMap.
           		ruleVarMap.put(name, type);
       		}
        }
        
        // argCount counted raw children, separators included, so it is zeroed when no named
        // argument exists; that drops the args() clause.
        if (argNames.equals("")) {
        	argCount = 0;
        }

		//debug code
		if (MPLc.debugMode) {
			for (int i = 0; i < methodTree.getChildCount(); i++) {
				System.err.print(methodTree.getChild(i) + " ");
			}
			System.err.println();

			System.err.println(retType + " " + methodName + 
					"(" + argCount + ");");
		}

		String targetStr = "", targetNameStr = "";
		targetStr = CPPHelpers.appendToCommaList(targetStr, argStr);
		targetNameStr = CPPHelpers.appendToCommaList(targetNameStr, argNames);

        //All of the rules follow the general before-rule/after-rule structure
        //The following strings will define their pointcuts and main headers
        List<String> adviceString = new LinkedList<String>();
		
        adviceString.add("   advice ");
                
        // constructors are matched by construction advice, all other
        // methods by call advice
        if (isConstr) {
        	// Constructors are matched by the signature's type child with an empty parameter list.
        	adviceString.add("construction(\"" + retType + "()\")");
        } else {
        	// Example: "int foo(int a)" gives call("int foo(...)"), and a rule without parameters
        	// gives call("int foo()"); argument values are bound by args() instead.
        	adviceString.add("call(\"" + retType + " " + methodName + "(" + 
        		    (argCount == 0 && argTypes.equals("") ? "" : "...") + ")\")");
        }

        // this is for use in later code, so that the RHS of effects, when 
        // they call "result", etc, will validate.
        if (!retType.equals("void"))
        	ruleVarMap.put("mplReturn", retType);

        if (isConstr) {
        	targetStr = targetStr + ", " + target + " mplTarget";
        	targetNameStr = targetNameStr + ", mplTarget";
			ruleVarMap.put("mplTarget", target);
			ruleVarMap.put("mplReturn", target);
        } else {
        	// Static and free functions have no receiving object, so only instance calls bind
        	// target(mplTarget).
        	if (!(isStatic || isFree)) {
               	targetStr = targetStr + ", " + target + " mplTarget";
               	targetNameStr = targetNameStr + ", mplTarget";
               	ruleVarMap.put("mplTarget", target);    		

            	adviceString.add(" && target(mplTarget)");
            }
        }
        	
        if (argCount > 0) {
        	adviceString.add(" && args(" + argNames + ")");
        }
        
        // conditions and pre-effects go into before advice, effects into after advice
		boolean hasConditions = condList.size() > 0;
		boolean hasPreEffects = preEffList.size() > 0;
		boolean hasEffects = effList.size() > 0;
		
		ps.println();
		ps.println("// START RULE NO. " + ruleNo);
		// A before advice is printed only when there are conditions or pre-effects. Pre-effects
		// run first, then each condition prints a negated if followed by the shutdown statement,
		// so any failing condition calls mplExit->execute().
		if (hasConditions || hasPreEffects) {
			ps.println();
			for (String s : adviceString) {
				ps.print(s);
			}
			ps.print(" : ");
			String args = argStr;
			// The target is added here only for instance methods, matching the target(mplTarget)
			// clause above.
			if (!isConstr && !isStatic && !isFree)
				args = CPPHelpers.appendToCommaList(args, target + " mplTarget");
			ps.println("before(" + args + ") {");
			if (optDebug)
				ps.println("      std::cout << \"DEBUG: " + ruleName + 
						   " before(" + targetStr + ")\";");
			printEffects(preEffList);
			// Exceptions thrown while evaluating conditions are caught and also trigger the
			// shutdown sequence.
			ps.println("      try {");
			for (int i = 0; i < condList.size() ; i++) {
			    printIfCondition(condList.get(i));
				ps.println(shutdownSequence);
			}
			ps.println("      } catch (...) {");
			ps.println("         std::cerr << \"Error: Policy caused an exception\"");
			ps.println("              << \" - execution halted\" << std::endl;");
			ps.println(shutdownSequence);
			ps.println("      }");
			ps.println("   }");
		}
		if (hasEffects) {
			// Added after the before advice was already printed, so only the after advice binds
			// the constructed object through that(mplTarget).
			if (isConstr)
				adviceString.add(" && that(mplTarget)");
			ps.println();
			for (String s : adviceString) {
				ps.print(s);
			}
			String args = argStr;
			if (isConstr) {
				args = CPPHelpers.appendToCommaList(args, retType + " mplTarget");
				ruleVarMap.put("mplTarget", retType);
				ruleVarMap.put("mplReturn", retType);
			} else {
				if (!retType.equals("void")) {
					// result(mplReturn) is printed directly rather than added to adviceString; it
					// is needed only by the after advice.
					ps.print(" && result(mplReturn)");
					args = CPPHelpers.appendToCommaList(args, retType + " mplReturn");
					ruleVarMap.put("mplReturn", retType);
				}
				if (!isStatic && !isFree) {
					args = CPPHelpers.appendToCommaList(args, target + " mplTarget");
					ruleVarMap.put("mplTarget", target);
				}
			}
			ps.print(" : ");
			ps.println("after(" + args + ") {");
			if (optDebug)
				ps.println("      std::cout << \"DEBUG: " + ruleName + 
						   " after(" + targetStr + ")\";");
			printEffects(effList);
			ps.println("   }");
		}
	}

	/**
	 * An empty list prints nothing at all, not even the try/catch wrapper.
	 */
	protected void printEffects(List<Tree> effectList) {
		if (effectList.size() == 0) {
			return;
		}
		
		ps.println("      try {");
		
		for (int i = 0; i < effectList.size(); i++) {
		    printEffectBlock(effectList.get(i));
		}
		ps.println("      } catch (...) {");
		ps.println("         std::cerr << \"Error: Policy caused an exception\"");
		ps.println("              << \" - execution halted\" << std::endl;");
		ps.println(shutdownSequence);
		ps.println("      }");
	}

	protected void printImports() {
		for (String s : scndPass.packages) {
			// Each package string is printed verbatim, so it must already carry its own quotes or
			// angle brackets.
			ps.println("#include " + s);
		}
	}
	
	protected void printShutdownObject() {
		ps.println("   // shutdown sequence");
		ps.println("   mpl::shutdown *mplExit;");	
	}

	/**
	 * The constructor is named after the first module, like the aspect. It allocates the shutdown
	 * object before any variable is initialised, and it skips variables without a value.
	 */
	protected void printConstructor() {
		ps.println("   " + scndPass.modules.get(0) + "() {");
		/* first, we create a shutdown object */
		ps.println("      mplExit = new "+scndPass.shutdownObject+"();");
		
		for (PolicyVariable var : scndPass.variables) {
			String name = var.name;
			
			if (!var.hasValue())
				continue;
			if (var instanceof VarSet) {
				// A set is built one value at a time: values 1 and 2 print "s = s.opUnion(1);" and
				// then "s = s.opUnion(2);". Lists do the same with add.
				for (String s : ((VarSet)var).getValues()) {
					ps.print("      ");
					ps.print(name);
					ps.print(" = ");
					ps.print(name);
					ps.print(".");
					ps.println("opUnion(" + s + ");");
				}
			} else if (var instanceof VarList) { 
				for (String s : ((VarList)var).getValues()) {
					ps.print("      ");
					ps.print(name);
					ps.print(" = ");
					ps.print(name);
					ps.print(".");
					ps.println("add(" + s + ");");
				}
			} else { 
				ps.print("      ");
				ps.print(name);
				ps.print(" = ");
			
				if (var instanceof VarPattern) {
					String pattern = ((VarPattern)var).getValue();
					ps.print("mpl::pattern(");
					// The first and last characters of the stored value are dropped and replaced
					// by double quotes, giving a C++ string literal.
					ps.print("\"" + pattern.substring(1, pattern.length()-1) + "\"");
					ps.println(");");					
				} else if (var instanceof VarPrimitive) {
					ps.print(((VarPrimitive)var).getValue());
					ps.println(";");
				} else {
					// Any other kind of variable that carries a value aborts code generation with
					// an Error.
					throw new Error("Unknown variable type");
				}
			}
		}
		
		ps.println("   }");
	}

	/**
	 * At least one module is required, or the run exits. Variable declarations and the shutdown
	 * pointer go under private, while the constructor and advice go under public. The closing "};"
	 * is printed without a trailing newline.
	 */
	public void printAspect() {
		if (scndPass.modules.size() == 0) {
			System.err.println("Error: cannot print an aspect: no policies found");
			System.exit(1);
		}
		
		printImports();
		ps.println();
		
		ps.println("// this aspect includes policies: ");
		for (String module : scndPass.modules) {
			ps.println("// - " + module);
		}
		ps.println("aspect " + scndPass.modules.get(0) + " {");

		ps.println("   private:");
		
		// stuff like variable declarations goes here
		printVariables();
		ps.println();
		printShutdownObject();
		ps.println();
		ps.println("   public:");
		
		// the constructor goes here
		printConstructor();
		
		// then the advice for each rule
		printRules();
		
		ps.print("};");
	}
}

package mpl.frontend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mpl.frontend.types.Type;
import mpl.frontend.types.TypeList;
import mpl.frontend.types.TypeSimple;
import mpl.frontend.variables.PolicyVariable;
import mpl.frontend.variables.VarList;
import mpl.frontend.variables.VarPattern;
import mpl.frontend.variables.VarPrimitive;
import mpl.frontend.variables.VarSet;

import org.antlr.runtime.tree.Tree;

public class SemanticPassHandler extends SemanticPassHandlerCore
{
	protected int postEffectToken;
	
	public
	SemanticPassHandler(Module root, String shutdownObject)
	{
		this(root, shutdownObject, TokenTypesJava.POSTEFFECTBLOCK);
	}

	/**
	 * process() runs inside the constructor, after postEffectToken is set. Overriding methods
	 * therefore run before any subclass field initialisers.
	 */
	protected
	SemanticPassHandler(Module root, String shutdownObject, int postEffectToken)
	{
		super(root, shutdownObject);
		this.postEffectToken = postEffectToken;
		process();
	}
	
	/**
	 * Traverses the tree, gets all imports and adds them in no particular
	 * order.
	 * @return visited module names
	 */
	@Override
	protected List<String>
	processImports()
	{
		final List<String> imports = new ArrayList<String>();
		TreeTraverser.traverse(root, new TraverseCallback()
		{
			@Override void
			call(Module mod)
			{
				imports.add(mod.name);
			}
		});
		return imports;
	}

	@Override
	protected List<String>
	processPackages(final List<PolicyVariable> variables)
	{
		final List<String> packages = new ArrayList<String>();
		TreeTraverser.traverse(root, new TraverseCallback()
		{
			@Override void
			call(Module mod)
			{
				//Import packages
				for (Tree pkg : mod.packages) {
					String finalPkg = "";
					for (int j = 0; j < pkg.getChildCount(); j++) {
						String importStr = pkg.getChild(j).getText();
						finalPkg += importStr;
						// Children are joined with ".", except that a leading "static" is followed
						// by a space. static, java, lang, Math gives "static java.lang.Math".
						finalPkg += ((j == 0 && importStr.equals("static")) ? " "
								: ((j < pkg.getChildCount() - 1) ? "." : ""));
					}
					// The same package from several modules is kept once.
					if (!packages.contains(finalPkg))
						packages.add(finalPkg);
				}
			}
		});

		/*
		 * Check variables for special imports (regex, set, etc)
		 */
		boolean usesRegex = false;
		boolean usesSets = false;
		boolean usesLists = false;
		for (PolicyVariable var : variables) {
			if (var instanceof VarPattern)
				usesRegex = true;
			if (var instanceof VarSet)
				usesSets = true;
			if (var instanceof VarList)
				usesLists = true;
		}
		if (usesRegex)
			packages.add("java.util.regex.*");
		if (usesSets)
			packages.add("mpl.MPLSet");
		if (usesLists)
			packages.add("java.util.ArrayList");

		//MPLShutdown
		packages.add("mpl.MPLShutdown");
		
		//Import default/shutdown object
		if (shutdownObject.equals("MPLSimpleShutdown"))
			packages.add("mpl.MPLSimpleShutdown");
		else if (shutdownObject.contains("."))
			packages.add(shutdownObject);

		// Sorting makes the output order independent of traversal order.
		Collections.sort(packages);
		
		return packages;
	}

	@Override
	protected List<PolicyVariable>
	processVariables()
	{
		final List<PolicyVariable> variables = new ArrayList<PolicyVariable>();
		final Map<String, PolicyVariable> mappings = new HashMap<String, PolicyVariable>();

		TreeTraverser.traverse(root, new TraverseCallback()
		{
			/**
			 * Adds a variable into the variables list, but checks for
			 * conflicting names to ensure single mapping. Note; duplicate
			 * variables from two modules which have identical type/name/value
			 * are merged together.
			 * @param var
			 */
			void unifyAndAdd(PolicyVariable var)
			{
				// Only the first occurrence of a name is checked against the reserved words. A
				// later one must be equal to it, or the program exits. An equal duplicate replaces
				// the earlier one in place, so order follows first appearance.
				if (!mappings.containsKey(var.name)) {
					/*
					 * Conflate all reserved keywords into a list.
					 */
					String[] reservedKWs = {"cond", "e2s", "effects",
							"includes", "intersect", "mplReturn",
							"mplTarget", "none", "of", "pattern", "pre",
							"set", "subtract", "union", "var"};
					for (String kw : reservedKWs) {
						if (var.name.equals(kw)) {
							System.err.println("Error: illegal variable name :" + kw);
							System.exit(1);
						}
					}
					
					variables.add(var);
					mappings.put(var.name, var);
				}
				else {
					PolicyVariable var2 = mappings.get(var.name);
					if (!var.equals(var2)) {
						System.err.println("Error: conflicting variables:");
						System.err.println("  " + var);
						System.err.println("  "+ var2);
						System.exit(1);
					}
					//If same, just use the new version
					variables.set(variables.indexOf(var2), var);
				}
			}

			/**
			 * Converts a tree which contains a set of items and turns them into
			 * a corresponding array
			 */
			String[] extractLiteral(Tree root, int index)
			{
				assert root != null;
				// Returns null only when index exceeds the child count. An index equal to the
				// count yields an empty array. With 3 children and index 1, the result has 2
				// items.
				if (root.getChildCount() < index)
					return null;
				String[] tmp = new String[root.getChildCount() - index];
				for (int i = 0; i < tmp.length; i++) {
					tmp[i] = root.getChild(i + index).getText();
				}
				return tmp;
			}

			@Override void
			call(Module mod)
			{
				for (Tree var : mod.variables) {
					// get the name of the variable off of the tree
					String name = var.getChild(0).getText();

					// get the type from the AST
					Tree type = var.getChild(1);
					// get the value from the AST
					Tree value = var.getChildCount() > 2 ? var.getChild(2) : null;
					String valueText = (value == null ? null : value.getText());
					
					/*
					 * Create appropriate variable type and inject into list.
					 */
					if (type.getText().equals("SET")) {
						// For SET the element type is the first child of the type node.
						type = type.getChild(0);
						String[] values = ((value == null) ? null : extractLiteral(value, 0));
						unifyAndAdd(new VarSet(name, values, new TypeSimple(type.getText())));
					}
					else if (type.getText().equals("pattern")) {							
						unifyAndAdd(new VarPattern(name, valueText));
					}
					else if (type.getText().equals("LIST")) {
						Type listType = new TypeSimple(type.getChild(0).getText());
						// Child 0 is the element type. Each "[" at positions 1, 3, ... adds one
						// list level, so int [ ] [ ] gives a list of lists of int.
						for (int i = 1; i < type.getChildCount() && type.getChild(i).getText().equals("["); i += 2)
							listType = new TypeList(listType);
						String[] values = ((value == null) ? null : extractLiteral(value, 0));
						unifyAndAdd(new VarList(name, values, listType));
					}
					else {
						unifyAndAdd(new VarPrimitive(name, valueText, type.getText()));
					}
				}
			}
		});
		return variables;
	}
	
	@Override
	protected Map<String, Rule>
	processRules(List<PolicyVariable> policyVariables)
	{
		// A TreeMap, so rules are iterated in sorted order of their header strings.
		final Map<String, Rule> rules = new TreeMap<String, Rule>();
		
		TreeTraverser.traverse(root, new TraverseCallback()
		{
			//Adds/updates Rule into the rules list
			Rule
			updateRule(String name, Tree rule)
			{
				if (!rules.containsKey(name))
					rules.put(name, new Rule(rule));
				return rules.get(name);
			}
			
			@Override void
			call(Module mod)
			{
				for (int i = 0; i < mod.rules.size(); i++) {
					Tree ct = mod.rules.get(i);

					// A rule node needs 3 or 4 children: the header, the condition block, and one
					// or two effect blocks.
					if (ct.getChildCount() < 3 || ct.getChildCount() > 4) {
						System.err.println("Error: rule in " + mod.name + " invalid");
						System.exit(1);
					}

					// The key is the header's tree string, so the same header in several modules
					// merges into one Rule.
					String ruleString = ct.getChild(0).toStringTree();
					// Parentheses are removed and the text split on spaces so every header token
					// is checked against the policy variable names.
					String trimString = ruleString.replaceAll("(\\))+", "");
					trimString = trimString.replaceAll("(\\()+", "");
					// Look for any conflicting variables in policy rules
					String[] dupCheck = trimString.split(" ");
					for (int j = 0; j < dupCheck.length; j++) {
						if (PolicyVariable.find(dupCheck[j], policyVariables) != null) {
							System.err.println("Error: variable conflict found in a rule definition: "
									+ dupCheck[j] + " is a policy variable");
							System.exit(1);
						}
					}
					// The first module to define a header supplies the stored tree; later ones
					// only add conditions and effects.
					Rule rule = updateRule(ruleString, ct.getChild(0));

					/*
					 * Get conditionals.
					 */
					boolean properRule = false;
					// A condition block consisting only of "none" is not recorded.
					if (ct.getChild(1).getChildCount() != 1
							|| !ct.getChild(1).getChild(0).getText().equals("none"))
					{
						properRule = true;
						rule.conditions.add(ct.getChild(1));
					}

					//Get all effect nodes from tree
					for (int j = 2; j < ct.getChildCount(); j++) {
						if (ct.getChild(j).getChildCount() == 1
								&& ct.getChild(j).getChild(0).getText().equals("none"))
						{
							continue;
						}
						properRule = true;
						// A block with postEffectToken's type goes to effects; any other type goes
						// to preEffects.
						if (ct.getChild(j).getType() == postEffectToken)
							rule.effects.add(ct.getChild(j));
						else
							rule.preEffects.add(ct.getChild(j));
					}

					// A rule whose condition and effect blocks are all "none" is fatal.
					if (!properRule) {
						System.err.println("Error: rule in " + mod.name + " has no conditions or effects");
						System.exit(1);
					}
				}
			}
		});
		
		/*
		 * Verify that the effects are assigning to policy variables and
		 * not some other random crap.
		 */
		for (Rule rule : rules.values()) {
			// Runs only after every module's rules are merged.
			validateEffectAssignments(rule.effects, policyVariables);
			validateEffectAssignments(rule.preEffects, policyVariables);
		}
		return rules;
	}
	
	/**
	 * Ensures proper targets for effect assignments.
	 * @param effBlocks
	 * @param variables
	 */
	void
	validateEffectAssignments(List<Tree> effBlocks, List<PolicyVariable> variables)
	{
		for (int i = 0; i < effBlocks.size(); i++) {
			Tree effBlock = effBlocks.get(i);

			for (int j = 0; j < effBlock.getChildCount(); j++) {
				Tree effTree = effBlock.getChild(j);
				// Each child of an effect block is an assignment whose first child is the target
				// variable name.
				String varName = effTree.getChild(0).getText();
				if (PolicyVariable.find(varName, variables) == null) {
					System.err.println("Error: " + varName + " is not a policy variable and can not be used in an effect");
					System.exit(1);
				}
			}
		}
	}
}

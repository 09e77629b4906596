/*
 * Holds one rule's tree plus its condition, pre-effect and effect subtrees; the final lists start
 * empty, callers add to them, and toString prints all three.
 */
package mpl.frontend;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.Tree;

public class
Rule
{
	public final List<Tree> conditions = new ArrayList<Tree>();
	public final List<Tree> effects = new ArrayList<Tree>();
	public final List<Tree> preEffects = new ArrayList<Tree>();
	public final Tree rule;
	
	public
	Rule(Tree rule)
	{
		this.rule = rule;
	}
	
	@Override public String
	toString()
	{
		return "Rule\n    Conditions: " + conditions.toString() + "\n   "
				 + " Pre-effects: " + preEffects.toString() + "\n   "
				 + " Effects: " + effects.toString() + "\n";
	}
}

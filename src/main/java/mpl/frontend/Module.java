package mpl.frontend;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.Tree;

/**
 * A basic container that represents a single loaded module. Has dynamic or
 * "instance" information (as opposed to static information such as the module
 * name, etc...).
 */
public class
Module
{
	/**
	 * The three tree lists are stored by reference exactly as passed.
	 */
	public final String name;
	private Module parent;
	
	//Module data parsed off of the tree
	public final List<Tree> variables;
	public final List<Tree> packages;
	public final List<Tree> rules;
	
	//Child imports, modules that this one imports
	public final List<Module> imports = new ArrayList<Module>();
	
	/**
	 * parent is null for a module that has not yet been added as an import.
	 */
	public
	Module(String name, Module parent,
			List<Tree> variables, List<Tree> packages, List<Tree> rules)
	{
		this.name 			= name;
		this.parent			= parent;
		this.variables		= variables;
		this.packages		= packages;
		this.rules			= rules;
	}

	public
	Module(String name,
			List<Tree> variables, List<Tree> packages, List<Tree> rules)
	{
		this(name, null, variables, packages, rules);
	}
	
	/**
	 * Recursively checks self and all ancestors for given module name.
	 * <b>NOTE:</b> this does NOT care about the hierarchy, it's possible for the
	 * module to actually be some totally unrelated branch of the module tree.
	 * @param modName	name of module
	 * @return			true iff found
	 */
	public boolean
	containsRec(String modName)
	{	
		// Follows parent links only, never imports. Returns false when neither this module nor any
		// ancestor has the name.
		if (name.equals(modName) || (hasParent() && parent.containsRec(modName)))
			return true;
		return false;
	}
	
	/** @return		true iff this module has a parent node. */
	public boolean hasParent() {
		if (parent != null)
			return true;
		return false;
	}
	
	private void 
	setParent(Module mod) {
		parent = mod;
	}
	
	/**
	 * Adds a module as an import to this module. Also sets this module as the
	 * parent of the added module.
	 * @param mod
	 */
	public void addImport(Module mod) {
		imports.add(mod);
		// Replaces any earlier parent, so a module added twice keeps only the last one.
		mod.setParent(this);
	}
	
	/** @return		a user-printable version of the object. */
	@Override
	public String
	toString()
	{
		// Imports print through their own toString, so the output nests every imported module
		// recursively.
		return "  Module " + name + "\n"
			 + "  Variables (" + variables.size() + "): " + variables.toString() + "\n"
			 + "  Rules (" + rules.size() + "): " + rules.toString() + "\n"
			 + "  Packages (" + packages.size() + "): " + packages.toString() + "\n"
			 + "  Imports (" + imports.size() + "): " + imports.toString() + "\n";
	}
}

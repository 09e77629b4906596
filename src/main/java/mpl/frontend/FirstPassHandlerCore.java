package mpl.frontend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mpl.MPLc;

import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.Tree;

/**
 * High level frontend to assist in parsing MPL files into an AST (abstract
 * syntax tree). Parses file into a parse tree (an Antlr generated tree), then
 * traverses the resulting parse tree and extracts the module components,
 * including rules, packages, attributes and module name. Then recursively
 * parses any child modules and imports them.
 * 
 */
public abstract class
FirstPassHandlerCore
{
	/**
	 * Root module that this handler compiles. This is a reference to the
	 * Module object which results from calling compile. Note; all traversal
	 * of the Module structure should go through this node.
	 */
	protected Module root;
	
	/**
	 * Path to search recursively for files (starts out as the same path at
	 * the top level file).
	 */
	private String searchPath;
	
	/**
	 * Names of every module loaded by this handler across the whole import tree, so a module
	 * imported from two places is compiled only once.
	 */
	private List<String> alreadyImported = new ArrayList<String>();
	
	/**
	 * Compiles the root module and stores a reference in the root variable.
	 * @param file
	 * @return				root module reference.
	 */
	public Module
	compile(String file)
	{
		// Also stores the result in root for getRoot.
		return (root = compile(null, file));
	}
	
	/** @return		reference to the root module */
	public Module
	getRoot()
	{
		return root;
	}
	
	/**
	 * Compiles the given policy module, then recursively compiles any imported
	 * module policies.
	 * @param parent 	the parent module.
	 * @param file	the name of the file to read and compile.
	 */
	protected Module
	compile(Module parent, String file)
	{
		//Must have the correct file extension
		if (!file.endsWith(MPLFileExtension()))
			file += MPLFileExtension();

		CharStream input = null;
		
		//If we didn't prepare a search path yet, be relative to the input file.
		searchPath = (searchPath == null ? new File(file).getParent() : searchPath); 
		
		//Open file.
		try {
			// The path is tried first as given, relative to the working directory, and then under
			// searchPath.
			try {
				input = new ANTLRFileStream(file);
			}
			catch (Exception e) {
				//Do a full search using the searchpath
				String loc = searchPath + File.separator + file;
				
				if (searchPath != null && new File(loc).exists())
					input = new ANTLRFileStream(loc);
				else
					throw e;
			}
		}
		catch (Exception e) {
			// Failing to open the file exits with status 1, so input is non-null for lex.
			System.err.println("Error opening file: " + file);
			System.err.println(e);
			System.exit(1);
		}
		
		CommonTokenStream tokens = lex(input);
		Tree ast = parse(file, tokens);
		return classifyNodes(parent, file, ast);
	}

	/**
	 * Go through imports, base case is all imports already exist, or module is
	 * _not_ importing anything.
	 * @param active
	 * @param imports
	 */
	protected void
	loadImports(Module active, List<String> imports)
	{
		for (String moduleName : imports) {
			//Cyclic imports are prohibited
			if (active.containsRec(moduleName)) {
				System.err.println("Error: cyclic import " + moduleName
							+ " found in " + active.name + ".");
				System.exit(1);
			}
			else if (alreadyImported.contains(moduleName)) {
				if (MPLc.debugMode)
					System.err.println("Already imported " + moduleName + ", skipping.");
				continue;
			}
			else {
				// Recorded before compiling, so a repeat deeper in the recursion is skipped.
				alreadyImported.add(moduleName);
			}
			
			//Import the actual module
			Module imported = compile(active, moduleName);
			
			/*
			 * Take care of keeping the tree hierarchy
			 */
			active.addImport(imported);
		}
	}
	
	/**
	 * Recursively follows a tree structure to get all children of a given type.
	 * @param nodeType			target type to search for
	 * @param findChildren		true iff children are possible for the target
	 * 							type (i.e. their subtrees will be searched)
	 * @param root				parent tree
	 * @return					a flat list of trees
	 */
	protected List<Tree>
	findNodes(int nodeType, boolean findChildren, Tree root)
	{
		// Matches are collected depth-first in child order. root itself is never tested. With
		// findChildren false, nested matches inside a match are not returned.
		List<Tree> nodes = new ArrayList<Tree>();
			
		for (int i = 0; i < root.getChildCount(); i++) {
			//Node that's the desired type
			Tree child = root.getChild(i);
			if (child.getType() == nodeType) {
				nodes.add(child);
				//If findChildren is true, search through the children for more
				if (findChildren) {
					nodes.addAll(findNodes(nodeType, findChildren, child));
				}
			}
			//Node that's NOT the desired type -- search for it
			else {
				nodes.addAll(findNodes(nodeType, findChildren, child));
			}
		}
		return nodes;
	}

	/**
	 * Analyzes the AST tree and finds all components, returning a new module
	 * structure containing all the data.
	 * @param parent	the importing module, null for the root
	 * @param file		name of the file that the AST was created from
	 * @param ast		the parse tree to analyze
	 * @return			module data gleamed from the AST
	 */
	protected abstract Module classifyNodes(Module parent, String file, Tree ast);
	
	/**
	 * Parses the given file and returns a generic parse tree which is later
	 * analyzed on its own.
	 * @param file		MPL source file to parse
	 * @return			resulting parse tree
	 */
	protected abstract Tree parse(String file, CommonTokenStream tokens);
	
	/** 
	 * Extracts the module name from any given Module parse tree.
	 * @param ast		parse tree as an Antlr tree
	 * @return			module name
	 */
	protected abstract String getModuleName(Tree ast);
	
	/**
	 * Given a node, returns the list of imports referenced in it.
	 * @param ast		parse tree as an Antlr tree
	 * @return			list of imports
	 */
	protected abstract List<String> getImports(Tree ast);
	
	/**
	 * Returns the MPL source code filename extension for this tool.
	 * @return		file extension w/ leading '.' character.
	 */
	public abstract String MPLFileExtension();
	
	/**
	 * Lexes the input data into tokens for the parser to run on.
	 * @param input		input source for the file to be parsed
	 * @return			an Antlr-compatible token stream
	 */
	protected abstract CommonTokenStream lex(CharStream input);
}

package mpl.frontend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mpl.MPLc;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.tree.RewriteEmptyStreamException;
import org.antlr.runtime.tree.Tree;

/**
 * Java-flavoured first pass: lexes and parses with MPLLexer and MPLParser, then sorts the
 * top-level nodes into a Module.
 */
public class
FirstPassHandler extends FirstPassHandlerCore
{
	private String fileExtension;
	
	//Default tokens -- we lean towards java here
	protected int nameToken, importToken, pkgToken, varToken, ruleToken;
	
	/**
	 * The token numbers below are matched against getType() of parse tree nodes. Subclasses
	 * reassign them after calling super so they fit their own grammar.
	 */
	public
	FirstPassHandler(String fileExtension)
	{
		this.fileExtension = fileExtension;
		
		importToken	= TokenTypesJava.IMPORT;
		nameToken	= TokenTypesJava.NAME;
		pkgToken	= TokenTypesJava.PKGSPEC;
		ruleToken	= TokenTypesJava.RULESPEC;
		varToken	= TokenTypesJava.VAR;
	}

	@Override
	protected CommonTokenStream
	lex(CharStream input)
	{
		Lexer lexer = new MPLLexer(input);
		return new CommonTokenStream(lexer);
	}
	
	@Override
	protected Tree
	parse(String file, CommonTokenStream tokens)
	{
		MPLParser parser	= new MPLParser(tokens);
		MPLParser.aspectModel_return model = null;
		
		// Every parse failure prints the file name and exits with status 1, so model is non-null
		// when getTree is reached.
		try {
			model = parser.aspectModel();
		}
		catch (RewriteEmptyStreamException e) {
			System.err.print("Error parsing file: " + file);
			if (e.elementDescription.equals("rule javaType"))
				System.err.println(" -- invalid type.");
			else
				System.err.println(e);
			System.exit(1);
		}
		catch (Exception e) {
			System.err.println("Error parsing file: " + file);
			System.err.println(e);
			System.exit(1);
		}
		return (Tree) model.getTree();
	}
	
	/**
	 * Examines AST tree to locate policy variables, rules, module name, imports,
	 * etc...
	 */
	@Override
	protected Module
	classifyNodes(Module parent, String file, Tree root)
	{
		//Dynamic data collected from the module
		String modName = null;
		List<String> imports		= new ArrayList<String>();
		List<Tree> packages			= new ArrayList<Tree>();
		List<Tree> variables		= new ArrayList<Tree>();
		List<Tree> rules			= new ArrayList<Tree>();
		
		for (int i = 0; i < root.getChildCount(); i++) {
			Tree child = root.getChild(i);	
			
			/*
			 * named stuff
			 */
			if (child.getType() == nameToken) {
				// Only the first name declaration sets the module name; a later one still triggers
				// the file name check against that first name.
				if (modName == null) {
					modName = getModuleName(child);
				}
				// A mismatch only warns. The check uses the bare file name plus extension, so the
				// directory part does not matter.
				if (!new File(file).getName().equals(modName + MPLFileExtension())) {
					System.err.println("Warning: module name " + modName
							+ " and file name " + file + " differ.");
				}
			} 

			else if (child.getType() == importToken) {
				imports.addAll(getImports(child));
			} 

			// When rules, variables, and packages are encountered
			// their entire subtree minus them is the children containing them
			else {
				//Now find all nodes that are of the desired type
				
				packages.addAll(findNodes(pkgToken, false, child));
				// Every other top-level node is searched at any depth. Passing false means the
				// subtree of a match is not searched again.
				variables.addAll(findNodes(varToken, false, child));
				rules.addAll(findNodes(ruleToken, false, child));
			}
		}
		
		// A module without a name declaration is fatal.
		if (modName == null) {
			System.err.println("Error parsing file: " + file + " doesn't have a name declaration.");
			System.exit(1);
		}

		// The module must exist before loadImports, which attaches each imported module to it.
		Module active = new Module(modName, parent, variables, packages, rules);

		if (MPLc.debugMode) {
			System.out.println(":: Module loaded");
			System.out.println(active.toString());
		}

		//Load all imported modules into the module tree
		loadImports(active, imports);
		return active;
	}
	
	/**
	 * Given a node, returns the module name.
	 * @param ast		parse tree as an Antlr tree
	 * @return			module name
	 */
	@Override
	protected String
	getModuleName(Tree ast)
	{
		// The name node must hold exactly one child, the name; this is only checked when
		// assertions are enabled.
		assert (ast.getChildCount() == 1);
		return ast.getChild(0).getText();
	}

	/**
	 * Given a node, returns the list of imports referenced in it.
	 * @param ast		parse tree as an Antlr tree
	 * @return			list of imports
	 */
	@Override
	protected List<String>
	getImports(Tree ast)
	{
		assert (ast.getChildCount() > 0);
		List<String> imports = new ArrayList<String>();
		for (int j = 0; j < ast.getChildCount(); j++) {
			// Each child's text is one imported module name.
			imports.add(ast.getChild(j).getText());
		}

		return imports;
	}
	
	@Override
	public String
	MPLFileExtension()
	{
		return this.fileExtension;
	}
}

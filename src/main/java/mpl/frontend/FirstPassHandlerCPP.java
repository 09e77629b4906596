/*
 * Reuses the inherited first pass for the CPP grammar, swapping in TokenTypesCPP token kinds,
 * MPLCPPLexer and MPLCPPParser. The inherited compile still calls lex, then parse, then
 * classifyNodes.
 */
package mpl.frontend;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.tree.RewriteEmptyStreamException;
import org.antlr.runtime.tree.Tree;

public class
FirstPassHandlerCPP extends FirstPassHandler
{
	public
	FirstPassHandlerCPP(String fileExtension)
	{
		super(fileExtension);
		
		// These run after super, so they override the parent's values; only ruleToken differs.
		importToken	= TokenTypesCPP.IMPORT;
		nameToken	= TokenTypesCPP.NAME;
		pkgToken	= TokenTypesCPP.PKGSPEC;
		ruleToken	= TokenTypesCPP.RULESPEC;
		varToken	= TokenTypesCPP.VAR;
	}

	@Override
	protected CommonTokenStream
	lex(CharStream input)
	{
		Lexer lexer = new MPLCPPLexer(input);
		return new CommonTokenStream(lexer);
	}
	
	protected String
	expressionToString(Tree ct)
	{
		String tmp = "";
		for (int i = 0; i < ct.getChildCount(); i++) {
			Tree child = ct.getChild(i);
			// A one-child ADDITIVE, MULTIPLICATIVE, RELATIONAL, RHS or LHS wrapper prints no
			// label, only its content in angle brackets; e.g. RHS over leaf x gives "<x >".
			if (child.getChildCount() == 1 && 
					  (child.getText().equals("ADDITIVE")
					|| child.getText().equals("MULTIPLICATIVE")
					|| child.getText().equals("RELATIONAL")
					|| child.getText().equals("RHS")
					|| child.getText().equals("LHS"))) {
				tmp = tmp + "<" + expressionToString(child) + ">";
			} else {
				// Other nodes print their text, then their children in parentheses, or a trailing
				// space if they are leaves; e.g. + over a and b gives "+(a b )".
				tmp = tmp + child.getText();
				if (child.getChildCount() > 0) {
					tmp = tmp + "(";
					tmp = tmp + expressionToString(child);
					tmp = tmp + ")";
				} else {
					tmp = tmp + " ";
				}
			}
		}
		return tmp;
	}
	
	@Override
	protected Tree
	parse(String file, CommonTokenStream tokens)
	{
		MPLCPPParser parser = new MPLCPPParser(tokens);
		MPLCPPParser.aspectModel_return model = null;
		
		// Any parse failure prints the file name and exits with status 1, so a null model never
		// reaches getTree.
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
}

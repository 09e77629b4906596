/*
 * Compiles the policy file named by the last command-line argument into an AspectJ or AspectC++
 * aspect. Options are parsed first, and the chosen language then selects the matching first-pass
 * handler, semantic-pass handler and printer. Each stage consumes the previous stage's result, so
 * the order is parse, semantic pass, print. Output goes to standard output under -print and
 * otherwise to a file.
 */
package mpl;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import mpl.backend.AspectCPPPrinter;
import mpl.backend.AspectJPrinter;
import mpl.backend.AspectPrinter;
import mpl.frontend.FirstPassHandler;
import mpl.frontend.FirstPassHandlerCPP;
import mpl.frontend.Module;
import mpl.frontend.SemanticPassHandler;
import mpl.frontend.SemanticPassHandlerCPP;

/**
 * MPLc class 
 * 
 * Driver class for the MPL compiler.
 * 
 * Compiles a file with a given MPL policy to AspectJ or AspectC++.
 *
 */
public class MPLc {

	/**
	 * main leaves this false; -debuginfo is passed to the printer instead.
	 */
	public static boolean debugMode = false;
	
	public static void main(String[] args) {
		
		// Option variables
		
		boolean optPrint = false;
		boolean optAspect = false;
		boolean optDebug = false;
		boolean optLanguage = false;
		String optStrShutdown = "";
		String optOutputFile = "";
		String optStrLanguage = "";
		
		// Supported extensions
		
		String mplFileExt = ".mpl";
		String aspectJFileExt = ".aj";
		
		// Intercept command line arguments
		
		if (args.length < 1) {
			System.err.println("usage: java MPLc <options> <policy>");
			System.exit(1);
		}
		
		// Manage options
		
		for (int i = 0; i < (args.length - 1); i++) {
			if (args[i].equals("-print")) {
				optPrint = true;
			} else if (args[i].equals("-shutdown")) {
				optStrShutdown = args[i+1];
				i++;
			} else if (args[i].equals("-aspect")) {
				optAspect = true;
				optOutputFile = args[i+1];
				i++;
			} else if (args[i].equals("-language")) {
				optLanguage = true;
				optStrLanguage = args[i+1];
				i++;
			} else if (args[i].equals("-debuginfo")) {
				optDebug = true;
			}else {
				System.err.println("Invalid option -- " + args[i]);
				System.exit(1);
			}
		}
		
		// Manage output language option
		
		Language lang = null;
		// Java is the default when -language is absent; only "java" and "cpp" are accepted.
		if (!optLanguage || optStrLanguage.equals("java")) {
			lang = Language.Java;
		} else if (optStrLanguage.equals("cpp")) {
			lang = Language.CPP;
		} else {
			System.err.println("Invalid output language [" + optStrLanguage 
					+ "]. Supported values: java, cpp");
			System.exit(1);
		}
		
		// Check which components to use according to the output language
		
		FirstPassHandler firstPass = null;
		SemanticPassHandler semanticHandler = null;
		AspectPrinter mplPrinter = null;
		// lang is set here because every invalid language exited above.
		switch (lang) {
		case Java:
			firstPass = new FirstPassHandler(mplFileExt);
			break;
		case CPP:
			firstPass = new FirstPassHandlerCPP(mplFileExt);			
			break;
		}
		
		// Compile and check for errors
		
		Module rootNode = firstPass.compile(args[args.length-1]);
		
		// An empty shutdown target falls back to a language-specific default, a Java class name or
		// a C++ function name.
		switch (lang) {
		case Java:
			// By default, use class 'MPLSimpleShutdown'
			if (optStrShutdown.equals(""))
				optStrShutdown = "MPLSimpleShutdown";
			semanticHandler = new SemanticPassHandler(rootNode, optStrShutdown);
			break;
		case CPP:
			// By default, use function 'simpleShutdown'
			if (optStrShutdown.equals(""))
				optStrShutdown = "mpl::simpleShutdown";
			semanticHandler = new SemanticPassHandlerCPP(rootNode, optStrShutdown);
			break;
		}
		
		// Open output stream; if required
		
		PrintStream printStream = System.out;
		try {
			if (!optPrint) {
				// Takes the -aspect value if given, else the module name, strips a trailing .mpl
				// and appends the language extension unless present, e.g. module policy.mpl in
				// Java gives policy.aj.
				String file = (optAspect) ? optOutputFile : rootNode.name;
				// For C++ the extension is built from the language string, giving ".cpp".
				String ext = (lang == Language.Java) ? aspectJFileExt : "." + optStrLanguage;
				if (file.endsWith(mplFileExt))
					file = file.substring(0, file.length() - mplFileExt.length());
				file = (file.endsWith(ext)) ? file : file + ext;
				FileOutputStream outputStream = new FileOutputStream(file);
		    	printStream = new PrintStream(outputStream);
			}
		} catch (FileNotFoundException e) {
			System.err.println("There was an error opening the output file");
			System.exit(1);
		}
		
		// Print compilation of aspect
		switch (lang) {
		case Java:
			mplPrinter = new AspectJPrinter(semanticHandler.getResult(), printStream, optDebug);
			break;
		case CPP:
			mplPrinter = new AspectCPPPrinter(semanticHandler.getResult(), printStream, optDebug);
			break;
		}
		mplPrinter.printAspect();
		// Only the file stream is closed; System.out stays open under -print.
		if (!optPrint)
			printStream.close();
		
	}

	// Enum for the supported languages
	
	private enum Language { Java, CPP }

}

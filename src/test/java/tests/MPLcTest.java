/*
 * Tests the MPL compiler's command-line behaviour. Cases where MPLc returns normally call
 * MPLc.main directly and capture what it prints on standard output. Cases that end in an error run
 * it as a separate java process, because it ends that run with System.exit and would otherwise
 * stop the test JVM. Policy sources are written as .mpl files into a temporary folder. That folder
 * is also the subprocess's working directory, so bare file names such as A.mpl resolve there.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mpl.MPLc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs MPLc as its users do: in process where it returns, as a java subprocess where it ends the
 * run with System.exit.
 */
public class MPLcTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs MPLc.main in process and returns what it printed on standard output. */
	private static String compile(String... args) {
		// Kept so the real standard output can be put back once MPLc has printed the aspect into
		// the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			MPLc.main(args);
		} finally {
			// Restoring in finally keeps later tests printing to the console even if MPLc.main
			// throws.
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** Runs MPLc in a java subprocess; returns its exit status, then its standard error. */
	private String[] run(String... args) throws IOException, InterruptedException {
		// Four fixed slots come first: the java launcher, -cp, the class path and the main class.
		// The MPLc arguments are copied in after them.
		String[] command = new String[args.length + 4];
		// Uses the launcher of the running JVM, and the next lines pass this test run's class
		// path, so the subprocess loads the same compiled MPLc.
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "mpl.MPLc";
		System.arraycopy(args, 0, command, 4, args.length);
		File errors = folder.newFile();
		// Only standard error is captured, since the error messages checked below are printed
		// there.
		Process process = new ProcessBuilder(command).directory(folder.getRoot())
				.redirectError(errors).start();
		int status = process.waitFor();
		return new String[] { String.valueOf(status), read(errors) };
	}

	/**
	 * Writes name.mpl in the temporary root and overwrites any earlier file of that name, so one
	 * name can be reused with new text.
	 */
	private File policy(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name + ".mpl");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aspectOptionWritesTheJavaAspectToTheNamedFile() throws IOException {
		String out = new File(folder.getRoot(), "Out").getPath();
		// Output goes to Out.aj: the .aj extension is added to the given name.
		compile("-aspect", out, "examples/Bank.mpl");
		String aspect = read(new File(out + ".aj"));
		assertTrue(aspect.contains("public aspect Bank {"));
		assertTrue(aspect.contains("new MPLSet<String>(blocked$mplSetDummy)"));
		assertTrue(aspect.contains("call(void withdraw(int));"));
		assertTrue(aspect.contains("blocked.contains(mplTarget.owner())"));
		assertTrue(aspect.contains("{ mplExit.shutdown(); }"));

		// A name that already ends in the extension does not get it twice.
		compile("-aspect", out + ".aj", "examples/Bank.mpl");
		assertFalse(new File(out + ".aj.aj").exists());
	}

	@Test
	public void setOfPrimitiveTypeGetsAnArrayOfItsClass() throws IOException {
		File file = policy("Ints", "policy Ints;\nvar s: set of int = { 1, 2 };\n"
				+ "rule Account: void withdraw(int amount) cond { s includes amount }\n"
				+ "    effects { s = s + e2s(amount) - e2s(1); }\n");
		String aspect = compile("-print", file.getPath());
		assertTrue(aspect.contains("private Integer[] s$mplSetDummy = {1, 2};"));
		assertTrue(aspect.contains("new MPLSet<Integer>(s$mplSetDummy)"));
		// Every + and - of a chain led by a set is a set operation.
		String code = aspect.replaceAll("\\s", "");
		assertTrue(code.contains("s=s.union(MPLSet.e2s(amount)).subtract(MPLSet.e2s(1));"));
	}

	@Test
	public void printWritesTheAspectToStandardOutputOnly() {
		String aspect = compile("-print", "examples/Bank.mpl");
		assertTrue(aspect.startsWith("import java.util.*;"));
		assertTrue(aspect.contains("public aspect Bank {"));
		assertFalse(new File("Bank.aj").exists());
	}

	@Test
	public void languageCppPrintsAnAspectCppAspect() throws IOException {
		String aspect = compile("-language", "cpp", "-print", "examples/cpp/Bank.mpl");
		assertTrue(aspect.contains("#include \"mpl/set.h\""));
		assertTrue(aspect.contains("aspect Bank {"));
		assertTrue(aspect.contains("mplExit = new mpl::simpleShutdown();"));
		assertTrue(aspect.contains("blocked = blocked.opUnion(\"mallory\");"));
		assertTrue(aspect.contains("advice call(\"void Account::withdraw(...)\")"));

		// The three effects are s + e2s(x), s union e2s(x), and a chain of two additions.
		File file = policy("Sets", "policy Sets;\nvar s: set of int;\n"
				+ "rule none: void f(int x) cond { none } effects { s = s + e2s(x); s = s union e2s(x);"
				+ " s = s + e2s(x) + e2s(1); }\n");
		aspect = compile("-language", "cpp", "-print", file.getPath());
		// Splitting with limit -1 keeps trailing empty pieces, so the count of pieces minus one is
		// the number of matches. Here three pieces mean both + and union print as the same single
		// opUnion call.
		assertEquals(2, aspect.split("s = s\\.opUnion\\(mpl::e2s\\(x\\)\\);", -1).length - 1);
		assertTrue(aspect.contains("s = s.opUnion(mpl::e2s(x)).opUnion(mpl::e2s(1));"));
	}

	@Test
	public void shutdownAndDebugInfoGoIntoTheAspect() {
		String aspect = compile("-shutdown", "my.Stop", "-debuginfo", "-print", "examples/Bank.mpl");
		assertTrue(aspect.contains("import my.Stop;"));
		assertTrue(aspect.contains("new my.Stop();"));
		assertFalse(aspect.contains("MPLSimpleShutdown"));
		assertTrue(aspect.contains("System.err.println(\"DEBUG: rule1 before("));

		// In C++ a custom shutdown named with a dot comes in as a header.
		aspect = compile("-language", "cpp", "-shutdown", "my.h", "-print", "examples/cpp/Bank.mpl");
		assertTrue(aspect.contains("#include my.h\n"));
	}

	@Test
	public void importedModulesAreMergedAndCompiledOnce() throws IOException {
		// A imports B and C, and B imports C as well, so C is reachable along two paths.
		policy("B", "policy B;\nimport C;\nvar b: int = 2;\n");
		policy("C", "policy C;\nvar c: int = 3;\n");
		File a = policy("A", "policy A;\nimport B, C;\nvar a: int = 1;\n");
		String aspect = compile("-print", a.getPath());
		assertTrue(aspect.contains("// - A\n// - B\n// - C\npublic aspect A {"));
		// Two pieces means exactly one // - C line: the module reached twice is listed and merged
		// once.
		assertEquals(2, aspect.split("// - C", -1).length);
		assertTrue(aspect.contains("private int b = 2;"));
		assertTrue(aspect.contains("private int c = 3;"));
	}

	@Test
	public void cyclicImportIsRefused() throws Exception {
		policy("A", "policy A;\nimport B;\n");
		policy("B", "policy B;\nimport A;\n");
		// Run as a subprocess because this error ends the run through System.exit with status 1.
		String[] result = run("-print", "A.mpl");
		assertEquals("1", result[0]);
		assertTrue(result[1].contains("Error: cyclic import A found in B."));
	}

	@Test
	public void syntaxErrorsEndInErrorParsingFile() throws Exception {
		// The colon between the variable name and its type is missing.
		policy("Typo", "policy Typo;\nvar limit int = 1;\n");
		String[] result = run("-print", "Typo.mpl");
		assertEquals("1", result[0]);
		assertTrue(result[1].contains("Error parsing file: Typo.mpl"));

		// The rule's method signature lacks a return type before withdraw.
		policy("NoType", "policy NoType;\nrule A: withdraw(int x) cond { x > 0 } effects { none }\n");
		result = run("-print", "NoType.mpl");
		assertEquals("1", result[0]);
		assertTrue(result[1].contains("Error parsing file: NoType.mpl -- invalid type."));
	}

	@Test
	public void semanticErrorsAreReported() throws Exception {
		// A well-formed rule, added after each case's faulty declaration so that only that
		// declaration is at fault.
		String rule = "rule A: void f(int x) cond { x > 0 } effects { none }\n";
		String[][] cases = {
			{ "var mplTarget: int;\n" + rule, "Error: illegal variable name :mplTarget" },
			{ "import Other;\nvar x: int;\n" + rule, "Error: conflicting variables:" },
			{ "rule A: void f(int x) cond { none } effects { y = x; }\n",
					"Error: y is not a policy variable and can not be used in an effect" },
			{ "rule A: void f(int x) cond { none } pre { none } effects { none }\n",
					"Error: rule in P has no conditions or effects" },
		};
		// Other declares x as String, which clashes with the x: int that P declares in the second
		// case.
		policy("Other", "policy Other;\nvar x: String;\n");
		for (String[] c : cases) {
			policy("P", "policy P;\n" + c[0]);
			String[] result = run("-print", "P.mpl");
			// The expected message doubles as the assertion message, so a failure shows which case
			// broke.
			assertEquals(c[1], "1", result[0]);
			assertTrue(result[1], result[1].contains(c[1]));
		}
	}
}

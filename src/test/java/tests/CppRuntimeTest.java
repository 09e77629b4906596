/*
 * Builds the C++ runtime test program with g++ and checks its exit status in a normal run, then
 * checks that a run given the argument shutdown exits with status 1 and prints the policy
 * violation message. Every path is relative, so the test must run from the project root.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles src/test/cpp/runtime.cc against the C++ runtime headers with g++ and runs it.
 */
public class CppRuntimeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Merges standard error into standard output and sends both to the given file, which is
	 * rewritten by each call. Blocks until the process ends and returns its exit status.
	 */
	private int run(File output, String... command) throws Exception {
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start().waitFor();
	}

	@Test
	public void headersGiveTheResultsThePrinterReliesOn() throws Exception {
		File program = new File(folder.getRoot(), "runtime");
		File output = new File(folder.getRoot(), "output");
		// A failed compile gives a nonzero status here. Its compiler messages are left in the
		// output file.
		assertEquals(0, run(output, "g++", "-std=c++11", "-I", "src/main/cpp", "-o", program.getPath(),
				"src/test/cpp/runtime.cc"));
		assertEquals(0, run(output, program.getPath()));

		// The output file holds only this last run, so the message check below sees the shutdown
		// run's text alone.
		assertEquals(1, run(output, program.getPath(), "shutdown"));
		assertTrue(new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8)
				.contains("MPL Policy violation found. Program terminated."));
	}
}

/*
 * Builds a JUnit suite named "Test for tests" with no tests added.
 */
package tests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("Test for tests");
        return suite;
    }

}

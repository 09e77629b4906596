/*
 * Checks equality of set and list policy variables built from the same name, values and element
 * type. The static allowValueUpdates flag is turned off around the check and set back to true
 * afterwards.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import mpl.frontend.types.TypeSimple;
import mpl.frontend.variables.PolicyVariable;
import mpl.frontend.variables.VarList;
import mpl.frontend.variables.VarSet;

import org.junit.Test;

public class PolicyVariableTest {

	/** While value updates are disallowed, sets and lists are equal exactly when their values are. */
	@Test
	public void setsAndListsCompareTheirValues() {
		// The flag is static and shared by every test in the JVM, so it is reset in finally even
		// when an assertion fails.
		PolicyVariable.allowValueUpdates = false;
		try {
			// One type object is shared by all variables, so only the value arrays differ between
			// the pairs compared.
			TypeSimple type = new TypeSimple("int");
			assertEquals(new VarSet("s", new String[] { "1", "2" }, type),
					new VarSet("s", new String[] { "1", "2" }, type));
			assertNotEquals(new VarSet("s", new String[] { "1", "2" }, type),
					new VarSet("s", new String[] { "1", "3" }, type));
			assertEquals(new VarList("l", new String[] { "1" }, type), new VarList("l", new String[] { "1" }, type));
			assertNotEquals(new VarList("l", new String[] { "1" }, type), new VarList("l", new String[] { "2" }, type));
		} finally {
			PolicyVariable.allowValueUpdates = true;
		}
	}
}

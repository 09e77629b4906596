/*
 * Checks how Module records imports. addImport adds the imported module to the importer's imports
 * list and gives the imported module a parent. containsRec matches a module's own name and,
 * through that parent link, the name of the module that imports it.
 */
package tests;

import junit.framework.TestCase;

import mpl.frontend.Module;

import org.junit.Test;

public class ModuleTest extends TestCase {

	@Test
	public void testHasParentRec() {
		Module m1 = new Module("foo", null, null, null);
		// Before any import a module matches only its own name.
		assertFalse(m1.containsRec("foo2"));
		assertTrue(m1.containsRec("foo"));
		
		Module m2 = new Module("foo2", null, null, null);
		m1.addImport(m2);
		Module m3 = new Module("foo3", null, null, null);
		m2.addImport(m3);
		
		// m2 finds its importer foo, and m3 finds its importer foo2.
		assertTrue(m2.containsRec("foo"));
		assertTrue(m3.containsRec("foo2"));
		assertTrue(m3.containsRec("foo3"));
	}
	
	@Test
	public void testHasParentAddImport() {
		Module m1 = new Module("foo", null, null, null);
		assertFalse(m1.hasParent());
		
		Module m2 = new Module("bar", null, null, null);
		m1.addImport(m2);
		// Only the imported module gains a parent; the importer stays without one.
		assertFalse(m1.hasParent());
		assertTrue(m2.hasParent());
	}
	
	@Test
	public void testGetImports() {
		Module m1 = new Module("foo", null, null, null);
		assertEquals(m1.imports.size(), 0);
		
		Module m2 = new Module("bar", null, null, null);
		m1.addImport(m2);
		// The import is counted on the importer only; the imported module's list stays empty.
		assertEquals(m1.imports.size(), 1);
		assertEquals(m2.imports.size(), 0);
	}
}

/*
 * Checks MPLSet by building small Integer sets and asserting on sizes and boolean results. Covers
 * the constructors, the e2s singleton factory, union, intersect and subtract against both a set
 * and a single element, plus equals and contains. Several tests run two operations on the same set
 * and expect the second result to ignore the first, which shows that these operations return new
 * sets and leave the receiver unchanged.
 */
package tests;

import junit.framework.TestCase;

import mpl.MPLSet;

import org.junit.Test;

public class MPLSetTest extends TestCase {

	@Test
	public void testCreation()
	{
		// Three ways to build a set: empty, from an array, and as a copy of another set.
		MPLSet<Integer> emptyset = new MPLSet<Integer>();
		Integer[]  int_tab = {1,2,3};
		MPLSet<Integer> tabset = new MPLSet<Integer>(int_tab);
		MPLSet<Integer> copy = new MPLSet<Integer>(tabset); 

		assertEquals(emptyset.size(), 0);
		assertEquals(tabset.size(), 3);
		assertEquals(copy.size(), 3);
	}


	@Test
	public void testE2S()
	{
		// e2s wraps a single element in a new set.
		MPLSet<Integer> int_singleton = MPLSet.e2s(1);
		MPLSet<String> string_singleton = MPLSet.e2s("foo");
		MPLSet<Integer> int_singleton2 = MPLSet.e2s(1);
		// An empty array is still one element, so this set has size 1.
		MPLSet<Object[]> obj_singleton = MPLSet.e2s(new Object[0]);

		// Equal by content yet distinct objects, so each e2s call builds a fresh set.
		assertEquals(int_singleton, int_singleton2);
		assertNotSame(int_singleton, int_singleton2);
		assertEquals(int_singleton.size(), 1);
		assertEquals(string_singleton.size(), 1);
		assertEquals(int_singleton2.size(), 1);
		assertEquals(obj_singleton.size(), 1);
	}

	@Test
	public void testUnionMPLSetOfT() {
		Integer a1[] = {1,2,3};
		Integer a2[] = {4,5,6};
		Integer a3[] = {3,4,5};
		MPLSet<Integer> set1 = new MPLSet<Integer>(a1);
		MPLSet<Integer> set2 = new MPLSet<Integer>(a2);
		MPLSet<Integer> set3 = new MPLSet<Integer>(a3);

		// Disjoint {1,2,3} and {4,5,6} give 6 elements; {1,2,3} and {3,4,5} share 3, giving 5.
		MPLSet<Integer> set4 = set1.union(set2);
		assertEquals(set4.size(), 6);
		MPLSet<Integer> set5 = set1.union(set3);
		assertEquals(set5.size(), 5);
	}

	@Test
	public void testUnionT() {
		Integer a1[] = {1,2,3};
		MPLSet<Integer> set = new MPLSet<Integer>(a1);
		// Adding 4 gives 4 elements; adding 2, already present, leaves 3, which also shows
		// union(4) did not change set.
		MPLSet<Integer> set2 = set.union(4);
		assertEquals(set2.size(), 4);
		MPLSet<Integer> set3 = set.union(2);
		assertEquals(set3.size(), 3);
	}

	@Test
	public void testIntersectMPLSetOfT() {
		Integer a1[] = {1,2,3};
		Integer a2[] = {4,5,6};
		Integer a3[] = {3,4,5};
		MPLSet<Integer> set1 = new MPLSet<Integer>(a1);
		MPLSet<Integer> set2 = new MPLSet<Integer>(a2);
		MPLSet<Integer> set3 = new MPLSet<Integer>(a3);

		// {1,2,3} and {4,5,6} share nothing; with {3,4,5} only 3 is common.
		MPLSet<Integer> set4 = set1.intersect(set2);
		assertEquals(set4.size(), 0);
		MPLSet<Integer> set5 = set1.intersect(set3);
		assertEquals(set5.size(), 1);
	}

	@Test
	public void testIntersectT() {
		Integer a1[] = {1,2,3};
		MPLSet<Integer> set = new MPLSet<Integer>(a1);
		// A single element survives only if present: 2 is, 5 is not.
		MPLSet<Integer> set2 = set.intersect(2);
		assertEquals(set2.size(), 1);
		MPLSet<Integer> set3 = set.intersect(5);
		assertEquals(set3.size(), 0);
	}

	@Test
	public void testSubstractMPLSetOfT() {
		Integer a1[] = {1,2,3};
		Integer a2[] = {4,5,6};
		Integer a3[] = {3,4,5};
		MPLSet<Integer> set1 = new MPLSet<Integer>(a1);
		MPLSet<Integer> set2 = new MPLSet<Integer>(a2);
		MPLSet<Integer> set3 = new MPLSet<Integer>(a3);

		// Removing disjoint {4,5,6} keeps all 3; removing {3,4,5} drops only 3, leaving {1,2}.
		MPLSet<Integer> set4 = set1.subtract(set2);
		assertEquals(set4.size(), 3);
		MPLSet<Integer> set5 = set1.subtract(set3);
		assertEquals(set5.size(), 2);
	}

	@Test
	public void testSubstractT() {
		Integer a1[] = {1,2,3};
		MPLSet<Integer> set = new MPLSet<Integer>(a1);
		// Removing 2 leaves 2; set3 still starts from 3 elements, so subtract(2) left set as it
		// was.
		MPLSet<Integer> set2 = set.subtract(2);
		assertEquals(set2.size(), 2);
		MPLSet<Integer> set3 = set.subtract(5);
		assertEquals(set3.size(), 3);
	}

	@Test
	public void testEqualsMPLSetOfT() {
		Integer a1[] = {1,2,3};
		Integer a2[] = {};
		Integer a3[] = {0};
		Integer a4[] = {1,2,3,4};
		Integer a5[] = {1,2,3};
		MPLSet<Integer> set1 = new MPLSet<Integer>(a1);
		MPLSet<Integer> set2 = new MPLSet<Integer>(a2);
		MPLSet<Integer> set3 = new MPLSet<Integer>(a3);
		MPLSet<Integer> set4 = new MPLSet<Integer>(a4);
		MPLSet<Integer> set5 = new MPLSet<Integer>(a5);

		// Equality needs exactly the same elements: empty, {0} and the superset {1,2,3,4} differ,
		// while a separately built {1,2,3} matches.
		assertFalse(set1.equals(set2));
		assertFalse(set1.equals(set3));
		assertFalse(set1.equals(set4));
		assertTrue(set1.equals(set5));
	}

	@Test
	public void testContainsMPLSetOfT() {
		Integer a1[] = {1,2,3};
		Integer a2[] = {};
		Integer a3[] = {0};
		Integer a4[] = {1,2,3,4};
		Integer a5[] = {1,2};
		Integer a6[] = {1,2,3};

		MPLSet<Integer> set1 = new MPLSet<Integer>(a1);
		MPLSet<Integer> set2 = new MPLSet<Integer>(a2);
		MPLSet<Integer> set3 = new MPLSet<Integer>(a3);
		MPLSet<Integer> set4 = new MPLSet<Integer>(a4);
		MPLSet<Integer> set5 = new MPLSet<Integer>(a5);	
		MPLSet<Integer> set6 = new MPLSet<Integer>(a6);	

		// contains tests for a subset: the empty set, {1,2} and an equal {1,2,3} are all inside
		// set1.
		assertTrue(set1.contains(set2));
		// {0} and {1,2,3,4} each hold an element outside set1.
		assertFalse(set1.contains(set3));
		assertFalse(set1.contains(set4));
		assertTrue(set1.contains(set5));
		assertTrue(set1.contains(set6));
	}

}

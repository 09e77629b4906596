/*
 * Provides a hash set of events whose set operations each build and return a new MPLSet, leaving
 * the receiver and the argument unchanged. Union, intersect and subtract each have an overload
 * that takes a single element in place of a set, and e2s wraps one element as a singleton set.
 * Containment and equality between two MPLSets are decided element by element through contains.
 */
package mpl;

import java.util.HashSet;
import java.util.Iterator;

public class MPLSet<T> extends HashSet<T> {

	static final long serialVersionUID = 1L;

	public MPLSet() {
		super();
	}
	
	public MPLSet(T element) {
		this.add(element);
	}	
	
	public MPLSet(T[] list) { 
		for (T element: list) {
			this.add(element);
		}
	}
	
	public MPLSet(MPLSet<T> p) {
		this.addAll(p);
	}
		
	public static <T> MPLSet<T> e2s(T event) {
		return new MPLSet<T>(event);
	}

	public MPLSet<T> union(MPLSet<T> p) {
		// Works on a copy so the receiver keeps its elements; the contains check only skips adds
		// that would change nothing.
		MPLSet<T> ret = new MPLSet<T>(this);
		for (T event : p) {
			if (!ret.contains(event)) {
				ret.add(event);
			}
		}
		return ret;
	}
	
	public MPLSet<T> union(T event) {
		MPLSet<T> ret = new MPLSet<T>(this);
		if (!ret.contains(event)) {
			ret.add(event);
		}
		return ret;
	}
	
	public MPLSet<T> intersect(MPLSet<T> p) {
		// Keeps each element of p that is also in this set, e.g. {a,b} intersect {b,c} gives {b}.
		MPLSet<T> ret = new MPLSet<T>();
		for (T event : p) {
			if (this.contains(event)) {
				ret.add(event);
			}
		}
		return ret;
	}
	
	public MPLSet<T> intersect(T event) {
		MPLSet<T> ret = new MPLSet<T>();
		if (this.contains(event)) {
			ret.add(event);
		}
		return ret;
	}
	
	public MPLSet<T> subtract(MPLSet<T> p) {
		MPLSet<T> ret = new MPLSet<T>(this);
		for (T event : p) {
			if (ret.contains(event)) {
				ret.remove(event);
			}
		}
		return ret;
	}
	
	public MPLSet<T> subtract(T event) {
		MPLSet<T> ret = new MPLSet<T>(this);
		if (ret.contains(event)) {
			ret.remove(event);
		}
		return ret;
	}
	
	/**
	 * Equal sizes plus every element of p being present means both hold the same elements; the
	 * MPLSet parameter makes this an overload that applies only when the argument's static type is
	 * MPLSet.
	 */
	public boolean equals(MPLSet<T> p) {
		if (p.size() != this.size()) {
			return false;
		} else {
			return this.contains(p);
		}
	}
	
	/**
	 * True when every element of p is in this set, so an empty p always gives true.
	 */
	public boolean contains(MPLSet<T> p) {
		Iterator<T> iterator = p.iterator();
		while (iterator.hasNext()) {
			T event = iterator.next();
			if (!this.contains(event)) {
				return false;
			}
		}
		return true;
	}
}

/*
 * Abstract base for a named, typed policy variable. Subclasses report whether a value is set and
 * refine equals on top of the name and type check here. find looks a variable up by name in a
 * list.
 */
package mpl.frontend.variables;

import java.util.Iterator;
import java.util.List;

import mpl.frontend.types.Type;

public abstract class PolicyVariable
{
	/**
	 * Static flag read by every subclass's equals: when true, any two values count as equal once
	 * name and type match.
	 */
	public static boolean allowValueUpdates = true;
	public final Type type;
	
	public final String name;
	
	public PolicyVariable(Type type, String name)
	{
		this.type = type;
		this.name = name;
	}
	
	public abstract boolean hasValue();
	
	@Override
	public boolean equals(Object other)
	{
		if(! (other instanceof PolicyVariable))
			return false;
		
		PolicyVariable o = (PolicyVariable) other;
		if (!this.name.equals(o.name))
			return false;
		if(!this.type.equals( o.type))
			return false;
		return true; 
	}
	
	/**
	 * Linear scan that returns the first variable with this name, whatever its type, or null when
	 * none matches.
	 */
	public static PolicyVariable find(String name, List<PolicyVariable> varList) 
	{
		Iterator<PolicyVariable> iterator = varList.iterator();
		while (iterator.hasNext()) {
			PolicyVariable pv = iterator.next();
			if (pv.name.equals(name))
				return pv;
		}
		return null;
	}
}

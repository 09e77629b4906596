/*
 * Set-valued policy variable that wraps the given element type in a set type and keeps its
 * elements as a string array, null meaning no value. equals and toString follow the same pattern
 * as the list variable, with braces instead of brackets.
 */
package mpl.frontend.variables;

import java.util.Arrays;

import mpl.frontend.types.Type;
import mpl.frontend.types.TypeSet;

public class VarSet extends PolicyVariable 
{
	public final String[] values;
	
	public VarSet(String name, String[] values, Type type) {
		// The stored type is the wrapping set type, not the element type passed in.
		super(new TypeSet(type), name);
		this.values = values;
	}
	
	/**
	 * Compares the string form of this.type against the listed primitive type names; if values is
	 * null and no name matches, prints an error and ends the process with exit status 1.
	 */
	private void checkDefaultValue()
	{
		String typeName = this.type.toString();
		if (this.values == null && !( typeName.equals("int") || typeName.equals("Integer") || typeName.equals("float") || 
				typeName.equals("Float") || typeName.equals("boolean") || typeName.equals("Boolean") || typeName.equals("String"))){
			System.err.println("Error: set variable "+this.name+ " can not have a default value");
			System.exit(1);
		}
		
	}
	
	public String[] getValues()
	{
		return this.values;
	}
	
	@Override
	public boolean hasValue()
	{
		if (this.values != null)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Requires matching name and type, then both values absent, arrays equal in order, or
		// allowValueUpdates set.
		if(super.equals(other) && ((!this.hasValue() && !((PolicyVariable) other).hasValue()) 
				|| ((this.hasValue() && ((PolicyVariable) other).hasValue() && Arrays.equals(this.values, ((VarSet) other).values))) 
				|| allowValueUpdates))
			return true;
		return false; 
	}
	
	@Override
	public String toString()
	{
		String tmp = "";
		if (this.hasValue())
		{
			for(String val : this.values)
				tmp = tmp + val + " ";
		}
		// Example: values {x, y} print as "{ x y }", and no values as "{ }".
		return "var " + this.name + ": " + this.type + " = { " + tmp + "}";
	}
}

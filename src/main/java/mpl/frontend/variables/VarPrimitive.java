/*
 * Single-valued policy variable whose type is a simple type built from a type-name string; a null
 * value means uninitialized.
 */
package mpl.frontend.variables;

import mpl.frontend.types.TypeSimple;

public class VarPrimitive extends PolicyVariable 
{
	public final String value;
	public VarPrimitive(String name, String value, String type)
	{
		super(new TypeSimple(type), name);
		this.value = value;
	}
	
	public String getValue()
	{
		return this.value;
	}
	
	@Override
	public boolean hasValue()
	{
		if (this.value != null)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Once name and type match, values agree when both are null, both are equal strings, or
		// allowValueUpdates is set.
		if(super.equals(other) && ((!this.hasValue() && !((PolicyVariable) other).hasValue())
				|| ((this.hasValue() && ((PolicyVariable) other).hasValue() && this.value.equals(((VarPrimitive) other).value))) 
				|| allowValueUpdates))
			return true;
		return false; 
	}	
	
	@Override
	public String toString()
	{
		// A null value prints as <uninitialized> rather than null.
		return "var " + this.name + ": " + this.type + " = " + ( this.hasValue() ? this.getValue() : "<uninitialized>" );
	}
}

/*
 * List-valued policy variable holding its elements as a string array, with a null array meaning no
 * value; the type is stored exactly as given.
 */
package mpl.frontend.variables;

import java.util.Arrays;

import mpl.frontend.types.Type;

public class VarList extends PolicyVariable 
{
	public final String[] values;
	
	public VarList(String name, String[] values, Type type) {
		super(type, name);
		this.values = values;
	}

	public String[] getValues()
	{
		return values;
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
		// After name and type match, values must agree: both absent, both present with arrays
		// equal element by element in order, or allowValueUpdates set.
		if(super.equals(other) && ((!this.hasValue() && !((PolicyVariable) other).hasValue()) 
				|| ((this.hasValue() && ((PolicyVariable) other).hasValue() && 
						Arrays.equals(this.values, ((VarList) other).values))) || allowValueUpdates))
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
		// Example: name l with values {a, b} prints "var l: <type> = [ a b ]", and no values
		// prints "[ ]".
		return "var " + this.name + ": " + this.type + " = [ " + tmp + "]";
	}
}

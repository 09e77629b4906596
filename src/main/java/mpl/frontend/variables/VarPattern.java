/*
 * Primitive variable whose simple type is always named Pattern.
 */
package mpl.frontend.variables;

public class VarPattern extends VarPrimitive 
{
	public VarPattern(String name, String value) {
		super(name, value, "Pattern");
	}	
}

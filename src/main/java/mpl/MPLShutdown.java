/*
 * Defines the one shutdown action that implementations such as MPLSimpleShutdown supply.
 */
package mpl;

public interface MPLShutdown {
	public void shutdown();
}

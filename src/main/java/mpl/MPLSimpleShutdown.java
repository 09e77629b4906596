package mpl;

public class MPLSimpleShutdown implements MPLShutdown {

	// Implementation of a simple shut down program
	
	@Override
	public void shutdown() {
		System.err.println("MPL Policy violation found. Program terminated.");
		// Exits with status 1, so the caller never regains control.
		System.exit(1);
		
	}

}

package mpl.backend;

/**
 * A common interface for the different back-end aspect printers. Asserts the minimum
 * required functionality for aspect printing.
 */
public interface AspectPrinter {

    /**
     * Prints out an aspect based on the contents of the data
     * object given at construction time.
     */
    public void printAspect();
    
}

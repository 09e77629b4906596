/*
 * Per-module action that TreeTraverser invokes once for each module visit.
 */
package mpl.frontend;

abstract class TraverseCallback {
    abstract void call(Module mod);
}

/*
 * Walks a module and, depth-first, every module it imports.
 */
package mpl.frontend;

class TreeTraverser {
    static void traverse(Module root, TraverseCallback callBack) {
        // The callback sees a module before its imports; one imported from two places is visited
        // twice.
        callBack.call(root);
        for (Module child : root.imports) {
            TreeTraverser.traverse(child, callBack);
        }
    }
}

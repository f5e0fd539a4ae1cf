/*
 * Immutable two-value holder whose equality and hash are null-safe and based on both values.
 */
package com.torsalor.editor.standalone.lisp;

public class Pair<A,B> {
    
    private final A left;
    private final B right;
    
    public Pair(A left, B right){
        this.left = left;
        this.right = right;
    }
    
    public A getLeft(){
        return left;
    }
    
    public B getRight(){
        return right;
    }

    /**
     * Any Pair with equal left and right values matches, whatever its type arguments; two null
     * slots count as equal.
     */
    @Override
    public final boolean equals(Object o) {
        if(o instanceof Pair){
            return 
                (getLeft() == null ? ((Pair) o).getLeft() == null
                    : getLeft().equals(((Pair) o).getLeft()))
                &&
                (getRight() == null ? ((Pair) o).getRight() == null
                    : getRight().equals(((Pair) o).getRight()));
        }
        
        return false;
    }

    @Override
    public final int hashCode() {
        // With both values null the hash is 79 * 7 = 553, then 79 * 553 = 43687.
        int hash = 7;
        hash = 79 * hash + (this.left != null ? this.left.hashCode() : 0);
        hash = 79 * hash + (this.right != null ? this.right.hashCode() : 0);
        return hash;
    }
}

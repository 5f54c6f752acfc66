/*
 * Plain holder pairing an integer id with its argument array.
 */
package momo;

/**
 * 条件
 */
public final class Condition {
    
    public int id;
    
    public Object[] args;
    
    public Condition(int id, Object[] args) {
        this.id = id;
        this.args = args;
    }
}

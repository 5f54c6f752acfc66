package momo;

/**
 * 指令
 */
public final class Command2 {
    
    /**
     * Public fields, read and written directly by callers.
     */
    public int id;
    
    public Object[] args;
    
    public Command2(int id, Object[] args) {
        this.id = id;
        this.args = args;
    }
}

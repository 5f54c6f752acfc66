/*
 * Pairs an integer code with its argument array. This is the unit that SequencePlayer wraps into a
 * ScriptEvent. Both are set once in the constructor, with no setters.
 */
package momo;

/**
 * 步骤
 */
public final class Step {
    
    /**
     * 代码
     */
    private int code;
    
    /**
     * 参数
     */
    private Object[] args;
    
    
    // 构造方法
    public Step(int code, Object[] args) {
                
        this.code = code;
        this.args = args;       
    }
    
    
    //获取代码
    public final int getCode() {
        return code;
    }
    
    
    //获取参数
    public final Object[] getArgs() {
        return args;
    }
}

/*
 * Wraps the ordered Step array that SequencePlayer turns into ScriptEvents. getSteps returns the
 * stored array itself.
 */
package momo;

/**
 * 序列
 */
public final class Sequence {
    
    /**
     * 步骤
     */
    private Step[] steps;
    
    
    /**
     * 构造方法
     */
    public Sequence(Step[] steps) {
            
        this.steps = steps;
    }    
    
    /**
     * 获取步骤
     */
    public final Step[] getSteps() {
        return steps;
    }
}

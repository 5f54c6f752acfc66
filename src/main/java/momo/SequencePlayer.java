/*
 * Walks a Sequence step by step: the constructor wraps each Step in a ScriptEvent, and index
 * starts at the first one. Callers alternate getCurrent and advance until getCurrent returns null.
 */
package momo;

/**
 * 序列播放器
 */
public final class SequencePlayer {
   
    /**
     * 实体集
     */
    private ScriptEvent[] entries;
    
    /**
     * 索引
     */
    private int index;
    
    
    //初始化
    public SequencePlayer(Sequence sequence) {        
        // One ScriptEvent per step, in step order.
        entries = new ScriptEvent[sequence.getSteps().length];
         
        for (int i = 0; i < sequence.getSteps().length; i++) {           
            entries[i] = new ScriptEvent(sequence.getSteps()[i]);
        }
    }
    
    /**
     * 前进到下一项
     */
    public final void advance() {
        // There is no upper limit. Advancing past the end just keeps getCurrent returning null.
        index++;
    }
    
    
    //获取当前值，超出范围时返回null
    public final ScriptEvent getCurrent() {
        if (index >= entries.length) {
            return null;
        } else {
            return entries[index];
        }      
    }   
}

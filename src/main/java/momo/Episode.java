/*
 * Bundles an episode id with its Condition array and the Sequence it runs. enabled is a public
 * flag that starts true and that other code may switch off; the getters return the stored
 * references as they are.
 */
package momo;

/**
 * 情节
 */
public final class Episode {
    
    /**
     * 编号
     */
    private int id;
    
    /**
     * 条件
     */
    private Condition[] conditions;
    
    /**
     * 序列
     */
    private Sequence sequence;
    
    /**
     * 可用
     */
    public boolean enabled;
   
    /**
     * 构造函数
     */
    public Episode(int id, Condition[] conditions, Sequence sequence) {
       // Every new episode starts enabled regardless of its conditions.
       enabled = true;
        
       this.id = id;
       this.conditions = conditions;
       this.sequence = sequence;
    }    
    
    public final int getId() {
        return id;
    }
    
    
    public final Condition[] getConditions() {
        return conditions;
    }
       
    
    public final Sequence getSequence() {
        return sequence;
    }    
}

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
     * 指令
     */
    private Command2[] commands;
    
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
    public Episode(int id, Command2[] commands, Sequence sequence) {
       // New episodes start enabled; the public field lets callers switch them off.
       enabled = true;
        
       this.id = id;
       this.commands = commands;
       this.sequence = sequence;
    }    
    
    public final int getId() {
        return id;
    }
    
    
    public final Command2[] getCommands() {
        return commands;
    }
       
    
    public final Sequence getSequence() {
        return sequence;
    }    
}

/*
 * Holds a chapter's name and its DataBlock array. The name is fixed at construction, while the
 * entries arrive later through setEntries and are read back by position with getEntry.
 */
package momo;

/**
 * 章节
 */
public final class Chapter {
    
    /**
     * 名字
     */
    private String name;
    
    /**
     * 数据块集
     */
    private DataBlock[] entries;
    
    
    /**
     * 构造方法
     */
    public Chapter(String name) {
        
        this.name = name;
    }   
    
    
    public final String getName() {
        return name;
    }
    
    
    /**
     * 设定数据块集
     */
    public final void setEntries(DataBlock[] entries) {
        this.entries = entries;
    }
    
    /**
     * 根据索引，获取数据块
     */
    public final DataBlock getEntry(int index) {
        // Precondition: setEntries must already have run, and index must lie within that array.
        return entries[index];
    }
}

/*
 * Tile grid of bytes indexed [x][y] with a stated width and height, plus an array of Rect areas
 * read by index. getTile checks coordinates against the stored width and height and returns -1 for
 * anything outside, so callers can probe past the edges.
 */
package momo;

import com.pelrivel.game.framework2d.Rect;

/**
 * 关卡
 */
public final class Level {
   
    /**
     * 图块数据
     */
    private byte[][] tiles;
    
    /**
     * 宽度
     */
    private int width;
    
    /**
     * 高度
     */
    private int height;
    
    /**
     * 精灵矩形
     */
    private Rect[] areas;
    
    public Level(int width, int height, byte[][] tiles, Rect[] areas) {
        this.tiles = new byte[width][height];
        this.width = width;
        this.height = height;
        
        // getTile relies on width and height, so the grid passed in needs at least width columns
        // of height bytes each.
        this.tiles = tiles;
        this.areas = areas;
    }   
    
    
    public final int getAreaCount() {
        return areas.length;
    }
    
    
    public final Rect getArea(int index) {
        return areas[index];
    }    
    
    /**
     * 获取图块，超出范围时返回-1
     */
    public final byte getTile(int x, int y) {
        // For example, x = -1 or x = width both give -1 without touching the array.
        if (x < 0 || x >= width || y < 0 || y >= height) {
            return -1;
        } else {
            return tiles[x][y];
        }
    }
    
    
    public final int getWidth() {
        return width;
    }
    
    
    public final int getHeight() {
        return height;
    }
}

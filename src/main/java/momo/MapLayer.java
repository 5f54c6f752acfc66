/*
 * One drawable map layer. It keeps tile and flag byte grids indexed [x][y], tile and overlay
 * images, scroll offsets, a visibility flag and its Chapter. The accessors unpack bit fields from
 * the grids without any bounds checks, so callers must keep coordinates within the grid.
 */
package momo;

import unnamed.ImageSource;

/**
 * 地图
 */
public final class MapLayer {
   
    private Chapter chapter;
    
    /**
     * 是否可见
     */
    private boolean visible;
    
    /**
     * X轴偏移
     */
    private float scrollX;
    
    
    /**
     * Y轴偏移
     */
    private float scrollY;
    
    
    /**
     * 图块图片
     */
    private ImageSource tileImages;
    
    
    /**
     * 覆盖物图片
     */
    private ImageSource overlayImages;
    
    
    /**
     * 图块数据
     */
    private byte[][] tileData;
    
    
    /**
     * 标志数据
     */
    private byte[][] flagData;
        
    
    /**
     * 宽度
     */
    private int width;
    
    
    /**
     * 高度
     */
    private int height;
    
    
    /**
     * Layers start visible. The grids and images are stored as given.
     */
    public MapLayer(int mapWidth, int mapHeight, 
            ImageSource tileImages, ImageSource overlayImages, 
            Chapter chapter, byte[][] tileData, byte[][] flagData,
            float scrollX, float scroolY) {
        
        this.visible = true;
        this.tileImages = tileImages;
        this.overlayImages = overlayImages;
        this.tileData = tileData;
        this.flagData = flagData;
        this.width = mapWidth;
        this.height = mapHeight;
        this.scrollX = scrollX;
        this.scrollY = scroolY;
        this.chapter = chapter;              
    }
    
    public final float getScrollX() {
        return scrollX;
    }
    
    
    public final float getScrollY() {
        return scrollY;
    }
    
    
    public final boolean isVisible() {
        return visible;
    }
    
    
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }       
    
    
    public final ImageSource getTileImages() {
        return tileImages;
    }
    
    
    public final ImageSource getOverlayImages() {
        return overlayImages;
    }
    
    
    public final int getTileId(int tx, int ty) {
        // Masking with 0xff turns the signed byte into 0..255: a stored -93 (0xA3) reads as 163.
        return tileData[tx][ty] & 0xff;
    }
    
    
    public final int getTileVariant(int tx, int ty) {
        // The low nibble of the same byte: 0xA3 gives 3.
        return tileData[tx][ty] & 0x0f;
    }
    
    
    public final int getTileType(int tx, int ty) {
        // The high nibble after unsigning: 0xA3 gives 10. Without the 0xff mask, the shift would
        // keep the sign bits.
        return (tileData[tx][ty] & 0xff) >>> 4;
    }
    
    
    public final int getFlag(int tx, int ty) {
        // The low two bits of the flag byte: 45 (0b101101) gives 1.
        return flagData[tx][ty] & 0x03;
    }
    
    
    public final int getFlagValue(int tx, int ty) {
        // The upper six bits of the flag byte: 45 shifted right by 2 gives 11.
        return (flagData[tx][ty] & 0xff) >>> 2;
    }
    
    
    public final int getWidth() {
        return width;
    }
    
    
    public final int getHeight() {
        return height;
    }
    
    public final Chapter getChapter() {
        return chapter;
    }
}

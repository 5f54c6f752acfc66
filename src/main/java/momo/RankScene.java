/*
 * Score table screen drawn over a wall background, with a treasure image in the bottom-left
 * corner. Five ranked rows show normal-mode scores in the left column and expert-mode scores in
 * the right, read from MomoGame on every draw. start loads the five images, and draw places header
 * pieces cut from a text sprite sheet. Any key release re-shows and re-enables the component
 * registered as "Menu", then removes this scene.
 */
package momo;

import com.pelrivel.game.framework2d.Game;

import unnamed.CanvasPainter;
import unnamed.GameComponent;
import unnamed.ImageSource;
import unnamed.KeyFlags;
import unnamed.ResourceCache;

/**
 * 分数场景
 */
public final class RankScene extends GameComponent {
    
    /**
     * 左列数字X坐标
     */
    private int leftColumnX;
    
    /**
     * 左列数字Y坐标
     */
    private int leftColumnY;
    
    /**
     * 左列行距
     */ 
    private int leftRowSpacing;
    
    
    /**
     * 右列数字X坐标
     */
    private int rightColumnX;
    
    /**
     * 右列数字Y坐标
     */
    private int rightColumnY;
    
    /**
     * 右列行距
     */ 
    private int rightRowSpacing;
    
    /**
     * 数字间隔
     */
    private int digitStep;
    
    /**
     * 数字宽度
     */
    private int digitWidth;
    
    /**
     * 数字高度
     */
    private int digitHeight;
    
    /**
     * 墙图
     */
    private ImageSource wallBackground;
    
    /**
     * 珠宝
     */
    private ImageSource treasureIcon;
    
    /**
     * 行号图片
     */
    private ImageSource rowIcon;
    
    /**
     * 数字图片
     */
    private ImageSource digitSprites;    
    
    /**
     * 文字精灵
     */
    private ImageSource menuTextSprites;    
    
    /**
     * 构造方法
     */
    public RankScene(Game game, String caption) {        
        // The caption is supplied by the caller.
        super(game, caption, 1);
      
        // Row i of the left column starts at (35, 70 + 30i), so five rows span y = 70 to 190. The
        // right column uses the same rows at x = 145.
        leftColumnX = 35;
        leftColumnY = 70;
        leftRowSpacing = 30; 
        
        rightColumnX = 145;
        rightColumnY = 70;
        rightRowSpacing = 30; 
        
        // Step equals digit width, so digits sit edge to edge in 14 px cells.
        digitStep = 14;
        digitWidth = 14;
        digitHeight = 14;       
    }

    /**
     * 初始化数据方法
     */
    public final void init() {   
       
    }

    /**
     * 绘制方法
     */
    public final void draw(CanvasPainter painter) {
        MomoGame game = (MomoGame)getGame();       
        
        painter.drawImage(wallBackground, 0, 0, 0);
        // Anchored bottom-left using the image's own height.
        painter.drawImage(treasureIcon, 
                0, getGame().getCanvas().getHeight() - treasureIcon.getHeight(), 
                0);
        
        // Header pieces are fixed source rectangles in the text sprite sheet (x, y, width,
        // height), each copied to a fixed spot above the columns.
        painter.drawImageRegion(menuTextSprites,
                0, 22, 84, 24,145, 30, 0);
        painter.drawImageRegion(menuTextSprites, 
                85, 0, 42, 24, 35, 33, 0);
        painter.drawImageRegion(menuTextSprites, 
                43, 22, 42, 24, 77, 30, 0);
        
        
        // Only the first five entries of each score array are read, so both arrays need at least
        // five.
        for (int i = 0; i < 5; i++) {    
            // Rank icon i is the i-th 12×16 cell of its strip, drawn at x = 10, one pixel above
            // that row's digits.
            painter.drawImageRegion(rowIcon, i * 12, 0, 12, 16, 
                    10, leftColumnY - 1 + i * leftRowSpacing, 0);
            drawDigits(painter, game.getNormalScores()[i], 
                    leftColumnX, leftColumnY + i * leftRowSpacing);
            drawDigits(painter, game.getExpertScores()[i], 
                    rightColumnX, rightColumnY + i * rightRowSpacing);
        }  
    }

    /**
     * 开始方法
     */
    public final void start() {
        ResourceCache resources = getResources();
      
        wallBackground = resources.loadImage("/image/WallBG.png");
        treasureIcon = resources.loadImage("/image/Treasure.png");
        digitSprites = resources.loadImage("/image/Number3.png");
        menuTextSprites = resources.loadImage("/image/MenuText.png");
        rowIcon = resources.loadImage("/image/Number4.png");
    }

    /**
     * 暂停方法
     */
    public final void onPause() {
        
    }

    /**
     * 重开方法
     */
    public final void onResume() {
        
    }

    /**
     * 释放方法
     */
    public final void dispose() {
        
    }

    /**
     * 有按键松开时返回菜单
     */
    public final void update() {
        // Any released key closes the table. No particular key is required.
        if (KeyFlags.hasReleases()) {
            MomoGame game = (MomoGame)getGame();
            
            // Looked up by name twice. The menu must still be registered under "Menu" for this
            // return to work.
            game.findObject("Menu").setVisible(true);
            game.findObject("Menu").setEnabled(true);
            game.removeObject(this);
        }
    }
    
    /**
     * 绘制数字
     */
    private void drawDigits(CanvasPainter painter, int n, int x, int y) {
        // Draws n in a six-cell field, skipping leading zeros, so shorter numbers end up
        // right-aligned. For example, 4075 skips cells 0–1 and then draws 4, 0, 7, 5 at x + 28,
        // 42, 56, 70.
        boolean started = false;
        int digit;

        for (int i = 0; i < 6; i++) {
            int powTen = 1;

            // Builds powTen = 10^(5 - i): 100000 for cell 0, down to 1 for cell 5.
            for (int j = 5; j > i; j--) {
                powTen *= 10;
            }

            // Leading places smaller than the place value are skipped until the first non-zero
            // digit. After that, zeros inside the number are drawn.
            if ((n < powTen) && !started) {
                continue;
            }

            if (!started && (n >= powTen)) {
                started = true;
            }

            // Integer division gives this place's digit. It picks the sprite cell at digit * 14 in
            // the digit strip.
            digit = n / powTen;
            painter.drawImageRegion(digitSprites,
                    digit * digitWidth, 0, digitWidth, digitHeight,
                    x + i * digitStep, y, 0);
            // Keeps only the lower places for the next cell.
            n %= powTen;
        }        
    }
}

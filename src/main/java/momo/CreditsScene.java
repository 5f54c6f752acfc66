/*
 * Credits screen that scrolls a fixed table of text rows up over a background image, one pixel per
 * update. init starts the music and places the first row just below the canvas, start loads the
 * background, and draw renders each non-null row centred horizontally. Once the scroll limit is
 * reached the rows stay put. After the duration has passed, a key release hands control back to a
 * new MenuScene and opens its rank scene.
 */
package momo;

import com.pelrivel.game.framework2d.Game;

import unnamed.CanvasPainter;
import unnamed.Color;
import unnamed.GameComponent;
import unnamed.ImageSource;
import unnamed.KeyFlags;
import unnamed.TextStyle;

/**
 * 制作名单场景
 */
public final class CreditsScene extends GameComponent {
    
    /**
     * 背景图片
     */
    private ImageSource background;
    
    /**
     * 时间帧
     */
    private int elapsedFrames;
    
    /**
     * 字幕持续时间
     */
    private int creditsDuration;
    
    /**
     * 音乐
     */
    private int musicIndex;
    
    /**
     * 字幕样式
     */
    private TextStyle[] lines;
    
    /**
     * 字幕颜色
     */
    private Color bodyColor;
    
    /**
     * 标题颜色
     */
    private Color titleColor;
    
    /**
     * Y轴偏移
     */
    private int scrollY;
    
    
    /**
     * 行间距
     */
    private int lineSpacing;
            
    
    //构造方法
    public CreditsScene(Game game) {  
        super(game,"Credit", 0); 
        
        titleColor = new Color();
        bodyColor = new Color();
        
        titleColor.argb = 0xffffffff;
        bodyColor.argb = 0xff6495ed;
                
        
        //字幕持续时间
        creditsDuration = 1300;
        //字幕样式
        lines = new TextStyle[62];
        
        // Each array index is a fixed row slot drawn at scrollY + i * lineSpacing, so the null
        // slots between entries act as blank rows. Each heading, at an even index, sits two slots
        // above its names: for example, slot 7 is 119 px below slot 0 and slot 9 is 153 px below
        // it.
        lines[0] = new TextStyle("监　　制", 
                8, 1, 3, 
                bodyColor, titleColor);       
        lines[1] = null;
        lines[2] = new TextStyle("阿 甲", 
                8, 0, 3, 
                bodyColor, titleColor);
        lines[3] = null;
        lines[4] = null;
        lines[5] = null;
        lines[6] = null;
        lines[6] = null;
        
        
        lines[7] = new TextStyle("策　　划", 
                8, 1, 3, 
                bodyColor, titleColor);
        lines[8] = null;
        lines[9] = new TextStyle("阿 乙", 
                8, 0, 3, 
                bodyColor, titleColor);
        lines[10] = null;
        lines[11] = null;
        lines[12] = null;
        lines[13] = null;
        lines[14] = null;
        
        
        lines[15] = new TextStyle("程序设计", 
                8, 1, 3, 
                bodyColor, titleColor);
        lines[16] = null;
        lines[17] = new TextStyle("阿 丙", 
                8, 0, 3, 
                bodyColor, titleColor);
        lines[18] = null;
        lines[19] = null;
        lines[20] = null;
        lines[21] = null;
        lines[22] = null;
        
        lines[23] = new TextStyle("美术设计", 
                8, 1, 3, 
                bodyColor, titleColor);
        lines[24] = null;
        lines[25] = new TextStyle("阿 丁", 
                8, 0, 3, 
                bodyColor, titleColor);
        lines[26] = null;
        lines[27] = null;
        lines[28] = null;
        lines[29] = null;
        lines[30] = null;
        
        lines[31] = new TextStyle("U I 设计", 
                8, 1, 3, 
                bodyColor, titleColor);
        lines[32] = null;
        lines[33] = new TextStyle("阿 戊　阿 己", 
                8, 0, 3, 
                bodyColor, titleColor);
        lines[34] = null;
        lines[35] = null;
        lines[36] = null;
        lines[37] = null;
        lines[38] = null;
        
        lines[39] = new TextStyle("测　　试", 
                8, 1, 3, 
                bodyColor, titleColor);
        lines[40] = null;
        lines[41] = new TextStyle("阿 己　阿 庚", 
                8, 0, 3, 
                bodyColor, titleColor);
        lines[42] = null;
        lines[43] = null;
        lines[44] = null;
        lines[45] = null;
        lines[46] = null;
        lines[47] = null;
        lines[48] = null;
        
        lines[49] = null;
        lines[50] = null;
        lines[51] = null;
        lines[52] = null;
        lines[53] = null;
        lines[54] = null;
        lines[55] = null;
        lines[56] = null;
        lines[57] = null;
        lines[58] = null;
        lines[59] = null;
        lines[60] = null;
        
        
        // The last slot, 61, sits 61 * 17 = 1037 px below row 0. Once update clamps scrollY at
        // -920, it rests at y = 117 on screen.
        lines[61] = new TextStyle("The End", 
                8, 1, 3, 
                bodyColor, titleColor); 
        
        
        //行间距
        lineSpacing = 17; 
        
        
        
    }
    
    
    //绘制方法
    public final void draw(CanvasPainter painter) {  
        
        // The background is drawn first at the origin so the rows paint over it. It is only set in
        // start, so start must have run before the first draw.
        painter.drawImage(background, 0, 0, 0);                    
                              
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null){
                continue;
            }
            
            // Centres each row on its own width: a 240 px canvas and a 64 px row give x = 88.
            int lineX = (getGame().getCanvas().getWidth() - lines[i].getWidth()) / 2;    
            // Row position depends only on its index and the shared scroll offset, so empty slots
            // still consume spacing.
            int lineY = scrollY + i * lineSpacing;
            
            //如果文字进入到画面可见区域内才开始绘制
            if (lineY > -20 && lineY < getGame().getCanvas().getHeight() + 20) {
              
               // Only rows within 20 px of the visible band (above the top or below the bottom)
               // are drawn, which skips the rest of the 62 slots.
               painter.drawStyledText(lines[i], lineX, lineY);
            }
        }  
    }  
    

    //初始化数据方法
    public final void init() {       
        
        // Init puts the text 30 px below the bottom edge and loads music 7 without looping.
        musicIndex = 7; 
        // With a 320 px canvas, row 0 starts at y = 350 and needs 350 updates to reach the top
        // edge.
        scrollY = getGame().getCanvas().getHeight() + 30;
      
        ((MomoGame)getGame()).loadMusic(musicIndex, false);
              
       
    }
    
    //开始方法
    public final void start() {        
        // Loaded here rather than in the constructor, and kept in the field so every draw reuses
        // it.
        background = getResources().loadImage( "/image/BackCover.png");                                      
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void dispose() {
    }

    public final void update() {  
        
        // Moves every row up by one pixel per update, before the clamp below.
        scrollY--;       
         
        //如果到达滚动底部，就停止滚动，让屏幕露出来
        if (scrollY < -920) {
            // Freezing at -920 keeps the final "The End" row at y = 117 instead of letting it
            // scroll away.
            scrollY = -920;                    
        }          
        
        
         //计时超过字幕持续时间且有按键松开时，返回菜单
        if (elapsedFrames++ >= creditsDuration) {
            // The post-increment compares the old count, so key releases are only honoured from
            // the 1301st update onward. elapsedFrames keeps counting while the scene waits for a
            // key.
            if(KeyFlags.hasReleases()) {
                ((MomoGame)getGame()).unloadMusic();
                
                // The menu is added before this scene is removed, and openRankScene is called on
                // it only after it has been added.
                MenuScene menuScene = new MenuScene(getGame());
                
                getGame().addObject(menuScene);                               
                getGame().removeObject(this);
                
                menuScene.openRankScene();
            }       
        }    
    }   
}

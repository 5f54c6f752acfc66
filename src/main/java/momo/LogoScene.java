/*
 * Opening splash on a white background: it shows the company logo first, then the game logo, then
 * hands over to the sound setting scene. start loads both images, init picks the first one, and
 * draw centres whichever is current. update drives the timing from a frame count. dispose empties
 * the shared resource cache.
 */
package momo;

import com.pelrivel.game.framework2d.Game;

import unnamed.CanvasPainter;
import unnamed.Color;
import unnamed.GameComponent;
import unnamed.ImageSource;

/**
 * Logo场景开头
 */
public final class LogoScene extends GameComponent {
    
    /**
     * Logo图片
     */ 
    private ImageSource logoImage;
    
    /**
     * 公司logo图片
     */ 
    private ImageSource companyLogoImage;
    
    /**
     * 帧计数
     */ 
    private int frameCount;
    
    /**
     * 当前图片
     */ 
    private ImageSource currentImage;
    
    /**
     * 背景颜色
     */ 
    private Color clearColor;
    
    /**
     * 构造方法
     */
    public LogoScene(Game game) {        
       super(game, "Logo", 0);
      
       clearColor = new Color();
       // Opaque white clears the screen behind each logo.
       clearColor.argb = 0xffffffff;
    }

    /**
     * The company logo is the first image shown; update swaps to logoImage later.
     */
    public final void init() {
        currentImage = companyLogoImage;
    }

    public final void draw(CanvasPainter painter) {
        painter.fillBackground(clearColor);
        // Centred on the canvas using the current image's own size, so the two logos may differ in
        // size.
        painter.drawImage(currentImage, 
                (getGame().getCanvas().getWidth() - currentImage.getWidth()) / 2,
                (getGame().getCanvas().getHeight() - currentImage.getHeight()) / 2,
                0);
    }

    public final void start() {
        // init reads companyLogoImage, so these loads must happen before init, or currentImage is
        // left null for draw.
        logoImage = getResources().loadImage("/image/Logo.png");  
        companyLogoImage = getResources().loadImage("/image/KoonskyLogo.png");  
    }

    public final void onPause() {
        
    }

    public final void onResume() {
        
    }

    /**
     * Dispose clears the whole shared resource cache, not just this scene's images.
     */
    public final void dispose() {
         getResources().clear();
    }

    public final void update() {
        frameCount++;
        
        // Updates 1–39 show the company logo and updates 40–79 show the game logo.
        if (frameCount == 40) {
           currentImage = logoImage; 
        }
        
        if (frameCount == 80) {
            // On the 80th update the scene removes itself before adding SoundSettingScene.
            // frameCount keeps growing afterwards, but both checks use equality, so neither fires
            // again.
            getGame().removeObject(this);
            
            SoundSettingScene soundSettingScene = new SoundSettingScene(getGame());          
            getGame().addObject(soundSettingScene);
            
        }
    }
}

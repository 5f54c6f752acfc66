/*
 * Transitional scene shown while switching to a map. The constructor removes the previous
 * component, sets the global debug and menu-button flags, and reads the message text from the
 * first UTF string of the resource at path. start loads the loading image, and draw centres it on
 * a black fill, with the message a third of the way down. update counts frames and then replaces
 * itself with a MapScene built from the same path.
 */
package momo;

import com.pelrivel.game.framework2d.Game;

import java.io.DataInputStream;
import java.io.InputStream;

import unnamed.CanvasPainter;
import unnamed.Color;
import unnamed.GameComponent;
import unnamed.ImageSource;
import unnamed.TextStyle;

/**
 * 加载场景
 */
public final class LoadingScene extends GameComponent {
   
    /**
     * 加载图片
     */
    private ImageSource loadingImage;
    
    /**
     * 帧计数
     */
    private int frameCount;
    
    /**
     * 背景颜色
     */
    private Color backgroundColor;
    
    /**
     * 条色
     */
    private Color barColor;
    
    /**
     * 文字样式
     */
    private TextStyle message;
    
    /**
     * 文字颜色
     */
    private Color textColor; 
    
    /**
     * 资源路径
     */
    private String resourcePath;
    
    /**
     * 构造方法
     */
    public LoadingScene(Game game, GameComponent prevObject, String path, boolean isDebug) {        
        // Registered under the caption "Loading".
        super(game, "Loading", 1); 
        
        // The previous scene is taken out as soon as this one is built, so the two never run
        // together.
        getGame().removeObject(prevObject);
        
        backgroundColor = new Color();
        barColor = new Color();
        
        // Must be stored before the message is built below, because getLoadingTextFromFile opens
        // resourcePath.
        resourcePath = path;
        
        backgroundColor.argb = 0xff000000;
        barColor.argb = 0xff6495ed;  
        
        // These are global flags: debug follows the caller and the menu buttons are always switched
        // on here.
        MomoGame.debugMode = isDebug;
                
        MomoGame.menuButtonsEnabled = true;
        
        textColor = new Color(0xff, 0xff, 0xff, 0xff);
        // The message text is whatever getLoadingTextFromFile returns, so a failed read leaves it
        // null.
        message = new TextStyle(getLoadingTextFromFile(), 
                0, 1, textColor);
    }

    /**
     * 画方法
     */
    public final void draw(CanvasPainter painter) {     
        painter.fillBackground(backgroundColor);
        // The image is centred in both axes: for example, a 240×320 canvas and a 100×40 image give
        // (70, 140).
        painter.drawImage(loadingImage, 
                (getGame().getCanvas().getWidth() - loadingImage.getWidth()) / 2,
                (getGame().getCanvas().getHeight() - loadingImage.getHeight()) / 2,
                0);
        // The text is centred horizontally only; its top sits at a third of the canvas height.
        painter.drawStyledText(message, 
                (getGame().getCanvas().getWidth() - message.getWidth()) / 2, 
                getGame().getCanvas().getHeight() / 3);
        
        
    }

    /**
     * 初始化数据方法
     */
    public final void init() {
       
    }

    /**
     * 开始方法
     */
    public final void start() {
        loadingImage = getResources().loadImage("/image/Loading.png");       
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
     * 等待数帧后切换到地图场景
     */
    public final void update() {
        
        System.out.println(frameCount);
       
                
        // frameCount starts at 0 and is incremented on each miss, so the first five updates count
        // it to 5 and the sixth performs the switch.
        if (frameCount == 5) {
           
            System.out.println("+++++++++++++++++++");
            // The same resource path is passed as both MapScene arguments.
            getGame().addObject(new MapScene(getGame(),resourcePath, resourcePath));
            // Removed right after the map scene is added, so this switch runs only once.
            getGame().removeObject(this);
            
        } else {
            frameCount++;
        }
        
    }  
    
    /**
     * 读取文件中加载文字
     */
    private String getLoadingTextFromFile() {
        DataInputStream dataInputStream = null;
        String text = null;
        
        InputStream inputStream = getClass().getResourceAsStream(resourcePath);
        dataInputStream = new DataInputStream(inputStream);
        
        try {
            // readUTF reads a two-byte length followed by modified UTF-8, so the resource must
            // begin with a string written by DataOutputStream.writeUTF.
            text = dataInputStream.readUTF();
            
            dataInputStream.close();
            
        } catch(Exception e) {
            // Any read failure is only printed, and the method then returns null.
            e.printStackTrace();
        }
        
        return text;
    }
}

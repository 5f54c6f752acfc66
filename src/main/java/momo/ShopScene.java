/*
 * In-map shop with four options drawn as images in a column, a blinking pointer beside the
 * selected one, and a temporary notice. Each update steps the blink animation, counts down the
 * notice timer, then handles either a move (which wraps) or a confirm from keys or a tap inside
 * MomoGame.menuButtonRect. The first three options go through confirmPurchase and apply their
 * effect only when it returns true; the last re-enables the parent MapScene and closes the shop.
 * init centres the notices, and start loads the images and animation.
 */
package momo;

import com.pelrivel.game.framework2d.Game;
import com.pelrivel.game.framework2d.Point;
import com.pelrivel.game.framework2d.Rect;

import unnamed.Animator;
import unnamed.AnimationSet;
import unnamed.CanvasPainter;
import unnamed.Color;
import unnamed.GameComponent;
import unnamed.ImageSource;
import unnamed.Input;
import unnamed.KeyFlags;
import unnamed.ResourceCache;
import unnamed.SmsPaymentScreen;
import unnamed.TextStyle;

/**
 * 商店场景
 */
public final class ShopScene extends GameComponent{
    
    /**
     * 父菜单元素
     */
    private MapScene parentMenu;
    
       
    /**
     * 选择项数量
     */    
    private int optionCount;
    
    /**
     * 选择项
     */    
    private int selectedIndex;
    
    /**
     * 选择项X坐标
     */    
    private int optionX;
    
    /**
     * 选择项Y坐标
     */
    private int optionY;  
    
    
    /**
     * 源X坐标
     */
    private int baseX;
    
    /**
     * 选择项间距
     */
    private int optionSpacing;
    
    
    /**
     * 指针X坐标
     */
    private int textX;
    
    /**
     * 指针Y坐标
     */
    private int textY;
    
    /**
     * X偏移
     */
    private int offsetX;
    
    
    /**
     * 行高
     */
    private int rowHeight; 
    
    /**
     * 背景图片
     */
    private ImageSource background;
    
    /**
     * 选择器图片
     */
    private ImageSource[] optionImages;
    
    /**
     * 动画集
     */
    private AnimationSet animationData;  
    
    /**
     * 闪烁动画
     */
    private Animator blinkAnimation;
        
    
    /**
     * 提示剩余显示时间
     */
    private int cooldown;
    
    /**
     * 提示显示时间
     */
    private int cooldownTime;
    
    /**
     * 购买结果
     */
    private int purchaseResult;
    
    /**
     * 无需购买血量提示
     */
    private TextStyle hpMessage;
    
    /**
     * 已购买终身存档提示
     */
    private TextStyle archiveMessage;
    
    /**
     * 文本颜色
     */
    private Color textColor;
    
    
    
    /**
     * The notice positions are filled in by init and used by draw.
     */
    private int hpMessageX;
    private int archiveMessageX;
    private int messageY;
    
    public ShopScene(Game game, String caption, MapScene parentMenu) {            
        
        super(game, caption, 1); 
        
        this.parentMenu = parentMenu;
         
        // optionCount sizes the image array and bounds the draw loop and the selection
        // wrap-around.
        optionCount = 4;
        optionX = 70;
        optionY = 100;
        
        baseX = 0;
        optionSpacing = 40;
        
        // With rowHeight 40, the pointer for selection i is drawn at (55, 110 + 40i), 10 px below
        // that option's top.
        textX = 55;
        textY = 110;
        
        offsetX = 0;
        rowHeight = 40;
        
        optionImages = new ImageSource[optionCount];
        
        // A notice stays up for 30 updates after it is triggered.
        cooldownTime = 30;
        
        //初始化消息
        textColor = new Color(0xff, 0xff, 0xff, 0xff);
        hpMessage = new TextStyle("你现在不需要购买血量", 
                0, 1, textColor);
        
        archiveMessage = new TextStyle("你已经购买了终身存档", 
                0, 1, textColor);
    }

    /**
     * 绘制方法
     */
    public final void draw(CanvasPainter painter) {
        
        painter.drawImage(background, 0, 0, 0);
              
        for (int i = 0; i < optionCount; i++) {
            // Options are drawn at x = 70 and y = 100, 140, 180, 220.
            painter.drawImage(optionImages[i],
                baseX + optionX, optionY + i * optionSpacing, 0);           
        }
        
        painter.drawAnimation(blinkAnimation,
                textX + offsetX, textY + selectedIndex * rowHeight);
        
       
        //如果选择生命恢复到满，或者已终身存档则出现提示文字
        if(cooldown != 0) {
            // purchaseResult 0 means the health-full notice, and anything else means the
            // already-bought notice. Both are drawn until cooldown reaches 0.
            if(purchaseResult == 0) {
               
                 painter.drawStyledText(hpMessage, 
                     hpMessageX, messageY);
            } else {
                painter.drawStyledText(archiveMessage, 
                     archiveMessageX, messageY);
            }
            
        }
          
    }

    /**
     * 初始化数据方法
     */
    public final void init() {
        // Message x positions are computed once, when the scene is added, so the text is centred on
        // the canvas width.
        hpMessageX = (getGame().getCanvas().getWidth() - hpMessage.getWidth()) / 2;
        // Both notices share one y, so only the one chosen by purchaseResult is drawn.
        archiveMessageX = (getGame().getCanvas().getWidth() - archiveMessage.getWidth()) / 2;
                
        // With a 320 px canvas this gives y = 53.
        messageY = getGame().getCanvas().getHeight() / 6;
                        
    }

    /**
     * 开始方法
     */
    public final void start() {
        ResourceCache resources = getResources();       
        
        background = resources.loadImage("/image/WallBG.png");
        
        // The first three images come from "/ShopSelector1.png" to "/ShopSelector3.png" (i + 1
        // gives 1–3). The last slot is filled separately.
        for (int i = 0; i < optionCount - 1; i++) {
            optionImages[i] = resources.loadImage(
                    new StringBuffer("/ShopSelector").append(i + 1).
                    append(".png").toString());
        }
        
        optionImages[optionCount -1] = resources.loadImage(
                    "/SubMenuSelector1.png");
        
        //加载动画集，创建动画
        animationData = resources.loadAnimationSet("/animation/Crystal.ast");     
        
        // Blink is looped and advanced once per frame in update.
        blinkAnimation = new Animator( 
                animationData.getAnimation("Blink"));
        
        // Looping keeps the pointer blinking for as long as the shop is open.
        blinkAnimation.setLoop(true);             
    }

    /**
     * 暂停方法
     */
    public final void onPause() {
        
    }

    /**
     * 继续方法
     */
    public final void onResume() { 
       
    }

    /**
     * 释放方法
     */
    public final void dispose() {
        
    }

    /**
     * 处理选择与购买
     */
    public final void update() {
        // Advanced on every update before input is read, so it keeps blinking during notices.
        blinkAnimation.advance();
        
        if(cooldown != 0) {
            // Counts down to zero and stops there.
            cooldown --;
        }
        
        // Key codes -1 or 50 move the selection up. A move key takes priority over confirming in
        // the same frame.
        if (KeyFlags.pressedThisFrame(-1)
                || KeyFlags.pressedThisFrame(50)) {
            
            selectedIndex--;
            // Wraps from the first option to the last: -1 becomes 3.
            selectedIndex= selectedIndex < 0 ? optionCount - 1 : selectedIndex;
            
        } else if (KeyFlags.pressedThisFrame(-2)
                 || KeyFlags.pressedThisFrame(56)) {

            selectedIndex++;
            // Wraps from the last option back to the first: 4 becomes 0.
            selectedIndex= selectedIndex == optionCount ? 0 : selectedIndex;           
        } else {
           
           // Confirmation fires when key -5, 53 or -6 is released, not when it is pressed.
           boolean confirmed = KeyFlags.releasedThisFrame(-5)
                   || KeyFlags.releasedThisFrame(53)
                   || KeyFlags.releasedThisFrame(-6);
           
           //触屏点击时，需点中菜单按钮区域
           if (!confirmed && Input.isTapped()) {
               Rect menuButtonRect = MomoGame.menuButtonRect;
               Point pointer = Input.getPointer(); 
               
               // A half-open test: a tap exactly on the right or bottom edge of the button does
               // not count.
               confirmed = 
                    (menuButtonRect.x <= pointer.x)
                    && (pointer.x < menuButtonRect.x + menuButtonRect.width)
                    && (menuButtonRect.y <= pointer.y)
                    && (pointer.y < menuButtonRect.y + menuButtonRect.height);
           }
              
            
           if (confirmed) {
                    
                switch(selectedIndex) {
                    case 0:
                        //如果生命值已经满，则显示提示信息
                        if(parentMenu.getPlayer().getHealth()== 10) {
                            // A player at health 10 gets the notice instead, and the payment
                            // screen is never shown.
                            cooldown = cooldownTime;
                            purchaseResult = 0;
                            
                        } else {            
                          // Health is restored to 10 only when confirmPurchase returns true.
                          if (confirmPurchase("生命值加满", 2, "1"))  {                                          
                            parentMenu.getPlayer().setHealth(10);
                          }
                        }
                        
                        break;
                        
                    case 1:
                        
                        System.out.println("是否进入");
                        if (confirmPurchase("开启30秒无敌时间，在当前关卡有效",2 , "2")) {
                            
                            // Applied only after a successful confirmPurchase. The argument passed
                            // is 500.
                            parentMenu.getPlayer().becomeInvincible(500);
                           
                        }                       
                        
                        break;
                        
                    case 2:  
                       MomoGame game = (MomoGame) getGame();
                        // Once the bonus is unlocked, choosing this option again only shows the
                        // already-bought notice.
                        if(game.isBonusUnlocked()) {
                           purchaseResult = 1;
                           cooldown = cooldownTime;
                        }else {
                            
                            if (confirmPurchase("顺利开启终身存档，在普通模式中每关通过后将自动设置记录点到当前关",4 , "4")) {                            
                               
                               // The flag is set first so that saveData stores it as unlocked.
                               game.setBonusUnlocked(true);
                               game.saveData();
                            }                      
                            
                        }           
                                               
                        break;
                        
                    case 3:                         
                        // The parent map is made visible and enabled again before the shop removes
                        // itself.
                        parentMenu.setVisible(true);
                        parentMenu.setEnabled(true);
                                               
                        getGame().removeObject(this);                       
                        break;
                    
                    default:
                        
                    break;
                    
                }
            }
            
        }        
    }
    
    /**
     * 判断是否付费
     */
    private boolean confirmPurchase(String text, int price, String id) {
        // The instance is fetched with the game and an app id string, and initForm runs before
        // every show.
        SmsPaymentScreen paymentScreen = SmsPaymentScreen.getInstance(
                            getGame(), "YOUR_APP_ID");    

        paymentScreen.initForm(); 
        boolean ret = false;
        
        
        try {
            // The result of show is the answer. Any exception it throws counts as not bought, so
            // no effect is applied.
            ret = paymentScreen.show(getGame().getCanvas(), text ,id, price, false);
        } catch(Exception e) {
            ret = false;
        }
        
        return ret;
        
    }    
}

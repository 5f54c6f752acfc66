/*
 * Shows a credits screen over a wall background image and returns to the menu when any key is
 * released. The constructor builds one TextStyle per line. start loads the background, and draw
 * centres every line. update hands control back by re-enabling the "Menu" object and removing this
 * scene from the game.
 */
package momo;

import com.pelrivel.game.framework2d.Game;


import unnamed.CanvasPainter;
import unnamed.Color;
import unnamed.GameComponent;
import unnamed.ImageSource;
import unnamed.KeyFlags;
import unnamed.TextStyle;

public final class TitleCreditsScene extends GameComponent {

    private Color textColor = new Color(255, 255, 255, 255);
    private Color shadowColor = new Color();

    private String[] lines;
    private TextStyle[] labels;
    private int lineSpacing;
    private ImageSource background;

    public TitleCreditsScene(Game game, String name) {
        super(game, name, 1);

        // This is set before the labels below are built, because each TextStyle is given this same
        // Color instance.
        shadowColor.argb = 0xff6495ed;

        lineSpacing = 20;

        lines = new String[] {
        	 "掌控天下 绝对精品",
			 " ",
			 " ",
			 "将有更多精彩！",
 			 "全国客服热线：",
 			 "010-55550123",
 			 "客户支持邮箱：" ,
 			 " ",
 			 "",
 			 "开发商",
 			 "示例工作室",
        };

        labels = new TextStyle[lines.length];
        for (int i = 0; i < lines.length; i++)
            labels[i] = new TextStyle(lines[i], 8, 1, 3, textColor, shadowColor);
    }

    public void update() {
        // Any key release closes the credits. The menu object is made visible and enabled again,
        // then this scene removes itself from the game.
        if (KeyFlags.hasReleases()) {
            MomoGame game = (MomoGame)getGame();
            game.findObject("Menu").setVisible(true);
            game.findObject("Menu").setEnabled(true);
            game.removeObject(this);
        }
    }

    public void dispose() {
    }

    public void start() {
        // The background is loaded here rather than in the constructor, so draw depends on start
        // having run.
        background = getResources().loadImage("/image/WallBG.png");
    }

    public void init() {
    }

    public void draw(CanvasPainter painter) {
        painter.drawImage(background, 0, 0, 0);

        // Each line is centred horizontally and stacked 20 px apart from y = 30. For a 240 px
        // canvas and a 100 px wide label, x is 70, and the fourth line (i = 3) sits at y = 90.
        for (int i = 0; i < lines.length; i++)
            painter.drawStyledText(labels[i],
                    (getGame().getCanvas().getWidth() - labels[i].getWidth()) / 2, 30 + i * lineSpacing);
    }

    public void onPause() {}
    public void onResume() {}
}

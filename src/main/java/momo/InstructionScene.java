/*
 * Shows a static help screen that lists the eight key bindings as centered white text, under a
 * background and a centered character image, and closes on the first key release. The constructor
 * lays out the text. start() loads the two images that draw() needs. update() returns control by
 * enabling and showing the object registered as "Menu", then removes this scene from the game.
 */
package momo;

import com.pelrivel.game.framework2d.Game;


import unnamed.Color;
import unnamed.GameComponent;
import unnamed.ImageSource;
import unnamed.CanvasPainter;
import unnamed.KeyFlags;
import unnamed.TextStyle;

public final class InstructionScene extends GameComponent {
    private Color whiteColor = new Color(255, 255, 255, 255);
    private String[] helpLines = new String[8];
    private TextStyle[] helpLabels = new TextStyle[8];
    private int helpStartY = 160;
    private int[] helpX = new int[8];
    private int helpSpacing = 20;
    private ImageSource background;
    private ImageSource momoImage;

    public InstructionScene(Game game, String name) {
        super(game, name, 1);
        helpLines[0] = "数字键5/确定键：攻击、确定";
        helpLines[1] = "数字键4/方向左键：向左移动";
        helpLines[2] = "数字键6/方向右键：向右移动";
        helpLines[3] = "数字键2/方向上键：跳跃";
        helpLines[4] = "数字键8/方向下键：蹲下";
        helpLines[5] = "数字键1：向左跳跃";
        helpLines[6] = "数字键3：向右跳跃";
        helpLines[7] = "数字键0/右软键：弹出菜单";
        for (int i = 0; i < 8; i++) {
            helpLabels[i] = new TextStyle(helpLines[i], 8, 1, whiteColor);
            // Each line is centered on its own width: with a 240-pixel canvas and a 200-pixel
            // label, x = (240 - 200) / 2 = 20.
            helpX[i] = (getGame().getCanvas().getWidth() - helpLabels[i].getWidth()) / 2;
        }
        helpStartY = 160;
        helpSpacing = 20;
    }

    public final void draw(CanvasPainter g) {
        g.drawImage(background, 0, 0, 0);
        g.drawImage(momoImage, (getGame().getCanvas().getWidth() - momoImage.getWidth()) / 2, 10, 0);
        for (int i = 0; i < 8; i++) {
            // Rows step down from y = 160 by helpSpacing, so the eighth line sits at 160 + 7 * 20
            // = 300.
            g.drawStyledText(helpLabels[i], helpX[i], helpStartY + i * helpSpacing);
        }
    }

    public final void init() {
    }

    public final void start() {

        this.background = getResources().loadImage("/image/WallBG.png");
        this.momoImage = getResources().loadImage("/image/Momo.png");
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void dispose() {
    }

    public final void update() {
        // Any key release closes the screen. The menu must be re-enabled as well as shown, because
        // MenuScene turns off both before adding this scene.
        if (KeyFlags.hasReleases()) {
            Game game;
            (game = (MomoGame) getGame()).findObject("Menu").setEnabled(true);
            game.findObject("Menu").setVisible(true);
            game.removeObject(this);
        }
    }
}

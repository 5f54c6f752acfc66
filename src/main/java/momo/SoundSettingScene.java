/*
 * Shows a yes/no prompt that asks whether sound should be on and lets the player confirm the
 * choice. start() loads the blinking crystal animation that both update() and draw() use, so it
 * has to run before the first frame. Each frame, update() advances the crystal and toggles soundOn
 * on any vertical key. On confirm it passes the choice to the game and replaces itself with a new
 * main menu. draw() places the crystal beside the row that matches soundOn.
 */
package momo;

import com.pelrivel.game.framework2d.Game;


import unnamed.AnimationSet;
import unnamed.Animator;
import unnamed.CanvasPainter;
import unnamed.Color;
import unnamed.GameComponent;
import unnamed.KeyFlags;
import unnamed.TextStyle;

/**
 * 设置声音为开或关的界面
 * */

public final class SoundSettingScene extends GameComponent
{
  private Color backColor;
  private Color textColor;
  private TextStyle title;
  private int titleX;
  private int titleY;
  private boolean soundOn;
  private AnimationSet crystalAnim;
  private Animator crystal;

  public SoundSettingScene(Game game)
  {
    super(game, "SetSound", 0);
    backColor = new Color(255, 0, 0, 0);
    textColor = new Color(255, 255, 255, 255);
    title = new TextStyle("开启声音？", 0, 1, textColor);
    // Centres the title horizontally; for example, a 240 px canvas and a 100 px title give (240 -
    // 100) / 2 = 70.
    titleX = (getGame().getCanvas().getWidth() - title.getWidth()) / 2;
    titleY = 100;
  }

  public final void draw(CanvasPainter g)
  {
    g.fillBackground(backColor);
    g.drawStyledText(title, titleX, titleY);

    // soundOn starts false, so the crystal first sits at y 170, beside the "否" label at 160; when
    // on, it sits at 140, beside "是" at 130.
    int crystalY = soundOn ? 140 : 170;
    g.drawAnimation(crystal, 95, crystalY);
    g.drawTitle("是", 110, 130, 1, 16, textColor);
    g.drawTitle("否", 110, 160, 1, 16, textColor);
  }

  public final void init() {}
  public final void dispose() {}
  public final void onPause() {}
  public final void onResume() {}

  public final void update()
  {
    // Advancing every frame keeps the looping Blink animation running, whatever the input.
    crystal.advance();

    // down, up, key 2 or key 8
    if (KeyFlags.pressedThisFrame(-2) ||
        KeyFlags.pressedThisFrame(-1) ||
        KeyFlags.pressedThisFrame(50) ||
        KeyFlags.pressedThisFrame(56)) {
      // With only two choices, up and down both just flip the value.
      soundOn = !soundOn;
    }

    // select, key 5 or soft key
    if (KeyFlags.releasedThisFrame(-5) ||
        KeyFlags.releasedThisFrame(53) ||
        KeyFlags.releasedThisFrame(-6)) {
      MomoGame game = (MomoGame)getGame();
      // The chosen sound value goes to setSoundOn as it stands before the main menu replaces this
      // scene.
      game.setSoundOn(soundOn);

      // This scene is removed before the menu is added, so the two never both take input.
      game.removeObject(this);
      game.addObject(new MenuScene(game));
    }
  }

  public final void start()
  {
    // draw() and update() read crystal, so calling either before start() would dereference null.
    crystalAnim = getResources().loadAnimationSet("/animation/Crystal.ast");
    crystal = new Animator(crystalAnim.getAnimation("Blink"));
    crystal.setLoop(true);
  }
}

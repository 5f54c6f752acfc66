/*
 * Runs a pause menu over a live map scene as a three-state machine: a four-entry list, a sound
 * on/off dialog and a quit confirmation. update() reads keys according to state and moves between
 * states, and draw() renders the matching view over a shared background. One looping crystal
 * animation marks the current choice in all three views. start() loads every image, and init()
 * then computes the dialog layout from those images and the canvas size. Leaving the menu means
 * resuming the map, opening the shop with the same map, or dropping the map and opening a fresh
 * main menu.
 */
package momo;

import com.pelrivel.game.framework2d.Game;


import unnamed.AnimationSet;
import unnamed.Animator;
import unnamed.CanvasPainter;
import unnamed.GameComponent;
import unnamed.ImageSource;
import unnamed.KeyFlags;
import unnamed.ResourceCache;

public final class SubMenuScene extends GameComponent
{
  /**
   * This map scene is re-enabled on resume, handed to the shop, or removed on quit.
   */
  private MapScene mapScene;
  /**
   * 0 is the list, 1 the sound dialog and 2 the quit dialog; it starts at 0 by default.
   */
  private int state;
  private boolean soundOn;
  /**
   * It is reset to false each time the quit dialog opens, so confirming without moving simply
   * returns to the list.
   */
  private boolean quitSelected;

  /*SoundOnOffScene*/
  private ImageSource soundImage;
  private int menuX;
  private int menuY;
  private int soundFrameX;
  private int soundFrameY;
  private int soundFrameEndX;
  private int soundFrameEndY;
  private int soundCrystalOnX;
  private int soundCrystalOnY;
  private int soundCrystalOffX;
  private int soundCrystalOffY;
  /*QuitGame*/
  private ImageSource quitImage;
  private int quitMenuX;
  private int quitMenuY;
  private int quitFrameX;
  private int quitFrameY;
  private int quitFrameEndX;
  private int quitFrameEndY;
  private int quitCrystalOnX;
  private int quitCrystalOnY;
  private int quitCrystalOffX;
  private int quitCrystalOffY;
  /**
   * This is the size of each of the two frame tiles cut from the top row of a dialog image; the
   * second tile starts at x = frameWidth.
   */
  private int frameWidth;
  private int frameHeight;

  private int selectorCount;
  private int selectedIndex;
  /**
   * Entry i is drawn at y = 100 + 40i and the crystal at y = 110 + 40i, 15 px to the left; for
   * example, index 2 puts the selector at y 180 and the crystal at y 190.
   */
  private int selectorX = 70;
  private int selectorY = 100;
  private int selectorOffsetX = 0;
  private int selectorSpacing = 40;

  private int crystalX = 55;
  private int crystalY = 110;
  private int crystalOffsetX = 0;
  private int crystalSpacing = 40;

  private ImageSource background;
  private ImageSource[] selectors;
  private AnimationSet crystalAnim;
  private Animator crystal;

  public SubMenuScene(Game game, String name, MapScene mapScene)
  {
    super(game, name, 1);
    this.mapScene = mapScene;
    // selectorCount is fixed at 4 here; start() loads one image per slot, and the wrap-around in
    // update() relies on the same count.
    selectors = new ImageSource[(selectorCount = 4)];
    frameWidth = 21;
    frameHeight = 22;
  }

  public final void draw(CanvasPainter g)
  {
    // The background is drawn first in every state, so the dialogs are painted over it.
    g.drawImage(background, 0, 0, 0);

    switch (state) {
      case 0:
        for (int i = 0; i < selectorCount; i++)
          g.drawImage(selectors[i], selectorX + 0, selectorY + i * selectorSpacing, 0);

        g.drawAnimation(crystal, crystalX + 0, crystalY + selectedIndex * crystalSpacing);
        break;
      case 1:
        g.drawImage(soundImage, menuX, menuY, 0);
        // The left tile (0, 0, 21, 22) goes to the "on" frame position, and the tile starting at x
        // 21 goes to the "off" one.
        g.drawImageRegion(soundImage, 0, 0, frameWidth, frameHeight,
                             soundFrameX, soundFrameY, 0);
        g.drawImageRegion(soundImage, frameWidth, 0, frameWidth, frameHeight,
                             soundFrameEndX, soundFrameEndY, 0);

        if (soundOn)
                g.drawAnimation(crystal, soundCrystalOnX, soundCrystalOnY);
            else
                g.drawAnimation(crystal, soundCrystalOffX, soundCrystalOffY);
        break;
      case 2:
        g.drawImage(quitImage, quitMenuX, quitMenuY, 0);
        g.drawImageRegion(quitImage, 0, 0, frameWidth, frameHeight,
                             quitFrameX, quitFrameY, 0);
        g.drawImageRegion(quitImage, frameWidth, 0, frameWidth, frameHeight,
                             quitFrameEndX, quitFrameEndY, 0);

        if (quitSelected)
            g.drawAnimation(crystal, quitCrystalOnX, quitCrystalOnY);
        else
            g.drawAnimation(crystal, quitCrystalOffX, quitCrystalOffY);
        break;
    }
  }

  public final void init()
  {
        // Layout is computed once from the canvas size; init() must run after start(), since
        // soundImage and quitImage are loaded there.
        menuX = (getGame().getCanvas().getWidth() - soundImage.getWidth()) / 2;
        menuY = getGame().getCanvas().getHeight() / 3;
        // For example, a 240x320 canvas and a 180 px wide image give menuX 30, menuY 106, frame y
        // 160, frame x 55 and end x 30 + 180 - 21 - 10 = 179, with crystals at (40, 170) and (164,
        // 170).
        soundFrameX = menuX + 25;
        soundFrameY = getGame().getCanvas().getHeight() / 2;
        soundFrameEndX = menuX + soundImage.getWidth() - frameWidth - 10;
        soundFrameEndY = soundFrameY;
        soundCrystalOnX = soundFrameX - 15;
        soundCrystalOnY = soundFrameY + 10;
        soundCrystalOffX = soundFrameEndX - 15;
        soundCrystalOffY = soundCrystalOnY;

        // The quit layout repeats the sound layout, using quitImage's width.
        quitMenuX = (getGame().getCanvas().getWidth() - quitImage.getWidth()) / 2;
        quitMenuY = getGame().getCanvas().getHeight() / 3;
        quitFrameX = quitMenuX + 25;
        quitFrameY = getGame().getCanvas().getHeight() / 2;
        quitFrameEndX = quitMenuX + quitImage.getWidth() - frameWidth - 10;
        quitFrameEndY = quitFrameY;
        quitCrystalOnX = quitFrameX - 15;
        quitCrystalOnY = quitFrameY + 10;
        quitCrystalOffX = quitFrameEndX - 15;
        quitCrystalOffY = quitCrystalOnY;
  }

  public final void start()
  {
    ResourceCache resCache = getResources();
    background = resCache.loadImage("/image/WallBG.png");
    for (int i = 0; i < selectorCount; i++)
    {
      // Slots 0 to 3 load SubMenuSelector1 to SubMenuSelector4, so the index order matches the
      // list order.
      selectors[i] = resCache.loadImage("/SubMenuSelector" + (i + 1) + ".png");
    }

    crystalAnim = resCache.loadAnimationSet("/animation/Crystal.ast");
    crystal = new Animator(crystalAnim.getAnimation("Blink"));
    crystal.setLoop(true);

    soundImage = resCache.loadImage("/SetSound.png");
    quitImage = resCache.loadImage("/QuitGame.png");
  }

  public final void dispose() {}
  public final void onPause() {}
  public final void onResume() {}

  public final void update()
  {
    crystal.advance();

    switch (state) {
      case 0:
        // up or key 2
        if (KeyFlags.pressedThisFrame(-1) ||
        KeyFlags.pressedThisFrame(50)) {
          // Pressing up from entry 0 wraps to the last entry, 3.
          if (--selectedIndex < 0)
            selectedIndex = selectorCount - 1;
        // down or key 8
        } else if (KeyFlags.pressedThisFrame(-2) ||
        KeyFlags.pressedThisFrame(56)) {
          // Pressing down from the last entry wraps to 0.
          if (++selectedIndex == selectorCount)
            selectedIndex = 0;
        // select, key 5 or soft key
        } else if (KeyFlags.releasedThisFrame(-5) ||
        KeyFlags.releasedThisFrame(53) ||
        KeyFlags.releasedThisFrame(-6)) {
          switch (selectedIndex) {
            case 0:
              // Entry 0 resumes play: the map scene is enabled and shown again, and the menu
              // removes itself.
              mapScene.setEnabled(true);
              mapScene.setVisible(true);

              getGame().removeObject(this);
              break;
            case 2:
              // The sound dialog always opens with "on" preselected, whatever the current game
              // setting.
              state = 1;
              soundOn = true;
              break;
            case 3:
              state = 2;
              quitSelected = false;
              break;
            case 1:
              // Entry 1 swaps this scene for a shop that gets the same map scene passed on.
              getGame().addObject(new ShopScene(getGame(), "ShopScene", mapScene));
              getGame().removeObject(this);
              break;
          }
        }
        break;
      case 1:
        // left, right, key 4 or key 6
        if (KeyFlags.pressedThisFrame(-3) ||
        KeyFlags.pressedThisFrame(-4) ||
        KeyFlags.pressedThisFrame(52) ||
        KeyFlags.pressedThisFrame(54)) {
          soundOn = !soundOn;
        } else if (KeyFlags.releasedThisFrame(-5) ||
          KeyFlags.releasedThisFrame(53) ||
          KeyFlags.releasedThisFrame(-6)) {
          MomoGame game = (MomoGame)getGame();
          // The chosen sound value goes to setSoundOn as it stands, then the list view returns.
          game.setSoundOn(soundOn);
          state = 0;
        }
        break;
      case 2:
        // The quit dialog toggles on the same four horizontal keys as the sound dialog.
        if (KeyFlags.pressedThisFrame(-3) ||
        KeyFlags.pressedThisFrame(-4) ||
        KeyFlags.pressedThisFrame(52) ||
        KeyFlags.pressedThisFrame(54)) {
          quitSelected = !quitSelected;
        } else if (KeyFlags.releasedThisFrame(-5) ||
          KeyFlags.releasedThisFrame(53) ||
          KeyFlags.releasedThisFrame(-6)) {
          if (quitSelected) {
            // clear coins and score before going back to the main menu
            MomoGame game = (MomoGame)getGame();
            // The current totals are passed in, so each is reduced by its own value.
            game.spendCoins(game.getCoins());
            game.subtractScore(game.getScore());

            MenuScene menuScene = new MenuScene(getGame());
            getGame().addObject(menuScene);
            // The map scene is dropped as well, so the new menu is the only scene left.
            getGame().removeObject(mapScene);

            getGame().removeObject(this);
            // The return skips the state reset below, because this scene has already been removed.
            return;
          }
          // Confirming "no" just goes back to the list view.
          state = 0;
        }
        break;
    }
  }
}

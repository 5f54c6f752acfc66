/*
 * Runs the title and menu flow: a blinking press-any-key prompt, then three stacked menus (main,
 * new/continue/return, and mode choice) with wrapping up/down selection. The field phase drives
 * both update() and draw(): 0 is the prompt, 1 to 3 are the menus, and 4 is a horizontal slide
 * between two menus. During a slide, returnPhase records which menu was left, so update() can pick
 * the destination once both menus have finished moving. start() must run before any menu phase is
 * drawn or updated, since it builds every item animator. Opening a sub-screen hides and disables
 * this object, and InstructionScene re-enables it through the "Menu" name given to super.
 */
package momo;

import com.pelrivel.game.framework2d.Game;


import unnamed.AnimationSet;
import unnamed.Animator;
import unnamed.CanvasPainter;
import unnamed.Color;
import unnamed.GameComponent;
import unnamed.ImageSource;
import unnamed.KeyFlags;
import unnamed.ResourceCache;
import unnamed.SmsPaymentScreen;
import unnamed.TextStyle;

public final class MenuScene extends GameComponent {
	private TextStyle pressKeyLabel;
	private Color whiteColor;
	private Color redColor;
	/**
	 * Screen state: 0 title prompt, 1 main menu, 2 new/continue/return menu, 3 mode menu, 4
	 * sliding between two menus.
	 */
	private int phase;
	// 提示信息
	private boolean challengeUnlocked;
	/**
	 * Frames left to show the locked-mode message in phase 3; update() counts it down to zero and
	 * draw() shows the text while it is non-zero.
	 */
	private int unlockMessageTimer;
	// 当前选中
	private int mainSelection;
	private int subSelection;
	private int modeSelection;
	// 主菜单
	private int mainMenuX = 125;
	private int mainMenuY = 135;
	private int mainMenuOffset = 0;
	private int mainMenuSpacing = 30;
	private int cursorX = 57;
	private int cursorY = 135;
	private int cursorOffset = 0;
	private int cursorSpacing = 30;
	// 二级菜单
	private int subMenuX = 125;
	private int subMenuY = 135;
	private int subMenuOffset = 0;
	private int subMenuSpacing = 30;
	private int subCursorX = 57;
	private int subCursorY = 135;
	private int subCursorOffset = 0;
	private int subCursorSpacing = 30;
	// 模式菜单
	private int modeMenuX = 125;
	private int modeMenuY = 135;
	private int modeMenuOffset = 0;
	private int modeMenuSpacing = 30;
	private int modeCursorX = 57;
	private int modeCursorY = 135;
	private int modeCursorOffset = 0;
	private int modeCursorSpacing = 30;
	// 滑动
	private int returnPhase;
	/**
	 * Only read when returnPhase is 2: true slides forward to the mode menu, false slides back to
	 * the main menu.
	 */
	private boolean newGameSelected;
	/**
	 * Distance the outgoing menu has travelled; it grows every slide frame from the first one.
	 */
	private int slideOffset;
	/**
	 * Distance the incoming menu has travelled; it stays 0 until slideFrame reaches slideDelay.
	 */
	private int slideProgress;
	/**
	 * Per-row lag in pixels, so row i trails row 0 by i * 20 and the items move as a staggered
	 * column.
	 */
	private int slideStep = 20;
	private int slideDelay = 20;
	private int slideFrame;
	/**
	 * Off-screen edges that hide sliding items: -1 - 30 = -31 on the left and 240 + 30 = 270 on
	 * the right, set in the constructor.
	 */
	private int leftBound;
	private int rightBound;
	// 按键提示位置
	private int labelX;
	private int labelY;
	/**
	 * Incremented on every draw in phase 0 to time the prompt blink.
	 */
	private int blinkTimer;
	// 标题位置
	private int titleX;
	private int titleY = 5;
	private int screenWidth = 240;
	private int margin = 30;
	// 资源
	private AnimationSet crystalAnim;
	private AnimationSet menuAnim;
	private Animator cursorSprite;
	private ImageSource coverImage;
	private ImageSource titleImage;
	private Animator[][] mainMenuItems;
	private Animator[][] subMenuItems;
	private Animator[][] modeMenuItems;
	private Animator challengeDisabledSprite;
	private Animator continueDisabledSprite;
	// 继续是否可用
	private boolean continueEnabled;
	private TextStyle unlockMessage;

	public MenuScene(Game game) {
		super(game, "Menu", 0);
		// 读取记档数据
		this.challengeUnlocked = ((MomoGame) getGame()).isStageCleared();
		this.whiteColor = new Color(255, 255, 255, 255);
		this.redColor = new Color(255, 255, 0, 0);
		// 滑动时的屏幕左右边界
		this.leftBound = -1 - this.margin;
		this.rightBound = this.screenWidth + this.margin;
		this.pressKeyLabel = new TextStyle("按任意键继续", 0, 1, this.whiteColor);
		this.labelX = (getGame().getCanvas().getWidth() - this.pressKeyLabel.getWidth()) / 2;
		this.labelY = 255;
		this.titleX = 30;
		this.titleY = 5;
		// Counts are set before the arrays below are sized. Each menu row holds an unselected
		// animator at [i][0] and a selected one at [i][1].
		mainItemCount = 6;
		subItemCount = 3;
		modeItemCount = 3;
		this.mainMenuItems = new Animator[mainItemCount][2];
		this.subMenuItems = new Animator[subItemCount][2];
		this.modeMenuItems = new Animator[modeItemCount][2];
		this.continueEnabled = ((MomoGame) getGame()).isBonusUnlocked();
	}

	private int mainItemCount;
	private int subItemCount;
	private int modeItemCount;

	@Override
	public final void draw(CanvasPainter g) {
		g.drawImage(this.coverImage, 0, 0, 0);
		if (this.phase != 0) {
			g.drawImage(this.titleImage, this.titleX, this.titleY, 0);
		}
		switch (this.phase) {
		case 0: {
			// Because blinkTimer advances per draw call, the prompt shows while the remainder is
			// 0-7 and hides while it is 8-15, i.e. 8 calls on and 8 off.
			int blink = blinkTimer++ % 16;
			if (blink < 8) {
				g.drawStyledText(this.pressKeyLabel, this.labelX, this.labelY);
			}
			break;
		}
		case 1: {
			for (int i = 0; i < mainItemCount; i++) {
				// The selected row uses its looping selected animator. The cursor uses the same
				// row step as the items, so row 2 sits at 135 + 2 * 30 = 195.
				if (this.mainSelection == i) {
					Animator itemAnim = this.mainMenuItems[i][1];
					int itemX = this.mainMenuX + 0;
					g.drawAnimation(itemAnim, itemX, this.mainMenuY + i * mainMenuSpacing);
				} else {
					Animator itemAnim = this.mainMenuItems[i][0];
					int itemX = this.mainMenuX + 0;
					g.drawAnimation(itemAnim, itemX, this.mainMenuY + i * mainMenuSpacing);
				}
			}
			Animator cursor = this.cursorSprite;
			int cursorDrawX = this.cursorX + 0;
			g.drawAnimation(cursor, cursorDrawX, this.cursorY + this.mainSelection * this.cursorSpacing);
			break;
		}
		case 2: {
			for (int i = 0; i < subItemCount; i++) {
				MomoGame game = (MomoGame) getGame();
				// Row 1 (continue) is drawn with the disabled sprite whenever the game reports no
				// unlock, even while the cursor rests on it.
				if (i == 1 && !game.isBonusUnlocked()) {
					Animator disabled = this.continueDisabledSprite;
					int subX = this.subMenuX + 0;
					g.drawAnimation(disabled, subX, this.subMenuY + i * this.subMenuSpacing);
				} else if (this.subSelection == i) {
					Animator itemAnim = this.subMenuItems[i][1];
					int subX = this.subMenuX + 0;
					g.drawAnimation(itemAnim, subX, this.subMenuY + i * this.subMenuSpacing);
				} else {
					Animator itemAnim = this.subMenuItems[i][0];
					int subX = this.subMenuX + 0;
					g.drawAnimation(itemAnim, subX, this.subMenuY + i * this.subMenuSpacing);
				}
			}
			Animator cursor = this.cursorSprite;
			int subCursorDrawX = this.subCursorX + 0;
			g.drawAnimation(cursor, subCursorDrawX, this.subCursorY + this.subSelection * this.subCursorSpacing);
			break;
		}
		case 3: {
			for (int i = 0; i < modeItemCount; i++) {
				// When challenge mode is locked, row 1 gets the disabled sprite and skips the
				// selected/normal choice.
				if (i == 1) {
					if (!this.challengeUnlocked) {
						Animator disabled = this.challengeDisabledSprite;
						int modeX = this.modeMenuX + 0;
						g.drawAnimation(disabled, modeX, this.modeMenuY + i * this.modeMenuSpacing);
						continue;
					}
				}
				if (this.modeSelection == i) {
					Animator itemAnim = this.modeMenuItems[i][1];
					int modeX = this.modeMenuX + 0;
					g.drawAnimation(itemAnim, modeX, this.modeMenuY + i * this.modeMenuSpacing);
				} else {
					Animator itemAnim = this.modeMenuItems[i][0];
					int modeX = this.modeMenuX + 0;
					g.drawAnimation(itemAnim, modeX, this.modeMenuY + i * this.modeMenuSpacing);
				}
			}
			Animator cursor = this.cursorSprite;
			int modeCursorDrawX = this.modeCursorX + 0;
			g.drawAnimation(cursor, modeCursorDrawX, this.modeCursorY + this.modeSelection * this.modeCursorSpacing);
			// The lock message is centered horizontally at y 200 for as long as the countdown
			// runs.
			if (this.unlockMessageTimer != 0) {
				MenuScene menu = this;
				(g = menu.getScene()).drawStyledText(menu.unlockMessage, (menu.getGame().getCanvas()
						.getWidth() - menu.unlockMessage.getWidth()) / 2, 200);
			}
			break;
		}
		case 4: {
			MenuScene menu = this;
			// Phase 4 draws only the two menus involved in the slide, using their unselected
			// animators. The outgoing menu moves away from its resting x, and the incoming one
			// comes to rest at its x.
			switch (menu.returnPhase) {
			case 1: {
				for (int i = 0; i < menu.mainItemCount; i++) {
					int itemX = menu.mainMenuX + 0;
					int base;
					int pos;
					// Outgoing main rows use x = min(125 - slideOffset + i * 20, 125), so they
					// start in place and leave one after another. With slideOffset 60, row 0 is at
					// 65 while row 3 is still clamped at 125. Each row is drawn only while it is
					// right of leftBound.
					if ((pos = (base = itemX - menu.slideOffset + i * menu.slideStep) < itemX ? base : itemX) > menu.leftBound) {
						g.drawAnimation(menu.mainMenuItems[i][0], pos, menu.mainMenuY + i * menu.mainMenuSpacing);
					}
				}
				for (int i = 0; i < menu.subItemCount; i++) {
					// Incoming rows start at rightBound plus their lag and stop at subMenuX. With
					// slideProgress 100, row 0 is at 270 - 100 = 170 and row 2 at 210. A row is
					// drawn only while it is left of rightBound.
					int pos = menu.rightBound - menu.slideProgress + i * menu.slideStep;
					int subX = menu.subMenuX + 0;
					if (pos < subX) {
						pos = subX;
					}
					if (pos < menu.rightBound) {
						if (i == 1 && !menu.continueEnabled) {
							g.drawAnimation(menu.continueDisabledSprite, pos, menu.subMenuY + i * menu.subMenuSpacing);
						} else {
							g.drawAnimation(menu.subMenuItems[i][0], pos, menu.subMenuY + i * menu.subMenuSpacing);
						}
					}
				}
				break;
			}
			case 2: {
				if (menu.newGameSelected) {
					for (int i = 0; i < menu.subItemCount; i++) {
						int subX = menu.subMenuX + 0;
						int base;
						int pos;
						if ((pos = (base = subX - menu.slideOffset + i * menu.slideStep) < subX ? base : subX) > menu.leftBound) {
							if (i == 1 && !menu.continueEnabled) {
								g.drawAnimation(menu.continueDisabledSprite, pos, menu.subMenuY + i * menu.subMenuSpacing);
							} else {
								g.drawAnimation(menu.subMenuItems[i][0], pos, menu.subMenuY + i * menu.subMenuSpacing);
							}
						}
					}
					for (int i = 0; i < menu.modeItemCount; ++i) {
						int pos = menu.rightBound - menu.slideProgress + i * menu.slideStep;
						int modeX = menu.modeMenuX + 0;
						if (pos < modeX) {
							pos = modeX;
						}
						if (pos < menu.rightBound) {
							if (i == 1 && !menu.challengeUnlocked) {
								g.drawAnimation(menu.challengeDisabledSprite, pos, menu.modeMenuY
										+ i * menu.modeMenuSpacing);
							} else {
								g.drawAnimation(menu.modeMenuItems[i][0], pos, menu.modeMenuY + i
										* menu.modeMenuSpacing);
							}
						}
					}
				} else {
					for (int i = 0; i < menu.subItemCount; i++) {
						int subX = menu.subMenuX + 0;
						int base;
						int pos;
						// Going back, sub rows leave to the right at x = max(125 + slideOffset - i
						// * 20, 125) and vanish once they reach rightBound.
						if ((pos = (base = subX + menu.slideOffset - i * menu.slideStep) < subX ? subX : base) < menu.rightBound) {
							if (i == 1 && !menu.continueEnabled) {
								g.drawAnimation(menu.continueDisabledSprite, pos, menu.subMenuY + i * menu.subMenuSpacing);
							} else {
								g.drawAnimation(menu.subMenuItems[i][0], pos, menu.subMenuY + i * menu.subMenuSpacing);
							}
						}
					}
					for (int i = 0; i < menu.mainItemCount; ++i) {
						// Returning main rows start at leftBound and move right, clamped at
						// mainMenuX; higher rows trail by i * 20.
						int pos = menu.leftBound + menu.slideProgress - i * menu.slideStep;
						int itemX = menu.mainMenuX + 0;
						if (pos > itemX) {
							pos = itemX;
						}
						if (pos > menu.leftBound) {
							g.drawAnimation(menu.mainMenuItems[i][0], pos, menu.mainMenuY + i * menu.mainMenuSpacing);
						}
					}
				}
				break;
			}
			case 3: {
				// Leaving the mode menu mirrors the back-slide of phase 2: mode rows exit right
				// and sub rows return from the left.
				for (int i = 0; i < menu.modeItemCount; i++) {
					int modeX = menu.modeMenuX + 0;
					int base;
					int pos;
					if ((pos = (base = modeX + menu.slideOffset - i * menu.slideStep)) < modeX) {
						pos = modeX;
					}
					if (pos < menu.rightBound) {
						if (i == 1 && !menu.challengeUnlocked) {
							g.drawAnimation(menu.challengeDisabledSprite, pos, menu.modeMenuY + i * menu.modeMenuSpacing);
						} else {
							g.drawAnimation(menu.modeMenuItems[i][0], pos,
									menu.modeMenuY + i * menu.modeMenuSpacing);
						}
					}
				}
				for (int i = 0; i < menu.subItemCount; i++) {
					int pos = menu.leftBound + menu.slideProgress - i * menu.slideStep;
					int subX = menu.subMenuX + 0;
					if (pos > subX) {
						pos = subX;
					}
					if (pos > menu.leftBound) {
						if (i == 1 && !menu.continueEnabled) {
							g.drawAnimation(menu.continueDisabledSprite, pos, menu.subMenuY + i * menu.subMenuSpacing);
						} else {
							g.drawAnimation(menu.subMenuItems[i][0], pos, menu.subMenuY + i * menu.subMenuSpacing);
						}
					}
				}
				break;
			}
			}
			menu = this;
		}
		}
	}

	@Override
	public final void init() {
		// Every call of init() sends the scene back to the title prompt and loads music 0.
		this.phase = 0;
		((MomoGame) getGame()).loadMusic(0, true);
		// Made here and not in the constructor, so phase 3 needs init() to have run first.
		this.unlockMessage = new TextStyle("普通模式通关后解锁", 16, 1, this.redColor);
	}

	@Override
	public final void start() {
		ResourceCache resources = getResources();
		this.menuAnim = resources.loadAnimationSet("/animation/Menu.ast");
		this.crystalAnim = resources.loadAnimationSet("/animation/Crystal.ast");
		// Index 0 is the resting look and index 1 the selected look of each row, and each name is
		// looked up in Menu.ast.
		this.mainMenuItems[0][0] = new Animator(this.menuAnim.getAnimation("StartGameNormal"));
		this.mainMenuItems[0][1] = new Animator(this.menuAnim.getAnimation("StartGameSelected"));
		this.mainMenuItems[1][0] = new Animator(this.menuAnim.getAnimation("RankNormal"));
		this.mainMenuItems[1][1] = new Animator(this.menuAnim.getAnimation("RankSelected"));
		this.mainMenuItems[2][0] = new Animator(this.menuAnim.getAnimation("InstructionNormal"));
		this.mainMenuItems[2][1] = new Animator(this.menuAnim.getAnimation("InstructionSelected"));
		this.mainMenuItems[3][0] = new Animator(this.menuAnim.getAnimation("AboutNormal"));
		this.mainMenuItems[3][1] = new Animator(this.menuAnim.getAnimation("AboutSelected"));
		this.mainMenuItems[4][0] = new Animator(this.menuAnim.getAnimation("SNSNormal"));
		this.mainMenuItems[4][1] = new Animator(this.menuAnim.getAnimation("SNSSelected"));
		this.mainMenuItems[5][0] = new Animator(this.menuAnim.getAnimation("ExitGameNormal"));
		this.mainMenuItems[5][1] = new Animator(this.menuAnim.getAnimation("ExitGameSelected"));
		// Only selected animators loop, and update() advances just the highlighted row's selected
		// animator.
		for (int i = 0; i < mainItemCount; i++) {
			this.mainMenuItems[i][1].setLoop(true);
		}
		this.subMenuItems[0][0] = new Animator(this.menuAnim.getAnimation("NewStartNormal"));
		this.subMenuItems[0][1] = new Animator(this.menuAnim.getAnimation("NewStartSelected"));
		this.subMenuItems[1][0] = new Animator(this.menuAnim.getAnimation("ContinueNormal"));
		this.subMenuItems[1][1] = new Animator(this.menuAnim.getAnimation("ContinueSelected"));
		this.subMenuItems[2][0] = new Animator(this.menuAnim.getAnimation("ReturnNormal"));
		this.subMenuItems[2][1] = new Animator(this.menuAnim.getAnimation("ReturnSelected"));
		for (int i = 0; i < subItemCount; i++) {
			this.subMenuItems[i][1].setLoop(true);
		}
		this.modeMenuItems[0][0] = new Animator(this.menuAnim.getAnimation("NormalModeNormal"));
		this.modeMenuItems[0][1] = new Animator(this.menuAnim.getAnimation("NormalModeSelected"));
		this.modeMenuItems[1][0] = new Animator(this.menuAnim.getAnimation("ChallengeModeNormal"));
		this.modeMenuItems[1][1] = new Animator(this.menuAnim.getAnimation("ChallengeModeSelected"));
		// Mode row 2 uses the same Return animation names as sub row 2, but gets its own Animator
		// objects.
		this.modeMenuItems[2][0] = new Animator(this.menuAnim.getAnimation("ReturnNormal"));
		this.modeMenuItems[2][1] = new Animator(this.menuAnim.getAnimation("ReturnSelected"));
		this.challengeDisabledSprite = new Animator(this.menuAnim.getAnimation("ChallengeModeDisable"));
		this.continueDisabledSprite = new Animator(this.menuAnim.getAnimation("ContinueDisable"));
		for (int i = 0; i < modeItemCount; i++) {
			this.modeMenuItems[i][1].setLoop(true);
		}
		this.cursorSprite = new Animator(this.crystalAnim.getAnimation("Blink"));
		this.cursorSprite.setLoop(true);
		this.coverImage = resources.loadImage("/image/Cover.png");
		this.titleImage = resources.loadImage("/image/Title.png");
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void dispose() {
	}

	@Override
	public final void update() {
		switch (this.phase) {
		case 0: {
			// Any key release leaves the prompt, and the return skips the rest of this frame.
			boolean pressed = KeyFlags.hasReleases();
			if (pressed) {
				this.phase = 1;
				return;
			}
			break;
		}
		case 1: {
			// Only the cursor and the highlighted row animate; the other rows keep whatever frame
			// they last showed.
			this.cursorSprite.advance();
			this.mainMenuItems[this.mainSelection][1].advance();
			// Up, on either of two key codes, moves the selection with wrap-around, e.g. from row
			// 0 to row mainItemCount - 1 = 5. The newly selected animator is reset so its
			// animation starts again.
			if (KeyFlags.pressedThisFrame(-1) || KeyFlags.pressedThisFrame(50)) {
				if (mainSelection == 0) {
					mainSelection = mainItemCount - 1;
				} else {
					mainSelection--;
				}
				mainMenuItems[mainSelection][1].reset();
			} else if (KeyFlags.pressedThisFrame(-2) || KeyFlags.pressedThisFrame(56)) {
				if (mainSelection == mainItemCount - 1) {
					mainSelection = 0;
				} else {
					mainSelection++;
				}
				mainMenuItems[mainSelection][1].reset();
			} else if (KeyFlags.releasedThisFrame(-5) || KeyFlags.releasedThisFrame(53)
					|| KeyFlags.releasedThisFrame(-6)) {
				// Reached only on confirmation, which reacts to a key release on any of three
				// codes, while movement reacts to presses.
				Game game;
				// Rows are handled by index in the order built in start(); any row not matched
				// below, which is row 5, stops the game.
				if (this.mainSelection == 0) {
					// Starting the game slides from the main menu to the sub-menu. returnPhase = 1
					// tells the slide where it came from, and the slide counters restart at 0.
					this.returnPhase = this.phase;
					this.subSelection = 0;
					this.phase = 4;
					this.slideFrame = 0;
					this.slideOffset = 0;
					this.slideProgress = 0;
					return;
				}
				if (this.mainSelection == 1) {
					openRankScene();
					return;
				}
				// Instruction and about scenes are added on top while this menu is hidden and
				// disabled, so only the new scene responds.
				if (this.mainSelection == 2) {
					(game = getGame()).addObject(new InstructionScene(game, "InstructionScene"));
					setVisible(false);
					setEnabled(false);
					return;
				}
				if (this.mainSelection == 3) {
					(game = getGame()).addObject(new TitleCreditsScene(game, "AboutScene"));
					setVisible(false);
					setEnabled(false);
					return;
				}
				// Reads the URL application property, waits one second on the calling thread, then
				// asks the platform to open it. Any exception is printed, and the menu stays in
				// phase 1.
				if (this.mainSelection == 4) {
					try {
						String appProperty = getGame().getAppProperty("URL");
						Thread.sleep(1000L);
						getGame().platformRequest(appProperty);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					System.out.println("welcome");
					return;
				}
				(game = getGame()).stop();
			}
			break;
		}
		case 2: {
			this.cursorSprite.advance();
			this.subMenuItems[this.subSelection][1].advance();
			if (KeyFlags.pressedThisFrame(-1) || KeyFlags.pressedThisFrame(50)) {
				if (subSelection == 0) {
					subSelection = subItemCount - 1;
				} else {
					subSelection--;
				}
				subMenuItems[subSelection][1].reset();
			} else if (KeyFlags.pressedThisFrame(-2) || KeyFlags.pressedThisFrame(56)) {
				if (subSelection == subItemCount - 1) {
					subSelection = 0;
				} else {
					subSelection++;
				}
				subMenuItems[subSelection][1].reset();
			} else if (KeyFlags.releasedThisFrame(-5) || KeyFlags.releasedThisFrame(53)
					|| KeyFlags.releasedThisFrame(-6)) {
				MomoGame game;
				// Continue acts only when the game reports the unlock: it sets the score from the
				// stage number and loads the current stage path. Otherwise the key is ignored and
				// the menu stays put.
				if (this.subSelection == 1) {
					MenuScene menu = this;
					if (((MomoGame) getGame()).isBonusUnlocked()) {
						(game = (MomoGame) menu.getGame()).setScore(game.getStageNumber());
						game.addObject(new LoadingScene(menu.getGame(), menu, game
								.getCurrentStagePath(), false));
					}
					return;
				}
				// New start and return both slide out of the sub-menu. newGameSelected records
				// which one, so the slide ends in the mode menu for row 0 and back in the main
				// menu for row 2.
				this.returnPhase = this.phase;
				this.phase = 4;
				this.modeSelection = 0;
				this.slideFrame = 0;
				this.slideOffset = 0;
				this.slideProgress = 0;
				if (this.subSelection == 0) {
					this.newGameSelected = true;
					return;
				}
				this.newGameSelected = false;
				return;
			}
			break;
		}
		case 3: {
			// The lock message counts down only while the mode menu is active and never goes below
			// zero.
			if (this.unlockMessageTimer != 0) {
				this.unlockMessageTimer--;
			}
			this.cursorSprite.advance();
			this.modeMenuItems[this.modeSelection][1].advance();
			if (KeyFlags.pressedThisFrame(-1) || KeyFlags.pressedThisFrame(50)) {
				if (modeSelection == 0) {
					modeSelection = modeItemCount - 1;
				} else {
					modeSelection--;
				}
				modeMenuItems[modeSelection][1].reset();
			} else if (KeyFlags.pressedThisFrame(-2) || KeyFlags.pressedThisFrame(56)) {
				if (modeSelection == modeItemCount - 1) {
					modeSelection = 0;
				} else {
					modeSelection++;
				}
				modeMenuItems[modeSelection][1].reset();
			} else if (KeyFlags.releasedThisFrame(-5) || KeyFlags.releasedThisFrame(53)
					|| KeyFlags.releasedThisFrame(-6)) {
				MomoGame game;
				// Normal mode starts at once. Challenge mode starts only when unlocked, or after
				// the payment screen reports success, which also marks the stage cleared and saves
				// before starting.
				if (this.modeSelection == 0) {
					startStage();
					return;
				}
				if (this.modeSelection == 1) {
					if (this.challengeUnlocked) {
						startStage();
						return;
					} else if (confirmPurchase(
							"挑战模式在普通模式通关后解锁，你也可以通过短信直接开启挑战模式，满屏的金币，无尽的财宝等待着你",
							4, "5")) {
						(game = (MomoGame) getGame()).setStageCleared(true);
						game.saveData();
                        startStage();
					}
				} else if (this.modeSelection == 2) {
					// Return slides back to the sub-menu and clears any pending lock message so it
					// does not reappear later.
					this.returnPhase = this.phase;
					this.phase = 4;
					this.slideFrame = 0;
					this.slideOffset = 0;
					this.slideProgress = 0;
					this.unlockMessageTimer = 0;
				}
			}
			break;
		}
		case 4: {
			// The outgoing speed grows by 4 every 3 frames, from 10 up to 22: frames 0-2 add 10,
			// frames 3-5 add 14, and frame 9 onward adds 22.
			int frame = this.slideFrame++;
			int slideMin = 10;
			int slideMax = 22;
			int frameIndex = frame;
			int divisor = 3;
			int stepSize = 4;
			MenuScene menu = this;
			int slideDelta;
			if ((slideDelta = 10 + 4 * (frameIndex / 3)) > 22) {
				slideDelta = 22;
			}
			menu.slideOffset += slideDelta;
			// After slideDelay (20) frames, the incoming menu starts fast and slows down: it adds
			// 22 for frames 20-22 and 18 for frames 23-25, down to 10 from frame 29.
			if (frameIndex >= menu.slideDelay) {
				int progress;
				if ((progress = 22 - 4
						* ((frameIndex - menu.slideDelay) / 3)) < 10) {
					progress = 10;
				}
				menu.slideProgress += progress;
			}
			boolean ready;
			// The slide ends only when every outgoing row is past its off-screen bound and every
			// incoming row has reached its resting x. For the main-to-sub slide, the last main row
			// needs 125 + 5 * 20 - slideOffset <= -31, so slideOffset >= 256. The last sub row
			// needs 270 + 2 * 20 - slideProgress <= 125, so slideProgress >= 185.
			check: switch (menu.returnPhase) {
			case 1: {
				for (int k = 0; k < menu.mainItemCount; k++) {
					int itemX = menu.mainMenuX + 0;
					int base;
					int pos;
					if ((pos = (base = itemX - menu.slideOffset + k * menu.slideStep)) > menu.leftBound) {
						ready = false;
						break check;
					}
				}
				for (int k = 0; k < menu.subItemCount; k++) {
					int slotX = menu.rightBound - menu.slideProgress + k * menu.slideStep;
					int subX = menu.subMenuX + 0;
					if (slotX > subX) {
						ready = false;
						break check;
					}
				}
				ready = true;
				break;
			}
			case 2: {
				if (menu.newGameSelected) {
					for (int k = 0; k < menu.subItemCount; k++) {
						int subX = menu.subMenuX + 0;
						int base;
						int pos;
						if ((pos = (base = subX - menu.slideOffset + k * menu.slideStep)) > menu.leftBound) {
							ready = false;
							break check;
						}
					}
					for (int k = 0; k < menu.modeItemCount; k++) {
						int slotX = menu.rightBound - menu.slideProgress + k * menu.slideStep;
						int modeX = menu.modeMenuX + 0;
						if (slotX > modeX) {
							ready = false;
							break check;
						}
					}
					ready = true;
					break;
				}
				for (int k = 0; k < menu.subItemCount; k++) {
					int subX = menu.subMenuX + 0;
					int base;
					int pos;
					if ((pos = (base = subX + menu.slideOffset - k * menu.slideStep)) < menu.rightBound) {
						ready = false;
						break check;
					}
				}
				for (int k = 0; k < menu.mainItemCount; k++) {
					int slotX = menu.leftBound + menu.slideProgress - k * menu.slideStep;
					int itemX = menu.mainMenuX + 0;
					if (slotX < itemX) {
						ready = false;
						break check;
					}
				}
				ready = true;
				break;
			}
			case 3: {
				for (int k = 0; k < menu.modeItemCount; k++) {
					int modeX = menu.modeMenuX + 0;
					int base;
					int pos;
					if ((pos = (base = modeX + menu.slideOffset - k * menu.slideStep)) < menu.rightBound) {
						ready = false;
						break check;
					}
				}
				for (int k = 0; k < menu.subItemCount; k++) {
					int slotX = menu.leftBound + menu.slideProgress - k * menu.slideStep;
					int subX = menu.subMenuX + 0;
					if (slotX < subX) {
						ready = false;
						break check;
					}
				}
				ready = true;
				break;
			}
			// A returnPhase outside 1 to 3 counts as finished at once.
			default: {
				ready = true;
				break;
			}
			}
			if (ready) {
				// The destination follows the origin: main goes to sub, sub goes to mode or back
				// to main, and mode goes back to sub.
				switch (menu.returnPhase) {
				case 1: {
					menu.phase = 2;
					break;
				}
				case 2: {
                    if (newGameSelected) {
                        menu.phase = 3;
                    } else {
                        menu.phase = 1;
                    }
					break;
				}
				case 3: {
					menu.phase = 2;
					break;
				}
				}
			}
			break;
		}
		}
	}

	/**
	 * Adds the ranking scene over this menu and hides and disables the menu, as done for the other
	 * sub-screens.
	 */
	public final void openRankScene() {
		Game game;
		(game = getGame()).addObject(new RankScene(game, "RankScene"));
		setVisible(false);
		setEnabled(false);
	}

    /**
     * Sets level 0 for normal mode and 1 for any other selection, then adds a loading scene for
     * /stage/1.emd and passes this menu along.
     */
    private void startStage() {
        MomoGame game = (MomoGame) getGame();
        if (modeSelection == 0) {
            game.setLevel(0);
        } else {
            game.setLevel(1);
        }
        game.addObject(new LoadingScene(game, this, "/stage/1.emd", false));
    }

    /**
     * Shows the payment screen on the game canvas with the prompt text and code, and returns
     * whether it reported success; any exception counts as no purchase.
     */
    private boolean confirmPurchase(String text, int quantity, String code) {
        SmsPaymentScreen paymentScreen;
        (paymentScreen = SmsPaymentScreen.getInstance(getGame(), "PAYMENT_APP_ID")).initForm();
        boolean result;
        try {
            result = paymentScreen.show(getGame().getCanvas(), text, code, 4, false);
        }
        catch (Exception ex) {
            result = false;
        }
        return result;
    }
}

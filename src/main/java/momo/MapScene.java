/*
 * Runs one playable level, from loading its binary map to drawing each frame. init() reads the map
 * file into a collision Level with trigger areas, tile layers, labels and scripted episodes. Each
 * update() matches queued TypedData events against the episodes and plays the matching action
 * sequences through processEvent. It then steps the bullets, the units and the player, resolves
 * collisions, queues area enter and leave events, and moves and clamps the camera. draw() renders
 * the layers with the actors, then the HUD, effects, message box, curtains and game-over box.
 * Units join and leave only through the addedUnits and removedUnits staging lists, which are
 * merged at the end of update().
 */
package momo;

import com.pelrivel.game.framework2d.Game;
import com.pelrivel.game.framework2d.Rect;

import java.io.DataInputStream;
import java.io.InputStream;


import unnamed.AnimationSet;
import unnamed.Animation;
import unnamed.Actor;
import unnamed.Animator;
import unnamed.Banana;
import unnamed.BitmanWall;
import unnamed.Bat;
import unnamed.Bee;
import unnamed.Boss;
import unnamed.Bullet;
import unnamed.CanvasPainter;
import unnamed.ClownEnemy;
import unnamed.Coconut;
import unnamed.Coin;
import unnamed.Color;
import unnamed.CorpseEnemy;
import unnamed.CrystalItem;
import unnamed.Dart;
import unnamed.EnergyBallEnemy;
import unnamed.GameComponent;
import unnamed.GoldCoin;
import unnamed.Heart;
import unnamed.HunkBoss;
import unnamed.ImageSource;
import unnamed.KeyFlags;
import unnamed.KingKongEnemy;
import unnamed.Laser;
import unnamed.Laserman;
import unnamed.MonkeyEnemy;
import unnamed.MummyEnemy;
import unnamed.ObjectList;
import unnamed.ObjectQueue;
import unnamed.Player;
import unnamed.Raven;
import unnamed.RandomUtil;
import unnamed.ResourceCache;
import unnamed.SilverCoin;
import unnamed.Sound;
import unnamed.SmsPaymentScreen;
import unnamed.SpiderEnemy;
import unnamed.Sting;
import unnamed.TextStyle;
import unnamed.UfoEnemy;
import unnamed.Mushroom;

public final class MapScene extends GameComponent {
	// Camera / Viewport Properties
	private int cameraX;
	/**
	 * Together with cameraX, the world pixel offset of the view; tiles, actors and effects are
	 * drawn at their position minus this offset. update clamps both to 0..maxCameraX and
	 * 0..maxCameraY after every script or tracking move in the same frame.
	 */
	private int cameraY;
	/**
	 * When true, update eases the camera toward the player each frame. Script action 19 sets it,
	 * and actions 20 and 21 clear it before moving the camera themselves.
	 */
	public boolean cameraFixed;
	
	/**
	 * Largest scroll offsets, set in init as map size in pixels minus screen size and floored at
	 * zero. For example, a 40-tile-wide map on a 240-pixel screen gives 640 - 240 = 400.
	 */
	private int maxCameraX, maxCameraY;
	
	/**
	 * Rectangle centered on the view and twice the screen size, so it reaches half a screen past
	 * each edge. With a 240x320 screen and cameraX 100, it spans x from -20 to 460. Units whose
	 * point leaves it are clipped, and a player who leaves it triggers game over or the rank
	 * screen.
	 */
	private Rect camera = new Rect();
	/**
	 * While true, update removes every unit whose position lies outside the camera rectangle.
	 */
	private boolean clipEnabled = true;
	/**
	 * Canvas size read once in the constructor; all HUD, message and scroll layouts below are
	 * derived from these values.
	 */
	private int screenWidth, screenHeight, halfScreenWidth, halfScreenHeight;
	
	// Map Layers
	private MapLayer[] layers;
	/**
	 * Index of the layer after which actors are drawn; it starts at 0 and script action 25 changes
	 * it.
	 */
	private int unitLayerNumber;
	
	// Map Data 
	private Level map;
	/**
	 * Fixed HUD pixel positions; getScoreX, getScoreY and getCoinY expose some of them to other
	 * objects.
	 */
	private int scoreX, scoreY, coinX, coinY;
	private int faceX, faceY, heartSpacing;
	
	// HUD & Text Messages
	private int fontWidth, fontHeight;
	/**
	 * Rounded message frame; its derivation is described in the constructor.
	 */
	private int boxX, boxY, boxWidth, boxHeight;
	/**
	 * Text area inside the frame. charsPerLine and linesPerPage come from its size and the font
	 * cell, and their product is the page length used when paging messages.
	 */
	private int messageX, messageY, messageWidth, messageHeight, linesPerPage, charsPerLine;
	/**
	 * The message currently shown, copied each frame from the running SHOW_MESSAGE event.
	 */
	private String messageText;
	/**
	 * Typewriter state for the message: characters from messageStartIndex up to messageCharIndex
	 * are visible. Both are stored back into the event's data so they survive between frames.
	 */
	private int messageCharIndex, messageStartIndex;
	/**
	 * Set by a SHOW_MESSAGE step and cleared when the last character is confirmed. update also
	 * reads it at the start of the frame to keep a confirm release from opening the menu.
	 */
	private boolean messageVisible;
	private Color textColor;
	private Color outlineColor;
	private Color frameColor;
	private Color innerColor;
	
	/**
	 * Layout of the end-of-stage tally screen drawn while calcMode is on.
	 */
	private int calcTitleY, calcTextX, calcTextY;
	private int calcLeftX, calcLeftY;
	private int calcRightX, calcRightY;
	/**
	 * Game-over cursor position: true puts the blinking crystal at x 57, false at x 147.
	 */
	private boolean retrySelected = true;
	
	// Graphics Resources
	private ImageSource faceImage;
	private ImageSource numberImage1;
	private ImageSource heartImage;
	private ImageSource numberImage2;
	private ImageSource coinImage;
	private ImageSource calcTitleImage;
	private ImageSource calcTextImage;
	
	/**
	 * State of the end-of-stage tally run by script action 33. calcMode switches the HUD to the
	 * tally view. pendingHearts and pendingCoins count down as calcScore grows. lastTickFrame
	 * paces the hearts, and holdStartFrame is zero until the closing hold begins.
	 */
	private boolean calcMode = false;
	private int lastTickFrame;
	private int pendingHearts;
	private int pendingCoins;
	private int calcScore;
	private int calcDuration = 100;
	private int holdStartFrame;
	
	/**
	 * Width and height of one digit cell in a number strip. Digit d is taken from x = d *
	 * digitStep, so the strip holds 0 to 9 from left to right.
	 */
	private int digitStep = 14;
	private int digitHeight = 14;
	
	private ImageSource gameOverImage;
	private ImageSource shopImage;
	private ImageSource menuImage;
	
	/**
	 * Blinking crystal used as the game-over cursor; it is advanced only while the game-over box
	 * is open.
	 */
	private AnimationSet crystalAnimations;
	private Animator crystalAnimator;
	
	/**
	 * Fixed pool of three bullets. findFreeBulletIndex hands out one whose state is 2, and
	 * getBullet returns it by index.
	 */
	private Bullet[] bullets;
	
	// Scene Data
	private int frameCount;
	/**
	 * Events waiting for episode matching. Type 0 is the start event; types 1 and 2 carry unit
	 * type, name and area index for entering or leaving an area; type 3 carries type and name for
	 * a removed unit.
	 */
	private ObjectQueue pendingEvents;
	/**
	 * Episodes read from the map. Their array index is what action 31 uses to enable or disable
	 * one, and getId() is what events are matched against.
	 */
	private Episode[] triggers;
	/**
	 * One SequencePlayer for each episode firing that is still running; the same episode can have
	 * several at once.
	 */
	private ObjectList activeEvents;
	/**
	 * Steps whose isActive() is false, taken out of their sequence so it can go on. Each is
	 * processed every frame until it reports done.
	 */
	private ObjectList messageQueue;
	
	// Visual Effects
	private ObjectList visualEffects;
	
	// Labels
	private Label labels[];
	
	// Level Player
	private Player player;
	
	// Level Units
	private ObjectList units;
	
	/**
	 * Staging lists, so that units is never changed while update or draw is looping over it; both
	 * are merged into units at the end of update.
	 */
	private ObjectList addedUnits;
	private ObjectList removedUnits;
	
	// Tilemap Data
	private String mapPath;
	
	// Player Input Control
	private boolean inputLocked;
	
	// Core Game Flags
	private boolean gameLogicPaused;
	
	/**
	 * Shake length and progress in drawn frames; startShake resets the progress, and draw counts
	 * it up.
	 */
	private int shakeDuration;
	private int shakeElapsed;
	
	/**
	 * Set when the player falls out of view on level 0, so the game-over box is opened only once;
	 * a confirm in that box clears it again.
	 */
	private boolean transitionPending;
	
	// ========================
	// Shop / Menu
	// ========================
	private boolean gameOverOpen;
	
	// ==============================
	// Sounds
	// ==============================
	private Sound soundEffect;
	
	// ==============================
	// Drawing Options
	// ==============================
	private Color backgroundColor;
	/**
	 * When false, draw skips filling the background, so only the tile layers cover the canvas.
	 */
	private boolean drawBackground;
	
	/**
	 * Curtain effect. curtainOffset grows by curtainStep each update until it reaches sliceWidth +
	 * curtainSlices * curtainStep. With a 240-pixel canvas that is 24 + 10 * 2 = 44, reached after
	 * 22 updates. Rising shrinks the black slices away, and dropping grows them in.
	 */
	private boolean curtainRising;
	private boolean curtainDropping;
	private int curtainSlices;
	private int sliceWidth;
	private int curtainOffset;
	private int curtainStep;
	private Color curtainColor;
	
	/**
	 * Builds an empty scene; the map, layers and images are loaded later by init.
	 */
	public MapScene(Game game, String name, String mapPath) {
		super(game, name, 0);
		// Queues and lists are created here because start, which queues the first event, may run
		// before init.
		this.pendingEvents = new ObjectQueue();
		
		// Camera Position
		this.cameraX = 0;
		this.cameraY = 0;
		
		// Flags
		this.inputLocked = false;
		this.transitionPending = false;
		this.gameOverOpen = false;
		
		// Bullets
		this.bullets = new Bullet[3];
		
		// Active Events
		this.activeEvents = new ObjectList();
		this.messageQueue = new ObjectList();
		
		// Visual Effects
		this.visualEffects = new ObjectList();
		
		// Scene Units
		this.units = new ObjectList();
		
		this.addedUnits = new ObjectList();
		this.removedUnits = new ObjectList();
		
		// Map path
		this.mapPath = mapPath;
		
		// Game Logic Flags
		this.gameLogicPaused = false;
		
		// Draw Background with solid color
		this.drawBackground = true;
		this.backgroundColor = new Color(255, 255, 0, 255);
		
		this.messageVisible = false;
		// Canvas size is read once here; all layout below is derived from it.
		this.screenHeight = this.getGame().getCanvas().getHeight();
		this.screenWidth = this.getGame().getCanvas().getWidth();
		this.halfScreenWidth = screenWidth / 2;
		this.halfScreenHeight = screenHeight / 2;
		// The font cell size is measured once from a one-character sample at size 16. It fixes
		// charsPerLine and linesPerPage below.
		TextStyle fontHUD = new TextStyle("中", 16); //$NON-NLS-1$
		this.fontWidth = fontHUD.getWidth();
		this.fontHeight = fontHUD.getHeight();
		this.boxWidth = (int) (this.getGame().getCanvas().getWidth() * 0.9);
		this.boxX = (int) (this.getGame().getCanvas().getWidth() * 0.05);
		// The box height is derived from its width and margin. With a width of 240, boxWidth=216,
		// boxX=12 and boxHeight=96, and the box sits 12px above the bottom edge.
		this.boxHeight = boxWidth / 2 - boxX;
		this.boxY = this.getGame().getCanvas().getHeight() - boxX - boxHeight;
		
		// The text area uses 80% of the width. With a 240x320 canvas, messageWidth is 192,
		// messageX 24 and messageHeight 192/2 - 24 = 72. With a 16-pixel font, messageY is 320 -
		// 24 - 72 - 3 = 221.
		this.messageWidth = (int) (this.getGame().getCanvas().getWidth() * 0.8);
		this.messageX = (int) (this.getGame().getCanvas().getWidth() * 0.1);
		this.messageHeight = messageWidth / 2 - messageX;
		// The text box is inset further than the frame and lifted by a fifth of a line, so the
		// text sits inside the rounded frame drawn from the box values.
		this.messageY = this.getGame().getCanvas().getHeight() - messageX - messageHeight - fontHeight / 5;
		
		this.faceX = 10;
		this.faceY = 10;
		this.heartSpacing = 20;
		
		this.scoreX = 10;
		this.scoreY = 60;
		this.coinX = 10;
		this.coinY = 35;
		
		this.calcTitleY = 60;
		this.calcTextX = 30;
		this.calcTextY = 100;
		
		this.calcLeftX = 30;
		this.calcLeftY = 140;
		this.calcRightX = 30;
		this.calcRightY = 180;
		
		this.textColor = new Color();
		this.outlineColor = new Color();
		this.frameColor = new Color();
		this.innerColor = new Color();
		this.textColor.argb = 0xffff0000;
		this.outlineColor.argb = 0xff000000;
		this.frameColor.argb = 0xff000000;
		this.innerColor.argb = 0xffffffff;
		
		// With the numbers above and a 16x16 font cell, a line holds 192/16 = 12 characters and a
		// page 72/16 = 4 lines, so one page shows 48 characters.
		this.charsPerLine = messageWidth / fontWidth;
		this.linesPerPage = messageHeight / fontHeight;
		// Initial clip rectangle, recomputed by update each frame after the camera moves.
		this.camera.x = cameraX - this.halfScreenWidth;
		this.camera.y = cameraY - this.halfScreenHeight;
		this.camera.width = screenWidth << 1;
		this.camera.height = screenHeight << 1;
		
		// Curtains
		this.curtainSlices = 10;
		this.curtainStep = 2;
		
		// Width of one curtain slice; with a 240-pixel canvas and 10 slices each is 24 pixels.
		this.sliceWidth = this.getGame().getCanvas().getWidth() / this.curtainSlices;
		
		(this.curtainColor = new Color()).argb = 0xff000000;
		
		// Each of the three bullets is named "1", "2" or "3" and created at -1,-1. They are
		// drawn and updated along with the units.
		for(int i = 0; i < 3; i++) {
			this.bullets[i] = new Bullet(String.valueOf(i + 1), this, -1, -1); 
		}
	}
	
	public final Level getMap() {
		return this.map;
	}
	
	public final Player getPlayer() {
		return this.player;
	}
	
	public final int getCameraX() {
		return this.cameraX;
	}
	
	public final int getCameraY() {
		return this.cameraY;
	}
	
	/**
	 * Draws in a fixed order so that later items cover earlier ones: background, layers with
	 * actors, HUD, effects, message box, curtains and the game-over box. draw() also steps the
	 * shake counter and empties visualEffects.
	 */
	@Override
	public void draw(CanvasPainter scene) {
		// Clear scene
		if (this.drawBackground)
			scene.fillBackground(this.backgroundColor);
		
		// Shake the scene while the shake counter runs
		if (shakeElapsed < shakeDuration) {
			// The shake advances here in draw, so its duration counts drawn frames rather than
			// updates.
			shakeElapsed++;
			
			int offset = 0;
			// Every four frames the origin jumps left, right, down and up in turn, each time by a
			// fresh random amount from randomRange(3, 6).
			switch (shakeElapsed % 4) {
			case 0:
				offset = -RandomUtil.randomRange(3, 6);
				getScene().setOrigin(offset, 0);
				break;
			case 1:
				offset = RandomUtil.randomRange(3, 6);
				getScene().setOrigin(offset, 0);
				break;
			case 2:
				offset = RandomUtil.randomRange(3, 6);
				getScene().setOrigin(0, offset);
				break;
			case 3:
				offset = -RandomUtil.randomRange(3, 6);
				getScene().setOrigin(0, offset);
				break;
			}
		} else {
			// The origin is reset once the shake is over, so a finished shake leaves no lasting
			// offset.
			getScene().setOrigin(0, 0);
		}
		
		// Draw visual layers
		CanvasPainter layerScene = getScene();
		for (int i = 0; i < this.layers.length; i++) {
			MapLayer layer = this.layers[i];
			
			// Only draw if layer is visible
			if (layer.isVisible()) {
				ImageSource image = null;
				int tx = 0, ty = 0; // tile x, tile y
				
				// Calculate camera position with scroll factors
				int camX = (int) (this.cameraX * layer.getScrollX());
				// Each layer scrolls by its own factor from init, giving parallax. A factor of 0
				// pins the layer, and a factor of 1 moves it with the camera.
				int camY = (int) (this.cameraY * layer.getScrollY());
				
				// Calculate tile range based on camera position
				int blockX = camX / 16;
				// Index of the first tile row touched by the view; blockX above is the same for
				// columns.
				int blockY = camY / 16;
				int sx = camX + this.screenWidth;
				// One pixel past the right and bottom edges of the view in layer coordinates.
				int sy = camY + this.screenHeight;
				
				int drawBlockX = 0;
				int drawBlockY = 0;
				
				// Last tile column the view touches. With camX 40 on a 240-pixel screen, sx is 280
				// and 280 % 16 = 8, so the column is 17. With camX 32, sx is 272, exactly on a
				// tile edge, so the column is 16 rather than 17.
				if (sx % 16 != 0)
					drawBlockX = sx / 16;
				else
					drawBlockX = sx / 16 - 1;
				
				if (sy % 16 != 0)
					drawBlockY = sy / 16;
				else
					drawBlockY = sy / 16 - 1;
				
				// Calculate drawing range
				int dw = drawBlockX - blockX + 1;
				// Tile counts across and down. For camX 40 that gives 17 - 2 + 1 = 16 columns, one
				// more than the screen width in tiles because the first and last columns are only
				// partly visible.
				int dh = drawBlockY - blockY + 1;
				// No check keeps blockX+x inside the layer.
				int dsx = dw > layer.getWidth() ? layer.getWidth() : dw;
				// Never draw more tiles than the layer holds in that direction.
				int dsy = dh > layer.getHeight() ? layer.getHeight() : dh;
				
				// Draw tiles
				for (int x = 0; x < dsx; x++) {
					for (int y = 0; y < dsy; y++) {
						// Cell flag 0 is empty. Flag 1 is a still tile from the tile sheet at the
						// cell's type and variant. Flag 2 is an animated tile whose frames come
						// from the layer's chapter entry.
						int id = layer.getFlag(blockX + x, blockY + y);
						
						switch (id) {
						case 0:
							image = null;
							break;
						
						case 1:
							if (layer.getTileImages() != null) {
								image = layer.getTileImages();
								tx = layer.getTileType(blockX + x, blockY + y);
								ty = layer.getTileVariant(blockX + x, blockY + y);
							}
							break;
						
						case 2:
							if (layer.getOverlayImages() != null) {
								image = layer.getOverlayImages();
								int animId = layer.getTileId(blockX + x, blockY + y);
								Chapter chapter = layer.getChapter();
								DataBlock ast = chapter.getEntry(animId);
								// The entry's tag is the number of frames each step is held. With
								// tag 4 and length 3, frameCount 14 gives step (14 / 4) % 3 = 0.
								int frame = (frameCount / ast.getTag()) % ast.getLength();
								// The frame byte packs the sheet column in its low four bits and
								// the row in its high four, so 0x23 gives column 3 and row 2.
								tx = ast.getByte(frame) & 0x0F;
								ty = (ast.getByte(frame) & 0xFF) >>> 4;
							}
							break;
						}
						
						if (image != null) {
							// Tiles are 16x16, so sheet coordinates are multiplied by 16 to get
							// pixels.
							int imgX = tx << 4;
							int imgY = ty << 4;
							
							// The remainder of the scaled camera offset shifts the whole grid by 0
							// to 15 pixels. With cameraX 40 and factor 1, -40 % 16 = -8, so the
							// first column is drawn 8 pixels left of the screen edge.
							int rx = (int) ((-cameraX * layer.getScrollX() % 16)) + (x << 4);
							int ry = (int) ((-cameraY * layer.getScrollY() % 16)) + (y << 4);
							
							// The cell's flag value picks the transform passed to drawImageRegion:
							// value 1 maps to 2, 2 to 1, 3 to 3, and any other value means no
							// transform.
							int type = layer.getFlagValue(blockX + x, blockY + y);
							int transform = 0;
							
							switch (type) {
							case 1:
								transform = 2;
								break;
							
							case 2:
								transform = 1;
								break;
							
							case 3:
								transform = 3;
								break;
							}
							
							layerScene.drawImageRegion(image, imgX, imgY, 16, 16, rx, ry, transform);
						}
					}
				}
			}
			
			// Units, the player and the bullets are drawn just after the layer chosen by
			// unitLayerNumber. Layers after it cover them. If the number matches no layer, they
			// are never drawn.
			if (this.unitLayerNumber == i) {
				// Actors are drawn in list order, so later units cover earlier ones. The player
				// and then the bullets cover all units.
				for (int y = 0; y < this.units.size(); y++) {
					Actor unit = ((Actor) this.units.get(y));
					unit.render(getScene(), cameraX, cameraY);
				}
				
				if (player != null)
					player.render(getScene(), cameraX, cameraY);

				for (int y = 0; y < 3; y++) {
					this.bullets[y].render(getScene(), cameraX, cameraY);
				}
			}
		}
		
		// Draw Player Status (It is always on top of everything else)
		if (player != null) {
			// The tally view replaces the normal HUD while action 33 is counting.
			if (calcMode) {
				// Draw score calculation title
				int headerX = (screenWidth - calcTitleImage.getWidth()) / 2;
				// The tally title is centered horizontally on the screen.
				scene.drawImage(calcTitleImage, headerX, calcTitleY, 0);
				
				// Draw hearts label
				scene.drawImageRegion(calcTextImage, 0, 0, 80, 20, calcTextX, calcTextY, 0);
				
				// Draw heart icons based on pending hearts
				for (int i = 0; i < pendingHearts; i++) {
					// One heart is drawn for each heart not yet counted, so hearts vanish one by
					// one as the tally adds them.
					scene.drawImageRegion(heartImage, 0, 0, 16, 14, calcTextX + 105 + i * heartSpacing, calcTextY + 5, 0);
				}
				
				// Draw coins label and count
				scene.drawImageRegion(calcTextImage, 80, 0, 40, 20, calcLeftX, calcLeftY, 0);
				// The coin row uses two regions of the text strip: x 80 to 120, then x 40 to 80
				// beside it.
				scene.drawImageRegion(calcTextImage, 40, 0, 40, 20, calcLeftX + 40, calcLeftY, 0);
				// The coin count uses three 14x14 digit cells and the total uses five.
				drawNumber(numberImage2, scene, pendingCoins, 3, calcLeftX + 133, calcLeftY + 6);
				
				// Draw total score label and value
				scene.drawImageRegion(calcTextImage, 120, 0, 100, 20, calcRightX, calcRightY, 0);
				drawNumber(numberImage2, scene, calcScore, 5, calcRightX + 105, calcRightY + 6);
			} else {
				if (player != null) {
					// Draw face
					int animId = 0;
					// The normal HUD shows the face, one heart per point of player health, the
					// score and the coin counter.
					scene.drawImage(faceImage, faceX, faceY, animId);
					
					// Draw hearts
					for (int i = 0; i < player.getHealth(); i++) {
						scene.drawImageRegion(heartImage, 0, 0, 16, 14, faceX + 25 + i * heartSpacing, faceY + 5, animId);
					}
				}
				
				MomoGame game = (MomoGame) this.getGame();
				int score = game.getScore();
				
				// If the player exist, draw the score
				if (player != null) {
					// The score uses the wider strip with 12x16 cells and six places, not the
					// 14x14 cells of drawNumber.
					drawDigits(numberImage1, scene, score, 6, scoreX, scoreY, 12, 16);
				}
				
				// If the player exists, draw the coins meter
				if (player != null) {
					// Draw the coin image
					int animId = 0;
					scene.drawImage(this.coinImage, this.coinX, this.coinY, animId);
					// Draw the indicator (number) image
					int x = coinX + 30;
					
					MomoGame coins = (MomoGame) this.getGame();
					int coinCount = coins.getCoins();
					// The coin count shown is the game-wide total from MomoGame, not a count kept
					// by this scene.
					this.drawNumber(numberImage2, scene, coinCount, 3, x, coinY + 5);
				}
			}
		}
		
		// Draw Menu & Shop Buttons
		if (player != null && player.isActive() && !this.gameOverOpen && MomoGame.menuButtonsEnabled) {
			// Draw Menu button
			scene.drawImage(menuImage, 10, 305, 0);
			
			// Draw Shop button
			scene.drawImage(shopImage, 200, 305, 0);
		}
		
		// Draw Scene Visual Effects
		CanvasPainter animScene = getScene();
		// Effects are drawn and removed in the same pass, so each one lasts a single frame.
		// processEvent adds a new one every update while an animation step runs. Going backward
		// keeps removeAt(i) from shifting entries not yet visited.
		for (int i = this.visualEffects.size() -1; i >= 0; i--) {
			VisualEffect visualEffect = (VisualEffect) this.visualEffects.get(i);
			
			// Effect positions are world coordinates, so the camera offset is subtracted, as for
			// actors.
			animScene.drawAnimation(visualEffect.getAnimator(), visualEffect.getX() - cameraX, visualEffect.getY() - cameraY);
			this.visualEffects.removeAt(i);
		}
		
		// Draw Text Messages
		if (this.messageVisible) {
			Color color = new Color();
			color.argb = 0xffffffff;
			CanvasPainter messageScene = getScene();

			// Draw backframe
			messageScene.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 20, 20, this.frameColor);

			// Draw inner area
			messageScene.fillRoundRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4, 18, 18, this.innerColor);

			// Draw text
			int len = messageCharIndex - messageStartIndex;
			// The text shown on this page is split into lines of charsPerLine. With 12 per line
			// and 30 characters revealed, there are 3 lines: two full ones and one of 30 % 12 = 6
			// characters. When the count is an exact multiple, the last line draws zero
			// characters.
			int lines = len / charsPerLine + 1;
			for (int i = 0; i < lines; i++) {
				int start = messageStartIndex + (i * charsPerLine);
				if (i == lines - 1) {
					messageScene.drawOutlinedText(messageText, start, len % charsPerLine, messageX, messageY + (i * fontHeight), 0, 16, textColor, outlineColor);
				} else {
					messageScene.drawOutlinedText(messageText, start, charsPerLine, messageX, messageY + (i * fontHeight), 0, 16, textColor, outlineColor);
				}
			}
		}
		
		// Draw Curtains
		if (curtainRising) {
			// While rising, slice i starts at sliceWidth * i + curtainOffset with width sliceWidth
			// - curtainOffset + i * curtainStep, so later slices lag by i * curtainStep. At the
			// final offset of 44, slice 9 has width 24 - 44 + 18 = -2, so every slice is gone.
			CanvasPainter curtainScene = getScene();
			for (int i = 0; i < curtainSlices; i++) {
				curtainScene.fillRect(sliceWidth * i + curtainOffset, 0, sliceWidth - curtainOffset + i * curtainStep, getGame().getCanvas().getHeight(), curtainColor);
			}
		}
		
		// While dropping, slice i grows to width curtainOffset - i * curtainStep. At offset 44,
		// slice 9 is 44 - 18 = 26 pixels wide, at least the 24-pixel slice width, so the canvas is
		// covered.
		if (curtainDropping) {
			CanvasPainter curtainScene = getScene();
			for (int i = 0; i < curtainSlices; i++) {
				curtainScene.fillRect(sliceWidth * i, 0, curtainOffset - i * curtainStep, getGame().getCanvas().getHeight(), curtainColor);
			}
		}
		
		if (gameOverOpen) {
			CanvasPainter finalScene = getScene();
			// Draw Game Over image
			finalScene.drawImage(gameOverImage, 50, 120, 0);
			
			// Draw diamond cursor (left or right)
			int texY = 0;
			// The cursor sits 90 pixels further right when quit is selected.
			if (retrySelected) {
				texY = 0;
			} else {
				texY = 90;
			}
			
			finalScene.drawAnimation(crystalAnimator, 57 + texY, 170);
			
			// Draw buttons (Retry & Quit)
			finalScene.drawImageRegion(gameOverImage, 0, 0, 21, 22, 67, 160, 0);
			finalScene.drawImageRegion(gameOverImage, 21, 0, 21, 22, 160, 160, 0);
		}
	}

	@Override
	public void start() {
		// Queues a type 0 event with no data, so episodes with id 0 are tried on the first update.
		// Conditions that read event data expect the payloads of area or removal events.
		pendingEvents.push(new TypedData(0, null));
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void dispose() {
	}
	
	/**
	 * Loads the level; the game calls it once, right after start(). It reads the map file in a
	 * fixed binary order: description, collision grid, trigger areas, visual layers, labels, then
	 * episodes. Any read error is printed and the rest is skipped, leaving later fields null.
	 */
	@Override
	public void init() {
		// The read order below must match the map file exactly, since every count read decides how
		// many values follow it.
		try {
			// Load level data
			System.out.println("LoadMapData " + mapPath); //$NON-NLS-1$
			// The path is resolved as a class-path resource, so a leading slash means the root of
			// the class path.
			InputStream in = getClass().getResourceAsStream(this.mapPath);
			DataInputStream reader = new DataInputStream(in);
			
			// Ignore description
			@SuppressWarnings("unused")
			String description = reader.readUTF();
			
			// Read width
			int mapWidth = reader.readInt();
			// Maximum horizontal scroll, as a map width in tiles times 16 minus the screen width,
			// never negative.
			int sx = (mapWidth << 4) - screenWidth;
			maxCameraX = sx < 0 ? 0 : sx;
			
			// Read height
			int mapHeight = reader.readInt();
			int sy = (mapHeight << 4) - screenHeight;
			maxCameraY = sy < 0 ? 0 : sy;
			
			// Read map data
			byte[][] mapData = new byte[mapWidth][mapHeight];
			// The grid is stored column by column: x is the outer loop, so the file holds each
			// column top to bottom.
			for (int x = 0; x < mapWidth; x++) {
				for (int y = 0; y < mapHeight; y++) {
					mapData[x][y] = reader.readByte();
				}
			}
			
			// Read trigger areas
			int areaCount = reader.readInt();
			// Trigger areas are read as x, y, width and height; the position in this array is the
			// area index sent with area events.
			Rect[] areas = new Rect[areaCount];
			for (int i = 0; i < areaCount; i++) {
				int rx = reader.readInt();
				int ry = reader.readInt();
				int rw = reader.readInt();
				int rh = reader.readInt();
				Rect area = new Rect(rx, ry, rw, rh);
				areas[i] = area;
			}
			
			// Create map data
			this.map = new Level(mapWidth, mapHeight, mapData, areas);
			
			// Read number of visual layers
			int layerCount = reader.readInt();
			this.layers = new MapLayer[layerCount];
			
			// Reading layers
			for (int i = 0; i < layerCount; i++) {
				int imageId = reader.readInt();
				
				int animId = reader.readInt();
				
				// Read layer width
				int width = reader.readInt();
				
				// Read layer height
				int height = reader.readInt();
				
				// Read layer initial block data
				byte[][] id = new byte[width][height];
				byte[][] flag = new byte[width][height];
				// Layer cells are stored column by column too, with the id byte and the flag byte
				// of each cell interleaved.
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						id[x][y] = reader.readByte();
						flag[x][y] = reader.readByte();
					}
				}
				
				// Calculate scroll factor
				float scrollX = (float) ((width << 4) - screenWidth);
				// The scroll factor maps the map's scroll range onto the layer's. For a 640-pixel
				// map, a 400-pixel layer and a 240-pixel screen, it is (400 - 240) / (640 - 240) =
				// 0.4. A layer no wider than the screen, or a map no wider than the screen, gets
				// 0.
				if ((mapWidth << 4) - screenWidth != 0 && scrollX > 0) {
					scrollX /= (float) ((mapWidth << 4) - screenWidth);
				} else {
					scrollX = 0;
				}
				float scrollY = (float) ((height << 4) - screenHeight);
				if ((mapHeight << 4) - screenHeight != 0 && scrollY > 0) {
					scrollY /= (float) ((mapHeight << 4) - screenHeight);
				} else {
					scrollY = 0;
				}
				
				ImageSource tileImages = null;
				ImageSource overlayImages = null;
				Chapter overlayChapter = null;
				
				// An image id of -1 means the layer has no still tiles. Otherwise the id is turned
				// into a resource path by the game.
				if (imageId != -1) {
					String resImage = ((MomoGame) this.getGame()).getResourcePath(imageId);
					tileImages = this.getResources().loadImage(resImage);
				}
				
				// An animation id of -1 means no animated tiles. Otherwise the chapter's name also
				// serves as the path of its image.
				if (animId != -1) {
					overlayChapter = ((MomoGame) this.getGame()).getChapter(animId);
					overlayImages = this.getResources().loadImage(overlayChapter.getName());
				}
				
				// Create visual layer
				this.layers[i] = new MapLayer(width, height, tileImages, overlayImages, overlayChapter, id, flag, scrollX, scrollY);
			}
			
			// Read label count
			int labelCount = reader.readInt();
			
			// Create empty label array
			this.labels = new Label[labelCount];
			
			// Read label information
			for (int i = 0; i < labelCount; i++) {
				String name = reader.readUTF();
				int modes = reader.readInt();
				// Each label is a name with an int of modes, kept in file order.
				this.labels[i] = new Label(name, modes);
			}
			
			// Read number of episode triggers
			int episodeCount = reader.readInt();
			
			triggers = new Episode[episodeCount];
			
			// Read episode triggers
			for (int i = 0; i < episodeCount; i++) {
				// Each episode record holds its event id, then a counted list of conditions, then
				// a counted list of actions. Each condition or action starts with its own id,
				// which decides which fields follow.
				int id = reader.readInt();
				
				// Read number of conditions to evaluate
				int conditionCount = reader.readInt();
				Condition[] conditions = new Condition[conditionCount];
				for (int j = 0; j < conditionCount; j++) {
					int conditionId = reader.readInt();
					// A condition id with no case here reads no fields and leaves a null entry,
					// and the next values in the file are then read as the following record.
					switch (conditionId) {
					// Condition 0 compares a game variable with a constant. Its three ints are the
					// variable index, the constant and the comparison code used in update.
					case 0:
						conditions[j] = new Condition(conditionId, new Object[] {
								new Integer(reader.readInt()), 
								new Integer(reader.readInt()), 
								new Integer(reader.readInt()) });
						break;
					// Condition 1 compares two game variables: two variable indices, then the
					// comparison code.
					case 1:
						conditions[j] = new Condition(conditionId, new Object[] {
								new Integer(reader.readInt()), 
								new Integer(reader.readInt()), 
								new Integer(reader.readInt()) });
						break;
					// Condition 2 holds the area index that must match an area event.
					case 2:
						conditions[j] = new Condition(conditionId, new Object[] {
								new Integer(reader.readInt()) });
						break;
					// Condition 3 holds a unit type and a name that the event must carry.
					case 3:
						conditions[j] = new Condition(conditionId, new Object[] {
								new Integer(reader.readInt()),
								reader.readUTF() });
						break;
					}
				}

				// Read number of actions to run
				int acount = reader.readInt();
				
				Step[] actions = new Step[acount];
				for (int j = 0; j < acount; j++) {
					int actionId = reader.readInt();
					// Action ids are the step types handled by processEvent, and the values read
					// here become that step's params in the same order. For example, action 7
					// reads its coordinates with their variable flags, then the unit type and
					// name.
					switch (actionId) {
					case 0:
						// The text read here is the message shown by SHOW_MESSAGE.
						actions[j] = new Step(actionId, new Object[] {
							reader.readUTF()
						});
						break;
					case 1:
						actions[j] = new Step(actionId, null);
						break;
					case 2:
						actions[j] = new Step(actionId, null);
						break;
					case 3:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							new Boolean(reader.readBoolean())
						});
						break;
					case 4:
						actions[j] = new Step(actionId, null);
						break;
					case 5:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt())	
						});
						break;
					case 6:
						actions[j] = new Step(actionId, new Object[] {
							reader.readUTF()
						});
						break;
					case 7:
						// Action 7 stores, in order: x-from-variable flag, x, y-from-variable
						// flag, y, unit type and unit name.
						actions[j] = new Step(actionId, new Object[] {
							new Boolean(reader.readBoolean()),
							new Integer(reader.readInt()),
							new Boolean(reader.readBoolean()),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							reader.readUTF()
						});
						break;
					case 8:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							reader.readUTF()
						});
						break;
					case 9:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							reader.readUTF()
						});
						break;
					case 10:
						actions[j] = new Step(actionId, null);
						break;
					case 11:
						actions[j] = new Step(actionId, null);
						break;
					case 12:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							new Boolean(reader.readBoolean()),
							new Integer(reader.readInt())
						});
						break;
					case 13:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							new Integer(reader.readInt())
						});
						break;
					case 14:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							new Integer(reader.readInt())	
						});
						break;
					case 15:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt())
						});
						break;
					case 16:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt())
						});
						break;
					case 17:
						// Action 17 stores: animation set path, animation name, start x and y, end
						// x and y, loop flag, x and y speed, duration in frames, frame delay and a
						// final flag.
						actions[j] = new Step(actionId, new Object[] {
							reader.readUTF(),
							reader.readUTF(),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Boolean(reader.readBoolean()),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Boolean(reader.readBoolean())
						});
						break;
					case 18:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt())
						});
						break;
					case 19:
						actions[j] = new Step(actionId, null);
						break;
					case 20:
						// Action 20 stores the x and y step sizes, the target x and y, and a flag.
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Integer(reader.readInt()),
							new Boolean(reader.readBoolean())
						});
						break;
					case 21:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							new Integer(reader.readInt())
						});
						break;
					case 22:
						actions[j] = new Step(actionId, null);
						break;
					case 23:
						actions[j] = new Step(actionId, null);
						break;
					case 24:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt())
						});
						break;
					case 25:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt())
						});
						break;
					case 26:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							new Integer(reader.readInt())
						});
						break;
					case 27:
						actions[j] = new Step(actionId, null);
						break;
					case 28:
						actions[j] = new Step(actionId, null);
						break;
					case 29:
						actions[j] = new Step(actionId, null);
						break;
					case 30:
						actions[j] = new Step(actionId, null);
						break;
					case 31:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt()),
							new Boolean(reader.readBoolean())
						});
						break;
					case 32:
						actions[j] = new Step(actionId, new Object[] {
							reader.readUTF()
						});
						break;
					case 33:
						actions[j] = new Step(actionId, null);
						break;
					case 34:
						actions[j] = new Step(actionId, null);
						break;
					case 35:
						actions[j] = new Step(actionId, new Object[] {
							new Integer(reader.readInt())
						});
						break;
					case 36:
						actions[j] = new Step(actionId, new Object[] {
							reader.readUTF(),
							reader.readUTF(),
							new Integer(reader.readInt())
						});
						break;
					}
				}
				
				// Create sequence
				Sequence sequence = new Sequence(actions);
				
				// Create episode trigger
				triggers[i] = new Episode(id, conditions, sequence);
			}
			
			// Close reader
			reader.close();
			
		} catch(Exception e) {
			// A read error is only printed, so the scene keeps running with whatever parts were
			// loaded before the failure.
			e.printStackTrace();
		}
		
		// Bullets and HUD images are loaded even if the map failed, since they do not depend on
		// it.
		for (int i = 0; i < 3; i++) {
			this.bullets[i].loadAnimations(this.getResources());
		}

		this.heartImage = this.getResources().loadImage("/image/Heart.png");
		this.faceImage = this.getResources().loadImage("/image/Face.png");
		this.numberImage1 = this.getResources().loadImage("/image/Number1.png");
		this.numberImage2 = this.getResources().loadImage("/image/Number2.png");
		this.coinImage = this.getResources().loadImage("/image/CoinSymbol.png");
		this.calcTitleImage = this.getResources().loadImage("/image/CalculateTitle.png");
		this.calcTextImage = this.getResources().loadImage("/image/CalculateText.png");
		this.gameOverImage = this.getResources().loadImage("/image/GameOverTips.png");
		this.getResources().loadImage("/image/GameQuitTips.png");
		
		this.crystalAnimations = this.getResources().loadAnimationSet("/animation/Crystal.ast");
		// The crystal cursor loops its Blink animation; update advances it only while the
		// game-over box is open.
		this.crystalAnimator = new Animator(crystalAnimations.getAnimation("Blink"));
		crystalAnimator.setLoop(true);
		
		// Load shop button image
		this.shopImage = this.getResources().loadImage("/Shop.png");  //$NON-NLS-1$
		
		// Load menu button image
		this.menuImage = this.getResources().loadImage("/Menu.png");  //$NON-NLS-1$
	}
	
	/**
	 * One frame of logic. Queued events start sequences first, then running sequences and queued
	 * steps run, then units, collisions, area events, camera, staging lists, curtains and finally
	 * the game-over or menu keys.
	 */
	@Override
	public void update() {
		// Effects from last frame are dropped so that only effects added by this update's steps
		// are drawn.
		this.visualEffects.clear();
		// A left soft key release that pages or closes a message opens no menu.
		boolean messageShown = this.messageVisible;
		
		// Process scene events
		while (pendingEvents.count() > 0) {
			// Each popped event is tried against every enabled episode with the same id, so one
			// event can start several episodes.
			TypedData event = (TypedData) pendingEvents.pop();
			for (int i = 0; i < this.triggers.length; i++) {
				Episode trigger = this.triggers[i];
				if (trigger.enabled && trigger.getId() == event.getType()) {
					Condition[] conditions = trigger.getConditions();
					// All conditions must pass. The loop stops at the first one that fails, and a
					// condition id with no case counts as passed.
					Object[] data = event.getData();
					
					// If all conditions are true, run episode
					boolean result = true;
					for (int j = 0; j < conditions.length; j++) {
						Condition condition = conditions[j];
						switch(condition.id) {
						case 0:
							// Comparison codes: 0 passes when the values are equal, 1 when they
							// differ, 2 when the variable is greater, 3 when greater or equal, 4
							// when less, and 5 when less or equal. For example, variable value 5,
							// constant 2 and code 2 passes. Any other code passes.
							switch((int) (Integer) conditions[j].args[2]) {
							case 0:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) != ((Integer) conditions[j].args[1]).intValue())
									result = false;
								break;
							case 1:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) == ((Integer) conditions[j].args[1]).intValue())
									result = false;
								break;
							case 2:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) <= ((Integer) conditions[j].args[1]).intValue())
									result = false;
								break;
							case 3:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) < ((Integer) conditions[j].args[1]).intValue())
									result = false;
								break;
							case 4:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) >= ((Integer) conditions[j].args[1]).intValue())
									result = false;
								break;
							case 5:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) > ((Integer) conditions[j].args[1]).intValue())
									result = false;
								break;
							}
							break;
						case 1:
							// Same comparison codes as above, but both sides are game variables
							// looked up by index.
							switch((int) (Integer) conditions[j].args[2]) {
							case 0:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) != ((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[1]).intValue()))
									result = false;
								break;
							case 1:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) == ((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[1]).intValue()))
									result = false;
								break;
							case 2:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) <= ((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[1]).intValue()))
									result = false;
								break;
							case 3:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) < ((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[1]).intValue()))
									result = false;
								break;
							case 4:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) >= ((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[1]).intValue()))
									result = false;
								break;
							case 5:
								if (((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[0]).intValue()) > ((MomoGame) this.getGame()).getVariable(((Integer) conditions[j].args[1]).intValue()))
									result = false;
								break;
							}
							break;
						case 2:
							// In area enter and leave events, data[2] is the area index, so this
							// condition picks out one trigger area.
							if (((Integer) data[2]).intValue() != ((Integer) conditions[j].args[0]).intValue())
								result = false;
							break;
						case 3:
							// The event's unit type in data[0] must match. A name of length zero
							// matches any unit of that type; otherwise data[1] must equal the
							// name.
							if (((Integer) data[0]).intValue() != ((Integer) conditions[j].args[0]).intValue()) {
								result = false;
								break;
							}
							if (((String) conditions[j].args[1]).length() != 0) {
								if (!((String) conditions[j].args[1]).equals(data[1])) {
									result = false;
								}
							}
							break;
						}
						if (result == false) {
							break;
						}
					}

					// If all conditions are met, activate appropriate action sequence
					if (result) {
						// Add action sequence to active events list
						activeEvents.add(new SequencePlayer((triggers[i].getSequence())));
					}
				}
			}
		}

		// Execute Active Events
		for (int i = activeEvents.size() - 1; i >= 0; i--) {
			// Each sequence runs at most one active step per frame. Inactive steps are handed to
			// messageQueue and skipped at once, so the sequence goes straight on to its next step.
			// The sequence only advances past an active step when processEvent reports it done.
			boolean done = false;
			SequencePlayer ep = (SequencePlayer) this.activeEvents.get(i);
			while (ep.getCurrent() != null) {
				ScriptEvent stageEvent = ep.getCurrent();
				if (!stageEvent.isActive()) {
					messageQueue.insert(0, stageEvent);
					ep.advance();
					continue;
				} else {
					done = processEvent(stageEvent);
					if (done) {
						ep.advance();
					}
					break;
				}
			}
			// A player with no current step has finished and is dropped. Going backward keeps the
			// removal from skipping a player not yet visited.
			if (ep.getCurrent() == null) {
				activeEvents.remove(ep);
			}
		}
		
		// Execute Queued Messages
		for (int i = messageQueue.size() - 1; i >= 0; i--) {
			// Queued steps are inserted at the front, so going from the end runs the oldest first.
			// Each one repeats every frame until processEvent returns true.
			ScriptEvent stageEvent = (ScriptEvent) messageQueue.get(i);
			boolean done = processEvent(stageEvent);
			if (done) {
				messageQueue.removeAt(i);
			}
		}
		
		// Increase frame count
		this.frameCount++;
		
		// If game logic is paused, do not update
		if (!this.gameLogicPaused) {
			// Call the unit's update method
			int unitCount = this.units.size();
			
			// The code from here to collectCollisionEvents runs only while game logic is not
			// paused, but frameCount above still counts paused frames. Bullets update first, then
			// the units, then the player.
			for (int i = 0; i < this.bullets.length; i++) {
				bullets[i].update();
			}
			
			for (int i = 0; i < unitCount; i++) {
				((Actor) this.units.get(i)).update();
			}
			
			// Update the player
			if (player != null) {
				// Collisions and health checks need a player, so they are skipped entirely while
				// the player reference is null.
				player.update();
				
				// Handle units that ran out of health
				for (int i = 0; i < units.size(); i++) {
					Actor unit = (Actor) units.get(i);
					// A unit whose health has reached zero while still active has activate()
					// called. This loop runs after all units and the player have moved this frame.
					if (unit.getHealth() <= 0 && unit.isActive()) {
						unit.activate();
					}
				}
				
				// Check collisions with the player
				for (int i = 0; i < units.size(); i++) {
					Actor unit = (Actor) units.get(i);
					if (!unit.isActive())
						continue;
					
					if (this.player.isActive() && !unit.isDead()) {
						Rect rect1 = this.player.getBounds();
						Rect rect2 = unit.getBounds();
						
						// Standard overlap test with strict comparisons, so rectangles that only
						// touch do not collide. A player at x 0 with width 10 and a unit at x 10
						// do not collide.
						boolean collision = rect2.x < rect1.x + rect1.width && rect1.x < rect2.x + rect2.width
								&& rect2.y < rect1.y + rect1.height && rect1.y < rect2.y + rect2.height;
						if (collision) {
							// If the unit is a collectible item, then collect it
							if (unit.getType() == 19
									|| unit.getType() == 20 
									|| unit.getType() == 21 
									|| unit.getType() == 22) {
								// Types 19 to 22 are the pickups made by createUnit. Type 19 calls
								// player.damage with its power. Type 20 launches the coin and
								// skips the activate() below. Types 21 and 22 go straight to
								// activate().
								switch(unit.getType()) {
								case 19:
									player.damage(unit.getPower());
									break;
								case 20:
									((Coin) unit).launch();
									continue;
								case 21:
								case 22:
									break;
								}
								unit.activate();
							} else {
								// If the player is not injured
								if (!this.player.isHurt()) {
									// Type 29 starts a player attack of 25 instead of hurting.
									// Type 14 hurts only when the spider's state is 2, and every
									// other unit type hurts by its power.
									if (unit.getType() == 29) {
										player.startAttack(25);
									} else {
										if (unit.getType() == 14) {
											if (((SpiderEnemy) unit).state == 2) {
												// Injure the player unit
												player.hurt(unit.getPower());
											}
										} else {
											// Injure the player unit
											player.hurt(unit.getPower());
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Processing Collision Events
			// Check if the player has entered any map areas
			if (this.player != null) {
				// An area counts as entered only when the current position is inside and the
				// previous one was not, so each entry queues exactly one type 1 event. The payload
				// is type, name and area index.
				for (int i = 0; i < map.getAreaCount(); i++) {
					Rect area = map.getArea(i);
					// If the area has just been entered, push the collision event into the event queue
					if (area.contains(player.x, player.y) && !area.contains(player.prevX, player.prevY)) {
						TypedData event = new TypedData(1, new Object[] {
								new Integer(this.player.getType()),
								this.player.getName(),
								new Integer(i)
						});
						pendingEvents.push(event);
					}
				}
			}
			
			// Check all map areas for each unit
			for (int i = 0; i < this.units.size(); i++) {
				// The same entry test runs for every unit. Units and the player share event type
				// 1, and conditions tell them apart by type and name.
				for (int x = 0; x < map.getAreaCount(); x++) {
					Rect area = map.getArea(x);
					// If a unit has just entered any map area, push the event into the event queue
					if (area.contains(((Actor) units.get(i)).x, ((Actor) units.get(i)).y) && !area.contains(((Actor) units.get(i)).prevX, ((Actor) units.get(i)).prevY)) {
						TypedData event = new TypedData(1, new Object[] {
							new Integer(((Actor) units.get(i)).getType()),
							((Actor) units.get(i)).getName(),
							new Integer(x)
						});
						pendingEvents.push(event);
					}
				}
			}			
			
			// Leave events are queued after the enter events of this frame; episodes see them on
			// the next update.
			collectCollisionEvents();
		}

		// Update the camera
		if (this.cameraFixed) {
			// Tracking aims to put the player at the horizontal center and two thirds of the way
			// down the screen. It closes a quarter of the x gap and an eighth of the y gap each
			// frame, so a 100-pixel x gap shrinks by 25. The right shift rounds toward negative
			// infinity: a gap of -3 still moves by -1, but a gap of 3 moves by 0.
			if (this.player != null) {
				int camX = this.player.x - this.halfScreenWidth;
				int camY = this.player.y - ((screenHeight / 3) << 1);
				
				cameraX += (camX - cameraX) >> 2;
				cameraY += (camY - cameraY) >> 3;
			}
		}
		// Make sure the camera is within the bounds of the level
		if(cameraX < 0)
			cameraX = 0;
		
		// The clamp runs after both tracking and script moves, so actions 20 and 21 cannot leave
		// the view outside the map.
		if(cameraX > maxCameraX)
			cameraX = maxCameraX;
		
		if(cameraY < 0)
			cameraY = 0;
		
		if(cameraY > maxCameraY)
			cameraY = maxCameraY;
		
		// The clip rectangle is rebuilt from the clamped camera so that clipping and the fall
		// check use this frame's view.
		camera.x = cameraX - this.halfScreenWidth;
		camera.y = cameraY - this.halfScreenHeight;
		
		if (clipEnabled) {
			// Clipping goes through removeUnit, so scripts receive a removal event for every unit
			// that leaves the view.
			clipUnitsOutsideCamera();
		}
		
		// Handle the player leaving the camera area
		if (this.player != null) {
			// A player outside the camera rectangle, usually by falling, is moved to its bottom
			// edge. On level 0 the game-over box opens and logic pauses. On any other level the
			// run ends: the expert score is saved, the full coin count is spent, the full score is
			// subtracted and the rank screen opens.
			if (!this.transitionPending && !camera.contains(this.player.x, this.player.y)) {
				this.player.y = camera.getBottom();
				
				MomoGame game = (MomoGame) this.getGame();
				
				// Open the menu so that the player can select retry/quit
				if (game.getLevel() == 0) {
					this.gameOverOpen = true;
					this.retrySelected = true;
					this.gameLogicPaused = true;
					// Without this flag the player would still be outside the rectangle next frame
					// and the box would be opened again.
					this.transitionPending = true;
				} else {
					game.addExpertScore();
					// Save changes to the database
					game.saveData();
					
					game.spendCoins(game.getCoins());
					game.subtractScore(game.getScore());
					
					MenuScene menu = new MenuScene(game);
					game.addObject(menu);
					
					game.removeObject(this);
					menu.openRankScene();
				}
			}
		}
		
		// Copy new units from staging list to final list
		for (int y = 0; y < this.addedUnits.size(); y++) {
			// New units join only now, after every loop over units this frame, so a unit spawned
			// this frame first updates and collides on the next update.
			units.add((Actor) this.addedUnits.get(y));
		}
		this.addedUnits.clear();

		// Remove all units that are marked for removal
		for (int y = 0; y < this.removedUnits.size(); y++) {
			(units).remove((Actor) removedUnits.get(y));
			// Removals are applied after additions, so a unit created and removed in the same
			// frame does not stay in the list.
			System.out.println(((Actor) this.removedUnits.get(y)).getName() + " Has been Removed"); //$NON-NLS-1$
		}
		this.removedUnits.clear();
		
		if (this.curtainRising) {
			// Both curtains advance by curtainStep until the offset reaches sliceWidth +
			// curtainSlices * curtainStep, the point where the last, lagging slice is fully shown
			// or hidden.
			if (this.curtainOffset < this.sliceWidth + this.curtainSlices * this.curtainStep) {
				this.curtainOffset += this.curtainStep;
			} else {
				this.curtainRising = false;
			}
		}
		
		if (this.curtainDropping) {
			if (this.curtainOffset < this.sliceWidth + this.curtainSlices * this.curtainStep) {
				this.curtainOffset += this.curtainStep;
			} else {
				this.curtainDropping = false;
			}
		}
		
		if (this.gameOverOpen) {
			// While the box is open, logic stays paused every frame and the cursor animation keeps
			// running.
			crystalAnimator.advance();
			this.gameLogicPaused = true;
			// Any of these four key codes pressed this frame toggles between retry and quit. A
			// release of any of the three confirm codes below chooses the current option.
			if (KeyFlags.pressedThisFrame(-4) || 
				KeyFlags.pressedThisFrame(-3) || 
				KeyFlags.pressedThisFrame(52) || 
				KeyFlags.pressedThisFrame(54)) {
				retrySelected = !retrySelected;
			} else if (
				KeyFlags.releasedThisFrame(-5) || 
				KeyFlags.releasedThisFrame(53) || 
				KeyFlags.releasedThisFrame(-6)) {
				
				MomoGame game = (MomoGame) this.getGame();
				
				// Reset the number of coins collected
				game.spendCoins(game.getCoins());
				// Clearing this lets the fall check open the box again if the player falls again
				// after the retry.
				this.transitionPending = false;
				
				if (retrySelected) {
					// Restart the current stage
					game.setLives(3);
					game.setScore(game.getStageNumber());
					// The stage is reloaded from the path recorded as the current stage, and this
					// scene is passed to the loading scene.
					LoadingScene stageScene = new LoadingScene(this.getGame(), this, game.getCurrentStagePath(), false);
					game.addObject(stageScene);
				} else {
					// Return to menu
					MenuScene menuScene = new MenuScene(this.getGame());
					this.getGame().addObject(menuScene);
					this.getGame().removeObject(this);
				}
				
				this.gameLogicPaused = false;
				
			}
		} else {
			// Check if the menu or shop key is released
			if (player != null && player.isActive() && MomoGame.menuButtonsEnabled) {
				// The menu and shop keys share the menu button condition. This scene is disabled
				// and hidden rather than removed, so the sub-scene can return to it.
				if ((KeyFlags.releasedThisFrame(-6) && !messageShown) || 
					KeyFlags.releasedThisFrame(48)) {
					// The menu and shop keys work only while the player is active, the global
					// button flag is on and no game-over box is open; these are the same
					// conditions under which draw shows the two buttons. Key code 48 opens the
					// menu even while a message is visible.
					SubMenuScene newScene = new SubMenuScene(this.getGame(), "SubMenuScene", this);  //$NON-NLS-1$
					// Add the new scene into the game
					this.getGame().addObject(newScene);
					this.setEnabled(false);
					this.setVisible(false);
				} else if (KeyFlags.releasedThisFrame(-7)) {
					ShopScene newScene = new ShopScene(this.getGame(), "ShopScene", this);  //$NON-NLS-1$
					// Add the new scene into the game
					this.getGame().addObject(newScene);
					this.setEnabled(false);
					this.setVisible(false);
				}
			}
		}
		
	}
	
	
	/**
	 * Removes units that are not inside the camera bounds
	 */
	private void clipUnitsOutsideCamera() {
		// Only the unit's x and y point is tested, not its bounds. Going backward matches the
		// other removal loops, although the removal itself is deferred.
		for (int i = this.units.size() - 1; i >= 0; i--) {
			Actor unit = (Actor) this.units.get(i);
			if (!camera.contains(unit.x, unit.y)) {
				removeUnit(unit);
			}
		}
	}
	
	/**
	 * Removes all units with the specified type and name
	 * @param type
	 * @param name
	 */
	private void removeGameUnit(int type, String name) {
		// Type 0 clears the player reference. The Player is not in units, so no removal event
		// fires for it.
		if (type == 0) {
			// Matching is by both name and type, and every match is removed, not just the first.
			this.player = null;
		}
		for (int i = this.units.size() - 1; i >= 0; i--) {
			Actor unit = (Actor) this.units.get(i);
			if (unit.getName().equals(name) && unit.getType() == type) {
				// Each removed unit queues its own type 3 event, which episodes see on the next
				// update.
				notifyUnitRemoved(unit);
				removedUnits.add(unit);
			}
		}
	}
	
	/**
	 * Marks the specified unit for removal
	 * @param unit
	 */
	public final void removeUnit(Actor unit) {
		// Public so other objects can retire a unit. The event is queued now, and the unit leaves
		// the list at the end of the current update.
		notifyUnitRemoved(unit);
		removedUnits.add(unit);
	}
	
	
	/**
	 * Kills all units with the specified type and name
	 * @param type
	 * @param name
	 */
	private void killGameUnit(int type, String name) {
		// Calls activate() on each unit matching both name and type, the same call update makes
		// for units out of health. Unlike removal, it queues no event.
		for (int i = this.units.size() - 1; i >= 0; i--) {
			Actor unit = (Actor) this.units.get(i);
			if (unit.getName().equals(name) && unit.getType() == type) {
				unit.activate();
			}
		}
	}
	
	/**
	 * Process scripted events
	 * 
	 * @param event
	 *            the event to process
	 * @return whether the event is processed
	 */
	private boolean processEvent(ScriptEvent event) {
		// Returning true means the step is finished and its sequence moves on. Returning false
		// means the same event object is processed again next frame, and its data array then
		// carries the step's progress.
		switch (event.getType()) {
		case 0:
			System.out.println("SHOW_MESSAGE"); //$NON-NLS-1$
			// The message step keeps its window start in data[0] and its revealed length in
			// data[1], so paging survives between frames.
			this.messageStartIndex = ((Integer) event.getData()[0]).intValue();
			this.messageCharIndex = ((Integer) event.getData()[1]).intValue();
			
			String message = (String) event.getParams()[0];
			this.messageText = message;
			this.messageVisible = true;
			
			// Advance the message character index
			this.messageCharIndex++;
			// One more character is revealed each frame, never past the end of the text.
			if (messageCharIndex > message.length()) {
				this.messageCharIndex = message.length();
			}
			
			// If a confirm key was released, turn the page or show the whole page
			if (KeyFlags.releasedThisFrame(53) || KeyFlags.releasedThisFrame(-6) || KeyFlags.releasedThisFrame(-5)) {
				// If done, then close message window
				if (messageCharIndex >= message.length()) {
					// When all text is shown, a confirm closes the box and completes the step.
					this.messageVisible = false;
					
					return true;
				} else if (messageCharIndex == messageStartIndex + (this.charsPerLine * this.linesPerPage + 1)) {
					// One step past a full page means the page was already complete, so the window
					// moves on. With a 48-character page, index 49 from start 0 makes 48 the new
					// start, with one character of the new page shown.
					this.messageStartIndex = messageCharIndex - 1;
				} else {
					// A confirm in the middle of a page shows the rest of the page at once. From
					// start 0 at index 21, it jumps to 48.
					messageCharIndex = messageStartIndex + (this.charsPerLine * this.linesPerPage);
				}
			}
			
			// Update visible text
			int lastIndex = message.length() < (messageStartIndex + (this.charsPerLine * this.linesPerPage)) ? message.length() : (messageStartIndex + (this.charsPerLine * this.linesPerPage));
			// The revealed length never passes the end of the current page or the end of the text,
			// so without a confirm the box waits on a full page.
			if (messageCharIndex > lastIndex) {
				messageCharIndex = lastIndex;
			}
			// Update event parameters
			event.getData()[0] = new Integer(messageStartIndex);
			event.getData()[1] = new Integer(messageCharIndex);
			return false;
			
		case 1:
			System.out.println("PAUSE_GAME_LOGIC"); //$NON-NLS-1$
			this.gameLogicPaused = true;
			return true;
			
		case 2:
			System.out.println("RESUME_GAME_LOGIC"); //$NON-NLS-1$
			this.gameLogicPaused = false;
			return true;
			
		case 3:
			// The music id and flag are passed unchanged to MomoGame.loadMusic.
			int melodyId = ((Integer) event.getParams()[0]).intValue();
			
			boolean b = ((Boolean) event.getParams()[1]).booleanValue();
			MomoGame game = (MomoGame) this.getGame();
			game.loadMusic(melodyId, b);
			
			System.out.println("PLAY_MIDI ID:" + melodyId); //$NON-NLS-1$
			return true;
			
		case 4:
			System.out.println("STOP_MIDI"); //$NON-NLS-1$
			game = (MomoGame) this.getGame();
			game.unloadMusic();
			return true;
			
		case 5:
			System.out.println("PLAY_WAV"); //$NON-NLS-1$
			// The sound's resource id is resolved to a path by the game, loaded through the
			// resource cache and played at once.
			String effectName = ((MomoGame) this.getGame()).getResourcePath(((Integer) event.getParams()[0]).intValue());
			this.soundEffect = this.getResources().loadSound(effectName);
			
			this.soundEffect.play();
			return true;
			
		case 6:
			// This scene is disabled but not removed; the loading scene receives it along with the
			// new map path.
			this.setEnabled(false);
			
			// Get file path
			String nextMap = (String) event.getParams()[0];
			
			// Create stage 
			LoadingScene stage = new LoadingScene(this.getGame(), this, nextMap, true);
			this.getGame().addObject(stage);
			
			System.out.println("LOAD_LEVEL " + nextMap); //$NON-NLS-1$
			return true;
			
		case 7:
			int x = 0;
			int y = 0;
			
			// Each coordinate is either a literal or read from a game variable when its flag is
			// true. Params {true, 4, false, 80, 3, name} put the unit at x = variable 4 and y =
			// 80.
			if (((Boolean) event.getParams()[0]).booleanValue()) {
				x = ((MomoGame) this.getGame()).getVariable(((Integer) event.getParams()[1]).intValue());
			} else {
				x = ((Integer) event.getParams()[1]).intValue();
			}
			
			if (((Boolean) event.getParams()[2]).booleanValue()) {
				y = ((MomoGame) this.getGame()).getVariable(((Integer) event.getParams()[3]).intValue());
			} else {
				y = ((Integer) event.getParams()[3]).intValue();
			}
			
			int type = ((Integer) event.getParams()[4]).intValue();
			String name = (String) event.getParams()[5];
			createUnit(x, y, type, name);
			
			System.out.println("CREATE_GAME_UNIT " + name); //$NON-NLS-1$
			return true;
			
		case 8:
			type = ((Integer) event.getParams()[0]).intValue();
			name = (String) event.getParams()[1];
			// Removing type 0 also clears the player reference; see removeGameUnit.
			removeGameUnit(type, name);
			
			System.out.println("REMOVE_GAME_UNIT " + name); //$NON-NLS-1$
			return true;
			
		case 9:
			type = ((Integer) event.getParams()[0]).intValue();
			name = (String) event.getParams()[1];
			killGameUnit(type, name);
			
			System.out.println("KILL_GAME_UNIT " + name); //$NON-NLS-1$
			return true;
			
		case 10:
			System.out.println("SET_PLAYER_INPUT_ON"); //$NON-NLS-1$
			return true;
			
		case 11:
			System.out.println("SET_PLAYER_INPUT_OFF"); //$NON-NLS-1$
			return true;
			
		case 12:
			System.out.println("SET_VARIABLE"); //$NON-NLS-1$
			
			int variableId = ((Integer) event.getParams()[0]).intValue();
			
			// When evaluate is true, params[2] is a variable index whose value is copied;
			// otherwise it is the literal value to store.
			boolean evaluate = ((Boolean) event.getParams()[1]).booleanValue();
			
			game = (MomoGame) this.getGame();
			
			int value2 = evaluate 
					? game.getVariable(((Integer) event.getParams()[2]).intValue()) 
					: ((Integer) event.getParams()[2]).intValue();
			
			game.setVariable(variableId, value2);
			
			return true;
			
		case 13:
			System.out.println("VARIABLE_SELF_PLUS"); //$NON-NLS-1$
			
			int id = ((Integer) event.getParams()[0]).intValue();
			
			int amount = ((Integer) event.getParams()[1]).intValue();
			
			game = (MomoGame) this.getGame();
			
			// Read, add and write back through the game, so the variable changes by the given
			// amount.
			int value = game.getVariable(id);
			
			game.setVariable(id, value + amount);
			
			return true;
			
		case 14:
			System.out.println("VARIABLE_SELF_SUBTRACT"); //$NON-NLS-1$
			
			id = ((Integer) event.getParams()[0]).intValue();
			
			amount = ((Integer) event.getParams()[1]).intValue();
			
			game = (MomoGame) this.getGame();
			
			value = game.getVariable(id);
			
			game.setVariable(id, value - amount);
			
			return true;
			
		case 15:
			System.out.println("SHOW_VISUAL_LAYER"); //$NON-NLS-1$
			
			int layerId = ((Integer) event.getParams()[0]).intValue();
			this.layers[layerId].setVisible(true);
			
			return true;
			
		case 16:
			System.out.println("HIDE_VISUAL_LAYER"); //$NON-NLS-1$
			
			layerId = ((Integer) event.getParams()[0]).intValue();
			this.layers[layerId].setVisible(false);
			
			return true;
			
		case 17:
			String imagePath = (String) event.getParams()[0];
			String animationName = (String) event.getParams()[1];
			
			int startX = ((Integer) event.getParams()[2]).intValue();
			int startY = ((Integer) event.getParams()[3]).intValue();
			
			int endX = ((Integer) event.getParams()[4]).intValue();
			int endY = ((Integer) event.getParams()[5]).intValue();
			
			boolean loop = ((Boolean) event.getParams()[6]).booleanValue();
			
			int speedX = ((Integer) event.getParams()[7]).intValue();
			int speedY = ((Integer) event.getParams()[8]).intValue();
			
			int duration = ((Integer) event.getParams()[9]).intValue();
			
			int frameDelay = ((Integer) event.getParams()[10]).intValue();
			
			// Animation progress lives in the event's data: data[0] holds the animator, data[1]
			// and data[2] the position, and data[3] the elapsed frames.
			int animX = ((Integer) event.getData()[1]).intValue();
			int animY = ((Integer) event.getData()[2]).intValue();
			int elapsedFrames = ((Integer) event.getData()[3]).intValue();
			
			// Retrieve the animator
			Animator animator = (Animator) event.getData()[0];
			
			// On the first call there is no animator yet, so the animation is loaded and the
			// position starts at the start point.
			if (animator == null) {
				System.out.println("PLAY_ROLE_ANIMATION " + imagePath + " " + animationName); //$NON-NLS-1$ //$NON-NLS-2$
				// Load animation
				Animation animation = this.getResources().loadAnimationSet(imagePath).getAnimation(animationName);
				
				animator = new Animator(animation);
				animator.setLoop(loop);
				animator.setFrameDelay(frameDelay);
				
				// Set new animator
				event.getData()[0] = animator;
				
				// Ensure correct initial position
				animX = startX;
				animY = startY;
			}
			
			elapsedFrames++;
			
			// Advance the animation
			animator.advance();
			
			// Move toward the destination, one step at a time
			if (Math.abs(animX - endX) < speedX) {
				// Within one step of the end, the coordinate snaps to it, so it never overshoots.
				// Going from 0 toward 10 at speed 4 gives 4, then 8, then 10.
				animX = endX;
			}
			
			if (Math.abs(animY - endY) < speedY) {
				animY = endY;
			}
			
			// Movement is one speed step per frame along each axis on its own, so x and y can
			// arrive at different frames.
			if (animX < endX)
				animX += speedX;
			else if (animX > endX)
				animX -= speedX;
			
			if (animY < endY)
				animY += speedY;
			else if (animY > endY)
				animY -= speedY;
			
			// Create a new render event and add it to the visual effects list
			VisualEffect appearance = new VisualEffect(animator, animX, animY);
			// A fresh effect is queued every frame, since draw shows and discards effects after
			// one frame.
			this.visualEffects.add(appearance);
			
			// Update position
			event.getData()[1] = new Integer(animX);
			event.getData()[2] = new Integer(animY);
			
			// Update frame count
			event.getData()[3] = new Integer(elapsedFrames);
			
			// The step ends on frame count alone: the animation may reach its end point earlier
			// and sit there, or still be moving when the duration runs out.
			if (elapsedFrames == duration)
				return true;
			else
				return false;
			
		case 18:
			System.out.println("WAIT"); //$NON-NLS-1$
			// The wait count is kept in data[0]; a delay of 1 finishes on the first call.
			int waited = ((Integer) event.getData()[0]).intValue() + 1;
			event.getData()[0] = new Integer(waited);
			int delay = ((Integer) event.getParams()[0]).intValue();
			if (waited == delay) {
				return true;
			} else {
				return false;
			}
			
		case 19:
			System.out.println("FIX_CAMERA"); //$NON-NLS-1$
			this.cameraFixed = true;
			return true;
			
		case 20:
			System.out.println("MOVE_CAMERA_POSITION"); //$NON-NLS-1$
			
			// Script camera moves turn off player tracking so the two do not fight.
			this.cameraFixed = false;
			
			int deltaX = ((Integer) event.getParams()[0]).intValue();
			int deltaY = ((Integer) event.getParams()[1]).intValue();
			
			int targetX = ((Integer) event.getParams()[2]).intValue();
			int targetY = ((Integer) event.getParams()[3]).intValue();
			
			// Move the camera one step at a time
			
			System.out.println(targetX);
			System.out.println(cameraX);
			
			// Same stepping as animations: snap when within one step, otherwise move by the step.
			// From 100 toward 130 by 8 gives 108, 116, 124, then 130.
			if (Math.abs(targetX - this.cameraX) < deltaX) {
				System.out.println("XXXXXXXXXXXXXXXXXXXXXX"); //$NON-NLS-1$
				cameraX = targetX;
			}
			
			if (targetX > cameraX)
				cameraX += deltaX;
			
			if (targetX < cameraX)
				cameraX -= deltaX;
			
			// Set camera Y
			if (Math.abs(targetY - this.cameraY) < deltaY) {
				System.out.println("YYYYYYYYYYYYYYYYYYYYYY"); //$NON-NLS-1$
				cameraY = targetY;
			}
			
			if (targetY > cameraY)
				cameraY += deltaY;
			
			if (targetY < cameraY)
				cameraY -= deltaY;
			
			// The step finishes only when both axes have reached their targets.
			if (cameraX == targetX && cameraY == targetY) {
				return true;
			} else {
				return false;
			}
			
		case 21:
			// Turn off camera tracking
			this.cameraFixed = false;
			
			// These locals shadow the camera fields, so the fields are set through this.
			int cameraX = ((Integer) event.getParams()[0]).intValue();
			int cameraY = ((Integer) event.getParams()[1]).intValue();
			
			this.cameraX = cameraX;
			this.cameraY = cameraY;
			
			System.out.println("SET_CAMERA_POSITION (" + cameraX + "," + cameraY + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
			
		case 22:
			System.out.println("ENABLE_BACKGROUND_COLOR"); //$NON-NLS-1$
			
			this.drawBackground = true;
			return true;
			
		case 23:
			System.out.println("DISABLE_BACKGROUND_COLOR"); //$NON-NLS-1$
			
			this.drawBackground = false;
			return true;
			
		case 24:
			int backgroundColor = ((Integer) event.getParams()[0]).intValue();
			// The int is stored straight into the color's argb value, so it must already be in
			// that packed form.
			this.backgroundColor.argb = backgroundColor;
			System.out.println("SET_BACKGROUND_COLOR " + Integer.toHexString(backgroundColor)); //$NON-NLS-1$
			return true;
			
		case 25:
			int layer = ((Integer) event.getParams()[0]).intValue();
			
			// Actors are drawn after this layer from the next draw on; layers after it cover them.
			this.unitLayerNumber = layer;
			
			System.out.println("SET_GAME_UNIT_LAYER_NUMBER=" + layer); //$NON-NLS-1$
			return true;
			
		case 26:
			if (this.player != null) {
				// Get new player position
				int x2 = ((Integer) event.getParams()[0]).intValue();
				int y2 = ((Integer) event.getParams()[1]).intValue();
				
				// Move unit to new location
				player.x = x2;
				// Only the current position is set. Area checks compare it with the previous
				// position, so a jump across an area edge can queue enter or leave events.
				player.y = y2;
				
				System.out.println("SET_PLAYER_POSITION (" + x2 + "," + y2 + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return true;
			
		case 27:
			System.out.println("SAVE_PLAYER_STATUS"); //$NON-NLS-1$
			
			game = ((MomoGame) this.getGame());
			
			if (this.player != null) {
				// Export level state
				game.setLives(this.player.getHealth());
			}
			
			return true;
			
		case 28:
			System.out.println("RECOVER_PLAYER_STATUS"); //$NON-NLS-1$
			
			game = ((MomoGame) this.getGame());
			
			if (this.player != null) {
				// Import level state
				this.player.setHealth(game.getLives());
			}
			
			return true;
			
		case 29:
			System.out.println("CURTAIN_RISE"); //$NON-NLS-1$
			
			this.curtainRising = true;
			// Both curtains share curtainOffset, so starting one resets the progress of the other.
			this.curtainOffset = 0;
			
			return true;
			
		case 30:
			System.out.println("CURTAIN_DROP"); //$NON-NLS-1$
			
			this.curtainDropping = true;
			this.curtainOffset = 0;
			
			return true;
			
		case 31:
			int triggerId = ((Integer) event.getParams()[0]).intValue();
			
			// The trigger is found by its array position, not by its event id. The change applies
			// only to later events; sequences already running go on.
			Episode episode = triggers[triggerId];
			
			episode.enabled = ((Boolean) event.getParams()[1]).booleanValue();
			
			System.out.println("SET_TRIGGER_SWITCH " + episode.enabled); //$NON-NLS-1$
			return true;
			
		case 32:
			String resource = (String) event.getParams()[0];
			
			ResourceCache res = this.getResources();
			// Loads the animation set into the resource cache ahead of use; the result is not kept
			// here.
			res.loadAnimationSet(resource);
			
			System.out.println("LOAD_RESOURCE " + resource); //$NON-NLS-1$
			return true;
			
		case 33:
			game = (MomoGame) this.getGame();
			
			b = false;
			// The first call only snapshots hearts and coins, turns on the tally view, disables
			// the menu buttons and returns false.
			if (!calcMode) {
				this.pendingHearts = player.getHealth();
				this.pendingCoins = game.getCoins();
				this.calcScore = 0;
				
				calcMode = true;
				MomoGame.menuButtonsEnabled = false;
				
				lastTickFrame = this.frameCount;
			} else {
				int frame = this.frameCount;
				if (pendingHearts > 0) {
					// Add points for each heart
					if (frame - lastTickFrame == 10) {
						pendingHearts--;
						calcScore += 1200;
						lastTickFrame = frame;
					}
				} else {
					// Add points for the coins
					if (pendingCoins > 0) {
						// Coins are counted up to 7 per frame at 100 points each. With 10 coins
						// that is 700, then 300 on the next frame.
						if (pendingCoins >= 7) {
							pendingCoins -= 7;
							calcScore += 700;
						} else {
							calcScore += 100 * pendingCoins;
							pendingCoins = 0;
						}
						// The total is capped at 99999 so it fits the five digit places drawn for
						// it.
						calcScore = calcScore < 100000 ? calcScore : 99999;
					} else {
						// Hold on the results screen for calcDuration frames
						if (holdStartFrame == 0) {
							// Zero marks that the final hold has not started yet; the frame at
							// which it starts is recorded here.
							holdStartFrame = this.frameCount;
						} else {
							// After calcDuration frames of hold, the total is added to the game
							// score, the full coin count is spent, and the step completes.
							if (this.frameCount - holdStartFrame == calcDuration) {
								game.addScore(calcScore);
								game.spendCoins(game.getCoins());
								
								calcMode = false;
								holdStartFrame = 0;
								b = true;
							}
						}
					}
				}
			}
			
			return b;
			
		case 34:
			
			// Switch to the CreditsScene
			game = (MomoGame) this.getGame();
			// Level 0 marks the stage cleared and adds the normal score; any other level adds the
			// expert score. Both then save, subtract the full current score and replace this scene
			// with the credits.
			if (game.getLevel() == 0) {
				game.setStageCleared(true);
				game.addNormalScore();
				game.saveData();
				
				game.subtractScore(game.getScore());
			} else {
				game.addExpertScore();
				// Store all changes into the database
				game.saveData();
				// Subtract the local score of the stage from the player's score
				game.subtractScore(game.getScore());
			}
			
			CreditsScene credits = new CreditsScene(game);
			this.getGame().addObject(credits);
			this.getGame().removeObject(this);
			
			return true;
			
		case 35:
			startShake(((Integer) event.getParams()[0]).intValue());
			return true;
			
		case 36:
			game = (MomoGame) this.getGame();
			
			// Only when the global debugMode flag is on and the level is not 1. Otherwise the step
			// completes at once with no effect.
			if (MomoGame.debugMode && game.getLevel() != 1) {
				if (!game.isBonusUnlocked()) {
					// Run the payment screen
					String serviceNumber = (String) event.getParams()[1];
					
					int price = ((Integer) event.getParams()[2]).intValue();
					
					boolean paid = false;
					// The payment screen must succeed before the bonus is unlocked. Any exception
					// from show counts as not paid.
					SmsPaymentScreen sms = SmsPaymentScreen.getInstance(this.getGame(), "000000");  //$NON-NLS-1$
					sms.initForm();
					try {
						paid = sms.show(this.getGame().getCanvas(), serviceNumber, "3", price, false);  //$NON-NLS-1$
					} catch (Exception e) {
						paid = false;
					}
					if (paid) {
						// The current score and this map path are stored as the checkpoint that a
						// game-over retry reads back.
						game.setStageNumber(game.getScore());
						game.setCurrentStagePath(this.mapPath);
						game.setBonusUnlocked(true);
						
						game.saveData();
					}
				} else {
					game.setStageNumber(game.getScore());
					game.setCurrentStagePath(this.mapPath);
					game.saveData();
				}
			}
			
			return true;
			
		}
		
		// A step type with no case never completes, so its sequence waits on it every frame.
		return false;
	}

	/**
	 * Creates a game unit of the given type
	 * 
	 * @param x
	 * @param y
	 * @param type
	 * @param name
	 * @return the newly created game unit
	 */
	public final Actor createUnit(int x, int y, int type, String name) {
		Actor unit = null;
		// Only the listed type codes create a unit, and the result is used without a null check,
		// so callers must pass one of them. Type 0 makes the player and replaces any previous one.
		switch (type) {
		case 0:
			player = new Player(name, this, x, y);
			unit = player;
			break;
		case 1:
			unit = new Boss(name, this, x, y);
			break;
		case 2:
			unit = new MummyEnemy(name, this, x, y);
			break;
		case 3:
			unit = new Bat(name, this, x, y);
			break;
		case 4:
			unit = new Raven(name, this, x, y);
			break;
		case 5:
			unit = new MonkeyEnemy(name, this, x, y);
			break;
		case 6:
			unit = new Mushroom(name, this, x, y);
			break;
		case 7:
			unit = new UfoEnemy(name, this, x, y);
			break;
		case 8:
			unit = new Laserman(name, this, x, y);
			break;
		case 9:
			unit = new BitmanWall(name, this, x, y);
			break;
		case 10:
			unit = new CorpseEnemy(name, this, x, y);
			break;
		case 11:
			unit = new KingKongEnemy(name, this, x, y);
			break;
		case 12:
			unit = new CrystalItem(name, this, x, y);
			break;
		case 14:
			unit = new SpiderEnemy(name, this, x, y);
			break;
		case 16:
			unit = new ClownEnemy(name, this, x, y);
			break;
		case 17:
			unit = new HunkBoss(name, this, x, y);
			break;
		case 18:
			unit = new Bee(name, this, x, y);
			break;
		case 19:
			unit = new Heart(name, this, x, y);
			break;
		case 20:
			unit = new Coin(name, this, x, y);
			break;
		case 21:
			unit = new SilverCoin(name, this, x, y);
			break;
		case 22:
			unit = new GoldCoin(name, this, x, y);
			break;
		case 23:
			unit = new Banana(name, this, x, y);
			break;
		case 24:
			unit = new Coconut(name, this, x, y);
			break;
		case 25:
			unit = new Dart(name, this, x, y);
			break;
		case 26:
			unit = new Laser(name, this, x, y);
			break;
		case 27:
			unit = new Sting(name, this, x, y);
			break;
		case 29:
			unit = new EnergyBallEnemy(name, this, x, y);
			break;
		}
		
		// Animations are loaded through this scene's resource cache before the unit is first
		// updated or drawn.
		unit.loadAnimations(this.getResources());
		
		// If the unit is not the player, add it into the game
		if (unit.getType() != 0) {
			// The player is kept in its own field and never enters units; every other unit is
			// staged until the end of the current update.
			addedUnits.add(unit);
		}
		return unit;
	}
	
	/**
	 * Queues a type 2 event for the player and each unit that was inside an area at its previous
	 * position and is outside it now. The payload is the same as for enter events: type, name and
	 * area index.
	 */
	private void collectCollisionEvents() {
		// Check if the player has left any map areas
		if (this.player != null) {
			for (int i = 0; i < map.getAreaCount(); i++) {
				Rect area = map.getArea(i);
				// If the area has just been left, push the event into the event queue
				if (!area.contains(player.x, player.y) && area.contains(player.prevX, player.prevY)) {
					TypedData event = new TypedData(2, new Object[] {
							new Integer(this.player.getType()),
							this.player.getName(),
							new Integer(i)
					});
					pendingEvents.push(event);
				}
			}
		}
		
		// Check all map areas for each unit
		for (int i = 0; i < this.units.size(); i++) {
			for (int x = 0; x < map.getAreaCount(); x++) {
				Rect area = map.getArea(x);
				// If a unit has just left any map area, push the event into the event queue
				if (!area.contains(((Actor) units.get(i)).x, ((Actor) units.get(i)).y) && area.contains(((Actor) units.get(i)).prevX, ((Actor) units.get(i)).prevY)) {
					TypedData event = new TypedData(2, new Object[] {
						new Integer(((Actor) units.get(i)).getType()),
						((Actor) units.get(i)).getName(),
						new Integer(x)
					});
					pendingEvents.push(event);
				}
			}
		}	
	}
	
	/**
	 * Type 3 events carry only type and name, which is what condition 3 checks.
	 */
	private void notifyUnitRemoved(Actor unit) {
		TypedData event = new TypedData(3, new Object[] {
				new Integer(unit.getType()),
				unit.getName()
		});
		pendingEvents.push(event);
	}

	/**
	 * Returns the first bullet whose state is 2, or -1 when all three are in that other use.
	 */
	public final int findFreeBulletIndex() {
		for (int i = 0; i < 3; i++) {
			if (bullets[i].state == 2)
				return i;
		}
		return -1;
	}
	
	/**
	 * No range check: index must be 0 to 2, as returned by findFreeBulletIndex.
	 */
	public final Bullet getBullet(int index) {
		return bullets[index];
	}
	
	public final int getScoreX() {
		return scoreX;
	}
	
	public final int getScoreY() {
		return scoreY;
	}

	public final int getCoinY() {
		return coinY;
	}

	public final void spawnCoins(int threshold, int x, int y, int count, boolean launch) {
		// One roll decides the whole batch. The coins spawn only when the value from
		// randomRange(0, 10) is below threshold.
		int chance = RandomUtil.randomRange(0, 10);
		if (chance < threshold) {
			for (int i = 0; i < count; i++) {				
				int enemyRoll = RandomUtil.randomRange(0, 10);
				if (enemyRoll < 10) {
					// Every coin from this scene gets the same name built from the scene's hash
					// code, so a name-based remove or kill step affects all of them at once.
					Coin coin = (Coin) createUnit(
							x, y,
							20, 
							"coin" + this.hashCode()); //$NON-NLS-1$
					// When launch is true, each coin gets a random direction of +1 or -1 and
					// random heights for its jump. Every coin is set to attract, launched or not.
					if (launch) {
						int direction = RandomUtil.randomBoolean() ? 1 : -1;
						int minHeight = RandomUtil.randomRange(0, 5);
						int maxHeight = RandomUtil.randomRange(1, 8);
						coin.setJumpParams(direction, minHeight, maxHeight);
					}
					coin.attract(true);
				}
			}
		}
	}
	
	public final void spawnSilvers(int threshold, int x, int y, int count, boolean friendly) {
		int chance = RandomUtil.randomRange(0, 10);
		if (chance < threshold) {
			for (int i = 0; i < count; i++) {				
				int enemyRoll = RandomUtil.randomRange(0, 10);
				if (enemyRoll < 10) {
					SilverCoin silverCoin = (SilverCoin) createUnit(
							x, y,
							21, 
							"silver" + this.hashCode()); //$NON-NLS-1$
					// Silver coins get a random patrol and trigger(true) only when the flag is
					// set; otherwise they stay where they spawn.
					if (friendly) {
						int direction = RandomUtil.randomBoolean() ? 1 : -1;
						int minHeight = RandomUtil.randomRange(0, 5);
						int maxHeight = RandomUtil.randomRange(1, 8);
						silverCoin.setPatrol(direction, minHeight, maxHeight);
						
						silverCoin.trigger(true);
					}
				}
			}
		}
	}
	
	public final void spawnGold(int threshold, int x, int y, int count, boolean launch) {
		int chance = RandomUtil.randomRange(0, 10);
		if (chance < threshold) {
			for (int i = 0; i < count; i++) {				
				int enemyRoll = RandomUtil.randomRange(0, 10);
				if (enemyRoll < 10) {
					GoldCoin goldCoin = (GoldCoin) createUnit(
							x, y,
							22, 
							"gold" + this.hashCode()); //$NON-NLS-1$
					// Gold coins get a random patrol and attract(true) only when launch is true.
					if (launch) {
						int direction = RandomUtil.randomBoolean() ? 1 : -1;
						int minHeight = RandomUtil.randomRange(0, 5);
						int maxHeight = RandomUtil.randomRange(1, 8);
						goldCoin.setPatrol(direction, minHeight, maxHeight);
						
						goldCoin.attract(true);
					}
				}
			}
		}
	}
	
	/**
	 * Uses the scene's 14x14 digit cells, as opposed to the 12x16 cells used for the score.
	 */
	private void drawNumber(ImageSource numberImage, CanvasPainter scene, int number, int digits, int x, int y) {
		drawDigits(numberImage, scene, number, digits, x, y, this.digitStep, this.digitHeight);
	}
	
	/**
	 * Draws a number right-aligned in a fixed number of places, with leading zeros left blank.
	 * With score 305 and 6 places, the first three places are blank and 3, 0 and 5 fill the last
	 * three cells. Zero draws a single 0 in the last cell.
	 */
	private static void drawDigits(ImageSource number, CanvasPainter scene, int score, int digits, int x, int y, int digitStep, int digitHeight) {
		boolean digitsFound = false;
		int paddedScore = score;
		for (int i = 0; i < digits; i++) {
			int value = 1;
			// value is 10 to the power of the places remaining to the right: 100000 for place 0 of
			// 6.
			for (int j = digits - 1; j > i; j--) {
				value *= 10;
			}
			
			// Once the first nonzero digit is drawn, every later digit is drawn, including inner
			// zeros.
			if (paddedScore >= value || digitsFound) {
				if (!digitsFound && paddedScore >= value)
					digitsFound = true;
				
				scene.drawImageRegion(number, (paddedScore / value) * digitStep, 0, digitStep, digitHeight, x + digitStep * i, y, 0);
				paddedScore %= value;
			}
			
			// If no digit was drawn by the last place, the number is zero, so one 0 is drawn
			// there.
			if (i == digits - 1 && !digitsFound) {
				if (paddedScore == 0) {
					scene.drawImageRegion(number, 0, 0, digitStep, digitHeight, x + digitStep * i, y, 0);
				}
			}
		}
	}
	
	public final void startShake(int duration) {
		// Starting a shake while one is running restarts it with the new duration.
		this.shakeDuration = duration;
		this.shakeElapsed = 0;
	}
	
	public final void markEnemiesDead() {
		for (int i = 0; i < units.size(); i++) {
			Actor unit = (Actor) units.get(i);
			// Marks every unit except the three coin types, hearts and projectiles included. Units
			// staged this frame are marked too, so anything spawned just before this call is not
			// missed.
			if (unit.getType() != 20 && unit.getType() != 21 && unit.getType() != 22) {
				unit.markDead(true);
			}
		}
		for (int i = 0; i < addedUnits.size(); i++) {
			Actor unit = (Actor) addedUnits.get(i);
			if (unit.getType() != 20 && unit.getType() != 21 && unit.getType() != 22) {
				unit.markDead(true);
			}
		}
	}
}

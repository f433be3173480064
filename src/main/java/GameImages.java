/*
 * Keeps one shared set of lazily loaded images and sprites for the splash, menu and game screens.
 * Each getter loads its resource through loadImage on first call, caches it in a field and returns
 * the cached object afterwards. The matching release method only clears the field, so the next
 * getter call reads the resource again. Sprite getters cut the loaded image into equal frames by
 * dividing its width or height by a fixed count. The static int arrays are frame-index lists, and
 * two of them are applied here with setFrameSequence.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameImages {

	private static GameImages instance;
	private Image mapAImage;
	private Image mapBImage;
	private Image eggActiveImage;
	private TileMap tileMap;
	private Player playerSprite;
	public static final int[] upFrames;
	public static final int[] diagonalDownFrames;
	public static final int[] sideFrames;
	public static final int[] downFrames; 
	public static final int[] diagonalUpFrames; 
	public static final int[] deathFrame;
	public static final int[] explosionFrames; 
	private Bullet bulletSprite;
	private Image bulletImage;
	public static final int[] bulletFrames; 
	private Soldier eggSleepSprite;
	public static final int[] walkFrames;
	private Image explosionImage;
	private Puff explosionSprite;
	public static final int[] playerFrames; 
	private Bomb bombSprite;
	private Image bombExplosionImage;
	public static final int[] bombExplosionFrames; 
	private Image bloodBarImage;
	private Sprite timeSprite;
	private static final int[] shotgunFrames; 
	private Sprite healthSprite;
	private static final int[] firegunFrames; 
	private Image shotgunBulletImage;
	public static final int[] shotgunBulletFrames; 
	private Image shotgunExplosionImage;
	public static final int[] explosionFrameSet;
	private Image firegunBulletImage;
	public static final int[] firegunBulletFrames; 
	private Image firegunExplosionImage;
	public static final int[] eggFrames; 
	private Image displayBombImage;
	private Image splashImage;
	private Image soundImage;
	private Image exitImage;
	private Image menuBackgroundImage;
	private Sprite menuSprite;
	private Sprite arrowSprite;
	private Image[] levelImages;
	private Sprite levelSprite;
	private Image pressStartImage;
	private Image victoryImage;
	private Image failImage;
	private Image clearanceImage;
	private Sprite shotgunSprite;
	private Sprite firegunSprite;
	private Sprite bombBoxSprite;

	static {
		// Frames are numbered left to right, then top to bottom. On a sheet five frames wide, as
		// getPlayerSprite cuts player.png, index n sits in row n / 5, column n % 5. So upFrames
		// walks column 0 down rows 0 to 7, downFrames column 1, sideFrames column 2,
		// diagonalUpFrames column 3 and diagonalDownFrames column 4.
		upFrames = new int[]{ 0, 5, 10, 15, 20, 25, 30, 35 };
		diagonalDownFrames = new int[]{ 4, 9, 14, 19, 24, 29, 34, 39 };
		sideFrames = new int[]{ 2, 7, 12, 17,22, 27, 32, 37 };	
		downFrames = new int[]{ 1, 6, 11, 16, 21, 26, 31, 36 };
		diagonalUpFrames = new int[]{ 3, 8, 13, 18, 23, 28, 33, 38 };
		// On that five-wide sheet, 40 to 44 fill row 8, the last row. The repeated 44 holds the
		// final frame for one more step, and deathFrame is the row's first frame alone.
		deathFrame = new int[]{ 40 };
		explosionFrames = new int[]{ 40, 41, 42, 43, 44, 44 };
		bulletFrames = new int[]{ 0, 1 };
		walkFrames = new int[]{
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
		};
		// Frame 0 appears twice, so the first image lasts two steps before frames 1 to 5 follow
		// once each.
		playerFrames = new int[]{ 0, 0, 1, 2, 3, 4, 5 };
		bombExplosionFrames = new int[]{ 0, 0, 1, 2, 3, 4 };
		// The shotgun and firegun sheets are cut into four frames (width / 4), and each of the
		// four appears twice here, so the picture changes once every two nextFrame steps.
		shotgunFrames = new int[]{ 0, 0, 1, 1, 2, 2, 3, 3, };
		firegunFrames = new int[]{ 0, 0, 1, 1, 2, 2, 3, 3, };
		shotgunBulletFrames = new int[]{ 0, 1, 2, 3 };
		explosionFrameSet = new int[]{ 0, 0, 1, 1, 2, 2, 3 };
		firegunBulletFrames = new int[]{ 0, 1, 2 };
		eggFrames = new int[]{ 0, 0, 1, 1, 2, 2, 3 };
	}

	private GameImages() {
		// Six slots, one per level picture; getLevelImage maps level n to slot n - 1.
		levelImages = new Image[6];
	}
	
	/**
	 * Creates the shared holder on the first call and returns that same object on every later
	 * call.
	 */
	public static GameImages getInstance() {
		if (instance == null) {
			instance = new GameImages();
		}
		return instance;
	}
	
	/**
	 * Dropping the reference lets the image be collected once no caller holds it, and a later
	 * getClearanceImage reads the file again.
	 */
	public final void releaseClearanceImage() {
		clearanceImage = null;
	}

	public final Image getClearanceImage() {
		if (clearanceImage == null) {
			clearanceImage = loadImage("/game/clearance.png");
		}
		return clearanceImage;
	}
	
	public final void releaseFailImage() {
		failImage = null;
	}

	public final Image getFailImage() {
		if (failImage == null) {
			failImage = loadImage("/game/fail.png");
		}
		return failImage;
	}
	
	public final void releaseVictoryImage() {
		victoryImage = null;
	}

	public final Image getVictoryImage() {
		if (victoryImage == null) {
			victoryImage = loadImage("/game/victory.png");
		}
		return victoryImage;
	}
	
	public final void releasePressStartImage() {
		pressStartImage = null;
	}

	public final Image getPressStartImage() {
		if (pressStartImage == null) {
			pressStartImage = loadImage("/game/press_start.png");
		}
		return pressStartImage;
	}
	
	public final void releaseLevelSprite() {
		levelSprite = null;
	}

	public final Sprite getLevelSprite() {
		if (levelSprite == null) {
			Image img = loadImage("/game/level.png");
			
			// The image is stacked vertically into nine full-width frames, so a 90-pixel-tall
			// image gives nine 10-pixel frames.
			levelSprite = new Sprite(img, img.getWidth(), img.getHeight() / 9);
		}
		return levelSprite;
	}
	
	public final void releaseLevelImages() {
		// Clears every slot, so each level picture is read again on its next request.
		for (int i = 0; i < levelImages.length; i++) {
			levelImages[i] = null;
		}
	}

	public final Image getLevelImage(int index) {
		// Index 3 builds "/menu/level3.png" and uses slot 2. An index below 1 or above 6 runs past
		// the six-slot array and throws ArrayIndexOutOfBoundsException. The name is built on every
		// call, even when the slot is already filled.
		StringBuffer buff = new StringBuffer();
		buff.append("/menu/level");
		buff.append(index);
		buff.append(".png");
		String filename = buff.toString();
		
		// level numbers start at 1
		if (levelImages[index - 1] == null) {
			levelImages[index - 1] = loadImage(filename);
		}
		return levelImages[index - 1];
	}
	
	public final void releaseArrowSprite() {
		arrowSprite = null;
	}

	public final Sprite getArrowSprite() {
		if (arrowSprite == null) {
			Image img = loadImage("/menu/arrow.png");
			
			// Two frames side by side, each half the image width.
			arrowSprite = new Sprite(img, img.getWidth() / 2, img.getHeight());
		}
		return arrowSprite;
	}
	
	public final Sprite getMenuSprite() {
		if (menuSprite == null) {
			Image img = loadImage("/menu/menu.png");
			
			// Two columns by eleven rows give 22 frames, numbered across each row before moving
			// down.
			menuSprite = new Sprite(img, img.getWidth() / 2, img.getHeight() / 11);
		}
		return menuSprite;
	}
	
	public final void releaseMenuSprite() {
		menuSprite = null;
	}
	
	public final Image getMenuBackgroundImage() {
		if (menuBackgroundImage == null) {
			menuBackgroundImage = loadImage("/menu/menu_background.png");
		}
		return menuBackgroundImage;
	}
	
	public final void releaseMenuBackgroundImage() {
		menuBackgroundImage = null;
	}
	
	public final Image getExitImage() {
		if (exitImage == null) {
			exitImage = loadImage("/menu/exit.png");
		}
		return exitImage;
	}
	
	public final void releaseExitImage() {
		exitImage = null;
	}

	public final Image getSoundImage() {
		if (soundImage == null) {
			soundImage = loadImage("/splash/sound.png");
		}
		return soundImage;
	}

	public final void releaseSoundImage() {
		soundImage = null;
	}
	
	public final Image getSplashImage() {
		if (splashImage == null) {
			splashImage = loadImage("/splash/splash.png");
		}
		return splashImage;
	}

	public final void releaseSplashImage() {
		splashImage = null;
	}
	
	public final Image getDisplayBombImage() {
		if (displayBombImage == null) {
			displayBombImage = loadImage("/game/display_bomb.png");
		}
		return displayBombImage;
	}

	public final Image getFiregunExplosionImage() {
		if (firegunExplosionImage == null) {
			firegunExplosionImage = loadImage("/game/firegun_explosion.png");
		}
		return firegunExplosionImage;
	}
	
	public final Image getFiregunBulletImage() {
		if (firegunBulletImage == null) {
			firegunBulletImage = loadImage("/game/firegun_bullet.png");
		}
		return firegunBulletImage;
	}

	public final Image getShotgunExplosionImage() {
		if (shotgunExplosionImage == null) {
			shotgunExplosionImage = loadImage("/game/shotgun_explosion.png");
		}
		return shotgunExplosionImage;
	}
	
	public final Image getShotgunBulletImage() {
		if (shotgunBulletImage == null) {
			shotgunBulletImage = loadImage("/game/shotgun_bullet.png");
		}
		return shotgunBulletImage;
	}

	public final Sprite getFiregunSprite() {
		if (firegunSprite == null) {
			Image img = loadImage("/game/firegun.png");
			
			firegunSprite = new Sprite(img, img.getWidth() / 4, img.getHeight());
			// The sequence is set once at creation, so every caller gets the doubled firegunFrames
			// timing.
			firegunSprite.setFrameSequence(firegunFrames);
		}
		return firegunSprite;
	}
	
	public final Sprite getShotgunSprite() {
		if (shotgunSprite == null) {
			Image img = loadImage("/game/shotgun.png");
			
			shotgunSprite = new Sprite(img, img.getWidth() / 4, img.getHeight());
			shotgunSprite.setFrameSequence(shotgunFrames);
		}
		return shotgunSprite;
	}
	
	public final Sprite getBombBoxSprite() {
		if (bombBoxSprite == null) {
			Image img = loadImage("/game/bomb_box.png");

			// Eight frames in a single row.
			bombBoxSprite = new Sprite(img, img.getWidth() / 8, img.getHeight());
		}
		return bombBoxSprite;
	}

	public final Sprite getHealthSprite() {
		if (healthSprite == null) {
			Image img = loadImage("/game/health.png");
			
			healthSprite = new Sprite(img, img.getWidth() / 8, img.getHeight());
		}
		return healthSprite;
	}
	
	public final Sprite getTimeSprite() {
		if (timeSprite == null) {
			Image img = loadImage("/game/time.png");
			
			// Eleven equal frames in a single row.
			timeSprite = new Sprite(img, img.getWidth() / 11, img.getHeight());
		}
		return timeSprite;
	}

	public final Image getBloodBarImage() {
		if (bloodBarImage == null) {
			bloodBarImage = loadImage("/game/blood_bar.png");
		}
		return bloodBarImage;
	}
	
	public final Bomb getBombSprite() {
		if (bombSprite == null) {
			Image img = loadImage("/game/bomb.png");
			
			// A four-frame row handed to Bomb rather than to a plain Sprite.
			bombSprite = new Bomb(img, img.getWidth() / 4, img.getHeight());
		}
		return bombSprite;
	}
	
	public final Image getBombExplosionImage() {
		if (bombExplosionImage == null) {
			bombExplosionImage = loadImage("/game/bomb_explosion.png");
		}
		return bombExplosionImage;
	}
	
	public final void releaseExplosionImage() {
		explosionImage = null;
	}

	public final Image getExplosionImage() {
		if (explosionImage == null) {
			explosionImage = loadImage("/game/explosion.png");
		}
		return explosionImage;
	}
	
	public final Puff getExplosionSprite() {
		if (explosionSprite == null) {
			// Reuses the cached explosion image. A later releaseExplosionImage clears only this
			// holder's field; the sprite keeps the image it was built with.
			Image img = getExplosionImage();
			explosionSprite = new Puff(img, img.getWidth() / 6, img.getHeight());
		}
		return explosionSprite;
	}

	public final Image getEggActiveImage() {
		if (eggActiveImage == null) {
			eggActiveImage = loadImage("/game/egg_active.png");
		}
		return eggActiveImage;
	}
	
	public final Soldier getEggSprite() {
		if (eggSleepSprite == null) {
			Image img = loadImage("/game/egg_sleep.png");
			
			// Four full-width frames stacked vertically.
			eggSleepSprite = new Soldier(img, img.getWidth(), img.getHeight() / 4);
		}
		return eggSleepSprite;
	}

	public final Image getBulletImage() {
		if (bulletImage == null) {
			bulletImage = loadImage("/game/bullet.png");
		}
		return bulletImage;
	}
	
	public final Bullet getBulletSprite() {
		if (bulletSprite == null) {
			Image img = getBulletImage();
			// Two frames side by side, taken from the cached bullet image.
			bulletSprite = new Bullet(img, img.getWidth() / 2, img.getHeight());
		}
		return bulletSprite;
	}

	public final TileMap getTileMap() {
		if (tileMap == null) {
			mapAImage = getMapAImage();
			// Each tile is a third of the image wide and a fifth tall, so mapA.png holds 15 tile
			// images. 15 and 20 are passed as the first two TileMap arguments.
			tileMap = new TileMap(15, 20, mapAImage, mapAImage.getWidth() / 3, mapAImage.getHeight() / 5);
			tileMap.setOffset(0);
			// the tile map keeps its own reference to the image
			mapAImage = null;
		}
		// Once built, the tile map is returned unchanged. Because mapAImage was cleared above, a
		// later getMapAImage call reads mapA.png again.
		return tileMap;
	}

	public final Player getPlayerSprite() {
		if (playerSprite == null) {
			Image img = loadImage("/game/player.png");
			
			// Five columns by nine rows, the layout that the direction frame lists above index
			// into.
			playerSprite = new Player(img, img.getWidth() / 5, img.getHeight() / 9);
		}
		return playerSprite;
	}

	public final Image getMapAImage() {
		if (mapAImage == null) {
			mapAImage = loadImage("/game/mapA.png");
		}
		return mapAImage;
	}
	
	public final void releaseMapAImage() {
		mapAImage = null;
	}

	public final Image getMapBImage() {
		if(mapBImage == null) {
			mapBImage = loadImage("/game/mapB.png");
		}
		return mapBImage;
	}
	
	public final void releaseMapBImage() {
		mapBImage = null;
	}

	/**
	 * Any failure, such as a missing resource, is printed and yields null. Plain image getters
	 * then return null and retry on their next call, because their field stays empty. Sprite
	 * getters call getWidth on the result and throw NullPointerException.
	 */
	private static Image loadImage(String filename) {
		Image img = null;
		
		try {
			img = Image.createImage(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

}

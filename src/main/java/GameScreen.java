/*
 * Runs a fixed-rate loop on its own thread. Under the canvas's lock, each pass advances the level
 * while playing and redraws the current screen. Key events from the device's thread switch screens
 * under the same lock. startLevel builds a level from the tile map, the player sprite, randomly
 * placed eggs and the pick-up spawner, all joined in one LayerManager. play then moves, hatches,
 * damages and removes them each tick and decides a win or a loss. The screen, cursor and timer
 * fields are shared by the loop and the key handlers.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game itself: a full-screen canvas with its own loop thread that draws
 * every screen and joins the parts of a level.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	/** Possible screens */
	static final int SPLASH = 0;
	static final int SOUND_QUESTION = 1;
	static final int MENU = 2;
	static final int SOUND_MENU = 3;
	static final int RECORDS = 4;
	static final int RANKING = 5;
	static final int EXIT = 6;
	static final int LEVEL_CARD = 7;
	static final int PLAY = 8;
	static final int PAUSE = 9;
	static final int WON = 10;
	static final int LOST = 11;
	static final int CLEARANCE = 12;

	/** Ticks of the loop in a second */
	static final int TICKS = 15;
	/**
	 * Key codes of the two soft keys as this device reports them: the right one means back or
	 * pause, the left one selects.
	 */
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;
	/** The screen opened by each item of the main menu */
	private static final int[] MENU_SCREENS = {
		LEVEL_CARD, LEVEL_CARD, SOUND_MENU, RECORDS, RANKING, EXIT
	};
	/** The player's frame set for each direction 1..8; directions 3, 5 and 7 are mirrored */
	private static final int[][] FACING = {
		null, GameImages.upFrames, GameImages.downFrames,
		GameImages.sideFrames, GameImages.sideFrames,
		GameImages.diagonalUpFrames, GameImages.diagonalUpFrames,
		GameImages.diagonalDownFrames, GameImages.diagonalDownFrames
	};

	private EggsAndSoldierMIDlet midlet;
	private Thread thread;
	private GameImages images = GameImages.getInstance();
	private MenuPainter painter = new MenuPainter();
	/**
	 * Holds the highest unlocked level and the time of each win; the tests open the same two names
	 * to seed and read it.
	 */
	private RecordBoard board = new RecordBoard("EggsLevel", "EggsRecords");
	private Random random = new Random();
	/**
	 * Built only when music is first turned on, so it stays null while sound is never chosen.
	 */
	javax.microedition.media.Player music;

	/** The current screen, its cursor and the ticks spent on it */
	int screen = SPLASH;
	/**
	 * cursor is the highlighted row of a menu; timer counts loop ticks since the last show, so
	 * timer / TICKS is seconds spent on the screen.
	 */
	int cursor;
	int timer;
	/** The level played, or shown on a card or a ranking: 1..6 */
	int level = 1;

	/** The parts of the level */
	LayerManager manager;
	TileMap map;
	Player player;
	Vector soldiers = new Vector();
	private Vector puffs = new Vector();
	PickupSpawner spawner;
	/** Ticks played in the level */
	int time;
	/** The digit key held for a diagonal move, 0 when none */
	private int heldKey;
	/** The direction whose frame set the player shows */
	private int facing;

	public GameScreen(EggsAndSoldierMIDlet midlet) {
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Each pass is one tick; state changes and drawing happen under the lock that keyPressed also
	 * takes, so a key never lands halfway through a tick. After EXIT is shown the loop runs TICKS
	 * more passes, about a second of the exit image, before releasing the painter, stopping the
	 * music and destroying the MIDlet.
	 */
	public final void run() {
		while (screen != EXIT || timer < TICKS) {
			long begin = System.currentTimeMillis();
			synchronized (this) {
				timer++;
				if (screen == PLAY) {
					play();
				}
				draw(getGraphics());
			}
			flushGraphics();
			// Sleeps what is left of a 66 ms tick (1000 / 15 in integer division): work taking 20
			// ms leaves 46 ms, and an overrun still sleeps 1 ms rather than a negative time, which
			// Thread.sleep rejects.
			long rest = 1000 / TICKS - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(Math.max(rest, 1));
			} catch (InterruptedException e) {
			}
		}
		painter.release();
		SoundManager.stop(music);
		midlet.destroyApp(true);
	}

	/**
	 * Each switch through here restarts the tick count and puts the cursor on row 0; PAUSE and the
	 * return to PLAY assign screen directly and keep both.
	 */
	private void show(int newScreen) {
		screen = newScreen;
		cursor = 0;
		timer = 0;
	}

	/**
	 * The player is built on the first turn-on and reused for every later start or stop.
	 */
	private void setMusic(boolean on) {
		if (on && music == null) {
			music = SoundManager.getInstance().createPlayer("/sound/music.mid", -1);
		}
		if (on) {
			SoundManager.start(music);
		} else {
			SoundManager.stop(music);
		}
	}

	private static int clamp(int value, int low, int high) {
		return Math.max(low, Math.min(high, value));
	}

	/**
	 * Select is FIRE, the 5 key or the left soft key, back is only the right soft key, and move is
	 * -1 for UP, +1 for DOWN, else 0, added to a cursor or a level and clamped per screen.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		boolean select = action == FIRE || keyCode == KEY_NUM5 || keyCode == LEFT_SOFT_KEY;
		boolean back = keyCode == RIGHT_SOFT_KEY;
		int move = action == UP ? -1 : (action == DOWN ? 1 : 0);

		switch (screen) {
		case SPLASH:
			show(SOUND_QUESTION);
			break;
		case SOUND_QUESTION:
			if (select || back) {
				setMusic(select);
				show(MENU);
			}
			break;
		case MENU:
			// Six rows, 0..5. Row 1 continues from the saved level and every other row starts at
			// 1: with level 3 saved, cursor 1 opens the card of level 3.
			cursor = clamp(cursor + move, 0, 5);
			if (select) {
				level = cursor == 1 ? board.loadLevel() : 1;
				show(MENU_SCREENS[cursor]);
			}
			break;
		case SOUND_MENU:
			// Rows 0 and 1 turn music on and off and stay here; row 2, or back, returns to the
			// menu.
			cursor = clamp(cursor + move, 0, 2);
			if (select && cursor < 2) {
				setMusic(cursor == 0);
			} else if (select || back) {
				show(MENU);
			}
			break;
		case RECORDS:
		case RANKING:
			// Up and down browse levels 1..6 for the ranking; the records screen does not use
			// level.
			level = clamp(level + move, 1, 6);
			if (back) {
				show(MENU);
			}
			break;
		case LEVEL_CARD:
			// Only unlocked levels can be picked: with 3 saved, DOWN from 3 gives 4, clamped back
			// to 3.
			level = clamp(level + move, 1, board.loadLevel());
			if (select) {
				startLevel();
			} else if (back) {
				show(MENU);
			}
			break;
		case PLAY:
			playKey(keyCode, action);
			break;
		case PAUSE:
			if (select) {
				// Resumes without show, so cursor and timer keep their values.
				screen = PLAY;
			} else if (back) {
				show(MENU);
			}
			break;
		case WON:
			// the victory image, then the ranking that any key leaves
			if (timer > 2 * TICKS) {
				// Keys are ignored for the first 30 ticks; after that any key moves on, and level
				// 6 becoming 7 leads to CLEARANCE.
				level++;
				show(level <= 6 ? LEVEL_CARD : CLEARANCE);
			}
			break;
		case LOST:
			// A loss keeps level, so the card offers the same level again.
			show(LEVEL_CARD);
			break;
		case CLEARANCE:
			show(MENU);
			break;
		}
	}

	protected final synchronized void keyReleased(int keyCode) {
		// Only releasing the held diagonal key ends the diagonal move.
		if (keyCode == heldKey) {
			heldKey = 0;
		}
	}

	private void playKey(int keyCode, int action) {
		// Pause works in any player state, and the diagonal key is recorded before the state
		// check, so a key held while the state is not 0 still steers afterwards.
		if (keyCode == RIGHT_SOFT_KEY) {
			screen = PAUSE;
			return;
		}
		if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
			heldKey = keyCode;
		}
		if (player.getState() != 0) {
			return;
		}
		// Digit keys pass their key code, other keys their game action.
		player.resetAnimationFrame(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 ? keyCode : action);

		if (action == FIRE || keyCode == KEY_NUM5) {
			player.toggleShooting();
		} else if (keyCode == KEY_NUM0 && player.bombCount > 0) {
			player.throwBomb(manager);
			player.bombCount--;
		}
	}

	private void startLevel() {
		map = images.getTileMap();
		// Levels 1 to 3 use one tile image and 4 to 6 the other, each cut into 3 columns and 5
		// rows of tiles.
		Image tiles = level <= 3 ? images.getMapAImage() : images.getMapBImage();
		map.setTileSet(tiles, tiles.getWidth() / 3, tiles.getHeight() / 5);
		map.setWallTiles(2, 3);
		map.loadMap("/game/map" + level + ".txt");
		int cellWidth = map.getCellWidth();
		int cellHeight = map.getCellHeight();

		player = images.getPlayerSprite();
		player.defineReferencePixel(player.getWidth() / 2, player.getHeight() / 2);
		player.setMap(map);
		player.reset();
		player.useSmallForm();
		player.health = 100;
		player.bombCount = 2;
		player.getBombs().removeAllElements();
		// Centre of cell (7, 17); with 16-pixel cells that is (120, 280). The egg placement below
		// measures distance from this cell.
		player.setRefPixelPosition(7 * cellWidth + cellWidth / 2, 17 * cellHeight + cellHeight / 2);
		// a step down and back up: the player records the cell that the soldiers head for
		player.moveByKeys(DOWN_PRESSED);
		player.moveByKeys(UP_PRESSED);
		// the first tick shows the frame set of the player's direction
		facing = 0;

		manager = new LayerManager();
		soldiers.removeAllElements();
		puffs.removeAllElements();
		// occupied is one grid handed to every soldier of the level, so they share it; taken only
		// keeps two eggs off one cell. Both are indexed [column][row] over 15 by 20.
		boolean[][] occupied = new boolean[15][20];
		boolean[][] taken = new boolean[15][20];

		// Draws random cells until level + 3 eggs are placed, rejecting walls, taken cells and the
		// 9-by-9 square around the player: level 4 gives 7 eggs, and (3, 17) is rejected since
		// both distances are under 5.
		while (soldiers.size() < level + 3) {
			int column = random.nextInt(15);
			int row = random.nextInt(20);

			// a free floor cell at least 5 cells from the player
			if (map.getWallLayer().getCell(column, row) == 0 && !taken[column][row]
					&& (Math.abs(column - 7) >= 5 || Math.abs(row - 17) >= 5)) {
				taken[column][row] = true;
				Soldier egg = new Soldier(images.getEggSprite());
				egg.defineReferencePixel(egg.getWidth() / 2, egg.getHeight() / 2);
				egg.setRefPixelPosition(column * cellWidth + cellWidth / 2, row * cellHeight + cellHeight / 2);
				egg.setTarget(player);
				egg.setMap(map);
				egg.setOccupied(occupied);
				soldiers.addElement(egg);
				// Appended first, so eggs lie above the player and map layers added after them.
				manager.append(egg);
			}
		}
		player.addToLayers(manager);
		map.addLayers(manager);

		// Built on the first level only and kept; clear drops pick-ups left from the level before.
		if (spawner == null) {
			spawner = new PickupSpawner();
		}
		spawner.clear();
		// forget the keys pressed before the level
		getKeyStates();
		time = 0;
		show(PLAY);
	}

	/**
	 * One tick of play, in order: move the player and stop it at walls, update everything, resolve
	 * hits and deaths, collect pick-ups, then check for the end.
	 */
	private void play() {
		time++;

		// input
		if (player.getState() == 0) {
			int keys = getKeyStates();

			// A held diagonal key takes priority over the arrow keys of the same tick.
			if (heldKey != 0) {
				player.moveDiagonalByKey(heldKey);
			} else {
				player.moveByKeys(keys);
			}
			// A new direction swaps in its frame set (4 drawn as is, 3 mirrored); otherwise the
			// walk animation advances only while a direction key is down.
			if (player.getDirection() != facing) {
				facing = player.getDirection();
				player.setFrameSequence(FACING[facing]);
				player.setTransform(facing >= 3 && facing % 2 == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
			} else if (heldKey != 0 || (keys & (UP_PRESSED | DOWN_PRESSED | LEFT_PRESSED | RIGHT_PRESSED)) != 0) {
				player.nextFrame();
			}
		}
		// Collision and bounds run in every state, also while the player takes no input.
		player.onTileCollision(map.getWallLayer());
		player.keepInBounds(map.getWidth(), map.getHeight());

		// updates, and an egg hatches every 3 seconds
		player.update();
		for (int i = 0; i < soldiers.size(); i++) {
			((Soldier) soldiers.elementAt(i)).update();
		}
		// The time test in the condition limits the search to ticks 45, 90, 135 and so on; break
		// hatches only the first idle egg in vector order, its active image cut into 12 frames.
		for (int i = 0; i < soldiers.size() && time % (3 * TICKS) == 0; i++) {
			Soldier egg = (Soldier) soldiers.elementAt(i);

			if (egg.getState() == Soldier.STATE_IDLE) {
				Image active = images.getEggActiveImage();
				egg.setImage(active, active.getWidth() / 12, active.getHeight());
				egg.setState(Soldier.STATE_CHANGING);
				break;
			}
		}

		// shots, orbs and bombs
		Bullet[] orbs = player.getOrbs();
		Vector bombs = player.getBombs();

		// Walks backwards so removing the soldier at i never shifts an unvisited one into i.
		for (int i = soldiers.size() - 1; i >= 0; i--) {
			Soldier soldier = (Soldier) soldiers.elementAt(i);
			int state = soldier.getState();

			if (state == Soldier.STATE_DEAD) {
				soldiers.removeElementAt(i);
				manager.remove(soldier);
				continue;
			}
			// Soldiers outside CHANGING..SHOOTING, such as unhatched eggs, neither take nor deal
			// damage.
			if (state < Soldier.STATE_CHANGING || state > Soldier.STATE_SHOOTING) {
				continue;
			}
			// Each shooting soldier costs 10 health on every tenth tick, so two cost 20 at once.
			if (state == Soldier.STATE_SHOOTING && time % 10 == 0) {
				player.health -= 10;
				if (player.getState() == 0) {
					player.setState(1);
				}
			}
			for (int k = 0; k < orbs.length; k++) {
				// An orb in flight hits once and is reset; damage is 10 at weapon level 2 and 15
				// at level 3.
				if (orbs[k].isVisible() && !orbs[k].isIdle() && orbs[k].collidesWith(soldier, false)) {
					soldier.health -= 5 * player.weaponLevel;
					soldier.showHealthBar(true);
					orbs[k].reset();
				}
			}
			for (int k = 0; k < bombs.size(); k++) {
				Bomb bomb = (Bomb) bombs.elementAt(k);

				// A visible bomb in state 2 kills whatever health is left.
				if (bomb.getState() == 2 && bomb.isVisible() && bomb.collidesWith(soldier, false)) {
					soldier.health = 0;
				}
			}
			// A death leaves a puff at index 0, above every other layer, and may drop a pick-up at
			// the same point.
			if (soldier.health <= 0) {
				soldier.setState(Soldier.STATE_DYING);
				Puff puff = new Puff(images.getExplosionSprite());
				puff.defineReferencePixel(puff.getWidth() / 2, puff.getHeight() / 2);
				puff.show(soldier.getRefPixelX(), soldier.getRefPixelY());
				puffs.addElement(puff);
				manager.insert(puff, 0);
				spawner.spawnRandom(soldier.getRefPixelX(), soldier.getRefPixelY(), manager);
			}
		}
		// Bombs in state 2 that are no longer visible leave both the player's list and the layers.
		for (int k = bombs.size() - 1; k >= 0; k--) {
			Bomb bomb = (Bomb) bombs.elementAt(k);

			if (bomb.getState() == 2 && !bomb.isVisible()) {
				bombs.removeElementAt(k);
				manager.remove(bomb);
			}
		}

		// pick-ups
		spawner.animate();
		// Each call takes at most one pick-up of its kind per tick.
		if (spawner.hitHealthPack(player, manager)) {
			player.health = 100;
		}
		if (spawner.hitBombBox(player, manager)) {
			player.bombCount++;
		}
		if (spawner.hitShotgun(player, manager)) {
			player.useMediumForm();
		}
		if (spawner.hitFiregun(player, manager)) {
			player.useLargeForm();
		}

		// puffs, then the end of the level
		for (int i = 0; i < puffs.size(); i++) {
			((Puff) puffs.elementAt(i)).advance();
		}
		// The win is checked first, so clearing the last soldier wins even while the player is
		// dying. The next level is saved only if new and at most 6: winning level 1 with 3 saved
		// keeps 3.
		if (soldiers.isEmpty()) {
			board.addEntry(time / TICKS, Integer.toString(level));
			if (level + 1 > board.loadLevel() && level + 1 <= 6) {
				board.saveLevel(level + 1);
			}
			show(WON);
		} else if (player.getState() == 2 && player.getFrame() == 5) {
			show(LOST);
		}
	}

	final void draw(Graphics g) {
		int width = getWidth();
		int height = getHeight();

		switch (screen) {
		case SPLASH:
			drawCentered(g, images.getSplashImage(), true);
			// Blinks: 8 ticks shown, 8 hidden.
			if (timer / 8 % 2 == 0) {
				g.drawImage(images.getPressStartImage(), width / 2, height - 40, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case SOUND_QUESTION:
			drawCentered(g, images.getSoundImage(), true);
			break;
		case MENU:
			painter.drawSixPanel(g, width, height, cursor);
			break;
		case SOUND_MENU:
			painter.drawThreePanel(g, width, height, cursor);
			break;
		case RECORDS:
			board.drawRecords(g, width, height);
			painter.drawCorner(g, width, height);
			break;
		case RANKING:
			board.drawRanking(Integer.toString(level), g, width, height);
			painter.drawCorner(g, width, height);
			break;
		case EXIT:
			painter.drawExit(g, width, height);
			break;
		case LEVEL_CARD:
			painter.drawLevelCard(g, width, height, level - 1);
			break;
		case CLEARANCE:
			drawCentered(g, images.getClearanceImage(), true);
			break;
		case WON:
			// After 30 ticks the ranking of the level just won replaces the scene; level still
			// names it, since keyPressed adds one only when leaving.
			if (timer > 2 * TICKS) {
				board.drawRanking(Integer.toString(level), g, width, height);
				break;
			}
			// fall through: the scene under the victory image
		default:
			drawScene(g);
			if (screen == PAUSE) {
				painter.drawCenterAndCorner(g, width, height);
			} else if (screen == WON) {
				drawCentered(g, images.getVictoryImage(), false);
			} else if (screen == LOST) {
				drawCentered(g, images.getFailImage(), false);
			}
			break;
		}
	}

	private void drawCentered(Graphics g, Image image, boolean clear) {
		// Full-screen images clear to black first; overlays keep the scene under them.
		if (clear) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawScene(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Health bars and counters come after the layers, so nothing in the level covers them.
		manager.paint(g, 0, 0);

		for (int i = 0; i < soldiers.size(); i++) {
			((Soldier) soldiers.elementAt(i)).paintHealthBar(g, 0, 0);
		}
		player.drawHealthBar(g);
		player.drawBombs(g);

		// the seconds so far at the top right
		String seconds = Integer.toString(time / TICKS);
		Sprite digits = images.getTimeSprite();

		// Each character picks the digit frame of its value, right-aligned: for 42 seconds and
		// digits w wide, 4 goes at width - 2w and 2 at width - w.
		for (int i = 0; i < seconds.length(); i++) {
			digits.setFrame(seconds.charAt(i) - '0');
			digits.setPosition(getWidth() - (seconds.length() - i) * digits.getWidth(), 0);
			digits.paint(g);
		}
	}

}

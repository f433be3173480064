import java.awt.Graphics2D;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Layer;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet on MicroEmulator's headless device, in the test's own class loader,
 * presses the device's keys and reads what the game draws.
 */
final class Emulator {

	/**
	 * Negative codes stand for the device's arrow, select and soft keys; digit keys are passed as
	 * their characters, as in press('2').
	 */
	static final int UP = -1;
	static final int DOWN = -2;
	static final int RIGHT = -4;
	static final int SELECT = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	private static GameScreen game;

	/** Starts the MIDlet as the host does and hands back the GameScreen it shows */
	static GameScreen start() {
		// One GameScreen is kept across tests, so the one before must end before Headless starts
		// the next MIDlet.
		if (game != null) {
			// the game before ends through its own exit, as a phone ends a MIDlet's threads
			synchronized (game) {
				// Set under the game's lock, as every other change of game state here.
				game.screen = GameScreen.EXIT;
			}
			waitForExit();
		}
		// Without --usesystemclassloader the MIDlet's classes would come from another loader, and
		// the GameScreen cast below would fail. The size 240x320 matches the images that text()
		// draws into.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "EggsAndSoldierMIDlet" });
		// Waits up to 100 x 50 ms = 5 s for the first screen; if none shows, the game handed back
		// is null.
		for (int i = 0; i < 100 && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null; i++) {
			pause(50);
		}
		game = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		return game;
	}

	/** Waits until the MIDlet has ended and the host shows its launcher */
	static void waitForExit() {
		// Gives up after 5 s and returns without failing; callers assert on the MIDlet themselves.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof EggsAndSoldierMIDlet; i++) {
			pause(50);
		}
	}

	/** From the splash to the main menu, music off */
	static void toMenu() {
		// Any key leaves the splash. RIGHT_SOFT answers the sound question with no music, so
		// game.music stays null.
		press('2');
		press(RIGHT_SOFT);
	}

	/** From the splash to the play of a level, through the menu's continue */
	static void toLevel(int level) {
		// Level 1 needs no save, since loadLevel gives 1 until a level is saved. Continue opens at
		// the last saved level.
		if (level > 1) {
			new RecordBoard("EggsLevel", "EggsRecords").saveLevel(level);
		}
		toMenu();
		// The first SELECT opens the level card on continue; the second starts play.
		press(DOWN);
		press(SELECT);
		press(SELECT);
	}

	static void down(int keyCode) {
		display().keyPressed(keyCode);
		// Without sync, an assertion right after a key could run before the event thread has
		// handled it.
		sync();
	}

	static void up(int keyCode) {
		display().keyReleased(keyCode);
		sync();
	}

	/** Presses and releases a key, and waits until the MIDlet has handled both */
	static void press(int keyCode) {
		down(keyCode);
		up(keyCode);
	}

	/** Waits until the game has played the given ticks more */
	static void ticks(GameScreen game, int count) {
		// Counts by game.time, so a paused game makes this wait the full 1000 x 5 ms = 5 s and
		// return without failing.
		int end = time(game) + count;

		for (int i = 0; i < 1000 && time(game) < end; i++) {
			pause(5);
		}
	}

	private static int time(GameScreen game) {
		synchronized (game) {
			return game.time;
		}
	}

	/** Waits up to 5 seconds for the game to show a screen */
	static void waitForScreen(GameScreen game, int screen) {
		for (int i = 0; i < 1000 && game.screen != screen; i++) {
			pause(5);
		}
	}

	static boolean contains(LayerManager manager, Layer layer) {
		for (int i = 0; i < manager.getSize(); i++) {
			if (manager.getLayerAt(i) == layer) {
				return true;
			}
		}
		return false;
	}

	/** The strings that the game draws on its screen now, one a line */
	static String text(GameScreen game) {
		final StringBuffer text = new StringBuffer();
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		Graphics g = new J2SEDisplayGraphics((Graphics2D) image.getImage().getGraphics(), image) {
			// Records only the strings, in the order drawn; all other drawing is ignored.
			public void drawString(String str, int x, int y, int anchor) {
				text.append(str).append('\n');
			}
		};

		// The lock keeps the game's tick from changing state halfway through a draw.
		synchronized (game) {
			game.draw(g);
		}
		return text.toString();
	}

	/** Waits until the device's event thread has handled what came before */
	private static void sync() {
		final Object done = new Object();

		// The lock is held before callSerially, so notify cannot run before wait starts. Otherwise
		// the notify would be lost and every key would wait the full 5 s.
		synchronized (done) {
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			try {
				// After 5 s this returns anyway.
				done.wait(5000);
			} catch (InterruptedException e) {
			}
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void pause(long millis) {
		// An interrupt only cuts the pause short.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}

/*
 * Each test starts a fresh MIDlet through Emulator, drives it with key presses and checks the
 * screen field, the music player and the shared RecordBoard.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The screens around a level, played with the device's keys on the GameScreen that the MIDlet shows.
 */
public class MenusTest {

	private GameScreen game;
	private RecordBoard board = new RecordBoard("EggsLevel", "EggsRecords");

	@Before
	public void start() {
		game = Emulator.start();
	}

	@Test
	public void anyKeyLeavesTheSplashAndSelectTurnsMusicOn() {
		assertEquals(GameScreen.SPLASH, game.screen);
		// '2' is neither select nor back, which is enough to leave the splash.
		Emulator.press('2');
		assertEquals(GameScreen.SOUND_QUESTION, game.screen);
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.MENU, game.screen);
		assertEquals(Player.STARTED, game.music.getState());
	}

	@Test
	public void soundMenuTurnsMusicOnAndOff() {
		Emulator.toMenu();
		assertEquals(GameScreen.MENU, game.screen);
		// Answering back to the sound question never builds the music player.
		assertNull(game.music);

		// Two steps down reach row 2, the sound menu.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.SOUND_MENU, game.screen);
		// The left soft key selects row 0, music on; then '5' selects row 1, music off, and row 2
		// returns.
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(Player.STARTED, game.music.getState());
		Emulator.press(Emulator.DOWN);
		Emulator.press('5');
		assertFalse(game.music.getState() == Player.STARTED);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.MENU, game.screen);
	}

	@Test
	public void recordsAndRankingShowTheBoard() {
		// The ranking lists one level's times from lowest up, so 12 comes before 30.
		board.addEntry(30, "1");
		board.addEntry(12, "1");
		board.addEntry(50, "2");
		Emulator.toMenu();

		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.RECORDS, game.screen);
		String records = Emulator.text(game);
		assertTrue(records, records.indexOf("第1: 12 Сек") >= 0 && records.indexOf("第2: 50 Сек") >= 0);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(GameScreen.MENU, game.screen);

		// Four steps, since show put the cursor back on row 0.
		for (int i = 0; i < 4; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.RANKING, game.screen);
		assertEquals("第1\n1)- 12 Сек\n2)- 30 Сек\n", Emulator.text(game));
		// DOWN moves the ranking to level 2.
		Emulator.press(Emulator.DOWN);
		assertEquals("第2\n1)- 50 Сек\n", Emulator.text(game));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(GameScreen.MENU, game.screen);
	}

	@Test
	public void levelCardStaysWithinTheUnlockedLevels() {
		board.saveLevel(3);
		Emulator.toMenu();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.LEVEL_CARD, game.screen);
		assertEquals(3, game.level);
		// DOWN from the saved level 3 stays at 3, and three UPs stop at 1.
		Emulator.press(Emulator.DOWN);
		assertEquals(3, game.level);
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.UP);
		}
		assertEquals(1, game.level);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(GameScreen.MENU, game.screen);

		// The cursor is back on row 0, a new game, which starts at level 1 whatever is saved.
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.LEVEL_CARD, game.screen);
		assertEquals(1, game.level);
	}

	@Test
	public void exitEndsTheMIDlet() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Emulator.toMenu();
		// Six steps clamp at row 5.
		for (int i = 0; i < 6; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.EXIT, game.screen);
		// The loop runs 15 more ticks on the exit screen before destroying the MIDlet.
		assertTrue(midlet == MIDletBridge.getCurrentMIDlet());
		Emulator.waitForExit();
		assertFalse(midlet == MIDletBridge.getCurrentMIDlet());
	}
}

/*
 * Plays real levels on the MIDlet's GameScreen, changing and reading its fields inside
 * synchronized (game) so no tick runs halfway through. The tests wait on game.time through
 * Emulator.ticks. Several tests place soldiers, set states or the clock directly, then check what
 * the next ticks do.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Before;
import org.junit.Test;

/**
 * A level, played with the device's keys on the GameScreen that the MIDlet shows.
 */
public class PlayTest {

	private GameScreen game;
	private RecordBoard board = new RecordBoard("EggsLevel", "EggsRecords");

	@Before
	public void start() {
		game = Emulator.start();
	}

	/**
	 * Hatches the first soldier as play does on its tick: the active image in 12 frames and state
	 * 2.
	 */
	private Soldier hatched() {
		Soldier soldier = (Soldier) game.soldiers.elementAt(0);
		Image active = GameImages.getInstance().getEggActiveImage();
		soldier.setImage(active, active.getWidth() / 12, active.getHeight());
		soldier.setState(2);
		return soldier;
	}

	@Test
	public void levelStartsWithThePlayerAndItsEggs() {
		Emulator.toLevel(4);
		synchronized (game) {
			assertEquals(GameScreen.PLAY, game.screen);
			TiledLayer walls = game.map.getWallLayer();
			// a wall of map4.txt
			assertEquals(2, walls.getCell(6, 9));
			// 7 * 16 + 8 and 17 * 16 + 8, the centre of cell (7, 17) with 16-pixel cells.
			assertEquals(120, game.player.getRefPixelX());
			assertEquals(280, game.player.getRefPixelY());
			// the cell that the soldiers head for
			assertEquals(7, game.player.getTileX());
			assertEquals(17, game.player.getTileY());
			assertEquals(100, game.player.health);
			assertEquals(2, game.player.bombCount);
			assertEquals(2, game.player.weaponLevel);

			// Level 4 places 4 + 3 eggs, each on its own free cell outside the square around the
			// player, at layers 0..6.
			assertEquals(7, game.soldiers.size());
			boolean[][] taken = new boolean[15][20];
			for (int i = 0; i < 7; i++) {
				Soldier egg = (Soldier) game.soldiers.elementAt(i);
				int column = egg.getRefPixelX() / 16;
				int row = egg.getRefPixelY() / 16;
				assertEquals(0, egg.getState());
				assertEquals(0, walls.getCell(column, row));
				assertTrue(Math.abs(column - 7) >= 5 || Math.abs(row - 17) >= 5);
				assertFalse(taken[column][row]);
				taken[column][row] = true;
				assertTrue(game.manager.getLayerAt(i) == egg);
			}
			// soldiers, the player and its 12 orbs, then the two map layers
			assertEquals(7 + 13 + 2, game.manager.getSize());
			assertTrue(game.manager.getLayerAt(7) == game.player);
			assertTrue(game.manager.getLayerAt(20) == walls);
		}
	}

	@Test
	public void arrowsAndDigitsMoveThePlayerUntilAWall() {
		Emulator.toLevel(1);
		// Held for three ticks, UP moves the player up and sets direction 1.
		Emulator.down(Emulator.UP);
		Emulator.ticks(game, 3);
		Emulator.up(Emulator.UP);
		Emulator.ticks(game, 1);
		assertTrue(game.player.getRefPixelY() < 280);
		assertEquals(1, game.player.getDirection());

		int x = game.player.getRefPixelX();
		int y = game.player.getRefPixelY();
		// Holding '9' moves down-right as the held diagonal key, direction 8.
		Emulator.down('9');
		Emulator.ticks(game, 3);
		Emulator.up('9');
		Emulator.ticks(game, 1);
		assertTrue(game.player.getRefPixelX() > x && game.player.getRefPixelY() > y);
		assertEquals(8, game.player.getDirection());

		// map1.txt has a wall at columns 3-4, rows 4-5
		synchronized (game) {
			// Left of the wall; moving right must stop with the right edge at most 48, which is 3
			// * 16, the wall's left side.
			game.player.setRefPixelPosition(32, 72);
		}
		Emulator.down(Emulator.RIGHT);
		Emulator.ticks(game, 4);
		Emulator.up(Emulator.RIGHT);
		assertEquals(4, game.player.getDirection());
		assertTrue(game.player.getX() + game.player.getWidth() <= 48);
	}

	@Test
	public void anEggHatchesEveryThreeSecondsAndItsSoldierShoots() {
		Emulator.toLevel(1);
		// Runs past tick 45, the first hatch, which takes only the first egg.
		Emulator.ticks(game, 46 - game.time);
		Soldier soldier;
		int from;
		synchronized (game) {
			soldier = (Soldier) game.soldiers.elementAt(0);
			assertTrue(soldier.getState() >= 1);
			assertEquals(12, soldier.getRawFrameCount());
			assertEquals(0, ((Soldier) game.soldiers.elementAt(1)).getState());
			// Keeps one soldier, puts it on the player and makes it shoot.
			game.soldiers.setSize(1);
			soldier.setRefPixelPosition(game.player.getRefPixelX(), game.player.getRefPixelY());
			soldier.setState(3);
			from = game.time;
		}
		Emulator.ticks(game, 25);
		synchronized (game) {
			assertEquals(3, soldier.getState());
			// 10 health per tenth tick passed: from 50 to 75 gives 100 - 10 * (7 - 5) = 80.
			assertEquals(100 - 10 * (game.time / 10 - from / 10), game.player.health);
			// knocked back on the next shot
			game.player.setDirection(4);
			from = game.player.getRefPixelX();
		}
		Emulator.ticks(game, 12);
		assertTrue(game.player.getRefPixelX() < from);
	}

	@Test
	public void orbsAndBombsKillSoldiers() {
		Emulator.toLevel(1);
		Soldier soldier;
		synchronized (game) {
			// Two soldiers remain, so killing one does not end the level.
			game.soldiers.setSize(2);
			soldier = hatched();
			soldier.setRefPixelPosition(game.player.getRefPixelX() + 3, game.player.getRefPixelY() - 50);
		}
		Emulator.press(Emulator.SELECT);
		for (int i = 0; i < 100 && soldier.health == 100; i++) {
			Emulator.ticks(game, 1);
		}
		synchronized (game) {
			assertTrue(soldier.health < 100);
			// Each orb takes 5 * weapon level 2 = 10, so health falls in tens.
			assertEquals(0, soldier.health % 10);
		}
		// SELECT again stops shooting; '0' then throws one of the two bombs.
		Emulator.press(Emulator.SELECT);
		Emulator.press('0');
		assertEquals(1, game.player.bombCount);
		Bomb bomb = (Bomb) game.player.getBombs().elementAt(0);
		assertTrue(Emulator.contains(game.manager, bomb));
		for (int i = 0; i < 100 && bomb.getState() != 2; i++) {
			Emulator.ticks(game, 1);
		}
		synchronized (game) {
			// Back in range with full health, the soldier on the bomb dies at once while the bomb
			// is in state 2.
			soldier.health = 100;
			soldier.setState(2);
			soldier.setRefPixelPosition(bomb.getRefPixelX(), bomb.getRefPixelY());
		}
		Emulator.ticks(game, 2);
		synchronized (game) {
			assertEquals(4, soldier.getState());
			assertTrue(game.manager.getLayerAt(0) instanceof Puff || game.manager.getLayerAt(1) instanceof Puff);
		}
		Emulator.ticks(game, 6);
		synchronized (game) {
			assertEquals(0, game.player.getBombs().size());
			assertFalse(Emulator.contains(game.manager, bomb));
			// State 5 is dead, so the next ticks remove it from the vector and the layers.
			soldier.setState(5);
		}
		Emulator.ticks(game, 2);
		assertFalse(Emulator.contains(game.manager, soldier));
		assertFalse(game.soldiers.contains(soldier));
	}

	@Test
	public void pickUpsHealArmAndAddBombs() {
		Emulator.toLevel(1);
		synchronized (game) {
			game.player.health = 40;
			// a third of the soldiers leave one of four pick-ups
			for (int i = 0; i < 300; i++) {
				// 300 draws at the player's position; the chance that a kind never comes is
				// (11/12)^300, about 5 in 10^12.
				game.spawner.spawnRandom(game.player.getRefPixelX(), game.player.getRefPixelY(), game.manager);
			}
		}
		Emulator.ticks(game, 2);
		synchronized (game) {
			// One tick takes one of each kind: full health, a bomb more, and the shotgun then the
			// firegun, ending at weapon level 3.
			assertEquals(100, game.player.health);
			assertTrue(game.player.bombCount > 2);
			assertEquals(3, game.player.weaponLevel);
			// the firegun's orbs
			assertEquals(16, game.player.getOrbs()[0].getWidth());
		}
	}

	@Test
	public void hudShowsTheSecondsAndTheBombs() {
		Emulator.toLevel(1);
		Image image = Image.createImage(240, 320);
		int[] pixel = new int[1];
		synchronized (game) {
			// 42 seconds draws two digits and 3 bombs; 7 seconds and 2 bombs leave the same pixels
			// another colour.
			game.time = 42 * GameScreen.TICKS;
			game.player.bombCount = 3;
			game.draw(image.getGraphics());
		}
		// two white digits at the top right, three bombs under the health bar
		image.getRGB(pixel, 0, 1, 225, 5, 1, 1);
		assertEquals(0xffffff, pixel[0] & 0xffffff);
		image.getRGB(pixel, 0, 1, 30, 12, 1, 1);
		assertEquals(0x333333, pixel[0] & 0xffffff);
		synchronized (game) {
			game.time = 7 * GameScreen.TICKS;
			game.player.bombCount = 2;
			game.draw(image.getGraphics());
		}
		image.getRGB(pixel, 0, 1, 225, 5, 1, 1);
		assertFalse(0xffffff == (pixel[0] & 0xffffff));
		image.getRGB(pixel, 0, 1, 30, 12, 1, 1);
		assertFalse(0x333333 == (pixel[0] & 0xffffff));
	}

	@Test
	public void pauseStopsTheClock() {
		Emulator.toLevel(1);
		Emulator.ticks(game, 2);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(GameScreen.PAUSE, game.screen);
		int time = game.time;
		// 300 ms is about 4 ticks, none of which advances time while paused.
		Emulator.pause(300);
		assertEquals(time, game.time);
		Emulator.press(Emulator.SELECT);
		assertEquals(GameScreen.PLAY, game.screen);
		Emulator.ticks(game, 2);
		Emulator.press(Emulator.RIGHT_SOFT);
		// The first RIGHT_SOFT pauses, the second returns to the menu.
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(GameScreen.MENU, game.screen);
	}

	private void win(int seconds) {
		synchronized (game) {
			// The next tick adds one before recording: 7 seconds is 105, then 106, recorded as 106
			// / 15 = 7.
			game.time = seconds * GameScreen.TICKS;
			for (int i = 0; i < game.soldiers.size(); i++) {
				((Soldier) game.soldiers.elementAt(i)).setState(5);
			}
		}
		Emulator.waitForScreen(game, GameScreen.WON);
		assertEquals(GameScreen.WON, game.screen);
	}

	@Test
	public void aWinRecordsTheTimeAndUnlocksTheNextLevelOnce() {
		Emulator.toLevel(1);
		win(7);
		assertEquals(2, board.loadLevel());
		// Keys are ignored for the first 30 ticks of WON; 2.2 s later the ranking shows.
		Emulator.press('2');
		assertEquals(GameScreen.WON, game.screen);
		Emulator.pause(2200);
		assertEquals("第1\n1)- 7 Сек\n", Emulator.text(game));
		Emulator.press('2');
		assertEquals(GameScreen.LEVEL_CARD, game.screen);
		assertEquals(2, game.level);

		Emulator.press(Emulator.SELECT);
		win(9);
		assertEquals(3, board.loadLevel());
		Emulator.pause(2200);
		Emulator.press('2');
		// level 1 again leaves level 3 unlocked
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SELECT);
		win(5);
		// Winning level 1 again saves nothing, as 2 is below the saved 3.
		assertEquals(3, board.loadLevel());
		Emulator.pause(2200);
		assertEquals("第1\n1)- 5 Сек\n2)- 7 Сек\n", Emulator.text(game));
	}

	@Test
	public void theLastWinShowsTheClearance() {
		Emulator.toLevel(6);
		win(3);
		// Level 6 is the last, so a win leaves 6 saved and leaving the ranking shows the
		// clearance.
		assertEquals(6, board.loadLevel());
		Emulator.pause(2200);
		Emulator.press('2');
		assertEquals(GameScreen.CLEARANCE, game.screen);
		Emulator.press('2');
		assertEquals(GameScreen.MENU, game.screen);
	}

	@Test
	public void aDeathShowsTheFailThenTheSameCard() {
		Emulator.toLevel(2);
		synchronized (game) {
			// Zero health brings the player to state 2, and LOST follows once frame 5 shows.
			game.player.health = 0;
		}
		Emulator.waitForScreen(game, GameScreen.LOST);
		assertEquals(GameScreen.LOST, game.screen);
		assertEquals(2, game.player.getState());
		Emulator.press('2');
		assertEquals(GameScreen.LEVEL_CARD, game.screen);
		// A loss keeps level, so the card is of level 2 again.
		assertEquals(2, game.level);
	}
}

/*
 * Loads a small map file and checks where its tiles land. With tiles 2 and 3 as walls, each tile
 * goes to the wall layer or the floor layer, and the other layer's cell stays 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileMapTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void oneAndTwoDigitTilesLandInTheirLayers() {
		TileMap map = GameImages.getInstance().getTileMap();
		map.setWallTiles(2, 3);
		map.loadMap("/maps/digits.txt");
		LayerManager manager = new LayerManager();
		map.addLayers(manager);
		TiledLayer walls = (TiledLayer) manager.getLayerAt(0);
		TiledLayer floor = (TiledLayer) manager.getLayerAt(1);

		// 12 3 10 2, then 3,15
		int[] wallCells = { 0, 3, 0, 2, 3, 0 };
		int[] floorCells = { 12, 0, 10, 0, 0, 15 };
		for (int i = 0; i < 6; i++) {
			// i maps both rows onto one index: 0-3 are row 0, columns 0-3, and 4-5 are row 1,
			// columns 0-1. For example, i=5 reads cell (1,1), which is 15 on the floor.
			assertEquals(wallCells[i], walls.getCell(i < 4 ? i : i - 4, i < 4 ? 0 : 1));
			assertEquals(floorCells[i], floor.getCell(i < 4 ? i : i - 4, i < 4 ? 0 : 1));
		}
		assertEquals(walls, map.getWallLayer());
	}
}

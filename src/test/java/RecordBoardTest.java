import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordBoardTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void levelIsOneUntilSavedThenTheLastSaved() {
		RecordBoard board = new RecordBoard("TestLevel", "TestRecords");
		assertEquals(1, board.loadLevel());
		board.saveLevel(3);
		assertEquals(3, board.loadLevel());
		board.saveLevel(5);
		assertEquals(5, board.loadLevel());
	}
}

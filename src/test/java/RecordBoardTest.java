/*
 * Checks RecordBoard on the emulated device that is started once per class. It checks that the
 * saved level reads back through loadLevel, and that adding an entry returns normally while the
 * record store manager fails every open.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStoreFullException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

public class RecordBoardTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void levelIsOneUntilSavedThenTheLastSaved() {
		RecordBoard board = new RecordBoard("TestLevel", "TestRecords");
		// Before any save the level reads as 1; each save replaces it, so 3 and then 5 come back.
		assertEquals(1, board.loadLevel());
		board.saveLevel(3);
		assertEquals(3, board.loadLevel());
		board.saveLevel(5);
		assertEquals(5, board.loadLevel());
	}

	@Test
	public void anEntryIsDroppedWhenItsStoreCannotOpen() {
		Common host = (Common) MIDletBridge.getMicroEmulator();
		final RecordStoreManager stores = host.getRecordStoreManager();
		// a phone whose storage is full
		host.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { RecordStoreManager.class }, new InvocationHandler() {
					// Only openRecordStore fails; every other call goes through to the real
					// manager.
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("openRecordStore")) {
							throw new RecordStoreFullException();
						}
						return method.invoke(stores, args);
					}
				}));
		try {
			// The test has no assertion, so it passes only if addEntry returns normally.
			new RecordBoard("TestLevel", "TestRecords").addEntry(7, "1");
		} finally {
			// Restoring the real manager in finally stops the failing proxy from reaching later
			// tests, even if addEntry throws.
			host.setRecordStoreManager(stores);
		}
	}
}

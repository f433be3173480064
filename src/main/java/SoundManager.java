/*
 * Builds and controls MMAPI players for bundled sound files through one lazily created shared
 * instance. createPlayer picks a content type from the file extension and returns a realized,
 * prefetched, looping player, or null. The static start and stop helpers act only when the
 * player's state calls for it, and they print any exception instead of throwing it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
	
	private static SoundManager instance;
	private String[] mediaTypes;
	
	private SoundManager() {
		mediaTypes = new String[]{
			"audio/x-wav",
			"audio/midi",
			"audio/mpeg"
		};
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}
	
	public final Player createPlayer(String filename, int loop) {
		Player p = null;
		
		try {
			InputStream stream = getClass().getResourceAsStream(filename);
			// Takes everything after the first dot, so "/sound/shot.wav" gives "wav". Any other
			// extension returns null before a player exists.
			int begin = filename.indexOf('.') + 1;
			int end = filename.length();
			String ext = filename.substring(begin, end);
			
			if (ext.equals("mid")) {
				p = Manager.createPlayer(stream, mediaTypes[1]);
			} else if (ext.equals("wav")) {
				p = Manager.createPlayer(stream, mediaTypes[0]);
			} else if (ext.equals("mp3")) {
				p = Manager.createPlayer(stream, mediaTypes[2]);
			} else {
				return null;
			}
			
			p.realize();
			p.prefetch();
			// always loops indefinitely
			p.setLoopCount(-1);
		} catch(Exception e) {
			// A failure after creation still returns the player, in whatever state it reached.
			System.out.println(e);
		}
		
		return p;
	}
	
	public static void start(Player p) {
		if (p == null) {
			return;
		}
		
		try {
			if (p.getState() == Player.STARTED) {
				return;
			}
			p.prefetch();
			p.start();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	public static void stop( Player p ) {
		if (p == null) {
			return;
		}
		
		try {
			if (p.getState() != Player.STARTED) {
				return;
			}
			p.stop();
		} catch(Exception e) {
			System.out.println(e);
		}
	}

}

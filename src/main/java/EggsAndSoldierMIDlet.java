/*
 * Creates one game screen at construction, then on each start shows it on the display and starts
 * it; destroying the MIDlet notifies the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EggsAndSoldierMIDlet extends MIDlet {

    private GameScreen screen;
    
    public EggsAndSoldierMIDlet() {
        screen = new GameScreen(this);
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(screen);
    	screen.start();
    }
    
	/**
	 * Pausing does nothing to the screen.
	 */
	protected void pauseApp() {
	}
    
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    
}

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class represents a short animation played once at a given position
 */
public final class Puff extends Sprite {
    
    /**
     * Creates new instance of the puff
     */
    public Puff(Image image, int tileWidth, int tileHeight) {
        super(image, tileWidth, tileHeight);
        setVisible(false);
    }
    
    public Puff(Puff p) {
        super(p);
    }
    
    /**
     * Restarts from frame 0 at the given reference point, even if the puff is already playing.
     */
    public final void show(int x, int y) {
    	setRefPixelPosition(x, y);
        setVisible(true);
        setFrame(0);
    }
    
    public final void advance() {
	
    	// Invisible puff ain't doin nothin'
        if(!isVisible())
            return;
        
        // Turn the puff invisible when over
        int frame = getFrame();
        frame++;
        // Advances one frame per call. After the last frame the puff hides instead of wrapping, so
        // it plays once.
        if(frame >= getFrameSequenceLength())
           setVisible(false);
        else
           setFrame(frame);
    	
    }

}

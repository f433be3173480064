import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A bomb that flies for a few ticks, lies still, then plays an explosion animation.
 */
public final class Bomb extends Sprite {
    
    /** Horizontal velocity quantity, given in pixels */
    private int velocityX;
    /** Vertical velocity quantity, given in pixels */
    private int velocityY;
    
    /** Internal counter for various timing needs */
    private int timer = 0;
    /** The state indicates what the bomb is currently doing */
    private int state = 0;

    /** Ref. to GameImages singleton */
    private GameImages gameImages = GameImages.getInstance();
    /** The image is obtained from gameImages and used for the explosion appearance */
    private Image explosionImage = gameImages.getBombExplosionImage();
    
    public Bomb(Image image, int tileWidth, int tileHeight) {
        super(image, tileWidth, tileHeight);
    }
    
    /**
     * The copy starts at rest; velocity stays zero until setVelocity.
     */
    public Bomb(Bomb bomb) {
        super(bomb);
    }
    
    public final void setVelocity(int x, int y) {
        velocityX = x;
        velocityY = y;
    }
    
    public final int getState() {
        return state;
    }
    
    /**
     * Values outside 0..2 are ignored. Entering state 1 or 2 restarts the timer, so each phase
     * counts its own ticks.
     */
    public final void setState(int newState) {
        
        int x, y;

        if( (newState<0) || (newState>=3))
            return;
        state = newState;

        switch(state) {
         case 0:
        	 break;
         case 1:
        	 timer = 0;
        	 break;
         case 2:
        	 timer = 0;
        	 // The position is read before the sheet is swapped, so the explosion lands where the
        	 // bomb lay, placed by its new reference pixel.
        	 x = getRefPixelX();
        	 y = getRefPixelY();
        	 setImage(explosionImage, explosionImage.getWidth()/5, explosionImage.getHeight());
        	 // MicroEmulator's setImage keeps the collision rectangle of the smaller frame
        	 defineCollisionRectangle(0, 0, getWidth(), getHeight());
        	 defineReferencePixel(36, 40);
        	 this.setRefPixelPosition(x, y);
        	 this.setFrameSequence(GameImages.bombExplosionFrames);
        	 setFrame(0);
        	 break;
        }

    }
    
    /**
     * Timeline: the bomb moves on ticks 2, 3 and 4 (90 pixels at speed 30). It then lies still for
     * 20 ticks, shows the explosion for 5 ticks and hides. GameScreen drops it once it is hidden.
     */
    public final void update() {

        // Increment the timer
        timer++;
        
        // Perform state-specific updates
        switch(state) {
         // state 0  -  flying
         case 0:
        	 // After 4 ticks switch to standing...
        	 if(timer > 4)
        		 setState(1);
        	 // ...and from the second tick on move the sprite
        	 if(timer > 1)
        		 setRefPixelPosition(getRefPixelX()+velocityX, getRefPixelY()+velocityY);
        	 break;
         // state 1  -  standing with timer 
         case 1:
        	 // Wait for 20 ticks
        	 if(timer==20)
        		 setState(2);
        	 break;
         // state 2  -  explosion on the ground
         case 2:
        	 if(timer==5)
        		 setVisible(false);
        	 break;
        }
        
        nextFrame();
        
    }
    
}

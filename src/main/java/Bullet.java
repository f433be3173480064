import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Moves by its velocity on each update while launched and visible. reset() returns it to the
 * hidden, idle state.
 */
public final class Bullet extends Sprite {
    
    /** Horizontal velocity quantity, given in pixels */
    private int velocityX;
    /** Vertical velocity quantity, given in pixels */
    private int velocityY;
    
    /** Internal counter for various timing needs */
    private int timer = 0;
    /** The lifetime defines for how long the bullet moves */
    private int lifetime;
    /** True while the bullet is idle; cleared by launch() */
    private boolean idle = true;
    
    /**
     * Creates new instance of the bullet
     */
    public Bullet(Image image, int tileWidth, int tileHeight) {
        
        super(image, tileWidth, tileHeight);
        setVisible(false);
    }
    
    public Bullet(Bullet bullet) {
        super(bullet);
    }
        
    public final boolean isIdle() {
        return idle;
    }
    
    public final void launch() {
    	idle = false;
    }
    
    public final void reset() {
        setVisible(false);
        timer = 0;
        idle = true;
    }
    
    public final void setVelocity(int x, int y) {
        this.velocityX = x;
        this.velocityY = y;
    }
       
    public final void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }
    
    /**
     * Lifetime counts updates after launch. With lifetime 3, updates 1 to 3 animate the bullet and
     * update 4 resets it.
     */
    public final void update() {
        
        // Nothing to do while idle
        if(idle)
            return;
        
        // Increment timer
        timer++;
        
        // Lifetime is over - reset the bullet
        if(timer > lifetime) {
            // reset() zeroes timer, so the animate-and-move block below is skipped on the expiring
            // update.
            reset();
        }
        
        // Animate the bullet and move it when visible
        if(timer>0) {
        	nextFrame();
        	// launch() leaves visibility unchanged. A launched but hidden bullet still animates
        	// and counts down, but does not move.
        	if(isVisible())
        		setRefPixelPosition(getRefPixelX()+velocityX, getRefPixelY()+velocityY);
        }
    }
         

}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Game enemy: soldier that walks over the tile map toward its target.
 * Frames used by the states:<br>
 * frames 0-1: idle and shooting<br>
 * frames 1-5: walking<br>
 * frames 6-10: changing<br>
 * frame 11: dying<br>
 */
public final class Soldier extends Sprite {

    /** current way the soldier is moving */
    private int dir;
    /** Reference to an object that is a target for the soldier */
    private Player target;
    /** Reference the tile map on which the soldier moves */
    private TileMap tileMap;
    /** An array storing what tiles are walkable for the soldier */
    private boolean[][] walkable;
    /** X cell's coordinate of the target */
    private int cx;
    /** Y cell's coordinate of the target */
    private int cy;
    /** X cell's coordinate temporary goal to achieve */
    private int goalX;
    /** Y cell's coordinate temporary goal to achieve */
    private int goalY;
    /** Pixel's coordinate to move on x-axis */
    private int moveX;
    /** Pixel's coordinate to move on y-axis */
    private int moveY;
    /**
     * An array storing which cells may be picked as a goal;
     * the picked goal cell is marked false
     */
    private boolean[][] occupied;
    /** Distance from the soldier to the target */
    private double distance;
    /** Determines whether soldier should print health bar or not */
    private boolean showHealthBar = false;
    /** Soldier health; 101 hides the health bar */
    int health = 100;
    /** Counter that helps animation works */
    private int timer;
    /** Difference between ref. pixels by x-axis */
    private int dx;
    /** Difference between ref. pixels by y-axis */
    private int dy;
    
    /** Possible soldier states */
    static final int STATE_IDLE = 0;
    /**
     * setState rejects values outside STATE_IDLE..STATE_DEAD, so any new state must keep this
     * range contiguous.
     */
    static final int STATE_CHANGING = 1;
    static final int STATE_WALKING = 2;
    static final int STATE_SHOOTING = 3;
    static final int STATE_DYING = 4;
    static final int STATE_DEAD = 5;
    /** The current state */
    private int state;
    
            
    /**
     * Creates new instance of the soldier
     */
    public Soldier(Image image, int tileWidth, int tileHeight) {
        super(image, tileWidth, tileHeight);
        dir = 0;
        state = STATE_IDLE;
    }
    
    public Soldier(Soldier s) {
        super(s);
    }
    
    public final void setTarget(Player target) {
        this.target = target;
    }
    
    public final void setMap(TileMap map) {
        tileMap = map;
        TiledLayer l = tileMap.getWallLayer();
        // The array is sized from the first map only, so later maps must not have more columns or
        // rows.
        if(walkable==null)
           walkable = new boolean[l.getColumns()][l.getRows()];
        buildWalkable(l);
    }
    
    public final void setOccupied(boolean[][] occupied) {
        // The array is kept by reference, so goal claims and rebuilds in update() write into the
        // caller's array. It must match the wall layer's columns and rows.
        this.occupied = occupied;
    }
    
    public final void showHealthBar(boolean show) {
        showHealthBar = true;
    }
    
    private void buildWalkable(TiledLayer l) {
        // Cell value 0 is an empty tile, so only cells without a wall are walkable.
        for(int i=0; i<l.getColumns(); i++)
             for(int j=0; j<l.getRows(); j++)
                 if (l.getCell(i, j)==0)
                     walkable[i][j] = true;
                 else
                     walkable[i][j] = false;
    }
    
    private void buildOccupied(TiledLayer l) {
        for(int i=0; i<l.getColumns(); i++)
             for(int j=0; j<l.getRows(); j++)
                 if (l.getCell(i, j)==0)
                     occupied[i][j] = true;
                 else
                     occupied[i][j] = false;
    }
    
    private void setGoal(int xCoor, int yCoor) {
        goalX = xCoor;
        goalY = yCoor;
    }
    
    public final int distanceToTarget() {
        int targetX = target.getRefPixelX(),
            targetY = target.getRefPixelY();
        dx = getRefPixelX()-targetX;
        dy = getRefPixelY()-targetY;
        // Also leaves dx, dy and distance in the fields for update(). For example, dx=6 and dy=8
        // give 10.
        distance = Math.sqrt(dx*dx+dy*dy);
        return (int) distance;
    }
    
    public final void paintHealthBar(Graphics g, int dx, int dy) {
        
    	if(showHealthBar) {
           if(health == 101) return;
           g.setColor(255, 0, 0);
           // The bar is one pixel per 3 health: 100 gives 33 and 30 gives 10. Health 1 or 2 would
           // give 0, so it is raised to 1.
           int hlen = health/3;
           if(health < 3 && health > 0)
              hlen = 1;
           g.drawRect(getX()-dx, getY()-1-dy, hlen, 1);
           // The bar hides on the first paint where timer is a multiple of 30.
           if(timer%30==0)
        	  showHealthBar = false;
        }
    	
    }
    
    private void setFacing(int frame) {
    	// Mirrors the sprite while the target is to the left of the soldier.
    	if(getRefPixelX()-target.getRefPixelX() > 0)
  	      setTransform(TRANS_MIRROR);
    	else
    	   setTransform(TRANS_NONE);
    	setFrame(frame);
    } 
    
    public final void setState(int newState) {
        
        // Allow only valid states
        if( (newState < STATE_IDLE) || (newState > STATE_DEAD) )
            return;
        
        state = newState;
        
        switch(state) {
         
         // The soldier becomes "idle" - explicitly set proper image
         case STATE_IDLE:
             setFrame(0);
             break;
             
         // The soldier starts the changing animation
         case STATE_CHANGING:
        	 setFrame(6);
        	 break;
        	 
	     // The soldier becomes walking
	     case STATE_WALKING:
	    	 setFacing(1);
	         break;
	         
	     // The soldier prepares for shooting
	     case STATE_SHOOTING:
		     setFacing(1);
		     break;
		         
	     // The soldier dies
		 case STATE_DYING:
			 // update() increments timer before testing it, so the soldier turns dead on the 90th
			 // update after this.
			 timer = 0;
			 setFacing(11);
		     break;
		     
		 // The soldier has died
		 case STATE_DEAD:
			 setVisible(false);
		     break;
        }
        
    }
    
    public final int getState() {
        return state;
    }
    
    private void animateFrames(int f1, int f2, int transform) {
    	int frame = getFrame();
    	frame++;
        // Wraps inside f1..f2 and jumps to f1 from any frame outside it. With 1..5, frame 5 or 0
        // becomes 1.
        if(frame < f1 || frame > f2)
           frame = f1;
        setFrame(frame);
        setTransform(transform);
    }
    
    private void moveBy(int x, int y) {
        setRefPixelPosition(getRefPixelX()+x, getRefPixelY()+y);
    }
    
    private static int manhattan(int x1, int y1, int x2, int y2) {
        return Math.abs(x1-x2)+Math.abs(y1-y2);
    }
    
    public final void update() {
    
       timer++;   
    	
    	// Perform state-specific updates
       switch(state) {
                    
        // The state -  idle kind appearance at the game start
        case STATE_IDLE:
            if(timer%3==0) nextFrame();
            break;
        
        // The state - changing
        case STATE_CHANGING:
        	int frame = getFrame();
        	frame++;
        	// Shows one frame per update through 6..10; reaching 11 ends the change and starts
        	// walking.
        	if(frame==11)
        		setState(STATE_WALKING);
        	else
        	    setFrame(frame);
        	break;
                    
        // The state - walking
        case STATE_WALKING:
        {
        	
           // Recalculate proper x-transform
           dx = getRefPixelX()-target.getRefPixelX();
           if(dx >= 0)
              animateFrames(1,5,TRANS_MIRROR);
           else
              animateFrames(1,5,TRANS_NONE);
           
           int x = getRefPixelX();
           int y = getRefPixelY();
           
           // If the target is near enough - shoot
           if(Math.abs(x-target.getRefPixelX()) <= 13 && 
       	      Math.abs(y-target.getRefPixelY()) <= 13)
              setState(STATE_SHOOTING);
           
           // Create the temporary cells' coordinates
           TiledLayer l = tileMap.getWallLayer();
           int cellWidth = l.getCellWidth();
           int cellHeight = l.getCellHeight();
           int px = l.getX();
           int py = l.getY();
           // This is the cell of the reference pixel relative to the layer origin. For example,
           // x=50, px=2 and cellWidth=16 give column 3.
           int sx = (x-px)/cellWidth;
           int sy = (y-py)/cellHeight;
           
           // The target moved to another cell - rebuild the cell maps
           int tx = target.getTileX();
           int ty = target.getTileY();
           // Rebuilding only when the target changes cell keeps visited marks and claimed goals
           // until then.
           if(cx!=tx || cy!=ty) {
              cx=tx;
              cy=ty;
              buildWalkable(l);
              buildOccupied(l);
           }
           int sox = sx, soy = sy;

           // Pick the free cell around the target that is nearest to the soldier
           int d = 1000;
           boolean ok = false;
           // Scans the 5x5 block centred on the target cell, offsets -2..2, including that cell.
           // The bound checks keep cx+i-2 and cy+j-2 inside the arrays. Strict < keeps the first
           // free cell on ties, and if none is free the previous goal stays.
           for(int i=0; i<5; i++)
              for(int j=0; j<5; j++) {
            	  if(i<3 && j<3) {
            	     ok = (cx > 1-i) && (cy > 1-j) && occupied[cx+i-2][cy+j-2];
            	  } else
            	  if(i<3 && j>=3) {
                     ok = (cx > 1-i) && (cy < occupied[0].length+2-j) && occupied[cx+i-2][cy+j-2];
            	  } else
                  if(i>=3 && j<3) {
                     ok = (cx < occupied.length+2-i) && (cy > 1-j) && occupied[cx+i-2][cy+j-2];
            	  } else
                  if(i>=3 && j>=3) {
                     ok = (cx < occupied.length+2-i) && (cy < occupied[0].length+2-j) && occupied[cx+i-2][cy+j-2];
            	  }
                  if(ok) {
              	     int md = manhattan(cx+i-2,cy+j-2,sox,soy);
            	     if(md < d) {
            		    d=md;
            		    setGoal(cx+i-2,cy+j-2);
            	     }
                  }
              }

           // Claims the goal so later picks from the same array skip it until the next rebuild.
           occupied[goalX][goalY] = false;
           
           // The goal cell is reached - head for the target's cell
           if(manhattan(sx,sy,goalX,goalY)==0) {
        	  // Clears the visited marks before the final approach to the target's cell.
        	  buildWalkable(l);
              setGoal(cx,cy);
           }
           // Already in the target's cell - move straight toward the target
           if(manhattan(sx,sy,cx,cy)==0) {
           	  distanceToTarget();
           	  // Scales the step to about 4 pixels toward the target. dx=6 and dy=8 give distance
           	  // 10, multiplier 2.5 and a move of (-2,-3). At distance 0, 0/0.0 is NaN and casts to
           	  // 0, so the soldier does not move.
           	  double multiplier = distance/4;
           	  moveX = Math.abs((int)(dx/multiplier));
           	  if(dx>=0) moveX=-moveX;
           	  moveY = Math.abs((int)(dy/multiplier));
           	  if(dy>=0) moveY=-moveY;
           	  moveBy(moveX,moveY);
           } else {
              dir = 0;
              // A neighbour with distance <= the best so far replaces it, so later checks win
              // ties: down over up, diagonals over straight steps. dir 0 means no walkable
              // neighbour and no move.
              int dist = 1000;
              int md;
              if(sy>0 && walkable[sx][sy-1]) {
        	     md = manhattan(sx,sy-1,goalX,goalY);
        	     if(md <= dist) {
        		    dist = md;
        		    dir=1;
        	     }
              }
              if(sy < walkable[0].length-1 && walkable[sx][sy+1]) {
        	    md = manhattan(sx,sy+1,goalX,goalY);
        	    if(md <= dist) {
        		   dist = md;
        		   dir=2;
        	    }
              }
              if(sx>0 && walkable[sx-1][sy]) {
        	    md = manhattan(sx-1,sy,goalX,goalY);
        	    // On the goal's row, a horizontal step does not replace an equally good earlier
        	    // choice unless none was made yet.
        	    if(sy != goalY || md != dist || dir==0) {
        	        if(md <= dist) {
        		       dist = md;
        		       dir=3;
        	        }
        	    }
              }
              if(sx < walkable.length-1 && walkable[sx+1][sy]) {
         	     md = manhattan(sx+1,sy,goalX,goalY);
                 if(sy != goalY || md != dist || dir==0) {
         	        if(md <= dist) {
         		       dist = md;
        		       dir=4;
                    }
        	     }
              }
              // A diagonal needs both orthogonal neighbours walkable, so the soldier never cuts a
              // wall corner.
              if(sx>0 && sy>0 && walkable[sx-1][sy-1] && walkable[sx-1][sy] && walkable[sx][sy-1]){
        	     md = manhattan(sx-1,sy-1,goalX,goalY);
        	     if(md <= dist) {
        		    dist = md;
        		    dir=5;
        	     }
              }
              if(sx < walkable.length-1 && sy>0 && walkable[sx+1][sy-1] && walkable[sx+1][sy] && walkable[sx][sy-1]) {
        	     md = manhattan(sx+1,sy-1,goalX,goalY);
        	     if(md <= dist) {
        		    dist = md;
        		    dir=6;
        	     }
              } 
              if(sx>0 && sy < walkable[0].length-1 && walkable[sx-1][sy+1] && walkable[sx-1][sy] && walkable[sx][sy+1]) {
        	     md = manhattan(sx-1,sy+1,goalX,goalY);
                 if(md <= dist) {
        		    dist = md;
        		    dir=7;
        	     }
              } 
              if(sx < walkable.length-1 && sy < walkable[0].length-1 && walkable[sx+1][sy+1] && walkable[sx+1][sy] && walkable[sx][sy+1]) {
        	     md = manhattan(sx+1,sy+1,goalX,goalY);
        	     if(md <= dist) {
        		    dist = md;
        		    dir=8;
        	     }
              }
              // Marks the current cell visited so the soldier does not step back into it before
              // the next rebuild.
              walkable[sx][sy] = false;

              switch(dir) {
                case 0:
        	       break;
                case 1:
                   moveBy(0,-4);
                   break;
                case 2:
                   moveBy(0,4);
                   break;
                case 3:
          	       moveBy(-4,0);
          	       break;
                case 4:
          	       moveBy(4,0);
          	       break;
                case 5:
          	       // Diagonal steps use 3 on each axis, about 4.2 pixels, close to the straight
          	       // step of 4.
          	       moveBy(-3,-3);
                   break;
                case 6:
          	       moveBy(3,-3);
          	       break;
       	        case 7:
        	       moveBy(-3,3);
     	           break;
                case 8:
          	       moveBy(3,3);
          	       break;
              }
           }
        
           break;
        }
         
        // State - shooting
        case STATE_SHOOTING: 
            // Recalculate proper x-transform and corresponding frame
            if(timer%3==0) {
            	dx = getRefPixelX()-target.getRefPixelX();
                if(dx >= 0)
                   animateFrames(0,1,TRANS_MIRROR);
                else
                   animateFrames(0,1,TRANS_NONE);
                if(Math.abs(getRefPixelX()-target.getRefPixelX()) > 13 || 
           	       Math.abs(getRefPixelY()-target.getRefPixelY()) > 13)
                   setState(STATE_WALKING);
             }
        	 break;
        	 
        // State - dying
        case STATE_DYING:
    		if(timer==90) 
    			setState(STATE_DEAD);
    		break;
        }
       
    }
         

}

/*
 * Draws the menus, the level card, the exit image and the pause overlay onto a given Graphics.
 * Each image or sprite is fetched from the shared GameImages instance when first needed and kept
 * in a field. Menu rows come from one sprite sheet: every row paints its plain frame, then the
 * selected row is painted again with another frame, a little further left. Rows are placed upward
 * from the bottom edge in steps of the sprite's height. release drops the held references and asks
 * the loader to free the same resources.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuPainter {
	private Image bgImage;
	private Image exitImage;
	private Sprite menuSprite;
	private Sprite arrowSprite;
	
	private GameImages loader=GameImages.getInstance();
	
	/**
	 * Called once the game loop ends; a later draw fetches any nulled field again from the loader.
	 */
	public final void release() {
		bgImage=null;
		exitImage=null;
		menuSprite=null;
		
		loader.releaseMenuBackgroundImage();
		loader.releaseExitImage();
		loader.releaseMenuSprite();
		loader.releaseArrowSprite();
		loader.releaseLevelImages();
	}
	
	public final void drawExit(Graphics g, int width, int height) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		
		if(exitImage==null)
			exitImage=loader.getExitImage();
		
		g.drawImage(exitImage, width/2, height/2, Graphics.VCENTER|Graphics.HCENTER);
	}
	
	/**
	 * level is zero-based here, as GameScreen passes level - 1; the title and the level image both
	 * use level + 1, so 0 shows the first level's card between two fixed characters.
	 */
	public final void drawLevelCard(Graphics g, int width, int height, int level) {
		StringBuffer sb;
	    sb=new StringBuffer();
	    sb.append('第').append(level+1).append('关');
		String shownLevel=sb.toString();
		
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		
		if(arrowSprite==null)
			arrowSprite=loader.getArrowSprite();
		
		arrowSprite.setFrame(0);
		arrowSprite.setPosition((width-arrowSprite.getWidth())/2, 0);
		arrowSprite.paint(g);
		g.drawString(shownLevel, width/2, arrowSprite.getHeight()+2, Graphics.HCENTER|Graphics.TOP);
		arrowSprite.setFrame(1);
		arrowSprite.setPosition((width-arrowSprite.getWidth())/2, 31);
		arrowSprite.paint(g);
		
		// Fetched on every call rather than kept in a field.
		Image levelImage=loader.getLevelImage(level+1);
		g.drawImage(levelImage, width/2, 48, Graphics.TOP|Graphics.HCENTER);
		
		if(menuSprite==null)
			menuSprite=loader.getMenuSprite();
		
		menuSprite.setFrame(1);
	    // Rows sit at height minus a multiple of the sprite height, plus 10: a 20-pixel sprite on
	    // a 320-pixel screen puts this one at y 290.
	    menuSprite.setPosition(5, height-(menuSprite.getHeight()<<1)+10);
	    menuSprite.paint(g);
	    
	    menuSprite.setFrame(19);
	    menuSprite.setPosition(width-menuSprite.getWidth()+(menuSprite.getHeight()<<1)+10, height-(menuSprite.getHeight()<<1)+10);
	    menuSprite.paint(g);
	}
	
	public final void drawCorner(Graphics g, int width, int height) {
		if(menuSprite==null)
			menuSprite=loader.getMenuSprite();
		
		menuSprite.setFrame(19);
	    menuSprite.setPosition(width-menuSprite.getWidth()+(menuSprite.getHeight()<<1), height-(menuSprite.getHeight()<<1));
	    menuSprite.paint(g);
	}
	
	private void drawBackground(Graphics g, int width, int height) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		if(bgImage==null)
			bgImage=loader.getMenuBackgroundImage();

		// 将背景画面渲染在画板中央
		g.drawImage(bgImage, width/2, height/2, Graphics.VCENTER|Graphics.HCENTER);
	}
	
	/**
	 * Paints the rows 4, 3 and 2 sprite heights above the bottom, then repaints the selected one
	 * highlighted; selected 0 with a 20-pixel sprite on 320 pixels lands at y 250.
	 */
	public final void drawThreePanel(Graphics g, int width, int height, int selected) {
		drawBackground(g, width, height);
		
		if(menuSprite==null)
			menuSprite=loader.getMenuSprite();
		
		for(int i=0; i < 3; i++) {
			menuSprite.setFrame(10);
			menuSprite.setPosition(5, height-(menuSprite.getHeight()*5)+10);
			menuSprite.paint(g);
			
			if(i==0) {
				menuSprite.setFrame(12);
				menuSprite.setPosition(5, height-(menuSprite.getHeight()<<2)+10);
			}
			if(i==1) {
				menuSprite.setFrame(14);
				menuSprite.setPosition(5, height-(menuSprite.getHeight()*3)+10);
			}
			if(i==2) {
				menuSprite.setFrame(18);
				menuSprite.setPosition(5, height-(menuSprite.getHeight()<<1)+10);
			}
			menuSprite.paint(g);
		}
		if(selected==0) {
			menuSprite.setFrame(13);
			menuSprite.setPosition(4, height-(menuSprite.getHeight()<<2)+10);
		}
		else if(selected==1) {
			menuSprite.setFrame(15);
			menuSprite.setPosition(4, height-(menuSprite.getHeight()*3)+10);
		}
		else if(selected==2) {
			menuSprite.setFrame(19);
			menuSprite.setPosition(4, height-(menuSprite.getHeight()<<1)+10);
		}
		// With selected outside 0..2 no frame is set, so this repaints the last row as it was.
		menuSprite.paint(g);
	}
	
	/**
	 * Six rows from 7 down to 2 sprite heights above the bottom, matching the menu cursor 0..5
	 * that GameScreen clamps.
	 */
	public final void drawSixPanel(Graphics g, int width, int height, int selected) {
		drawBackground(g, width, height);
		
		if(menuSprite==null) {
			menuSprite=loader.getMenuSprite();
		}
		
		for(int i=0; i < 6; i++) {
			if(i==0) {
				menuSprite.setFrame(0);
				menuSprite.setPosition(5, height-(menuSprite.getHeight()*7)+10);
			}
			if(i==1) {
				menuSprite.setFrame(6);
				menuSprite.setPosition(4, height-(menuSprite.getHeight()*6)+10);
			}
			if(i==2) {
				menuSprite.setFrame(2);
				menuSprite.setPosition(5, height-(menuSprite.getHeight()*5)+10);
			}
			if(i==3) {
				menuSprite.setFrame(16);
				menuSprite.setPosition(5, height-(menuSprite.getHeight()<<2)+10);
			}
			if(i==4) {
				menuSprite.setFrame(4);
				menuSprite.setPosition(6, height-(menuSprite.getHeight()*3)+10);
			}
			if(i==5) {
				menuSprite.setFrame(8);
				menuSprite.setPosition(5, height-(menuSprite.getHeight()<<1)+10);
			}
			menuSprite.paint(g);
		}
		
		if(selected==0) {
			menuSprite.setFrame(1);
			menuSprite.setPosition(4, height-(menuSprite.getHeight()*7)+10);
		}
		else if(selected==1) {
			menuSprite.setFrame(7);
			menuSprite.setPosition(3, height-(menuSprite.getHeight()*6)+10);
		}
		else if(selected==2) {
			menuSprite.setFrame(3);
			menuSprite.setPosition(4, height-(menuSprite.getHeight()*5)+10);
		}
		else if(selected==3) {
			menuSprite.setFrame(17);
			menuSprite.setPosition(4, height-(menuSprite.getHeight()<<2)+10);
		}
		else if(selected==4) {
			menuSprite.setFrame(5);
			menuSprite.setPosition(4, height-(menuSprite.getHeight()*3)+10);
		}
		else if(selected==5) {
			menuSprite.setFrame(9);
			menuSprite.setPosition(4, height-(menuSprite.getHeight()<<1)+10);
		}
		menuSprite.paint(g);
	}
	
	/**
	 * Draws over the scene without clearing: one frame near the centre and one in the bottom-right
	 * corner.
	 */
	public final void drawCenterAndCorner(Graphics g, int width, int height) {
		if(menuSprite==null)
			menuSprite=loader.getMenuSprite();
		
		menuSprite.setFrame(21);
	    menuSprite.setPosition(width/2-26, height/2-menuSprite.getHeight());
	    menuSprite.paint(g);
	    
	    menuSprite.setFrame(9);
	    menuSprite.setPosition(width-menuSprite.getWidth()+(menuSprite.getHeight()<<1), height-(menuSprite.getHeight()<<1));
	    menuSprite.paint(g);
	}
}

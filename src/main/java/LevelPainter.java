import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LevelPainter {
	private Image bgImage;
	private Image titleImage;
	private Sprite clockSprite;
	private Sprite levelSprite;
	
	private GameImages loader=GameImages.getInstance();
	
	public final void release() {
		bgImage=null;
		titleImage=null;
		clockSprite=null;
		
		loader.releaseMenuBackgroundImage();
		loader.releaseExitImage();
		loader.releaseMenuSprite();
		loader.releaseArrowSprite();
		loader.releaseLevelImages();
	}
	
	public final void drawTitle(Graphics g, int width, int height) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		
		if(titleImage==null)
			titleImage=loader.getExitImage();
		
		g.drawImage(titleImage, width/2, height/2, Graphics.VCENTER|Graphics.HCENTER);
	}
	
	public final void drawLevelCard(Graphics g, int width, int height, int level) {
		StringBuffer sb;
	    sb=new StringBuffer();
	    sb.append('第').append(level+1).append('关');
		String shownLevel=sb.toString();
		
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		
		if(levelSprite==null)
			levelSprite=loader.getArrowSprite();
		
		levelSprite.setFrame(0);
		levelSprite.setPosition((width-levelSprite.getWidth())/2, 0);
		levelSprite.paint(g);
		g.drawString(shownLevel, width/2, levelSprite.getHeight()+2, Graphics.HCENTER|Graphics.TOP);
		levelSprite.setFrame(1);
		levelSprite.setPosition((width-levelSprite.getWidth())/2, 31);
		levelSprite.paint(g);
		
		Image levelImage=loader.getLevelImage(level+1);
		g.drawImage(levelImage, width/2, 48, Graphics.TOP|Graphics.HCENTER);
		
		if(clockSprite==null)
			clockSprite=loader.getMenuSprite();
		
		clockSprite.setFrame(1);
	    clockSprite.setPosition(5, height-(clockSprite.getHeight()<<1)+10);
	    clockSprite.paint(g);
	    
	    clockSprite.setFrame(19);
	    clockSprite.setPosition(width-clockSprite.getWidth()+(clockSprite.getHeight()<<1)+10, height-(clockSprite.getHeight()<<1)+10);
	    clockSprite.paint(g);
	}
	
	public final void drawCorner(Graphics g, int width, int height) {
		if(clockSprite==null)
			clockSprite=loader.getMenuSprite();
		
		clockSprite.setFrame(19);
	    clockSprite.setPosition(width-clockSprite.getWidth()+(clockSprite.getHeight()<<1), height-(clockSprite.getHeight()<<1));
	    clockSprite.paint(g);
	}
	
	private void drawBackground(Graphics g, int width, int height) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		if(bgImage==null)
			bgImage=loader.getMenuBackgroundImage();

		// 将背景画面渲染在画板中央
		g.drawImage(bgImage, width/2, height/2, Graphics.VCENTER|Graphics.HCENTER);
	}
	
	public final void drawThreePanel(Graphics g, int width, int height, int level) {
		drawBackground(g, width, height);
		
		if(clockSprite==null)
			clockSprite=loader.getMenuSprite();
		
		for(int i=0; i < 3; i++) {
			clockSprite.setFrame(10);
			clockSprite.setPosition(5, height-(clockSprite.getHeight()*5)+10);
			clockSprite.paint(g);
			
			if(i==0) {
				clockSprite.setFrame(12);
				clockSprite.setPosition(5, height-(clockSprite.getHeight()<<2)+10);
			}
			if(i==1) {
				clockSprite.setFrame(14);
				clockSprite.setPosition(5, height-(clockSprite.getHeight()*3)+10);
			}
			if(i==2) {
				clockSprite.setFrame(18);
				clockSprite.setPosition(5, height-(clockSprite.getHeight()<<1)+10);
			}
			clockSprite.paint(g);
		}
		if(level==0) {
			clockSprite.setFrame(13);
			clockSprite.setPosition(4, height-(clockSprite.getHeight()<<2)+10);
		}
		else if(level==1) {
			clockSprite.setFrame(15);
			clockSprite.setPosition(4, height-(clockSprite.getHeight()*3)+10);
		}
		else if(level==2) {
			clockSprite.setFrame(19);
			clockSprite.setPosition(4, height-(clockSprite.getHeight()<<1)+10);
		}
		clockSprite.paint(g);
	}
	
	public final void drawSixPanel(Graphics g, int width, int height, int level) {
		drawBackground(g, width, height);
		
		if(clockSprite==null) {
			clockSprite=loader.getMenuSprite();
		}
		
		for(int i=0; i < 6; i++) {
			if(i==0) {
				clockSprite.setFrame(0);
				clockSprite.setPosition(5, height-(clockSprite.getHeight()*7)+10);
			}
			if(i==1) {
				clockSprite.setFrame(6);
				clockSprite.setPosition(4, height-(clockSprite.getHeight()*6)+10);
			}
			if(i==2) {
				clockSprite.setFrame(2);
				clockSprite.setPosition(5, height-(clockSprite.getHeight()*5)+10);
			}
			if(i==3) {
				clockSprite.setFrame(16);
				clockSprite.setPosition(5, height-(clockSprite.getHeight()<<2)+10);
			}
			if(i==4) {
				clockSprite.setFrame(4);
				clockSprite.setPosition(6, height-(clockSprite.getHeight()*3)+10);
			}
			if(i==5) {
				clockSprite.setFrame(8);
				clockSprite.setPosition(5, height-(clockSprite.getHeight()<<1)+10);
			}
			clockSprite.paint(g);
		}
		
		if(level==0) {
			clockSprite.setFrame(1);
			clockSprite.setPosition(4, height-(clockSprite.getHeight()*7)+10);
		}
		else if(level==1) {
			clockSprite.setFrame(7);
			clockSprite.setPosition(3, height-(clockSprite.getHeight()*6)+10);
		}
		else if(level==2) {
			clockSprite.setFrame(3);
			clockSprite.setPosition(4, height-(clockSprite.getHeight()*5)+10);
		}
		else if(level==3) {
			clockSprite.setFrame(17);
			clockSprite.setPosition(4, height-(clockSprite.getHeight()<<2)+10);
		}
		else if(level==4) {
			clockSprite.setFrame(5);
			clockSprite.setPosition(4, height-(clockSprite.getHeight()*3)+10);
		}
		else if(level==5) {
			clockSprite.setFrame(9);
			clockSprite.setPosition(4, height-(clockSprite.getHeight()<<1)+10);
		}
		clockSprite.paint(g);
	}
	
	public final void drawCenterAndCorner(Graphics g, int width, int height) {
		if(clockSprite==null)
			clockSprite=loader.getMenuSprite();
		
		clockSprite.setFrame(21);
	    clockSprite.setPosition(width/2-26, height/2-clockSprite.getHeight());
	    clockSprite.paint(g);
	    
	    clockSprite.setFrame(9);
	    clockSprite.setPosition(width-clockSprite.getWidth()+(clockSprite.getHeight()<<1), height-(clockSprite.getHeight()<<1));
	    clockSprite.paint(g);
	}
}

/*
 * Keeps one list for each kind of pick-up: health, bomb box, shotgun and firegun. Each new pick-up
 * is copied from a template sprite loaded once with its collision rectangle. spawnRandom may drop
 * one at a point, adding it to its list and to the top of the LayerManager. Each hit method
 * removes the first pick-up of its kind touching a sprite from both and reports it, and animate
 * steps every pick-up's frame. clear empties the lists without touching the layers.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class PickupSpawner
{
  private Vector healthPacks = new Vector();
  private Vector bombBoxes;
  private Vector shotguns;
  private Vector fireguns;
  private Random random;
  private GameImages assets;
  private Sprite healthSprite;
  private Sprite bombBoxSprite;
  private Sprite shotgunSprite;
  private Sprite firegunSprite;

  public PickupSpawner()
  {
    this.bombBoxes = new Vector();
    this.shotguns = new Vector();
    this.fireguns = new Vector();
    this.random = new Random();
    this.assets = GameImages.getInstance();
    this.healthSprite = this.assets.getHealthSprite();
    this.healthSprite.defineCollisionRectangle(3, 3, 20, 20);
    this.bombBoxSprite = this.assets.getBombBoxSprite();
    this.bombBoxSprite.defineCollisionRectangle(3, 3, 20, 20);
    this.shotgunSprite = this.assets.getShotgunSprite();
    this.shotgunSprite.defineCollisionRectangle(4, 1, 33, 19);
    this.firegunSprite = this.assets.getFiregunSprite();
    this.firegunSprite.defineCollisionRectangle(2, 2, 27, 31);
  }

  public final void clear()
  {
    this.healthPacks.removeAllElements();
    this.bombBoxes.removeAllElements();
    this.shotguns.removeAllElements();
    this.fireguns.removeAllElements();
  }

  public final void spawnRandom(int x, int y, LayerManager manager)
  {
    // One of 60: 0-4 health, 5-9 bomb box, 10-14 shotgun, 15-19 firegun, 20-59 nothing; a third of
    // the calls drop something, each kind one time in 12, and 12 gives a shotgun.
    int i = this.random.nextInt(60);
    if (i < 5) {
      spawn(x, y, this.healthSprite, this.healthPacks, manager);
    } else if ((i >= 5) && (i < 10)) {
      spawn(x, y, this.bombBoxSprite, this.bombBoxes, manager);
    } else if ((i >= 10) && (i < 15)) {
      spawn(x, y, this.shotgunSprite, this.shotguns, manager);
    } else if ((i >= 15) && (i < 20))
      spawn(x, y, this.firegunSprite, this.fireguns, manager);
  }

  private static void spawn(int x, int y, Sprite template, Vector list, LayerManager manager)
  {
    // The copy takes the template's frames and collision rectangle, so every pick-up of a kind
    // collides alike.
    Sprite sprite = new Sprite(template);
    sprite.defineReferencePixel( sprite.getWidth() / 2 + 1, sprite.getHeight() / 2 + 1);
    sprite.setRefPixelPosition(x, y);
    list.addElement(sprite);
    // Index 0 is drawn above every other layer.
    manager.insert(sprite, 0);
  }

  private static boolean removeHit(Vector list, Sprite other, LayerManager manager)
  {
    for (int i = 0; i < list.size(); ++i) {
      Sprite sprite = (Sprite)list.elementAt(i);
      // Uses collision rectangles, not pixels, and stops at the first match, so one call removes
      // at most one pick-up.
      if (sprite.collidesWith(other, false)) {
        list.removeElementAt(i);
        manager.remove(sprite);
        return true;
      }
    }
    return false;
  }

  public final boolean hitHealthPack(Sprite sprite, LayerManager manager) {
    return removeHit(this.healthPacks, sprite, manager);
  }

  public final boolean hitBombBox(Sprite sprite, LayerManager manager) {
    return removeHit(this.bombBoxes, sprite, manager);
  }

  public final boolean hitShotgun(Sprite sprite, LayerManager manager) {
    return removeHit(this.shotguns, sprite, manager);
  }

  public final boolean hitFiregun(Sprite sprite, LayerManager manager) {
    return removeHit(this.fireguns, sprite, manager);
  }

  private static void advanceFrames(Vector list)
  {
    for (int i = 0; i < list.size(); ++i) {
      ((Sprite)list.elementAt(i)).nextFrame();
    }
  }

  public final void animate()
  {
    advanceFrames(this.healthPacks);
    advanceFrames(this.bombBoxes);
    advanceFrames(this.shotguns);
    advanceFrames(this.fireguns);
  }
}

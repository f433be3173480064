import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class EnemySpawner
{
  private Vector walkers = new Vector();
  private Vector fliers;
  private Vector rollers;
  private Vector shooters;
  private Random random;
  private GameImages assets;
  private Sprite walkerSprite;
  private Sprite flierSprite;
  private Sprite rollerSprite;
  private Sprite shooterSprite;

  public EnemySpawner()
  {
    this.fliers = new Vector();
    this.rollers = new Vector();
    this.shooters = new Vector();
    this.random = new Random();
    this.assets = GameImages.getInstance();
    this.walkerSprite = this.assets.getHealthSprite();
    this.walkerSprite.defineCollisionRectangle(3, 3, 20, 20);
    this.flierSprite = this.assets.getBombBoxSprite();
    this.flierSprite.defineCollisionRectangle(3, 3, 20, 20);
    this.rollerSprite = this.assets.getShotgunSprite();
    this.rollerSprite.defineCollisionRectangle(4, 1, 33, 19);
    this.shooterSprite = this.assets.getFiregunSprite();
    this.shooterSprite.defineCollisionRectangle(2, 2, 27, 31);
  }

  public final void clear()
  {
    this.walkers.removeAllElements();
    this.fliers.removeAllElements();
    this.rollers.removeAllElements();
    this.shooters.removeAllElements();
  }

  public final void spawnRandom(int x, int y, LayerManager manager)
  {
    int i;
    if ((i = this.random.nextInt(60)) < 5) {
      spawn(x, y, this.walkerSprite, this.walkers, manager);
    } else if ((i >= 5) && (i < 10)) {
      spawn(x, y, this.flierSprite, this.fliers, manager);
    } else if ((i >= 10) && (i < 15)) {
      spawn(x, y, this.rollerSprite, this.rollers, manager);
    } else if ((i >= 15) && (i < 20))
      spawn(x, y, this.shooterSprite, this.shooters, manager);
  }

  private static void spawn(int x, int y, Sprite template, Vector list, LayerManager manager)
  {
    Sprite sprite = new Sprite(template);
    sprite.defineReferencePixel( sprite.getWidth() / 2 + 1, sprite.getHeight() / 2 + 1);
    sprite.setRefPixelPosition(x, y);
    list.addElement(sprite);
    manager.insert(sprite, 0);
  }

  private static boolean removeHit(Vector list, Sprite other, LayerManager manager)
  {
    for (int i = 0; i < list.size(); ++i) {
      Sprite sprite;
      if ((sprite = (Sprite)list.elementAt(i)).collidesWith(other, false)) {
        list.removeElementAt(i);
        manager.remove(sprite);
        return true;
      }
    }
    return false;
  }

  public final boolean hitWalker(Sprite sprite, LayerManager manager) {
    return removeHit(this.walkers, sprite, manager);
  }

  public final boolean hitFlier(Sprite sprite, LayerManager manager) {
    return removeHit(this.fliers, sprite, manager);
  }

  public final boolean hitRoller(Sprite sprite, LayerManager manager) {
    return removeHit(this.rollers, sprite, manager);
  }

  public final boolean hitShooter(Sprite sprite, LayerManager manager) {
    return removeHit(this.shooters, sprite, manager);
  }

  private static void advanceFrames(Vector list)
  {
    for (int i = 0; i < list.size(); ++i) {
      ((Sprite)list.elementAt(i)).nextFrame();
    }
  }

  public final void animate()
  {
    advanceFrames(this.walkers);
    advanceFrames(this.fliers);
    advanceFrames(this.rollers);
    advanceFrames(this.shooters);
  }
}

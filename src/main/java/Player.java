/*
 * Controls the player sprite: movement in eight directions, a short push-back and an explosion
 * sequence chosen through a three-value state, twelve projectile sprites fired in groups of three,
 * thrown bombs, and the health and bomb display. Callers move it with moveByKeys or
 * moveDiagonalByKey, then call keepInBounds and onTileCollision, which undo the last step through
 * the lastDx/lastDy pair that moveBy records. update runs once per frame; it advances the state
 * timer, relaunches idle orb groups from a muzzle point that depends on direction, and re-aims
 * them when the direction changes. setMap must be called before the first move, because every move
 * converts the position into tile coordinates through the map.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class Player extends Sprite
{
  /**
   * Twelve projectiles treated as four groups of three; index mod 3 selects which of the three
   * spread velocities aimOrbs assigns to an orb.
   */
  private Bullet[] orbs;
  private Vector bombs;
  private Bomb bombSprite;
  private Image smallSheet;
  private Image mediumSheet;
  private Image largeSheet;
  private Image bombImage;
  private Image healthBarImage;
  private GameImages assets;
  private TileMap map;
  /**
   * Number of bomb icons drawn by drawBombs; throwBomb does not change it.
   */
  int bombCount = 2;
  private int tileX;
  private int tileY;
  /**
   * Counts update calls since the last setState to 1 or 2, and times the push-back and the
   * explosion frame rate.
   */
  private int tick = 0;
  /**
   * 1 up, 2 down, 3 left, 4 right, then 5 to 8 for up-left, up-right, down-left and down-right, as
   * set by moveByKeys and moveDiagonalByKey.
   */
  private int direction;
  private int lastDirection;
  /**
   * How many orbs, counted from index 0, update advances; it grows by one group per frame after
   * firing restarts.
   */
  private int activeOrbs;
  /**
   * Velocity components for the outer orbs of a diagonal spread, computed once in initialize.
   */
  private int orbitRadiusX;
  private int orbitRadiusY;
  private boolean shooting;
  /**
   * Set when the push-back state interrupted firing, so that update turns it back on when the
   * push-back ends.
   */
  private boolean resumeShooting = false;
  /**
   * Reduced to 5 and 4 while shooting by toggleShooting.
   */
  private int walkSpeed = 7;
  private int diagonalSpeed = 5;
  /**
   * 0 normal, 1 push-back, 2 explosion, as handled in update.
   */
  private int state = 0;
  int weaponLevel = 2;
  int health = 100;

  /**
   * Frame size used by keepInBounds as the sprite's extent when clamping to the area.
   */
  private int areaWidth = 0;
  private int areaHeight = 0;

  /**
   * Last step taken by moveBy, which lets revertMove undo exactly one move.
   */
  private int lastDx = 0; private int lastDy = 0;

  public Player(Image image, int frameWidth, int frameHeight)
  {
    super(image, frameWidth, frameHeight);
    this.areaWidth = frameWidth;
    this.areaHeight = frameHeight;
    initialize();
  }

  public final Vector getBombs() {
    return this.bombs;
  }

  /**
   * Enters a state and does its one-time setup; update later drives the state and returns it to 0.
   */
  public final void setState(int newState)
  {
    // Values outside 0..2 are ignored and leave the current state unchanged.
    if ((newState < 0) || (newState >= 3)) {
      return;
    }
    this.state = newState;
    switch (this.state)
    {
    default:
    case 1:
      this.tick = 0;

      if (this.shooting) {
        toggleShooting();
        // Firing is paused during push-back and restored by update after three ticks.
        this.resumeShooting = true;
      } else {
        this.resumeShooting = false;
      }
      break;
    case 2:
      this.tick = 0;

      if (this.shooting) {
        toggleShooting();
      }
      // The explosion sequence is played by update at one frame every three ticks.
      setFrameSequence(GameImages.explosionFrames);

      if (this.direction == 3) {
        setTransform(TRANS_MIRROR);
      } else if (this.direction == 4)
        setTransform(TRANS_NONE);
    // Control falls through into the empty case 0; state 0 needs no setup.
    case 0:
    }
  }

  public final int getState()
  {
    return this.state;
  }

  public final void setDirection(int direction) {
    this.direction = direction;
  }

  public final void setMap(TileMap map) {
    this.map = map;
  }

  public final int getTileX() {
    return this.tileX;
  }

  public final int getTileY() {
    return this.tileY;
  }

  public final int getDirection() {
    return this.direction;
  }

  public final void addToLayers(LayerManager manager)
  {
    manager.append(this);

    for (int i = 0; i < 12; ++i)
      manager.append(this.orbs[i]);
  }

  public final Bullet[] getOrbs()
  {
    return this.orbs;
  }

  public final void toggleShooting()
  {
    this.shooting = !this.shooting;

    if (this.shooting)
    {
      this.activeOrbs = 0;

      for (int i = 0; i < 12; ++i)
        this.orbs[i].reset();
      this.walkSpeed = 5;
      this.diagonalSpeed = 4;
    }
    else
    {
      this.walkSpeed = 7;
      this.diagonalSpeed = 5;
    }
  }

  public final void resetAnimationFrame(int key)
  {
    switch (key)
    {
    case Canvas.UP:
    case Canvas.LEFT:
    case Canvas.RIGHT:
    case Canvas.DOWN:
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
    case Canvas.KEY_NUM4:
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM7:
    case Canvas.KEY_NUM8:
    case Canvas.KEY_NUM9:
      setFrame(0); break;
    default:
      break;
    }
  }

  /**
   * Call once per frame; the explosion branch returns early, so orbs and bombs are not advanced
   * while it is held on its last frame.
   */
  public final void update()
  {
    this.tick += 1;

    // Health at or below zero forces the explosion exactly once, since the check skips state 2.
    if ((this.state != 2) && (this.health <= 0))
      setState(2);
    switch (this.state)
    {
    case 2:
      // Frame 5 ends the explosion, and the sprite stays frozen there.
      if (getFrame() == 5) {
        return;
      }

      if (this.tick % 3 == 0) {
        nextFrame();
      }

      break;
    case 1:
      // Push-back moves 10 px per tick opposite to the facing: after setState(1) resets tick to 0,
      // ticks 1 and 2 move it 20 px in total, and tick 3 restores the side frames and returns to
      // state 0.
      if (this.tick == 3) {
        if (this.resumeShooting) {
          toggleShooting();
        }

        setFrameSequence(GameImages.sideFrames);

        if (this.direction == 3) {
          setTransform(TRANS_MIRROR);
        } else if (this.direction == 4) {
          setTransform(TRANS_NONE);
        }

        setState(0);
        return;
      } else if (this.direction == 3) {
        moveBy(10, 0);
      } else if (this.direction == 4) {
        moveBy(-10, 0);
      }
      break;
    default:
      break;
    }

    // Example: after a restart, 3, 6, 9 and then 12 orbs are active on four successive updates.
    if (this.activeOrbs < 12) {
      this.activeOrbs += 3;
    }

    for (int i = 0; i < this.activeOrbs; ++i) {
      this.orbs[i].update();
    }

    if (this.shooting)
    {
      for (int i = 0; i < this.activeOrbs; i += 3) {
        // A group is relaunched only when all three of its orbs are idle, so the three always
        // leave together as one spread.
        if (!this.orbs[i].isIdle() || !this.orbs[i + 1].isIdle() || !this.orbs[i + 2].isIdle())
        {
          continue;
        }

        // relaunch the whole group of three from the muzzle
        for (int k = i; k < i + 3; ++k)
        {
          // Muzzle offsets match those in throwBomb for the same direction.
          switch (this.direction) {
          case 1:
            this.orbs[k].setRefPixelPosition(getRefPixelX() + 3, getRefPixelY() - 29);
            break;
          case 2:
            this.orbs[k].setRefPixelPosition(getRefPixelX() - 10, getRefPixelY() + 25);
            break;
          case 3:
            this.orbs[k].setRefPixelPosition(getRefPixelX() - 27, getRefPixelY() - 4);
            break;
          case 4:
            this.orbs[k].setRefPixelPosition(getRefPixelX() + 29, getRefPixelY() - 4);
            break;
          case 5:
            this.orbs[k].setRefPixelPosition(getRefPixelX() - 22, getRefPixelY() - 21);
            break;
          case 6:
            this.orbs[k].setRefPixelPosition(getRefPixelX() + 25, getRefPixelY() - 20);
            break;
          case 7:
            this.orbs[k].setRefPixelPosition(getRefPixelX() - 17, getRefPixelY() + 13);
            break;
          case 8:
            this.orbs[k].setRefPixelPosition(getRefPixelX() + 17, getRefPixelY() + 14);
            break;
          default:
            break;
          }
          this.orbs[k].setVisible(true);
          this.orbs[k].launch();
        }
      }
    }

    // Re-aiming also restarts firing through aimOrbs, which resets every orb in flight.
    if (this.direction != this.lastDirection)
    {
      aimOrbs(this.direction);
      this.lastDirection = this.direction;
    }

    for (int i = 0; i < this.bombs.size(); ++i) {
      ((Bomb)this.bombs.elementAt(i)).update();
    }
  }

  public final void useSmallForm() {
    for (int i = 0; i < 12; ++i)
    {
      // The small sheet holds two frames side by side.
      this.orbs[i].setImage(this.smallSheet, this.smallSheet.getWidth() / 2, this.smallSheet.getHeight());
      this.orbs[i].defineReferencePixel(5, 5);
      this.orbs[i].setFrameSequence(GameImages.bulletFrames);
      this.orbs[i].setLifetime(6);
    }
    // Always aims up, whatever the current direction.
    aimOrbs(1);

    this.weaponLevel = 2;

    // Switching to this form stops firing instead of restarting it.
    if (this.shooting)
      toggleShooting();
  }

  public final void useMediumForm()
  {
    for (int i = 0; i < 12; ++i)
    {
      this.orbs[i].setImage(this.mediumSheet, this.mediumSheet.getWidth() / 4, this.mediumSheet.getHeight());
      this.orbs[i].defineReferencePixel( 7, 7);
      this.orbs[i].setFrameSequence(GameImages.shotgunBulletFrames);
      this.orbs[i].setLifetime(6);
    }

    aimOrbs(this.direction);

    this.weaponLevel = 3;

    // Toggling twice restarts the volley, so orbs already in flight are reset with the new images
    // and lifetime.
    if (this.shooting) {
      toggleShooting();
      toggleShooting();
    }
  }

  public final void useLargeForm()
  {
    for (int i = 0; i < 12; ++i)
    {
      // The large sheet holds three frames stacked vertically.
      this.orbs[i].setImage(this.largeSheet, this.largeSheet.getWidth(), this.largeSheet.getHeight() / 3);
      this.orbs[i].defineReferencePixel( 8, 8);
      this.orbs[i].setFrameSequence(GameImages.firegunBulletFrames);
      this.orbs[i].setLifetime(4);
    }

    aimOrbs(this.direction);

    this.weaponLevel = 3;

    if (this.shooting) {
      toggleShooting();
      toggleShooting();
    }
  }

  /**
   * Returns the player to state 0, facing up, not firing, with an unknown tile position of -1.
   */
  public final void reset() {
    setState(0);

    this.lastDx = this.lastDy = 0;

    if (this.shooting) {
      toggleShooting();
    }
    this.direction = 1;
    this.lastDirection = this.direction;
    this.tileX = -1;
    this.tileY = -1;

    aimOrbs(1);
  }

  /**
   * Sets up the orbs with the small bullet sprite and loads every image the player draws later.
   */
  private void initialize() {
    this.direction = 1;
    this.lastDirection = this.direction;
    this.lastDx = this.lastDy = 0;
    this.activeOrbs = 0;
    this.shooting = false;

    // radius is sqrt(964), about 31.05; with d fixed at 0 the first branch gives angle 0.
    double radius = Math.sqrt(964.0D);
    double d = 0.0D;
    System.out.println(d);

    // polynomial approximation of atan(d)
    double angle;
    if (Math.abs(d) <= 1.0D) {
      angle = d / (1.0D + 0.28D * (d * d));
    } else {
      angle = -d / (d * d + 0.28D) + Math.PI / 2;
    }

    // Truncated to int because the values are used as per-frame velocity components.
    this.orbitRadiusX = ((int)(radius * Math.cos(45.0D - angle)));
    this.orbitRadiusY = ((int)(radius * Math.sin(45.0D - angle)));

    this.assets = GameImages.getInstance();
    this.orbs = new Bullet[12];

    this.smallSheet = this.assets.getBulletImage();

    for (int i = 0; i < 12; ++i)
    {
      this.orbs[i] = new Bullet(this.assets.getBulletSprite());
      this.orbs[i].defineReferencePixel( 5, 5);
      this.orbs[i].setLifetime(6);
    }
    aimOrbs(1);
    this.tileX = -1;
    this.tileY = -1;

    this.healthBarImage = this.assets.getBloodBarImage();
    this.bombImage = this.assets.getDisplayBombImage();
    this.mediumSheet = this.assets.getShotgunBulletImage();
    this.largeSheet = this.assets.getFiregunBulletImage();
    this.bombs = new Vector();
    this.bombSprite = this.assets.getBombSprite();
  }

  /**
   * Spawns a bomb at the muzzle with a speed of 30 along an axis or 21 on each axis for a
   * diagonal; for any other direction the position and velocity are left unset.
   */
  public final void throwBomb(LayerManager manager)
  {
    Bomb shot = new Bomb(this.bombSprite);
    shot.defineReferencePixel( 8, 8);

    switch (getDirection())
    {
    case 1:
      shot.setRefPixelPosition(getRefPixelX() + 3, getRefPixelY() - 29);
      shot.setVelocity(0, -30);
      break;
    case 2:
      shot.setRefPixelPosition(getRefPixelX() - 10, getRefPixelY() + 25);
      shot.setVelocity(0, 30);
      break;
    case 3:
      shot.setRefPixelPosition(getRefPixelX() - 27, getRefPixelY() - 4);
      shot.setVelocity(-30, 0);
      break;
    case 4:
      shot.setRefPixelPosition(getRefPixelX() + 29, getRefPixelY() - 4);
      shot.setVelocity(30, 0);
      break;
    case 5:
      shot.setRefPixelPosition(getRefPixelX() - 22, getRefPixelY() - 21);
      shot.setVelocity(-21, -21);
      break;
    case 6:
      shot.setRefPixelPosition(getRefPixelX() + 25, getRefPixelY() - 20);
      shot.setVelocity(21, -21);
      break;
    case 7:
      shot.setRefPixelPosition(getRefPixelX() - 17, getRefPixelY() + 13);
      shot.setVelocity(-21, 21);
      break;
    case 8:
      shot.setRefPixelPosition(getRefPixelX() + 17, getRefPixelY() + 14);
      shot.setVelocity(21, 21);
    }

    this.bombs.addElement(shot);
    // Index 0 in a LayerManager is the topmost layer, so the bomb is drawn above everything else.
    manager.insert(shot, 0);
  }

  /**
   * Sets the velocity of every third orb from first; for example first 1 covers orbs 1, 4, 7 and
   * 10.
   */
  private void setOrbGroupVelocity(int dx, int dy, int first)
  {
    for (int i = first; i < 12; i += 3)
      this.orbs[i].setVelocity(dx, dy);
  }

  /**
   * Straight directions give speed 30 along the axis with side offsets of -8, 0 and +8; diagonals
   * use 21,21 for the middle orb and the swapped orbitRadius pair for the outer two.
   */
  private void aimOrbs(int direction)
  {
    switch (direction)
    {
    default:
      break;
    case 1:
      setOrbGroupVelocity(-8, -30, 0);
      setOrbGroupVelocity(0, -30, 1);
      setOrbGroupVelocity(8, -30, 2);
      break;
    case 2:
      setOrbGroupVelocity(8, 30, 0);
      setOrbGroupVelocity(0, 30, 1);
      setOrbGroupVelocity(-8, 30, 2);
      break;
    case 3:
      setOrbGroupVelocity(-30, 8, 0);
      setOrbGroupVelocity(-30, 0, 1);
      setOrbGroupVelocity(-30, -8, 2);
      break;
    case 4:
      setOrbGroupVelocity(30, -8, 0);
      setOrbGroupVelocity(30, 0, 1);
      setOrbGroupVelocity(30, 8, 2);
      break;
    case 5:
      setOrbGroupVelocity(-this.orbitRadiusX, -this.orbitRadiusY, 0);
      setOrbGroupVelocity(-21, -21, 1);
      setOrbGroupVelocity(-this.orbitRadiusY, -this.orbitRadiusX, 2);
      break;
    case 6:
      setOrbGroupVelocity(this.orbitRadiusY, -this.orbitRadiusX, 0);
      setOrbGroupVelocity(21, -21, 1);
      setOrbGroupVelocity(this.orbitRadiusX, -this.orbitRadiusY, 2);
      break;
    case 7:
      setOrbGroupVelocity(-this.orbitRadiusY, this.orbitRadiusX, 0);
      setOrbGroupVelocity(-21, 21, 1);
      setOrbGroupVelocity(-this.orbitRadiusX, this.orbitRadiusY, 2);
      break;
    case 8:
      setOrbGroupVelocity(this.orbitRadiusX, this.orbitRadiusY, 0);
      setOrbGroupVelocity(21, 21, 1);
      setOrbGroupVelocity(this.orbitRadiusY, this.orbitRadiusX, 2);
    }

    // Restarts firing so that orbs already in flight do not keep their old heading.
    if (this.shooting) {
      toggleShooting();
      toggleShooting();
    }
  }

  /**
   * Only one key is honoured per call, checked in the order up, down, left, right, so pressing two
   * keys never moves the player diagonally.
   */
  public final void moveByKeys(int keyStates) {
    if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
      this.direction = 1;
      moveBy(0, -this.walkSpeed);
      return;
    }
    if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
      this.direction = 2;
      moveBy(0, this.walkSpeed);
      return;
    }
    if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
      this.direction = 3;
      moveBy(-this.walkSpeed, 0);
      return;
    }
    if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
      this.direction = 4;
      moveBy(this.walkSpeed, 0);
    }
  }

  /**
   * Non-positive key codes are returned at once; the character cases match the Canvas KEY_NUM
   * constants, which equal the digit characters.
   */
  public final void moveDiagonalByKey(int keyCode)
  {
    if (keyCode <= 0) {
      return;
    }

    switch (keyCode)
    {
    case '1':
      this.direction = 5;
      moveBy(-this.diagonalSpeed, -this.diagonalSpeed);
      break;
    case '3':
      this.direction = 6;
      moveBy(this.diagonalSpeed, -this.diagonalSpeed);
      break;
    case '7':
      this.direction = 7;
      moveBy(-this.diagonalSpeed, this.diagonalSpeed);
      break;
    case '9':
      this.direction = 8;
      moveBy(this.diagonalSpeed, this.diagonalSpeed);
    }
  }

  /**
   * Example: with width 240 and areaWidth 32, x 215 exceeds 208, so the last step is undone first
   * and x is then clamped to 208 if it is still outside.
   */
  public final void keepInBounds(int width, int height)
  {
    if ((getY() < 0) || (getY() > height - this.areaHeight) || (getX() < 0) || (getX() > width - this.areaWidth)) {
      revertMove();
    }
    if (getX() < 0) {
      setPosition(0, getY());
    }
    if (getY() < 0) {
      setPosition(getX(), 0);
    }
    if (getX() > width - this.areaWidth) {
      setPosition(width - this.areaWidth, getY());
    }
    if (getY() > height - this.areaHeight) {
      setPosition(getX(), height - this.areaHeight);
    }

    for (int i = 0; i < this.bombs.size(); ++i)
    {
      Bomb bomb = (Bomb)this.bombs.elementAt(i);
      // Only bombs still in state 0 are checked, so a bomb switches to state 1 once and is then
      // left alone.
      if ((bomb.getState() == 0) && ((bomb.getY() <= 0) || (bomb.getY() >= height - bomb.getHeight()) || (bomb.getX() <= 0) || (bomb.getX() >= width - bomb.getWidth())))
      {
        bomb.setState(1);

        // A bomb is snapped to the first edge it crosses, checked in the order left, top, right,
        // bottom.
        if (bomb.getX() <= 0)
          bomb.setPosition(0, bomb.getY());
        else if (bomb.getY() <= 0)
          bomb.setPosition(bomb.getX(), 0);
        else if (bomb.getX() >= width - bomb.getWidth())
          bomb.setPosition(width - bomb.getWidth(), bomb.getY());
        else if (bomb.getY() >= height - bomb.getHeight())
          bomb.setPosition(bomb.getX(), height - bomb.getHeight());
      }
    }
  }

  public final void onTileCollision(TiledLayer layer)
  {
    // With pixelLevel set to false, the test uses bounding boxes against non-empty cells.
    if (collidesWith(layer, false))
      revertMove();
  }

  public final void drawHealthBar(Graphics g)
  {
    g.setColor(255, 0, 0);
    // The red bar is health pixels wide, starting at x 5: 100 health gives 100 px, and 0 draws
    // nothing. The frame image is drawn over it.
    g.fillRect( 5, 0, this.health, this.healthBarImage.getHeight());
    g.drawImage(this.healthBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public final void drawBombs(Graphics g)
  {
    int width = this.bombImage.getWidth();
    int top = this.healthBarImage.getHeight();

    for (int k = 0; k < this.bombCount; ++k)
      g.drawImage(this.bombImage, width * k + k, top + 1, Graphics.TOP | Graphics.LEFT);
  }

  private void revertMove()
  {
    // Clearing the step afterwards makes a second revert without a new move do nothing.
    moveBy(-this.lastDx, -this.lastDy);

    this.lastDx = this.lastDy = 0;
  }

  private void moveBy(int dx, int dy)
  {
    this.lastDx = dx;
    this.lastDy = dy;
    setRefPixelPosition(getRefPixelX() + dx, getRefPixelY() + dy);

    // Example: with origin 0 and cell width 16, a reference x of 40 gives tile 2.
    this.tileX = ((getRefPixelX() - this.map.getOriginX()) / this.map.getCellWidth());
    this.tileY = ((getRefPixelY() - this.map.getOriginY()) / this.map.getCellHeight());
  }
}

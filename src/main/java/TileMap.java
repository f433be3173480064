/*
 * Holds a fixed grid of 15 columns by 20 rows, split across two TiledLayers that share one tile
 * image. Cells whose index matches a configured wall tile go to the wall layer, and all other
 * cells go to the floor. Wall tiles must be set before loadMap fills both layers from a text
 * resource. The player reads the origin and cell size from the wall layer to turn pixel positions
 * into tile coordinates.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

public class TileMap
{
  private TiledLayer floorLayer;
  private TiledLayer wallLayer;
  private int columns;
  private int rows;
  private int wallTileA;
  private int wallTileB;
  private int offset;

  /**
   * Wall markers start at -1, which no tile index read by loadMap can equal, so every cell is
   * floor until wall tiles are set.
   */
  public TileMap(int mapWidth, int mapHeight, Image tiles, int tileWidth, int tileHeight)
  {
    this.wallTileA = -1;
    this.wallTileB = -1;
    this.floorLayer = new TiledLayer(15, 20, tiles, tileWidth, tileHeight);
    this.wallLayer = new TiledLayer(15, 20, tiles, tileWidth, tileHeight);
    this.columns = 15;
    this.rows = 20;
  }

  /**
   * Leaves both layers null, so the other methods need the constructor that takes arguments.
   */
  public TileMap()
  {
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  public int getOffset()
  {
    return this.offset;
  }

  public void setTileSet(Image tiles, int tileWidth, int tileHeight)
  {
    this.floorLayer.setStaticTileSet(tiles, tileWidth, tileHeight);
    this.wallLayer.setStaticTileSet(tiles, tileWidth, tileHeight);
  }

  public void addLayers(LayerManager manager)
  {
    // The wall layer is appended first, so it is drawn above the floor layer.
    manager.append(this.wallLayer);
    manager.append(this.floorLayer);
  }

  public void setWallTile(int tile)
  {
    this.wallTileA = tile;
  }

  public void setWallTiles(int tileA, int tileB)
  {
    this.wallTileA = tileA;
    this.wallTileB = tileB;
  }

  public void loadMap(String path)
  {
    try
    {
      InputStream in = getClass().getResourceAsStream(path);

      for (int row = 0; row < this.rows; ++row) {
        for (int column = 0; column < this.columns; ++column) {
          int tile = -1;
          // skip separators; a tile index is one or two decimal digits
          while (tile < 0) {
            if ((tile = in.read()) == -1) {
              // At the end of the stream the remaining cells keep their current contents.
              return;
            }

            // Characters below '0', such as spaces, commas and line breaks, give a negative value
            // and are skipped.
            tile -= '0';

            if (tile >= 0 && tile <= 9) {
              // The following character is consumed even when it is not a digit, so a one-digit
              // tile swallows the separator after it; "05 12" yields 5 and then 12.
              int next = in.read();
              next -= '0';
              if (next >= 0 && next <= 9) {
                tile = tile * 10 + next;
              }
            }
          }

          if ((tile == this.wallTileA) || (tile == wallTileB))
          {
            // Tile 0 is the empty cell in a TiledLayer, so each cell shows on exactly one of the
            // two layers.
            this.floorLayer.setCell(column, row, 0);
            this.wallLayer.setCell(column, row, tile);
          } else {
            this.floorLayer.setCell(column, row, tile);
            this.wallLayer.setCell(column, row, 0);
          }
        }
      }
    } catch (Exception e) {
      System.out.println("Scene类-enterScene方法-76行");
      e.printStackTrace();
    }
  }

  public TiledLayer getWallLayer() {
    return this.wallLayer;
  }

  /**
   * The origin and cell size come from the wall layer, which the constructor and setTileSet keep
   * the same size as the floor layer.
   */
  public int getOriginX() {
    return this.wallLayer.getX();
  }

  public int getOriginY() {
    return this.wallLayer.getY();
  }

  public int getCellWidth() {
    return this.wallLayer.getCellWidth();
  }

  public int getCellHeight() {
    return this.wallLayer.getCellHeight();
  }

  public int getWidth() {
    return this.floorLayer.getWidth();
  }

  public int getHeight() {
    return this.floorLayer.getHeight();
  }
}

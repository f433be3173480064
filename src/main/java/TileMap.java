import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

public class TileMap
{
  private TiledLayer blockLayer;
  private TiledLayer tileLayer;
  private int columns;
  private int rows;
  private int specialA;
  private int specialB;
  private int offset;

  public TileMap(int mapWidth, int mapHeight, Image tiles, int tileWidth, int tileHeight)
  {
    this.specialA = -1;
    this.specialB = -1;
    this.blockLayer = new TiledLayer(15, 20, tiles, tileWidth, tileHeight);
    this.tileLayer = new TiledLayer(15, 20, tiles, tileWidth, tileHeight);
    this.columns = 15;
    this.rows = 20;
  }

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
    this.blockLayer.setStaticTileSet(tiles, tileWidth, tileHeight);
    this.tileLayer.setStaticTileSet(tiles, tileWidth, tileHeight);
  }

  public void addLayers(LayerManager manager)
  {
    manager.append(this.tileLayer);
    manager.append(this.blockLayer);
  }

  public void setSpecialA(int tile)
  {
    this.specialA = tile;
  }

  public void setSpecialTiles(int tileA, int tileB)
  {
    this.specialA = tileA;
    this.specialB = tileB;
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
              return;
            }

            tile -= 48;

            if (tile >= 0 && tile <= 9) {
              int next = in.read();
              next -= 48;
              if (next >= 0 && next <= 9) {
                tile = tile * 10 + next;
              }
            }
          }

          if ((tile == this.specialA) || (tile == specialB))
          {
            this.blockLayer.setCell(column, row, 0);
            this.tileLayer.setCell(column, row, tile);
          } else {
            this.blockLayer.setCell(column, row, tile);
            this.tileLayer.setCell(column, row, 0);
          }
        }
      }
    } catch (Exception e) {
      System.out.println("Scene类-enterScene方法-76行");
      e.printStackTrace();
    }
  }

  public TiledLayer getTileLayer() {
    return this.tileLayer;
  }

  public int getOriginX() {
    return this.tileLayer.getX();
  }

  public int getOriginY() {
    return this.tileLayer.getY();
  }

  public int getCellWidth() {
    return this.tileLayer.getCellWidth();
  }

  public int getCellHeight() {
    return this.tileLayer.getCellHeight();
  }

  public int getBlockWidth() {
    return this.blockLayer.getWidth();
  }

  public int getBlockHeight() {
    return this.blockLayer.getHeight();
  }
}

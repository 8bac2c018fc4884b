/*
 * Holds one grid cell's contents as a type code plus a goal flag, and draws it into a square cell
 * with the lcdui Graphics API. paint first fills an amber background square, then draws the shape
 * for the tile's type on top. Sprite tiles take their frame from the shared JokoSoko.smileyImages
 * array, using anim as the index.
 */
import javax.microedition.lcdui.Graphics;

class Tile {
  static final int TYPE_EMPTY    = 0;
  static final int TYPE_SPRITE   = 1;
  static final int TYPE_WALL     = 2;
  static final int TYPE_BOX      = 3;
  static final int TYPE_PLAYER   = 4;
  static final int TYPE_PINK_BOX = 5;

  /**
   * One of the TYPE_ constants. TYPE_PLAYER has no case in paint, so a player tile shows only the
   * background.
   */
  int type;
  /**
   * Changes drawing only for empty and box tiles.
   */
  boolean goal;

  Tile(int type) {
    this.type = type;
    goal = false;
  }

  // The argument is ignored: this constructor always makes an empty goal tile.
  Tile(boolean goal) {
    this.goal = true;
    type = TYPE_EMPTY;
  }

  /**
   * With cellWidth 20, w is 16, x sits 2 pixels
   * into the cell, and the background fill covers 19 pixels from 1 pixel in.
   */
  public void paint(int column, int row, int cellWidth, int offsetX, int offsetY, Graphics g, int anim) {
    int w = cellWidth - 4;
    int x = offsetX + column * cellWidth + 2;
    int y = offsetY + row * cellWidth + 2;

    g.setColor(255,200,0);
    g.fillRect(x-1, y-1, w + 3, w + 3);

    switch(type) {
    case TYPE_EMPTY:
      if (goal) {
        g.setColor(100,0,0);
        g.drawRect(x,y,w,w);
        g.drawRect(x+2,y+2,w-4,w-4);
      }
      break;
    case TYPE_SPRITE:
      // anim must be a valid index into smileyImages.
      g.drawImage(JokoSoko.smileyImages[anim],x+1,y+1,Graphics.TOP | Graphics.LEFT);
      break;
    case TYPE_WALL:
      g.setColor(0,160,0);
      // Green covers the background, then light top and left lines and black right and bottom
      // lines give a raised edge.
      g.fillRect(x-1, y-1, w + 3, w + 3);
      g.setColor(0,240,0);
      g.drawLine(x,y-1,x+w+1,y-1);
      g.drawLine(x-2,y-2,x-2,y+w+2);

      g.setColor(0,0,0);
      g.drawLine(x+w+2,y-2,x+w+2,y+w+2);
      g.drawLine(x-2,y+w+2,x+w+2,y+w+2);
      break;
    case TYPE_BOX:
      g.setColor(170,170,200);
      // A box on a goal is drawn as an outlined square with an X.
      if (goal) {
        g.drawRect(x,y,w,w);
        g.drawLine(x+1,y+1,x+w,y+w);
        g.drawLine(x+1,y+w-1,x+w-1,y+1);
      } else {
        g.fillRect(x-1, y-1, w + 2, w + 2);
        g.setColor(200,200,240);
        g.drawLine(x-1,y-1,x+w+1,y-1);
        g.drawLine(x-1,y-1,x-1,y+w+1);
        g.setColor(70,70,100);
        g.drawLine(x+w+1,y-1,x+w+1,y+w+1);
        g.drawLine(x-1,y+w+1,x+w+1,y+w+1);
      }
      break;
    case TYPE_PINK_BOX:
      g.setColor(255,155,255);
      // x-2 equals offsetX + column * cellWidth, so this fills the whole cell, wider than the
      // other fills.
      g.fillRect(x-2, y-2, cellWidth, cellWidth);
      g.setColor(255,204,255);
      g.drawLine(x-1,y-1,x+w+2,y-1);
      g.drawLine(x-1,y-1,x-1,y+w+1);
      g.setColor(155,100,155);
      g.drawLine(x+w+1,y-1,x+w+1,y+w+1);
      g.drawLine(x-1,y+w+1,x+w+1,y+w+1);
      break;
    }
  }
}

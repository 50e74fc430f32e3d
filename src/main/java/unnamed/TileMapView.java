/*
 * Draws a scrolling football pitch: a tile background decoded from a map resource, white pitch
 * markings and two goal images, all placed relative to a camera position. load turns the map file
 * into per-tile horizontal offsets into a one-row tile sheet and then calls setScroll. setScroll
 * turns the camera into a first tile and a pixel remainder, and drawTiles and the goal methods
 * draw from that state, so load must run before any drawing. The tile grid is one tile larger than
 * the view in each direction so that partly scrolled edge tiles are covered.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapView {
    private Image tileSheet;
    private Image leftGoalImage;
    private Image rightGoalImage;
    private int tileWidth;
    private int tileHeight;
    private int gridWidth;
    private int gridHeight;
    private int viewTileWidth;
    private int viewTileHeight;
    private int mapWidth;
    private int mapHeight;
    private int tileCount;
    /**
     * Pixel remainder, 0 to 15, of the shifted camera inside the tile at startCol and startRow;
     * every tile is drawn this far left and up.
     */
    private int offsetX;
    private int offsetY;
    private int startCol;
    private int startRow;
    /**
     * Row-major, mapWidth*mapHeight entries, each the x position in pixels of that tile inside
     * tileSheet.
     */
    private short[] tileOffsets;
    private byte[] rawBuffer;
    /**
     * Camera position as passed in, used unshifted for the pitch lines and goals.
     */
    private int scrollX;
    private int scrollY;

    public TileMapView(int tileSizeX, int tileSizeY, int visibleTilesX, int visibleTilesY) {
        this.tileWidth = tileSizeX;
        this.tileHeight = tileSizeY;
        // Example: 10 by 8 visible tiles of 16 pixels give an 11 by 9 grid and a 176 by 144 clip
        // area.
        this.gridWidth = visibleTilesX + 1;
        this.gridHeight = visibleTilesY + 1;
        this.viewTileWidth = this.gridWidth * this.tileWidth;
        this.viewTileHeight = this.gridHeight * this.tileHeight;
    }

    public final void load(Image sheet, Image leftGoal, Image rightGoal, String name, int viewX, int viewY, int cameraPosX, int cameraPosY) {
        this.leftGoalImage = leftGoal;
        this.rightGoalImage = rightGoal;
        this.tileSheet = sheet;
        try {
            // The resource size is not known in advance, so the first pass counts bytes one at a
            // time and the second opens the resource again to read exactly that many.
            InputStream mapStream = this.getClass().getResourceAsStream("/" + name);
            int fileSize = 0;
            while (mapStream.read() != -1) {
                ++fileSize;
            }
            mapStream.close();
            System.out.println("file: [" + name + "] size = " + fileSize);
            this.rawBuffer = new byte[fileSize];
            mapStream = this.getClass().getResourceAsStream("/" + name);
            new DataInputStream(mapStream).readFully(this.rawBuffer, 0, fileSize);
            mapStream.close();
        }
        catch (IOException e) {
            System.out.println("InitTile>Read from file: ERROR");
            return;
        }
        try {
            // Header: map width and height as little-endian 16-bit values, then one byte per tile
            int widthLow = this.rawBuffer[0] & 0xFF;
            int widthHigh = this.rawBuffer[1] & 0xFF;
            // Example: bytes 20 00 give a width of 32.
            this.mapWidth = (widthHigh << 8) | widthLow;
            System.out.println("levelWidth = " + this.mapWidth);
            int heightLow = this.rawBuffer[2] & 0xFF;
            int heightHigh = this.rawBuffer[3] & 0xFF;
            this.mapHeight = (heightHigh << 8) | heightLow;
            System.out.println("levelHeight = " + this.mapHeight);
            this.tileCount = this.mapWidth * this.mapHeight;
            this.tileOffsets = new short[this.tileCount];
            for (int row = 0; row < this.mapHeight; ++row) {
                for (int col = 0; col < this.mapWidth; ++col) {
                    int bufferIndex = col + row * this.mapWidth;
                    // Tile bytes start after the 4-byte header; a file shorter than 4 +
                    // width*height bytes throws here, and load returns before setScroll.
                    int tileId = this.rawBuffer[4 + bufferIndex] & 0xFF;
                    // The sheet is a single row of tiles, so id 3 with 16-pixel tiles becomes
                    // offset 48; the value fits a short while id*tileWidth stays below 32768, e.g.
                    // 255*16 = 4080.
                    this.tileOffsets[bufferIndex] = (short)(tileId * this.tileWidth);
                }
            }
            // Drops the raw bytes once decoded; only tileOffsets is kept.
            this.rawBuffer = null;
        }
        catch (Exception e) {
            System.out.println("Tile->Init: " + e.getMessage());
            return;
        }
        this.setScroll(viewX, viewY);
    }

    /**
     * Any index outside the map falls back to 0, the top-left tile. A negative column inside a
     * valid row wraps instead: mapX -1 with mapY 2 gives the last tile of row 1.
     */
    private int indexAt(int mapX, int mapY) {
        int bufferIndex = mapX + mapY * this.mapWidth;
        if (bufferIndex < 0) {
            bufferIndex = 0;
        }
        if (bufferIndex >= this.tileCount) {
            bufferIndex = 0;
        }
        return bufferIndex;
    }

    public final void setScroll(int cameraPosX, int cameraPosY) {
        this.scrollX = cameraPosX;
        this.scrollY = cameraPosY;
        // The tile map sits 48 and 32 pixels off from pitch coordinates, so the pitch origin is at
        // map pixel (48, 32).
        cameraPosX += 48;
        cameraPosY += 32;
        // First visible tile and the pixel offset inside it
        this.startCol = cameraPosX >> 4;
        // The shifts treat tiles as 16 pixels whatever tileWidth is, and the arithmetic shift
        // floors negatives: camera x -60 becomes -12, so startCol is -1 and offsetX is 4.
        this.offsetX = cameraPosX - (this.startCol << 4);
        this.startRow = cameraPosY >> 4;
        this.offsetY = cameraPosY - (this.startRow << 4);
    }

    public final void drawTiles(Graphics g) {
        for (int y = 0; y < this.gridHeight; ++y) {
            for (int x = 0; x < this.gridWidth; ++x) {
                int drawX = (x << 4) - this.offsetX;
                int drawY = (y << 4) - this.offsetY;
                // Clips to one cell and draws the whole sheet shifted left by the tile's offset,
                // so only that tile shows; anchor 20 is TOP|LEFT.
                g.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                int bufferIndex = this.indexAt(x + this.startCol, y + this.startRow);
                g.drawImage(this.tileSheet, drawX - this.tileOffsets[bufferIndex], drawY, 20);
            }
        }
        // The clip is still the last cell here, so drawPitchLines resets it before drawing.
        drawPitchLines(g);
    }

    private void drawPitchLines(Graphics g) {
        // Markings use pitch coordinates on a 512 by 384 pitch minus the camera. Spots drawn 6
        // wide at x 48, 253 and 458 are centred at x 51, 256 and 461, y 192. Each D has radius 42
        // around its spot, and its ends, about 27 pixels to the side, land near the penalty-box
        // edges at x 77 and 435.
        g.setClip(0, 0, this.viewTileWidth, this.viewTileHeight);
        g.setColor(0xffffff);
        g.drawRect(0 - this.scrollX, 0 - this.scrollY, 512, 384); // pitch boundary
        g.drawRect(0 - this.scrollX, 99 - this.scrollY, 77, 185); // penalty area left
        g.drawRect(0 - this.scrollX, 147 - this.scrollY, 27, 90); // goal area left
        g.drawArc(9 - this.scrollX, 150 - this.scrollY, 84, 84, 311, 98); // "D" left
        g.fillArc(48 - this.scrollX, 189 - this.scrollY, 6, 6, 0, 360); // penalty spot left
        g.drawRect(435 - this.scrollX, 99 - this.scrollY, 77, 185); // penalty area right
        g.drawRect(485 - this.scrollX, 147 - this.scrollY, 27, 90); // goal area right
        g.drawArc(419 - this.scrollX, 150 - this.scrollY, 84, 84, 130, 100); // "D" right
        g.fillArc(458 - this.scrollX, 189 - this.scrollY, 6, 6, 0, 360); // penalty spot right
        g.drawLine(256 - this.scrollX, 0 - this.scrollY, 256 - this.scrollX, 384 - this.scrollY); // halfway line
        g.drawArc(214 - this.scrollX, 150 - this.scrollY, 84, 84, 0, 360); // center circle
        g.fillArc(253 - this.scrollX, 189 - this.scrollY, 6, 6, 0, 360); // center spot
        // Each corner arc is a quarter circle of radius 7 centred on a pitch corner.
        g.drawArc(-7 - this.scrollX, 377 - this.scrollY, 14, 14, 0, 90); // bottom left corner
        g.drawArc(505 - this.scrollX, 377 - this.scrollY, 14, 14, 90, 90); // bottom right corner
        g.drawArc(-7 - this.scrollX, -7 - this.scrollY, 14, 14, 270, 90); // top left corner
        g.drawArc(505 - this.scrollX, -7 - this.scrollY, 14, 14, 180, 90); // top right corner
    }

    public final void drawLeftGoal(Graphics g) {
        g.setClip(0, 0, this.viewTileWidth, this.viewTileHeight);
        // The left goal image starts 34 pixels left of the goal line at x 0, and the right one in
        // drawRightGoal starts at x 512, both at y 154.
        g.drawImage(this.leftGoalImage, -34 - this.scrollX, 154 - this.scrollY, 20);
    }

    public final void drawRightGoal(Graphics g) {
        g.setClip(0, 0, this.viewTileWidth, this.viewTileHeight);
        g.drawImage(this.rightGoalImage, 512 - this.scrollX, 154 - this.scrollY, 20);
    }
}

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

//tile map: the collision grid of the current map, drawn as plain coloured tiles
public final class TileMap
{
    //tile colours: 0 grass, 1 wall, 2 water, 3 town floor
    private static final int[] COLORS = {0x3C8C3C, 0x707070, 0x2850C8, 0xC8B48C};

    private static int cols = 1;
    private static int rows = 1;
    private static int tileW = 16;
    private static int tileH = 16;
    private static byte[] tiles = {1};

    //reads the tile part of map.bin: cols, rows, tile width, tile height, then one byte per tile
    public static void load(DataInputStream in) throws IOException
    {
        cols = in.readShort();
        rows = in.readShort();
        tileW = in.readShort();
        tileH = in.readShort();
        tiles = new byte[cols * rows];
        in.readFully(tiles);
    }

    public static int tileWidth()
    {
        return tileW;
    }

    public static int tileHeight()
    {
        return tileH;
    }

    //map size in px
    public static int mapWidth()
    {
        return cols * tileW;
    }

    public static int mapHeight()
    {
        return rows * tileH;
    }

    //collision at a pixel: 0 free, non-zero blocked (walls, water, and everything outside the map)
    public static int tileAt(int px, int py)
    {
        if (px < 0 || py < 0 || px / tileW >= cols || py / tileH >= rows)
            return 1;
        int t = tiles[py / tileH * cols + px / tileW];
        return t == 1 || t == 2 ? t : 0;
    }

    //draws the tiles inside the clip; (camX,camY) is the world point at the screen's top left
    public static void paint(Graphics g, int camX, int camY)
    {
        int c0 = Math.max(0, (camX + g.getClipX()) / tileW);
        int r0 = Math.max(0, (camY + g.getClipY()) / tileH);
        int c1 = Math.min(cols - 1, (camX + g.getClipX() + g.getClipWidth() - 1) / tileW);
        int r1 = Math.min(rows - 1, (camY + g.getClipY() + g.getClipHeight() - 1) / tileH);
        for (int r = r0; r <= r1; r++)
        {
            for (int c = c0; c <= c1; c++)
            {
                int t = tiles[r * cols + c];
                g.setColor(t >= 0 && t < COLORS.length ? COLORS[t] : 0);
                g.fillRect(c * tileW - camX, r * tileH - camY, tileW, tileH);
            }
        }
    }
}

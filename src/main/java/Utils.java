import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

//static helpers: random rolls, box geometry, array IO, text and translucent drawing
public final class Utils
{
    private static final Random random = new Random();

    //random number in [0,n), 0 when n <= 0
    public static int randomInt(int n)
    {
        return n > 0 ? random.nextInt(n) : 0;
    }

    //random number in [lo,hi)
    public static int randomInt(int lo, int hi)
    {
        return lo + randomInt(hi - lo);
    }

    //true with p percent
    public static boolean rollChance(int p)
    {
        return randomInt(100) < p;
    }

    //true with a chance of a/b
    public static boolean rollChance(int a, int b)
    {
        return randomInt(b) < a;
    }

    //point inside the rectangle given by its corners (inclusive)
    public static boolean contains(int px, int py, int x1, int y1, int x2, int y2)
    {
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    //two boxes {left,top,right,bottom} overlap
    public static boolean intersects(short[] a, short[] b)
    {
        return a != null && b != null
            && a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    //moves a box in place
    public static void offsetBox(short[] box, int dx, int dy)
    {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    //target inside the zone that goes reach px from (ox,oy) in the facing direction (0 left 1 right 2 up 3 down)
    //and breadth/2 px to each side
    public static boolean inZone(int facing, int ox, int oy, int reach, int breadth, int tx, int ty)
    {
        int half = breadth / 2;
        switch (facing)
        {
            case 0:
                return contains(tx, ty, ox - reach, oy - half, ox, oy + half);
            case 1:
                return contains(tx, ty, ox, oy - half, ox + reach, oy + half);
            case 2:
                return contains(tx, ty, ox - half, oy - reach, ox + half, oy);
            default:
                return contains(tx, ty, ox - half, oy, ox + half, oy + reach);
        }
    }

    //packs two values into one int (a high, b low)
    public static int combine(short a, short b)
    {
        return a << 16 | b & 0xFFFF;
    }

    //arrays are written length first; null is written as -1
    public static void writeShorts(short[] a, DataOutputStream out) throws IOException
    {
        out.writeShort(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; i++)
            out.writeShort(a[i]);
    }

    public static short[] readShorts(DataInputStream in) throws IOException
    {
        int n = in.readShort();
        if (n < 0)
            return null;
        short[] a = new short[n];
        for (int i = 0; i < n; i++)
            a[i] = in.readShort();
        return a;
    }

    public static void writeInts(int[] a, DataOutputStream out) throws IOException
    {
        out.writeShort(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; i++)
            out.writeInt(a[i]);
    }

    public static int[] readInts(DataInputStream in) throws IOException
    {
        int n = in.readShort();
        if (n < 0)
            return null;
        int[] a = new int[n];
        for (int i = 0; i < n; i++)
            a[i] = in.readInt();
        return a;
    }

    public static void writeTable(short[][] t, DataOutputStream out) throws IOException
    {
        out.writeShort(t == null ? -1 : t.length);
        for (int i = 0; t != null && i < t.length; i++)
            writeShorts(t[i], out);
    }

    public static short[][] readTable(DataInputStream in) throws IOException
    {
        int n = in.readShort();
        if (n < 0)
            return null;
        short[][] t = new short[n][];
        for (int i = 0; i < n; i++)
            t[i] = readShorts(in);
        return t;
    }

    //text with a 1-px outline
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int color, int outline)
    {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    //word-wrapped text in the box x,y,w,h ('&' breaks the line), shifted up by -scrollY and clipped to the box;
    //the anchor's horizontal part aligns the lines in the box; returns the height of the whole text
    public static int drawWrappedText(Graphics g, String s, int scrollY, int x, int y, int w, int h, int anchor)
    {
        if (s == null)
            return 0;
        Font font = Ui.smallFont;
        int lineHeight = font.getHeight();
        int align = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int lx = x;
        if (align == Graphics.HCENTER)
            lx = x + w / 2;
        else if (align == Graphics.RIGHT)
            lx = x + w;
        else
            align = Graphics.LEFT;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.setFont(font);
        int lines = 0;
        int start = 0;
        int len = s.length();
        while (start < len)
        {
            int end = lineEnd(s, start, w, font);
            g.drawString(s.substring(start, end), lx, y + scrollY + lines * lineHeight, align | Graphics.TOP);
            lines++;
            start = end;
            //skip the space or '&' the line broke at
            if (start < len && (s.charAt(start) == ' ' || s.charAt(start) == '&'))
                start++;
        }
        g.setClip(cx, cy, cw, ch);
        return lines * lineHeight;
    }

    //end (exclusive) of the line that starts at start
    private static int lineEnd(String s, int start, int w, Font font)
    {
        int space = -1;
        for (int i = start; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '&')
                return i;
            if (c == ' ')
                space = i;
            if (font.substringWidth(s, start, i - start + 1) > w)
                return space > start ? space : Math.max(i, start + 1);
        }
        return s.length();
    }

    //drawWrappedText in the box rect[1..4]
    public static int drawWrappedInRect(Graphics g, String s, int scrollY, int[] rect, int anchor)
    {
        return drawWrappedText(g, s, scrollY, rect[1], rect[2], rect[3], rect[4], anchor);
    }

    //translucent fill with an 0xAARRGGBB colour
    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb)
    {
        if (w <= 0 || h <= 0)
            return;
        //an image with alpha blends on every host (MicroEmulator's drawRGB overwrites)
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.LEFT | Graphics.TOP);
    }

    //translucent fill of the box rect[1..4]
    public static void fillAlphaArea(Graphics g, int[] rect, int argb)
    {
        fillAlphaRect(g, rect[1], rect[2], rect[3], rect[4], argb);
    }

    //plain two-line frame around the box rect[1..4]
    public static void drawPanelFrame(Graphics g, int[] rect, int style)
    {
        g.setColor(0xFFFFFF);
        g.drawRect(rect[1], rect[2], rect[3] - 1, rect[4] - 1);
        g.setColor(0x808080);
        g.drawRect(rect[1] + 1, rect[2] + 1, rect[3] - 3, rect[4] - 3);
    }

    //stops and closes a player; null and errors are ignored
    public static void stopMusic(Player p)
    {
        if (p == null)
            return;
        try
        {
            p.stop();
        }
        catch (Throwable e)
        {
        }
        try
        {
            p.close();
        }
        catch (Throwable e)
        {
        }
    }
}

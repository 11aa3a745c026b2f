import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

//animation set: per action a list of frames (duration, move step, body and attack box), drawn as placeholder boxes
public final class Stage
{
    //all sets by id (null where the file has none)
    public static Stage[] instances = new Stage[0];

    //frame count of each action
    public short[] frameCounts;

    //placeholder colour 0xRRGGBB
    private int color;
    private short[] palette;
    //[action][frame] = {duration, speed, bodyL, bodyT, bodyR, bodyB, atkL, atkT, atkR, atkB}
    private short[][][] frames;

    //reads anim.bin
    public static void loadAll(DataInputStream in) throws IOException
    {
        // The first short sizes the id table and the second counts the records, so every id read
        // below must be under the first or the store fails; ids with no record stay null.
        instances = new Stage[in.readShort()];
        int n = in.readShort();
        for (int i = 0; i < n; i++)
        {
            int id = in.readShort();
            Stage s = new Stage();
            s.color = in.readInt();
            s.palette = new short[in.readShort()];
            for (int k = 0; k < s.palette.length; k++)
                s.palette[k] = in.readShort();
            int actions = in.readShort();
            s.frameCounts = new short[actions];
            s.frames = new short[actions][][];
            for (int a = 0; a < actions; a++)
            {
                s.frameCounts[a] = in.readShort();
                // Every frame row holds exactly 10 shorts, the layout given above frames.
                s.frames[a] = new short[s.frameCounts[a]][10];
                for (int f = 0; f < s.frameCounts[a]; f++)
                {
                    for (int k = 0; k < 10; k++)
                        s.frames[a][f][k] = in.readShort();
                }
            }
            instances[id] = s;
        }
    }

    //the frame's row
    private short[] frame(int action, int frame)
    {
        return frames[action][frame];
    }

    //ticks the frame lasts (at least 1; 1 past the last frame, where GameScreens' previews of actions of several
    //lengths share one playback)
    public int duration(int action, int frame)
    {
        // A stored duration of 0 or less still lasts 1 tick, so update always moves on.
        return frame < frameCounts[action] ? Math.max(1, frame(action, frame)[0]) : 1;
    }

    //move step of the frame in px
    public int getSpeed(int action, int frame)
    {
        return frame(action, frame)[1];
    }

    //a new box {l,t,r,b} relative to the foot point, facing right; type 0 body, 1 attack
    public short[] getBox(byte type, int action, int frame)
    {
        short[] box = new short[4];
        // Type 0 copies shorts 2 to 5 (the body box) and type 1 copies shorts 6 to 9 (the attack
        // box).
        System.arraycopy(frame(action, frame), 2 + type * 4, box, 0, 4);
        return box;
    }

    //a new copy of the default palette (at least 6 entries)
    public short[] copyPalette()
    {
        // Entries past the stored palette stay 0, so a palette of 4 comes back as
        // {p0,p1,p2,p3,0,0}.
        short[] p = new short[Math.max(6, palette.length)];
        System.arraycopy(palette, 0, p, 0, palette.length);
        return p;
    }

    //advances st = {frame, tick}; after the last frame it is back to {0,0}.
    //frame 0 lasts at least 2 ticks so that the first update from {0,0} leaves {0,0}.
    public void update(short action, short[] st)
    {
        st[1]++;
        // The sum check keeps a 1-tick frame 0 from advancing on the first call: {0,0} becomes
        // {0,1}, and only the next call gives {1,0}.
        if (st[1] >= duration(action, st[0]) && st[0] + st[1] > 1)
        {
            st[1] = 0;
            st[0]++;
            // After the last frame it wraps to 0.
            if (st[0] >= frameCounts[action])
                st[0] = 0;
        }
    }

    public void draw(Graphics g, int action, short frame, int x, int y, boolean flip)
    {
        draw(g, action, frame, x, y, flip, null);
    }

    //the body box at the foot point (x,y) in the set's colour, shaded by the palette, mirrored by flip,
    //with a line that moves down each frame
    public void draw(Graphics g, int action, short frame, int x, int y, boolean flip, short[] palette)
    {
        short[] f = frame(action, frame);
        // Mirroring swaps and negates the edges around the foot point: a box l=-4, r=6 flipped
        // gives l=-6, r=4.
        int l = flip ? -f[4] : f[2];
        int r = flip ? -f[2] : f[4];
        int t = f[3];
        int h = f[5] - t;
        // An empty or inverted box draws nothing, which also keeps h above 0 for the modulo below.
        if (r <= l || h <= 0)
            return;
        int c = color;
        if (palette != null && palette.length > 0)
        {
            int sum = 0;
            for (int i = 0; i < palette.length; i++)
                sum += palette[i];
            // This gives one brightening step of 0 to 112 in 16s, added to each channel and capped
            // at 255; a sum of 11 gives 3 << 4 = 48.
            int d = (sum & 7) << 4;
            c = Math.min(255, (c >> 16 & 255) + d) << 16 | Math.min(255, (c >> 8 & 255) + d) << 8
                | Math.min(255, (c & 255) + d);
        }
        g.setColor(c);
        g.fillRect(x + l, y + t, r - l, h);
        g.setColor(0);
        // The line sits (frame*3) mod h below the top: frame 5 with h 12 puts it 3 px down.
        g.drawLine(x + l, y + t + frame * 3 % h, x + r - 1, y + t + frame * 3 % h);
    }
}

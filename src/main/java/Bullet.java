import javax.microedition.lcdui.Graphics;

//bullets: a pool of 40 projectiles that fly straight, hit actors and end at their range or a wall
//data: [0] action (>= 0 in use, -1 free), [1] phase (0 flying, 1 playing its end action), [2] flags (4 hurts the hero
//and pets, 8 hurts monsters, 32 mirrored, 128 reflectable, 0x200 broken by the hero's hit), [3] anim set (the owner's),
//[4] range left in tiles (a reflect sets 5), [5] px flown in the current tile, [6],[7] x,y px, [8] damage,
//[9] end action (-1 none), [10],[11] dx,dy px per tick (a reflect negates dy)
public class Bullet
{
    /**
     * Fixed size: launch returns null once all 40 are in use.
     */
    public static final Bullet[] pool = new Bullet[40];
    //sin of 0,15,...,90 degrees * 256
    private static final short[] SIN = {0, 66, 128, 181, 222, 247, 256};
    private static final int RANGE = 8;

    public short[] data = new short[12];
    public Actor owner;
    //{frame, tick} of the current action
    private short[] anim = new short[2];
    //flags 4|8 at launch: the owner is safe until a reflect changes them
    private int side;

    static
    {
        for (int i = 0; i < pool.length; i++)
        {
            pool[i] = new Bullet();
            pool[i].data[0] = -1;
        }
    }

    //takes a free bullet; name, a and b are unused; angle 0 right, 90 down, 180 left, 270 up. Null when the pool is full
    public static Bullet launch(String name, int flags, int set, int action, int endAction, int x, int y, int a, int b,
                                int angleDeg, int speed, int damage, Actor owner)
    {
        for (int i = 0; i < pool.length; i++)
        {
            Bullet bullet = pool[i];
            // data[0] -1 marks a free bullet; any action >= 0 means in use.
            if (bullet.data[0] >= 0)
                continue;
            short[] d = bullet.data;
            d[0] = (short)action;
            d[1] = 0;
            d[2] = (short)flags;
            d[3] = (short)set;
            d[4] = RANGE;
            d[5] = 0;
            d[6] = (short)x;
            d[7] = (short)y;
            d[8] = (short)damage;
            d[9] = (short)endAction;
            // cos comes from sin(angle + 90). Speed 6 at angle 0 gives dx 6, dy 0; at 45 it gives
            // 6*181 >> 8 = 4 on both axes.
            d[10] = (short)(speed * sin(angleDeg + 90) >> 8);
            d[11] = (short)(speed * sin(angleDeg) >> 8);
            bullet.anim[0] = bullet.anim[1] = 0;
            // Only side bits 4 and 8 are kept, for the owner test in update.
            bullet.side = flags & 12;
            bullet.owner = owner;
            return bullet;
        }
        return null;
    }

    //sin * 256
    private static int sin(int deg)
    {
        // Negative angles wrap first: -90 becomes 270. Angles between the 15 degree steps round
        // down within the quarter, so 20 uses 15.
        deg = (deg % 360 + 360) % 360;
        int q = deg % 180;
        int v = SIN[(q <= 90 ? q : 180 - q) / 15];
        return deg < 180 ? v : -v;
    }

    //ends the bullet: plays its end action first if it has one
    public void destroy()
    {
        // The first call turns the bullet into its end action and keeps it in use; a second call,
        // or one without an end action, frees it.
        if (data[1] == 0 && data[9] >= 0)
        {
            data[1] = 1;
            data[0] = data[9];
            anim[0] = anim[1] = 0;
        }
        else
        {
            data[0] = -1;
            owner = null;
        }
    }

    private Stage stage()
    {
        return Stage.instances[data[3]];
    }

    //world box: the attack box of the set's action, or 8x8 around x,y
    private short[] getBox()
    {
        Stage s = stage();
        short[] box = s != null ? s.getBox((byte)1, data[0], anim[0]) : new short[4];
        // An empty box, and any bullet without a set, gets 8x8 centred on x,y.
        if (box[2] <= box[0] || box[3] <= box[1])
        {
            box[0] = box[1] = -4;
            box[2] = box[3] = 4;
        }
        else if ((data[2] & 32) != 0)
        {
            short l = box[0];
            box[0] = (short)-box[2];
            box[2] = (short)-l;
        }
        Utils.offsetBox(box, data[6], data[7]);
        return box;
    }

    //moves every bullet, hits actors, ends them at their range or a wall
    public static void updateAll()
    {
        for (int i = 0; i < pool.length; i++)
        {
            if (pool[i].data[0] >= 0)
                pool[i].update();
        }
    }

    private void update()
    {
        Stage s = stage();
        // While playing its end action the bullet neither moves nor hits.
        if (data[1] == 1)
        {
            //end action: free once it has played through
            if (s != null)
                s.update(data[0], anim);
            if (s == null || anim[0] == 0 && anim[1] == 0)
                destroy();
            return;
        }
        if (s != null)
            s.update(data[0], anim);
        data[6] += data[10];
        data[7] += data[11];
        // Distance counts the longer axis only: dx 3, dy 4 adds 4 px, so with 16 px tiles the
        // range drops by one every 4 ticks; tileWidth is used for both axes.
        data[5] += Math.max(Math.abs(data[10]), Math.abs(data[11]));
        while (data[5] >= TileMap.tileWidth())
        {
            data[5] -= TileMap.tileWidth();
            data[4]--;
        }
        // Walls are tested at the bullet's point, not its box.
        if (data[4] <= 0 || TileMap.tileAt(data[6], data[7]) != 0)
        {
            destroy();
            return;
        }
        short[] box = getBox();
        Actor[] actors = Game.actors;
        for (int i = 0; i < actors.length; i++)
        {
            // The owner is skipped only while the side bits are as at launch, so a reflected
            // bullet can hit it; dead actors are always skipped.
            Actor a = actors[i];
            //only the side it hurts, alive (a unit would dodge any bullet it is asked about)
            if (a == owner && (data[2] & 12) == side || (data[2] & (a.hasKindFlag(2) ? 8 : 4)) == 0 || a.hasFlag(128))
                continue;
            // A target that refuses the hit leaves the bullet flying on through it.
            if (Utils.intersects(box, a.getBodyBox()) && a.takeBullet(this))
            {
                destroy();
                return;
            }
        }
    }

    //draws every bullet with its set's action, or a small square without a set
    public static void paintAll(Graphics g)
    {
        for (int i = 0; i < pool.length; i++)
        {
            Bullet b = pool[i];
            if (b.data[0] < 0)
                continue;
            int x = b.data[6] - Game.cameraX;
            int y = b.data[7] - Game.cameraY;
            Stage s = b.stage();
            if (s != null)
            {
                s.draw(g, b.data[0], b.anim[0], x, y, (b.data[2] & 32) != 0);
            }
            else
            {
                g.setColor(0xFF8000);
                g.fillRect(x - 3, y - 3, 6, 6);
            }
        }
    }

    //frees every bullet
    public static void clearAll()
    {
        for (int i = 0; i < pool.length; i++)
        {
            pool[i].data[0] = -1;
            pool[i].owner = null;
        }
    }
}

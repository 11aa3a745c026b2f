import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

//base class of every unit: the record and the attribute table, the state machine, animation, movement, boxes,
//hits and status effects
public class Actor
{
    //one tick is 70 ms
    private static final int TICKS_PER_SECOND = 14;
    //ticks an actor cannot be hit again after a blow
    private static final int GUARD_TICKS = 4;
    //ticks a pop-up text stays up
    private static final int MESSAGE_TICKS = 30;

    //the record, one array under both names (set through setData): [0] kind, [1] slot, [2] flags, [3] state,
    //[6] anim set, [7] action, [8],[9] x,y of the foot point, [15] direction 0 left 1 right 2 up 3 down,
    //[16..45] template values copied into the table by initStats
    public short[] data;
    public short[] state;
    //the attribute table, one array under all four names (set through setStats): [2] speed, [4],[5] hp, [6],[7] mp,
    //[8] attack, [9] defense, [10] exp, [12..14] hit effect levels, [18..20] their chances
    public int[] stats;
    public int[] table;
    public int[] attrs;
    public int[] values;

    //hurt (state 6) mode: 0 flinch in place, 1 and 2 knocked back
    public byte subState;
    //attack (state 5) variant
    public byte animIndex;
    //idle countdown, counted down by the idle hooks
    public int waitTimer;
    //re-aim delay, reload and protection after a blow, counted down here each tick
    public byte faceDelay;
    public short attackCooldown;
    public int guard;
    //ticks in the current state, counted by the hooks
    public int tick;
    //playback of the current action {frame, tick}
    public short[] counters = new short[2];
    //the current attack has hit something
    public boolean hitLanded;
    //status effects 0 slow, 1 poison, 2 stun: on, ticks left, strength
    public boolean[] flags = new boolean[5];
    public int[] counts = new int[5];
    public short[] levels = new short[5];
    public String label;
    //appearance slots (imod << 8 | part), null = the set's own
    public short[] palette;
    //direction of the last blow taken (the attacker's facing)
    public short hitDirection;

    //the action has played to its end since it started
    private boolean animDone;
    //the current frame's hit moment has been taken (isHitFrame)
    private boolean hitTaken;
    /**
     * Starts at -1 so that after a restart the first frame played, frame 0 included, counts as a
     * new frame and clears hitTaken.
     */
    private short lastFrame = -1;
    //pop-up text above the actor
    private String message;
    private int messageColor;
    private int messageTimer;

    public void setData(short[] d)
    {
        data = state = d;
    }

    public void setStats(int[] t)
    {
        stats = table = attrs = values = t;
    }

    //fills the table from the record (subclasses)
    public void initStats()
    {
    }

    public void saveState(DataOutputStream out) throws IOException
    {
        // Record first, then table: loadState reads them back in this order, so change both
        // together.
        Utils.writeShorts(data, out);
        Utils.writeInts(stats, out);
    }

    public void loadState(DataInputStream in) throws IOException
    {
        setData(Utils.readShorts(in));
        setStats(Utils.readInts(in));
        // Playback counters are not saved, so a loaded actor starts its saved action from the
        // first frame.
        restartAnimation();
    }

    /*
     * once a tick: timers, status effects, animation, then the hook of the state;
     * false for the states the subclasses handle (9-11)
     */
    public boolean handleState()
    {
        // These countdowns run before the active check, so they still fall while flag 8 is off;
        // status effects, playback and the state hook do not.
        if (faceDelay > 0) --faceDelay;
        if (attackCooldown > 0) --attackCooldown;
        if (guard > 0) --guard;
        if (messageTimer > 0) --messageTimer;
        //inactive (a stored pet, a hidden block): nothing runs
        if (!hasFlag(8)) return true;
        // Status and playback come before the hook, so the hook sees this tick's isAnimationDone
        // and hit frame.
        tickStatus();
        animate();
        switch (data[3])
        {
            case 0:
                updateIdle();
                return true;
            case 1:
                updateChase();
                return true;
            case 2:
            case 3://scripted stand
                return true;
            case 4://scripted walk
                updateMove();
                return true;
            case 5:
                attack();
                return true;
            case 6:
                updateHurt();
                return true;
            case 7:
                updateDodge();
                return true;
            case 8:
                updateDying();
                return true;
            default:
                // When this returns false the subclass runs its own state; every other state is
                // finished here.
                return false;
        }
    }

    //state 0 idle
    public void updateIdle()
    {
    }

    //state 1 walk
    public void updateChase()
    {
    }

    //state 4 scripted walk
    public void updateMove()
    {
        move();
    }

    //one walking step ahead
    public void move()
    {
        tryMove(data[15]);
    }

    //state 5 attack
    public void attack()
    {
        if (isAnimationDone()) setState((short)0);
    }

    //state 6 hurt
    public void updateHurt()
    {
        if (isAnimationDone()) setState((short)0);
    }

    //state 7 dodge
    public void updateDodge()
    {
        if (isAnimationDone()) setState((short)0);
    }

    //state 8 dying: once the death animation has played, a monster's exp goes to the hero and the actor leaves
    //its own slot (loot is the subclasses'; the hero stays for the game over; a dead pet stays in the hero's pet
    //slot, which Pet.create clones, but out of the live list)
    public void updateDying()
    {
        // An actor still playing its death waits, and the hero never leaves its slot from here.
        if (!isAnimationDone() || this == Game.hero) return;
        // Only kinds with category bit 2 give exp.
        if (hasKindFlag(2)) Game.hero.addExpFrom(this);
        // Only this actor's own slot is touched, and only while it still holds this actor.
        if (Game.actorSlots[data[1]] == this) Game.actorSlots[data[1]] = null;
        // Game.updatePlay walks the list it started with, so the rest of this tick still runs;
        // from the next tick the actor is gone.
        Game.refreshActors();
    }

    //-------------------- states and animation --------------------

    public void setState(short s)
    {
        // The state is written before updateFrame so the subclass picks the action of the new
        // state.
        data[3] = s;
        tick = 0;
        hitLanded = false;
        // Needed because setFrame skips the restart when the new state keeps the same action;
        // without it a repeated attack would go on from the middle.
        restartAnimation();
        updateFrame();
    }

    //picks the action for the state and direction (subclasses, through setFrame)
    public void updateFrame()
    {
    }

    //sets the action; a new action starts from its first frame
    public void setFrame(short action)
    {
        // Asking for the current action again keeps its playback going.
        if (data[7] == action) return;
        data[7] = action;
        restartAnimation();
    }

    public boolean isAnimationDone()
    {
        return animDone;
    }

    //in the striking part of an attack: the frame has an attack box
    public boolean isAttacking()
    {
        return data[3] == 5 && frameBox((byte)1) != null;
    }

    //the moment to test hits or fire: the first ask in each striking frame (Hero skips asking on the tick that
    //queues a combo, so the blow comes a tick later instead of never)
    public boolean isHitFrame()
    {
        // hitTaken is cleared by animate whenever the frame number changes, so a frame lasting
        // several ticks yields one hit, and two striking frames yield two.
        if (hitTaken || !isAttacking()) return false;
        hitTaken = true;
        return true;
    }

    //ticks added each tick to the wind-up of an attack until it lands (table [3], from record [17])
    public int getProgressStep()
    {
        return stats == null ? 0 : stats[3];
    }

    //the attack's step ahead: the frame's move step
    public void advance()
    {
        Stage s = stage();
        if (s != null) stepBy(data[15], s.getSpeed(data[7], counters[0]));
    }

    //hurt mode 0: the actor flinches in place
    public void waitStep()
    {
    }

    //hurt modes 1 and 2: pushed the way the blow went by the frame's move step
    public void moveStep()
    {
        Stage s = stage();
        if (s != null) stepBy(hitDirection, s.getSpeed(data[7], counters[0]));
    }

    private Stage stage()
    {
        // data[6] indexes the loaded sets; a null entry means the actor has no set, which every
        // caller here handles.
        return Stage.instances[data[6]];
    }

    private void restartAnimation()
    {
        counters[0] = counters[1] = 0;
        lastFrame = -1;
        animDone = false;
    }

    //one tick of playback; the action is done when it wraps to {0,0} (an actor without a set is always done)
    private void animate()
    {
        Stage s = stage();
        if (s == null)
        {
            // Without a set every action counts as finished at once, so states 5 to 8 end on their
            // first hook.
            animDone = true;
            return;
        }
        s.update(data[7], counters);
        // animDone stays true after the wrap, even as the action loops on, until restartAnimation.
        if (counters[0] == 0 && counters[1] == 0) animDone = true;
        if (counters[0] != lastFrame) hitTaken = false;
        lastFrame = counters[0];
    }

    //-------------------- position, direction, movement --------------------

    public short getX()
    {
        return data[8];
    }

    public short getY()
    {
        return data[9];
    }

    public void moveTo(short x, short y)
    {
        data[8] = x;
        data[9] = y;
    }

    public short getFacing()
    {
        return data[15];
    }

    //the facing Utils.inZone takes (0 left, 1 right, 2 up, 3 down)
    public static int toFacing(int dir)
    {
        // Keeps the low two bits: 0 to 3 pass unchanged, 5 becomes 1.
        return dir & 3;
    }

    public void setDirection(short dir)
    {
        data[15] = dir;
        updateFrame();
    }

    //the direction of the longer axis towards the other actor; the facing when it stands on the same point (a unit
    //whose swing asks its own body)
    public short getDirectionTo(Actor a)
    {
        // Ties go to the horizontal axis: dx 5, dy -5 gives 1 (right); dx -3, dy 10 gives 3
        // (down).
        int dx = a.data[8] - data[8];
        int dy = a.data[9] - data[9];
        if (dx == 0 && dy == 0) return data[15];
        if (Math.abs(dx) >= Math.abs(dy)) return (short)(dx < 0 ? 0 : 1);
        return (short)(dy < 0 ? 2 : 3);
    }

    public int getOppositeDirection()
    {
        // Flips the low bit: left 0 and right 1 swap, up 2 and down 3 swap.
        return data[15] ^ 1;
    }

    //one step of the speed (table [2], less while slowed); false when a wall is in the way
    public boolean tryMove(int dir)
    {
        int speed = stats == null ? 0 : stats[2];
        // levels[0] is the percentage taken off: speed 4 slowed by 30 gives 4*70/100 = 2, rounded
        // down.
        if (flags[0]) speed = speed * (100 - levels[0]) / 100;
        return stepBy(dir, speed);
    }

    //moves px in the direction unless the body box would touch a blocked tile at a corner
    private boolean stepBy(int dir, int px)
    {
        int dx = dir == 0 ? -px : dir == 1 ? px : 0;
        int dy = dir == 2 ? -px : dir == 3 ? px : 0;
        // A zero step, or a direction above 3, moves nothing and still reports success.
        if (dx == 0 && dy == 0) return true;
        short[] box = getBodyBox();
        Utils.offsetBox(box, dx, dy);
        // Only the four corners of the moved box are tested; any non-zero tile blocks.
        if (TileMap.tileAt(box[0], box[1]) != 0 || TileMap.tileAt(box[2], box[1]) != 0
                || TileMap.tileAt(box[0], box[3]) != 0 || TileMap.tileAt(box[2], box[3]) != 0)
            return false;
        // The position changes only after the test passed; a blocked step leaves the actor where
        // it was.
        data[8] += dx;
        data[9] += dy;
        return true;
    }

    //-------------------- boxes (world px {l,t,r,b}) --------------------

    //the box of the current frame relative to the foot point, facing right; null when empty or without a set
    private short[] frameBox(byte type)
    {
        Stage s = stage();
        if (s == null) return null;
        short[] box = s.getBox(type, data[7], counters[0]);
        // A box with no width or no height counts as absent, so callers fall back to the default
        // body box or to no attack.
        return box[2] > box[0] && box[3] > box[1] ? box : null;
    }

    public short[] getBodyBox()
    {
        short[] box = frameBox((byte)0);
        // Without a frame box the body is 16 px wide and 16 px tall, centred on x and standing on
        // the foot point.
        if (box == null)
            box = new short[] {-8, -16, 8, 0};
        else if (data[15] == 0)
            mirror(box);
        Utils.offsetBox(box, data[8], data[9]);
        return box;
    }

    //the attack box mirrored when facing left, turned ahead (around its middle height) when facing up or down;
    //null when the frame has none
    public short[] getAttackBox()
    {
        short[] box = frameBox((byte)1);
        if (box == null) return null;
        if (data[15] == 0)
        {
            mirror(box);
        }
        else if (data[15] >= 2)
        {
            // The right-facing reach (near to far) becomes the vertical extent and the height
            // becomes the width. Box {4,-20,24,-4} facing down: near 4, far 24, mid -12, half 8,
            // giving {-8,-8,8,12}; facing up it gives {-8,-36,8,-16}.
            int near = box[0];
            int far = box[2];
            int mid = (box[1] + box[3]) / 2;
            int half = (box[3] - box[1]) / 2;
            box[0] = (short)-half;
            box[2] = (short)half;
            box[1] = (short)(data[15] == 2 ? mid - far : mid + near);
            box[3] = (short)(data[15] == 2 ? mid - near : mid + far);
        }
        Utils.offsetBox(box, data[8], data[9]);
        return box;
    }

    //the body box grown by a tile on every side (a sliding block starts when the hero steps in)
    public short[] getTriggerZone()
    {
        short[] box = getBodyBox();
        box[0] -= TileMap.tileWidth();
        box[1] -= TileMap.tileHeight();
        box[2] += TileMap.tileWidth();
        box[3] += TileMap.tileHeight();
        return box;
    }

    private static void mirror(short[] box)
    {
        // Reflects around x = 0 keeping left < right: {4,t,24,b} becomes {-24,t,-4,b}.
        short l = box[0];
        box[0] = (short)-box[2];
        box[2] = (short)-l;
    }

    //-------------------- flags --------------------

    //bits of the record's flag word: 8 active, 16 visible, 128 dead, 256 inactive, 4096 invincible
    public boolean hasFlag(int mask)
    {
        return (data[2] & mask) != 0;
    }

    public void setFlag(int mask)
    {
        data[2] |= mask;
    }

    public void clearFlag(int mask)
    {
        data[2] &= ~mask;
    }

    //category bits of the kind (Game.actorFlags): 2 hostile, 4 hostile, 32 marked green
    public boolean hasKindFlag(int mask)
    {
        // A kind outside Game.actorFlags has no category bits.
        return data[0] >= 0 && data[0] < Game.actorFlags.length && (Game.actorFlags[data[0]] & mask) != 0;
    }

    //-------------------- hits --------------------

    //can take a blow now: a fighter (has max hp), active, alive, not dodging or dying, not just hit
    private boolean canBeHurt()
    {
        // The guard only blocks while still in the hurt state; an actor that has recovered can be
        // hit at once.
        return stats != null && stats[5] > 0 && hasFlag(8) && !hasFlag(128 | 256)
                && data[3] != 2 && data[3] != 7 && data[3] != 8 && !(data[3] == 6 && guard > 0);
    }

    //a melee blow from the other side: damage, then death or knock-back; true when the blow lands
    public boolean takeBlow(Actor attacker)
    {
        // Blows only land across sides: attacker and target both with bit 2 or both without means
        // no effect.
        if (attacker == this || attacker.stats == null || attacker.hasKindFlag(2) == hasKindFlag(2) || !canBeHurt())
            return false;
        // Invincible (4096): the blow counts as landed for the attacker, but there is no damage,
        // effect or knock-back.
        if (hasFlag(4096)) return true;
        hurt(calcDamage(attacker.getAttackPower(), stats[9]), attacker);
        // A killing blow skips knock-back and effects and goes straight to dying.
        if (hasFlag(128))
        {
            setState((short)8);
            return true;
        }
        // Set before setState so moveStep in the hurt state pushes the way the blow travelled.
        hitDirection = attacker.data[15];
        applyHit(attacker, 1);
        setState((short)6);
        // After setState so updateFrame picks the hurt action for the new facing.
        faceAttacker(attacker);
        return true;
    }

    //a bullet that hurts this side (flag 4 the hero's side, 8 the hostile side): its damage, then death or a flinch
    public boolean takeBullet(Bullet bullet)
    {
        // A bullet hurts only if it carries the flag for this actor's side.
        if ((bullet.data[2] & (hasKindFlag(2) ? 8 : 4)) == 0 || !canBeHurt()) return false;
        if (hasFlag(4096)) return true;
        hurt(calcDamage(bullet.data[8], stats[9]), bullet);
        if (hasFlag(128))
        {
            setState((short)8);
            return true;
        }
        // Bullets make the target flinch in place; with no owner the guard is still set.
        applyHit(bullet.owner, 0);
        setState((short)6);
        return true;
    }

    //the attack of a blow (the hero adds a skill's bonus)
    public int getAttackPower()
    {
        return stats[8];
    }

    public int calcDamage(int atk, int def)
    {
        // Example: atk 20, def 10 gives 400/30 = 13; def 0 gives the full 20; any positive atk
        // does at least 1.
        if (atk <= 0) return 0;
        return Math.max(1, atk * atk / (atk + Math.max(def, 0)));
    }

    //loses hp; at 0 the actor is dead (flag 128; the caller sets state 8)
    public void hurt(int damage, Object source)
    {
        stats[4] -= damage;
        if (stats[4] <= 0)
        {
            stats[4] = 0;
            setFlag(128);
        }
    }

    //sets the hurt mode and the protection, and rolls the attacker's hit effects (slow, poison, stun)
    public void applyHit(Actor attacker, int mode)
    {
        subState = (byte)mode;
        // Protection is set before the attacker check, so every hit guards the actor.
        guard = GUARD_TICKS;
        if (attacker == null || attacker.stats == null) return;
        for (int i = 0; i < 3; i++)
        {
            // Levels above 4 use the fourth row; the row index is level - 1.
            int level = Math.min(attacker.stats[12 + i], 4);
            // Each effect rolls its own chance; a new roll overwrites a running effect of the same
            // kind.
            if (level > 0 && Utils.rollChance(attacker.stats[18 + i]))
            {
                short[] effect = GoodsData.effectValues[i][level - 1];
                flags[i] = true;
                levels[i] = effect[0];
                // Durations are in seconds: 3 s gives 42 ticks.
                counts[i] = effect[1] * TICKS_PER_SECOND;
            }
        }
    }

    //turns to face the attacker
    public void faceAttacker(Actor attacker)
    {
        setDirection(getDirectionTo(attacker));
    }

    public void addHp(int v)
    {
        // Clamped to 0..max hp; addMp does the same for mp.
        stats[4] = Math.max(0, Math.min(stats[4] + v, stats[5]));
    }

    public void addMp(int v)
    {
        stats[6] = Math.max(0, Math.min(stats[6] + v, stats[7]));
    }

    //-------------------- status effects --------------------

    //ends status n
    public void clearStatus(byte n)
    {
        flags[n] = false;
        counts[n] = 0;
        levels[n] = 0;
    }

    //poison takes its strength in hp each second (never the last one); every status runs out
    private void tickStatus()
    {
        for (int i = 0; i < flags.length; i++)
        {
            if (!flags[i]) continue;
            // Poison bites when the ticks left are a multiple of 14, before counting down: 42
            // ticks bite at 42, 28 and 14. It never takes the last hp: hp 5 with strength 10 ends
            // at 1, and hp 0 stays 0.
            if (i == 1 && stats != null && counts[i] % TICKS_PER_SECOND == 0)
                stats[4] = Math.max(Math.min(stats[4], 1), stats[4] - levels[1]);
            if (--counts[i] <= 0) clearStatus((byte)i);
        }
    }

    //-------------------- drawing --------------------

    //(x,y) = the foot point on screen; the set draws facing right, so facing left is mirrored
    public void paint(Graphics g, int x, int y)
    {
        // Without flag 16 neither the sprite nor the message is drawn.
        if (!hasFlag(16)) return;
        Stage s = stage();
        if (s != null) s.draw(g, data[7], counters[0], x, y, data[15] == 0, palette);
        if (messageTimer > 0)
        {
            short[] box = frameBox((byte)0);
            // The text rises half a pixel a tick, from 0 px when shown to 14 px at its last tick;
            // without a body box the top is taken as 16 px above the foot.
            int top = y + (box != null ? box[1] : -16) - 2 - (MESSAGE_TICKS - messageTimer) / 2;
            Utils.drawOutlinedText(g, message, x, top, Graphics.HCENTER | Graphics.BOTTOM, messageColor, 0);
        }
    }

    //a pop-up text above the actor for a while; type < 0 is a combat note (yellow), else white
    public void showMessage(int type, String text)
    {
        message = text;
        messageColor = type < 0 ? 0xFFFF00 : 0xFFFFFF;
        messageTimer = MESSAGE_TICKS;
    }

    //sets an appearance slot; the first call copies the set's palette
    public void setVisualSlot(int slotIndex, int imod, int part)
    {
        Stage s = stage();
        // The palette is copied once, on the first call; without a set no slot can be set.
        if (palette == null && s != null) palette = s.copyPalette();
        if (palette == null) return;
        // & binds tighter than |, so only part is masked: imod 3, part 5 gives 0x0305.
        palette[slotIndex] = (short)(imod << 8 | part & 0xFF);
    }
}

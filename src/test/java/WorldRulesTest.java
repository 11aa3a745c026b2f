import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

//the rules the fights rest on (damage, guard, invincibility, dodge, death, effects, walls, bullets, loot) and the
//helpers under them (Utils, Stage)
public class WorldRulesTest
{
    //the bandit standing idle, the hero 20 px to its left facing it
    static Actor idleBandit()
    {
        GameHost.newGame();
        Actor m = CombatTest.unit(CombatUnit.class, 0);
        m.waitTimer = 1000;
        m.stats[30] = 0;
        m.setState((short)0);
        m.setDirection((short)0);
        CombatTest.standBy(m, -20, 0);
        return m;
    }

    @Test
    public void blowsDamageByAttackAndDefenceThenGuardInvincibilityAndDeath()
    {
        assertEquals(16, Game.hero.calcDamage(20, 5));
        assertEquals(1, Game.hero.calcDamage(1, 100));
        assertEquals(0, Game.hero.calcDamage(0, 5));
        Actor m = idleBandit();
        Hero h = Game.hero;
        int hp = m.stats[4];
        assertTrue(m.canHit(h));
        assertEquals(hp - m.calcDamage(h.stats[8], m.stats[9]), m.stats[4]);
        assertEquals(6, m.data[3]);
        //guarded for a few ticks after a blow
        hp = m.stats[4];
        assertTrue(!m.canHit(h));
        assertEquals(hp, m.stats[4]);
        //the invincibility drug: a blow lands on the hero without hurting him
        Hero.addToBag(Drug.produce(11));
        h.useItem(0);
        hp = h.stats[4];
        assertTrue(h.canHit(m));
        assertEquals(hp, h.stats[4]);
        //the last hp: dead, dying, then gone with its exp given
        GameHost.tick(10);
        m.stats[4] = 1;
        int exp = h.stats[10];
        assertTrue(m.canHit(h));
        assertTrue(m.hasFlag(128));
        assertEquals(8, m.data[3]);
        assertTrue(!m.canHit(h));
        GameHost.tick(20);
        assertNull(Game.actorSlots[m.data[1]]);
        assertEquals(exp + m.stats[10], h.stats[10]);
    }

    @Test
    public void aUnitDodgesAFoesBlowItFacesUnlessStunnedButNeverItsOwnSides()
    {
        Actor m = idleBandit();
        Hero h = Game.hero;
        Actor captain = CombatTest.unit(CombatUnit.class, 1);
        m.stats[30] = 100;
        int hp = m.stats[4];
        //a monster's swing that catches a neighbour or itself passes it by
        assertTrue(!m.canHit(captain) && !m.canHit(m));
        assertEquals(0, m.data[3]);
        //a bullet of its own side flies through it (to the hero)
        Bullet.launch(null, 5, 60, 6, -1, m.data[8] + 20, m.data[9] - 10, 0, 0, 180, 10, 50, captain);
        GameHost.tick(1);
        assertEquals(0, m.data[3]);
        GameHost.tick(2);
        assertTrue(h.stats[4] < h.stats[5]);
        assertTrue(!m.canHit(h));
        assertEquals(7, m.data[3]);
        assertEquals(hp, m.stats[4]);
        GameHost.tick(10);
        m.flags[2] = true;
        m.setDirection((short)0);
        assertTrue(m.canHit(h));
        assertTrue(m.stats[4] < hp);
    }

    @Test
    public void aComboPressOnTheHitTickDelaysTheBlowInsteadOfLosingIt()
    {
        Actor m = idleBandit();
        int hp = m.stats[4];
        GameHost.press(-5);
        GameHost.tick(3);
        //the fourth tick shows the striking frame
        GameHost.press(-5);
        assertEquals(hp, m.stats[4]);
        GameHost.tick(1);
        assertTrue(m.stats[4] < hp);
    }

    @Test
    public void slowPoisonAndStunFromAnAttackersEffectsRunOut()
    {
        Actor m = idleBandit();
        Hero h = Game.hero;
        m.stats[12] = 1;
        m.stats[18] = 100;
        m.stats[13] = 1;
        m.stats[19] = 100;
        h.applyHit(m, 0);
        assertTrue(h.flags[0] && h.flags[1] && !h.flags[2]);
        //slowed by half
        int x = h.data[8];
        assertTrue(h.tryMove(0));
        assertEquals(x - h.stats[2] * (100 - h.levels[0]) / 100, h.data[8]);
        //poisoned: its strength each second, but never the last hp
        h.stats[4] = 3;
        GameHost.tick(30);
        assertEquals(1, h.stats[4]);
        GameHost.tick(15 * 14);
        assertTrue(!h.flags[0] && !h.flags[1]);
        //a stunned monster waits
        m.flags[2] = true;
        m.counts[2] = 100;
        m.waitTimer = 0;
        GameHost.tick(5);
        assertEquals(0, m.data[3]);
        m.activate((byte)2);
        GameHost.tick(1);
        assertTrue(m.data[3] != 0);
    }

    @Test
    public void movesStopAtWallsAndOutsideTheMap()
    {
        GameHost.newGame();
        Hero h = Game.hero;
        int w = TileMap.tileWidth();
        //the town's east wall is tile column 17: the body's right edge one px short of it
        h.moveTo((short)(17 * w - 9), (short)(9 * TileMap.tileHeight() + 12));
        assertTrue(!h.tryMove(1));
        assertEquals(17 * w - 9, h.data[8]);
        assertTrue(h.tryMove(0));
        assertTrue(TileMap.tileAt(17 * w, 150) != 0);
        assertEquals(0, TileMap.tileAt(17 * w - 1, 150));
        assertTrue(TileMap.tileAt(-1, 150) != 0 && TileMap.tileAt(TileMap.mapWidth() + 3 * w, 150) != 0
                && TileMap.tileAt(150, TileMap.mapHeight()) != 0);
    }

    @Test
    public void bulletsHurtOnlyTheirTargetSideAndEndAtAWallOrTheirRange()
    {
        Actor m = idleBandit();
        Hero h = Game.hero;
        int hp = h.stats[4];
        //the hero's side passes through the hero
        Bullet b = Bullet.launch(null, 8, 60, 6, -1, h.data[8] - 30, h.data[9] - 10, 0, 0, 0, 10, 30, null);
        GameHost.tick(4);
        assertEquals(hp, h.stats[4]);
        assertTrue(m.stats[4] < m.stats[5]);
        assertTrue(b.data[0] < 0);
        //up into the town's north wall
        b = Bullet.launch(null, 4, 60, 6, -1, 100, 60, 0, 0, 270, 10, 30, null);
        GameHost.tick(3);
        assertTrue(b.data[0] >= 0);
        GameHost.tick(2);
        assertTrue(b.data[0] < 0);
        //across the open field: 8 tiles
        b = Bullet.launch(null, 4, 60, 6, -1, 100, 300, 0, 0, 0, 16, 30, null);
        GameHost.tick(7);
        assertTrue(b.data[0] >= 0);
        GameHost.tick(1);
        assertTrue(b.data[0] < 0);
    }

    @Test
    public void lootWaitsOnTheGroundWhileTheBagIsFull()
    {
        GameHost.newGame();
        Hero h = Game.hero;
        for (int i = 0; i < Hero.bagCapacity; i++)
            Hero.addToBag(Drug.produce(1));
        Effect.create((byte)0, 0).setPosition((short)(h.data[8] - 8), (short)(h.data[9] - 8));
        GameHost.tick(3);
        assertTrue(Hero.bag[0] instanceof Drug && ((Drug)Hero.bag[0]).getId() == 1);
        Hero.removeFromBag(0);
        GameHost.tick(1);
        assertEquals(0, ((Drug)Hero.bag[0]).getId());
    }

    @Test
    public void rollsStayInTheirBounds()
    {
        for (int i = 0; i < 2000; i++)
        {
            int r = Utils.randomInt(5);
            assertTrue(r >= 0 && r < 5);
            r = Utils.randomInt(2, 4);
            assertTrue(r == 2 || r == 3);
            assertTrue(!Utils.rollChance(0) && Utils.rollChance(100));
            assertTrue(!Utils.rollChance(0, 7) && Utils.rollChance(7, 7));
        }
        assertEquals(0, Utils.randomInt(0));
    }

    @Test
    public void boxGeometry()
    {
        assertTrue(Utils.contains(0, 0, 0, 0, 4, 4) && Utils.contains(4, 4, 0, 0, 4, 4));
        assertTrue(!Utils.contains(5, 2, 0, 0, 4, 4) && !Utils.contains(2, -1, 0, 0, 4, 4));
        short[] a = {0, 0, 4, 4};
        assertTrue(Utils.intersects(a, new short[] {4, 4, 8, 8}));
        assertTrue(!Utils.intersects(a, new short[] {5, 0, 8, 4}) && !Utils.intersects(a, null));
        Utils.offsetBox(a, 3, -2);
        assertArrayEquals(new short[] {3, -2, 7, 2}, a);
        //reach 20 ahead, 10 across
        assertTrue(Utils.inZone(1, 100, 100, 20, 10, 115, 104) && !Utils.inZone(1, 100, 100, 20, 10, 85, 100));
        assertTrue(Utils.inZone(0, 100, 100, 20, 10, 85, 96) && !Utils.inZone(0, 100, 100, 20, 10, 85, 106));
        assertTrue(Utils.inZone(2, 100, 100, 20, 10, 104, 81) && !Utils.inZone(2, 100, 100, 20, 10, 104, 119));
        assertTrue(Utils.inZone(3, 100, 100, 20, 10, 96, 120) && !Utils.inZone(3, 100, 100, 20, 10, 96, 121));
        assertEquals(Actor.toFacing(3), 3);
    }

    @Test
    public void arraysAndTablesReadBackAsWritten() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        short[][] table = {{1, -2, 3}, {}, {32767}, null};
        Utils.writeShorts(new short[] {-32768, 0, 5}, out);
        Utils.writeShorts(null, out);
        Utils.writeInts(new int[] {Integer.MIN_VALUE, 70000}, out);
        Utils.writeTable(table, out);
        out.writeInt(Utils.combine((short)1, (short)-1));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new short[] {-32768, 0, 5}, Utils.readShorts(in));
        assertNull(Utils.readShorts(in));
        assertArrayEquals(new int[] {Integer.MIN_VALUE, 70000}, Utils.readInts(in));
        short[][] back = Utils.readTable(in);
        assertEquals(4, back.length);
        for (int i = 0; i < 3; i++)
            assertArrayEquals(table[i], back[i]);
        assertNull(back[3]);
        assertEquals(0x1FFFF, in.readInt());
        assertEquals(-1, in.read());
    }

    @Test
    public void wrappedTextIsAsHighAsItsLines()
    {
        Graphics g = Image.createImage(240, 320).getGraphics();
        int lh = Ui.smallFont.getHeight();
        assertEquals(0, Utils.drawWrappedText(g, null, 0, 0, 0, 100, 50, 20));
        assertEquals(lh, Utils.drawWrappedText(g, "ab", 0, 0, 0, 100, 50, 20));
        assertEquals(3 * lh, Utils.drawWrappedText(g, "ab&&cd", 0, 0, 0, 100, 50, 20));
        //each word on its own line when only one fits; the height counts lines clipped away too
        String words = "aaaa bbbb cccc dddd";
        int w = Ui.smallFont.stringWidth("aaaa bb");
        assertEquals(4 * lh, Utils.drawWrappedText(g, words, -30, 0, 0, w, lh, 20));
        assertEquals(4 * lh, Utils.drawWrappedInRect(g, words, 0, new int[] {0, 5, 5, w, 10}, 17));
        assertEquals(0, g.getClipX());
        assertEquals(240, g.getClipWidth());
    }

    @Test
    public void animationSetsPlayWrapAndHandOutCopies()
    {
        GameHost.newGame();
        Stage s = Stage.instances[2];
        short[] st = {0, 0};
        s.updateEffect((short)9, st);
        assertTrue(st[0] != 0 || st[1] != 0);
        int ticks = 1;
        while (st[0] != 0 || st[1] != 0)
        {
            s.updateEffect((short)9, st);
            ticks++;
        }
        assertEquals(s.frameCounts[9] * 2, ticks);
        short[] box = s.getBox((byte)1, 9, 2);
        box[0] = 999;
        assertTrue(s.getBox((byte)1, 9, 2)[0] != 999);
        assertTrue(s.copyPalette() != s.copyPalette());
        assertTrue(s.copyPalette().length >= 5);
    }
}

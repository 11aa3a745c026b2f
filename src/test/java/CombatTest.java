import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

//the hero and every unit class in play: walking, blows, skills, bullets, death, exp and loot
public class CombatTest
{
    //the n-th live actor of a class (map order)
    static Actor unit(Class c, int n)
    {
        // Only the exact class counts, not subclasses, and n drops only on a match.
        for (int i = 0; i < Game.actors.length; i++)
            if (Game.actors[i].getClass() == c && n-- == 0)
                return Game.actors[i];
        return null;
    }

    static int count(Class c)
    {
        int n = 0;
        while (unit(c, n) != null)
            n++;
        return n;
    }

    //the hero stands dx,dy from the actor, facing it
    static void standBy(Actor a, int dx, int dy)
    {
        Hero h = Game.hero;
        // data[8] and data[9] are the actor's position.
        h.moveTo((short)(a.data[8] + dx), (short)(a.data[9] + dy));
        h.setDirection(h.getDirectionTo(a));
    }

    //the hero presses fire every other tick at the monster until it has left the map; returns the states it went through (bits)
    static int fightToDeath(Actor m)
    {
        int seen = 0;
        Hero h = Game.hero;
        // The loop stops after 600 ticks, or once the monster's slot no longer holds it.
        for (int i = 0; i < 600 && Game.actorSlots[m.data[1]] == m; i++)
        {
            // The hero steps back to 20 px on its own side when it is more than 24 px off (x plus
            // y) or not facing the monster.
            if (Math.abs(h.data[8] - m.data[8]) + Math.abs(h.data[9] - m.data[9]) > 24 || h.getDirectionTo(m) != h.data[15])
                standBy(m, h.data[8] < m.data[8] ? -20 : 20, 0);
            GameHost.press(-5);
            // The state is sampled after the press and again after the tick, so a state lasting
            // one tick is still recorded.
            seen |= 1 << m.data[3];
            GameHost.tick(1);
            seen |= 1 << m.data[3];
        }
        return seen;
    }

    //walks onto the spot and returns the gold taken
    static int pickUpAt(short x, short y)
    {
        int gold = Game.hero.stats[11];
        Game.hero.moveTo(x, y);
        GameHost.tick(2);
        return Game.hero.stats[11] - gold;
    }

    static int bagCount()
    {
        int n = 0;
        for (int i = 0; i < Hero.bag.length; i++)
            if (Hero.bag[i] != null)
                n++;
        return n;
    }

    @Test
    public void theHeroWalksRunsOnADoubleTapAndStopsAtAWall()
    {
        GameHost.newGame();
        Hero h = Game.hero;
        int x = h.data[8];
        //a tap turns, holding walks from the next tick on
        GameHost.hold(Canvas.KEY_NUM6, 5);
        assertEquals(1, h.data[15]);
        // Of the 5 held ticks, 3 are walking steps of stats[2] each.
        assertEquals(x + 3 * h.stats[2], h.data[8]);
        GameHost.press(Canvas.KEY_NUM4);
        GameHost.press(Canvas.KEY_NUM4);
        x = h.data[8];
        GameHost.tick(1);
        // A double tap starts state 9, which moves stats[34] per tick and ends within 10 ticks.
        assertEquals(9, h.data[3]);
        assertEquals(x - h.stats[34], h.data[8]);
        GameHost.tick(10);
        assertEquals(0, h.data[3]);
        //the town's east wall is at tile column 17
        GameHost.hold(Canvas.KEY_NUM6, 80);
        x = h.data[8];
        // The body's right edge stops less than one walking step short of the wall's pixel column.
        assertTrue(h.getBodyBox()[2] < 17 * TileMap.tileWidth());
        assertTrue(h.getBodyBox()[2] + h.stats[2] >= 17 * TileMap.tileWidth());
        GameHost.hold(Canvas.KEY_NUM6, 5);
        assertEquals(x, h.data[8]);
    }

    @Test
    public void fireKillsAMonsterItsExpLevelsTheHeroUpAndItsLootIsPickedUp()
    {
        GameHost.newGame();
        Hero h = Game.hero;
        Actor m = unit(CombatUnit.class, 1);
        // The dodge chance is 0, since encounter shows that 100 makes a facing monster dodge.
        m.stats[30] = 0;
        m.data[31] = 100;
        int items = bagCount();
        int seen = fightToDeath(m);
        assertNull(Game.actorSlots[m.data[1]]);
        // Bit 6 is the hurt state and bit 8 the death state.
        assertTrue((seen & 1 << 6) != 0 && (seen & 1 << 8) != 0);
        //30 exp: level 1 needs 15, level 2 needs 15
        assertEquals(3, h.stats[0]);
        assertEquals(0, h.stats[10]);
        // Max hp at level 3 is 3 * 20 + 50 = 110.
        assertEquals(3 * 20 + 50, h.stats[5]);
        pickUpAt(m.data[8], m.data[9]);
        assertEquals(m.data[34], h.stats[11]);
        // The kill dropped two items.
        assertEquals(items + 2, bagCount());
    }

    @Test
    public void aLearnedSkillBoundToStarStrikesFurtherAndHarderForMp()
    {
        GameHost.newGame();
        Hero h = Game.hero;
        Hero.addToBag(Drug.produce(20));
        h.useItem(0);
        assertTrue(GoodsData.isActivated((byte)0));
        //the skills screen: fire opens the shortcut editor on skill 0, fire binds it to the first key (*)
        GameScreens.pushScreen(6);
        GameHost.press(-5);
        GameHost.press(-5);
        assertEquals(0, Hero.equipSlotIds[4]);
        // All screens are popped so the next keys go to the game.
        while (GameScreens.currentScreen >= 0)
            GameScreens.popScreen();
        Actor m = unit(CombatUnit.class, 0);
        m.waitTimer = 1000;
        m.stats[30] = 0;
        m.setState((short)0);
        //out of a plain blow's reach (24), in the skill's (48)
        standBy(m, -40, 0);
        // With 999 hp one blow cannot kill, so the hp loss can be checked exactly.
        int hp = m.stats[4] = 999;
        int mp = h.stats[6];
        GameHost.press(Canvas.KEY_STAR);
        assertEquals(5, h.data[3]);
        assertEquals(3, h.animIndex);
        assertEquals(mp - GoodsData.getSkillCost((byte)0), h.stats[6]);
        GameHost.tick(12);
        //the attack and the skill's bonus
        assertEquals(hp - m.calcDamage(h.stats[8] + GoodsData.getLevelStat((byte)0, (byte)0), m.stats[9]), m.stats[4]);
    }

    //chased, struck the hero, hurt, dodged, died, loot picked up (in a quiet corner of the field)
    static void encounter(Actor m)
    {
        Hero h = Game.hero;
        m.moveTo((short)104, (short)396);
        h.stats[4] = h.stats[5] = 9999;
        m.data[31] = 100;
        m.stats[30] = 0;
        //from rest: its last shot may have left it dodging its own blow, and a dodge can end in a shot with no chase
        m.setState((short)0);
        // The hero is put 60 px in front of the monster: direction 0 puts it at -60 x, 1 at +60 x,
        // 2 at -60 y and 3 at +60 y.
        standBy(m, m.data[15] == 0 ? -60 : m.data[15] == 1 ? 60 : 0, m.data[15] == 3 ? 60 : m.data[15] == 2 ? -60 : 0);
        int seen = 0;
        // The loop runs until the hero first loses hp, or for at most 80 ticks.
        for (int i = 0; i < 80 && h.stats[4] == 9999; i++)
        {
            GameHost.tick(1);
            seen |= 1 << m.data[3];
        }
        assertTrue("chased", (seen & 1 << 9) != 0);
        assertTrue("struck", h.stats[4] < 9999);
        GameHost.tick(20);
        //a blow it sees coming: dodged
        m.stats[30] = 100;
        m.setDirection(m.getDirectionTo(h));
        int hp = m.stats[4];
        // A dodged blow returns false, sets state 7 and leaves hp unchanged.
        assertTrue(!m.takeBlow(h) && m.data[3] == 7 && m.stats[4] == hp);
        m.stats[30] = 0;
        GameHost.tick(10);
        int gold = h.stats[11];
        seen = fightToDeath(m);
        assertTrue("hurt", (seen & 1 << 6) != 0);
        assertTrue("died", (seen & 1 << 8) != 0);
        assertNull(Game.actorSlots[m.data[1]]);
        pickUpAt(m.data[8], m.data[9]);
        assertEquals(gold + m.data[34], h.stats[11]);
    }

    @Test
    public void theDefenseTowersHeavyBlowShakesTheScreen() throws Exception
    {
        GameHost.newGame();
        Actor m = unit(DefenseTower.class, 0);
        // shakeTime is private and static, so it is read by reflection with a null target.
        java.lang.reflect.Field shake = Game.class.getDeclaredField("shakeTime");
        shake.setAccessible(true);
        m.stats[28] = 100;
        m.stats[30] = 0;
        Game.hero.stats[4] = 9999;
        standBy(m, 0, 24);
        boolean shook = false;
        for (int i = 0; i < 60 && !shook; i++)
        {
            GameHost.tick(1);
            shook = shake.getInt(null) > 0 && m.animIndex == 1;
        }
        assertTrue(shook);
        assertTrue(Game.hero.stats[4] < 9999);
        encounter(m);
    }

    @Test
    public void aMonsterUnitSplitsOnceWhenItLosesAFifthOfItsHp()
    {
        GameHost.newGame();
        Actor m = unit(MonsterUnit.class, 0);
        m.stats[30] = 0;
        m.waitTimer = 1000;
        m.setState((short)0);
        standBy(m, -20, 0);
        GameHost.press(-5);
        boolean split = false;
        for (int i = 0; i < 40 && !split; i++)
        {
            GameHost.tick(1);
            split = m.data[3] == 11;
        }
        assertTrue(split);
        Game.hero.moveTo((short)100, (short)100);
        GameHost.tick(12);
        // The split leaves 3 MonsterUnits on the map.
        assertEquals(3, count(MonsterUnit.class));
        Actor copy = unit(MonsterUnit.class, 2);
        assertEquals(m.stats[4], copy.stats[4]);
        assertTrue(copy.data[3] != 11);
        GameHost.tick(40);
        // There are still 3 after 40 more ticks, so the copy does not split again.
        assertEquals(3, count(MonsterUnit.class));
        // A fresh game gives encounter an untouched map.
        GameHost.newGame();
        encounter(unit(MonsterUnit.class, 1));
    }

    @Test
    public void theTowerMonstersBulletFliesAndHurtsTheHero()
    {
        GameHost.newGame();
        Hero h = Game.hero;
        Actor m = unit(TowerMonster.class, 0);
        m.stats[28] = 0;
        standBy(m, -80, 0);
        int hp = h.stats[4];
        Bullet b = null;
        for (int i = 0; i < 40 && b == null; i++)
        {
            GameHost.tick(1);
            // A pooled bullet is live while data[0] is 0 or more.
            for (int k = 0; k < Bullet.pool.length; k++)
                if (Bullet.pool[k].data[0] >= 0 && Bullet.pool[k].owner == m)
                    b = Bullet.pool[k];
        }
        assertNotNull(b);
        int x = b.data[6];
        GameHost.tick(1);
        // The bullet flies 10 px a tick toward the hero on the left and has not hit yet.
        assertEquals(x - 10, b.data[6]);
        assertEquals(hp, h.stats[4]);
        for (int i = 0; i < 10 && h.stats[4] == hp; i++)
            GameHost.tick(1);
        assertEquals(hp - h.calcDamage(m.stats[8], h.stats[9]), h.stats[4]);
        assertTrue(b.data[0] < 0 || b.data[1] == 1);
        encounter(m);
    }

    @Test
    public void aTrapsBulletHurtsAndTheHeroFacingUpReflectsItToKillTheTrap()
    {
        GameHost.newGame();
        Hero h = Game.hero;
        Actor t = unit(Trap.class, 0);
        t.data[31] = 100;
        h.stats[4] = 9999;
        //the trap fires down at a hero below it
        while (t.data[3] != 5)
        {
            standBy(t, 0, 70);
            GameHost.tick(1);
        }
        GameHost.tick(8);
        assertTrue(h.stats[4] < 9999);
        GameHost.tick(40);
        //a blow from right below hurts it while it rests
        int hp = t.stats[4];
        t.waitTimer = 100;
        t.setState((short)0);
        standBy(t, 0, 20);
        GameHost.press(-5);
        GameHost.tick(5);
        assertTrue(t.stats[4] < hp);
        GameHost.tick(40);
        //fire pressed 3 ticks before its shot: the blow meets the bullet, which flies back up
        t.stats[4] = 1;
        while (t.data[3] != 5)
        {
            standBy(t, 0, 70);
            h.setDirection((short)2);
            GameHost.tick(1);
        }
        GameHost.press(-5);
        GameHost.tick(8);
        assertTrue(t.hasFlag(128));
        GameHost.tick(20);
        assertNull(Game.actorSlots[t.data[1]]);
        assertEquals(t.data[34], pickUpAt(t.data[8], t.data[9]));
    }

    @Test
    public void slidingBlocksPlateDriftAndFlyOff() throws Exception
    {
        GameHost.newGame();
        Hero h = Game.hero;
        Actor plate = unit(SlidingBlock.class, 0);
        Actor drifter = unit(SlidingBlock.class, 1);
        java.lang.reflect.Field posX = SlidingBlock.class.getDeclaredField("posX");
        posX.setAccessible(true);
        //mode 2 drifts along by its speed
        int x = posX.getInt(drifter);
        GameHost.tick(3);
        assertEquals(x + 3 * drifter.stats[2], posX.getInt(drifter));
        //mode 1 moves while the hero walks on it, then rests
        standBy(plate, -12, 0);
        GameHost.hold(Canvas.KEY_NUM6, 4);
        assertEquals(1, plate.data[3]);
        GameHost.tick(12);
        assertEquals(0, plate.data[3]);
        //mode 0 (made from the plate's record) flies off when the hero comes near, hides out of view and comes
        //back once its place is out of view
        short[] record = new short[plate.data.length];
        System.arraycopy(plate.data, 0, record, 0, record.length);
        int slot = 0;
        while (Game.actorSlots[slot] != null)
            slot++;
        record[1] = (short)slot;
        SlidingBlock flyer = new SlidingBlock(0);
        flyer.setData(record);
        flyer.initStats();
        Game.actorSlots[slot] = flyer;
        // Game.actors must be rebuilt for unit() and the game loop to see the new actor.
        Game.refreshActors();
        standBy(flyer, -20, 0);
        GameHost.tick(3);
        assertEquals(1, flyer.data[3]);
        // The block has moved 2 steps in 3 ticks.
        assertEquals(record[8] + 2 * flyer.stats[2], posX.getInt(flyer));
        h.moveTo((short)100, (short)600);
        for (int i = 0; i < 40 && flyer.hasFlag(16); i++)
            GameHost.tick(1);
        assertEquals(6, flyer.data[3]);
        GameHost.tick(5);
        assertTrue(!flyer.hasFlag(16));
        h.moveTo((short)700, (short)600);
        GameHost.tick(2);
        assertEquals(0, flyer.data[3]);
        assertTrue(flyer.hasFlag(16));
        // It returns to its recorded start x.
        assertEquals(record[8], posX.getInt(flyer));
    }

    @Test
    public void aPlainUnitIdlesAndNoBlowHurtsIt()
    {
        GameHost.newGame();
        Actor p = unit(PlainUnit.class, 3);
        short x = p.data[8];
        int frame = -1;
        boolean animated = false;
        for (int i = 0; i < 8; i++)
        {
            GameHost.tick(1);
            // The test passes only if counters[0] changes between two ticks at least once.
            animated |= frame >= 0 && p.counters[0] != frame;
            frame = p.counters[0];
        }
        assertTrue(animated);
        assertEquals(0, p.data[3]);
        assertEquals(x, p.data[8]);
        assertTrue(!p.takeBlow(unit(CombatUnit.class, 0)));
        assertEquals(0, p.data[3]);
    }
}

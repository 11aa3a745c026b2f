import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//the rules the fights rest on (damage, guard, invincibility, dodge, death, effects, walls, bullets, loot)
public class WorldRulesTest
{
    //the bandit standing idle, the hero 20 px to its left facing it
    static Actor idleBandit()
    {
        GameHost.newGame();
        Actor m = CombatTest.unit(CombatUnit.class, 0);
        // A long wait keeps the bandit idle, and stats[30] at 0 stops it dodging, so the blows
        // land as the tests expect.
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
        // 20 attack against 5 defence gives 16; 1 against 100 still gives 1; an attack of 0 gives
        // 0.
        assertEquals(16, Game.hero.calcDamage(20, 5));
        assertEquals(1, Game.hero.calcDamage(1, 100));
        assertEquals(0, Game.hero.calcDamage(0, 5));
        Actor m = idleBandit();
        Hero h = Game.hero;
        int hp = m.stats[4];
        assertTrue(m.takeBlow(h));
        assertEquals(hp - m.calcDamage(h.stats[8], m.stats[9]), m.stats[4]);
        // State 6 follows a landed blow; 7 follows a dodge and 8 a killing blow.
        assertEquals(6, m.data[3]);
        //guarded for a few ticks after a blow
        hp = m.stats[4];
        assertTrue(!m.takeBlow(h));
        assertEquals(hp, m.stats[4]);
        //the invincibility drug: a blow lands on the hero without hurting him
        Hero.addToBag(Drug.produce(11));
        // Uses bag cell 0, the invincibility drug just added.
        h.useItem(0);
        hp = h.stats[4];
        assertTrue(h.takeBlow(m));
        assertEquals(hp, h.stats[4]);
        //the last hp: dead, dying, then gone with its exp given
        GameHost.tick(10);
        m.stats[4] = 1;
        int exp = h.stats[10];
        assertTrue(m.takeBlow(h));
        assertTrue(m.hasFlag(128));
        assertEquals(8, m.data[3]);
        // A dying unit takes no more blows.
        assertTrue(!m.takeBlow(h));
        GameHost.tick(20);
        assertNull(Game.actorSlots[m.data[1]]);
        assertEquals(exp + m.stats[10], h.stats[10]);
    }

    @Test
    public void aUnitDodgesAFoesBlowItFacesUnlessStunnedAndItsOwnSidesNeverHurt()
    {
        Actor m = idleBandit();
        Hero h = Game.hero;
        Actor captain = CombatTest.unit(CombatUnit.class, 1);
        // At 100 the bandit dodges every blow it faces.
        m.stats[30] = 100;
        int hp = m.stats[4];
        //a bullet of its own side flies through it (to the hero)
        Bullet.launch(null, 5, 60, 6, -1, m.data[8] + 20, m.data[9] - 10, 0, 0, 180, 10, 50, captain);
        GameHost.tick(1);
        // The state is still 0: the captain's bullet passed through the bandit.
        assertEquals(0, m.data[3]);
        GameHost.tick(2);
        assertTrue(h.stats[4] < h.stats[5]);
        assertTrue(!m.takeBlow(h));
        assertEquals(7, m.data[3]);
        assertEquals(hp, m.stats[4]);
        m.stats[30] = 0;
        GameHost.tick(10);
        m.flags[2] = true;
        m.setDirection((short)0);
        //a monster's swing that catches a neighbour or itself passes it by
        assertTrue(!m.takeBlow(captain) && !m.takeBlow(m) && m.stats[4] == hp);
        assertTrue(m.takeBlow(h));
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
        // A step is the speed, stats[2], scaled by (100 - levels[0]) / 100; with speed 8 and
        // levels[0] at 50 the step is 8 × 50 / 100 = 4 px.
        assertEquals(x - h.stats[2] * (100 - h.levels[0]) / 100, h.data[8]);
        //poisoned: its strength each second, but never the last hp
        h.stats[4] = 3;
        GameHost.tick(30);
        // From 3 hp the poison stops at 1.
        assertEquals(1, h.stats[4]);
        // 210 more ticks let both effects run out.
        GameHost.tick(15 * 14);
        assertTrue(!h.flags[0] && !h.flags[1]);
        //a stunned monster waits
        m.flags[2] = true;
        m.counts[2] = 100;
        // With the wait timer at 0, only the stun holds the bandit still.
        m.waitTimer = 0;
        GameHost.tick(5);
        assertEquals(0, m.data[3]);
        m.clearStatus((byte)2);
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
        // Tiles left of, right of and below the map read as non-zero, so moves off the map stop
        // like moves into a wall.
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
        // A negative data[0] marks a spent bullet.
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
        // At 16 px a tick it is still flying after 7 ticks and spent on the 8th.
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
        // The bag is full, so the loot stays on the ground and bag cell 0 keeps drug 1.
        GameHost.tick(3);
        assertTrue(Hero.bag[0] instanceof Drug && ((Drug)Hero.bag[0]).getId() == 1);
        Hero.removeFromBag(0);
        GameHost.tick(1);
        // Once cell 0 is free, the waiting loot is picked up into it.
        assertEquals(0, ((Drug)Hero.bag[0]).getId());
    }
}

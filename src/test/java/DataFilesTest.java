/*
 * Checks that the game's data files fit the code that reads them: goods entries against equipment
 * production, screen layouts against the 240x320 screen, and the map and animation sets against
 * the actors placed in it. Each test first loads through the game's own loaders, then walks the
 * loaded arrays. The animation check compares how many actions a Stage instance has with the
 * highest action index an actor class can play, which maxAction finds by taking max over that
 * class's frame tables.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//each data file in /bin/, read by the game's own reader, holds what the code reads from it
public class DataFilesTest
{
    //layout frame -> rects its screen reads (the highest index read, plus one)
    private static final int[][] LAYOUTS = {
        {65536, 16}, {65792, 13}, {65793, 4}, {66048, 32}, {66049, 6}, {66304, 10}, {66305, 4}, {66560, 20},
        {66561, 5}, {66816, 4}, {67072, 8}, {67328, 15}, {67329, 2}, {67584, 10}, {67585, 6}, {67840, 16},
        {67841, 4}, {68096, 5}, {68352, 5}, {131072, 3}, {131328, 1}, {131584, 3}, {131585, 3}, {131840, 7}};

    @Test
    public void goodsDataHoldsAnEquipmentEntryForEveryName()
    {
        GoodsData.loadGoodsData();
        // Every entry needs a name, so both arrays must be the same length.
        assertEquals(GoodsData.weaponNames.length, GoodsData.goodsData.length);
        for (int id = 0; id < GoodsData.goodsData.length; id++)
        {
            Equipment e = Equipment.produceEquip(id);
            assertTrue(e.getStat(0) >= 0 && e.getStat(0) <= 5);
            assertTrue(e.getStat(3) > 0 && e.getStat(4) >= 1);
            // Stat 21 is used as an index into equipmentStats, so it must stay below that array's
            // length.
            assertTrue(e.getStat(21) < GoodsData.equipmentStats.length);
            assertNotNull(e.describe(0));
            assertTrue(e.levelUp() == 0);
        }
    }

    @Test
    public void layoutsHoldEveryRectTheScreensReadOnTheScreen()
    {
        GameScreens.init();
        for (int i = 0; i < LAYOUTS.length; i++)
        {
            int[][] rects = GameScreens.getLayoutRects(LAYOUTS[i][0]);
            // Each frame must have at least the listed number of rects. For example, frame 65536
            // needs at least 16, so that index 15 can be read.
            assertTrue("frame " + LAYOUTS[i][0], rects.length >= LAYOUTS[i][1]);
            // Fields 1 to 4 are x, y, width and height, in the order Utils' rect helpers read
            // them, and each rect must fit inside 240x320.
            for (int j = 0; j < rects.length; j++)
                assertTrue(rects[j][1] >= 0 && rects[j][2] >= 0 && rects[j][1] + rects[j][3] <= 240
                        && rects[j][2] + rects[j][4] <= 320);
        }
    }

    //the map: tiles, kinds, one actor of every class standing on free ground, the shops and the hero's pet slot;
    //the animation sets every actor and the hero's and pets' tables play
    @Test
    public void theWorldAndItsAnimationsHoldWhatTheActorsUse() throws Exception
    {
        // Stage.instances must be filled before actions() reads it.
        Stage.loadAll(Game.openResource("anim.bin"));
        GameHost.newGame();
        assertTrue(TileMap.mapWidth() >= 240 && TileMap.mapHeight() >= 320);
        // Hero stat 35 holds the slot index of the hero's pet.
        assertTrue(Game.actorSlots[Game.hero.stats[35]] instanceof Pet);
        String classes = "";
        int shops = 0;
        for (int i = 0; i < Game.actors.length; i++)
        {
            Actor a = Game.actors[i];
            // The trailing space means a name plus space, searched below, cannot be matched by a
            // longer class name that starts with it.
            classes += a.getClass().getName() + " ";
            assertTrue(a.data[0] < Game.actorKinds.length);
            // Kinds 90 to 92 count as shops only if flag bit 64 is set, and exactly three are
            // expected.
            if (a.data[0] >= 90 && a.data[0] <= 92 && (Game.actorFlags[a.data[0]] & 64) != 0)
                shops++;
            // Actors with flag 16 must stand on a tile where tileAt gives 0, which also rules out
            // points off the map.
            if (a.hasFlag(16))
                assertEquals(0, TileMap.tileAt(a.data[8], a.data[9]));
            // Action indices start at zero, so if the highest index played is 4, the set needs at
            // least 5 actions.
            assertTrue(actions(a.data[6]) > maxAction(a));
        }
        String[] needed = {"CombatUnit", "DefenseTower", "MonsterUnit", "TowerMonster", "Trap", "SlidingBlock",
            "PlainUnit", "Pet", "Hero"};
        for (int i = 0; i < needed.length; i++)
            assertTrue(needed[i], classes.indexOf(needed[i] + " ") >= 0);
        assertEquals(3, shops);
        assertTrue(actions(3) > max(Hero.frameTableB) && actions(4) > max(Hero.frameTableB));
        for (int set = 5; set <= 8; set++)
            assertTrue(actions(set) > max(Pet.frameTable));
        assertTrue(actions(2) > 39 && actions(5) > 15 && actions(60) > 6);
    }

    private static int actions(int set)
    {
        short[] counts = Stage.instances[set].frameCounts;
        // Every action must have at least one frame.
        for (int i = 0; i < counts.length; i++)
            assertTrue(counts[i] >= 1);
        return counts.length;
    }

    //the highest action the actor's class plays from its frame table (PlainUnit plays its record's)
    private static int maxAction(Actor a)
    {
        if (a instanceof Hero)
            return max(Hero.frameTableA);
        if (a instanceof Pet)
            return max(Pet.frameTable);
        if (a instanceof CombatUnit)
            return max(((CombatUnit)a).kind == 0 ? CombatUnit.baseTable : CombatUnit.upgradeTable);
        if (a instanceof DefenseTower)
            return max(DefenseTower.upgradeTable);
        if (a instanceof MonsterUnit)
            return Math.max(max(MonsterUnit.animFramesA), max(MonsterUnit.animFramesB));
        if (a instanceof TowerMonster)
            return max(TowerMonster.frameTable);
        if (a instanceof Trap)
            return max(Trap.frameTable);
        if (a instanceof SlidingBlock)
            return max(SlidingBlock.frameTable);
        // PlainUnit, and any class not listed above, plays the action stored in its record's field
        // 7.
        return a.data[7];
    }

    private static int max(short[][] table)
    {
        // Starting at 0 means an empty table gives 0 and negative entries never raise the result.
        int m = 0;
        for (int i = 0; i < table.length; i++)
            for (int j = 0; j < table[i].length; j++)
                m = Math.max(m, table[i][j]);
        return m;
    }
}

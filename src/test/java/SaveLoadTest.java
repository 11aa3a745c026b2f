/*
 * Saves through the System screen and loads through the title's Load screen, all by key presses.
 * The tests check that gold, position, bag, equipment, pets, goods, quests and the map's actors
 * survive a save followed by newGame and a load. They also check the save counter, the overwrite
 * question, buying more saves, a save the story forbids, and empty or unreadable records.
 * emptyStore deletes the DS_RMS_GAME record store, so a test that calls it starts with no saves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

//the System screen's two save slots and the title's Load
public class SaveLoadTest
{
    static final int FIRE = -5, RSK = -7;

    static void keys(int... codes)
    {
        GameStatesTest.keys(codes);
    }

    //play -> main menu -> System, on the save line
    static void openSaveLine()
    {
        // Left soft key, then five presses of 6 to reach system (screen 9), fire, and 8 onto the
        // save line.
        keys(-6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, FIRE,
                Canvas.KEY_NUM8);
        GameStatesTest.assertOn(4, 9);
    }

    //title -> Load
    static void openLoad()
    {
        // Forces the title state, so Load can be reached from play or from a fresh game.
        Game.setState((byte)2);
        keys(Canvas.KEY_NUM8, FIRE);
        GameStatesTest.assertOn(12, 13);
    }

    @Test
    public void aSavedGameComesBackThroughLoad()
    {
        GameHost.newGame();
        Hero hero = Game.hero;
        // Each of these changes moves some part of the game away from a new game's values, so the
        // load has something to bring back.
        hero.addGold(1500);
        Hero.addToBag(Drug.produce(16));
        Hero.addToBag(Equipment.produceEquip(1));
        assertEquals(0, hero.equip(1));
        assertEquals(0, Pet.spawn(5));
        Pet.activate(0);
        GoodsData.activate((byte)1);
        Game.questStates[0] = 100;
        // Walking right for 10 ticks moves the hero off the start position, so the loaded x and y
        // are not a new game's values.
        GameHost.hold(Canvas.KEY_NUM6, 10);
        short x = hero.data[8], y = hero.data[9];
        openSaveLine();
        // 6 moves the cursor to the second slot; no overwrite question follows, and saveExists[1]
        // is then true.
        keys(Canvas.KEY_NUM6, FIRE);                 //slot 2
        assertTrue(Game.saveExists[1]);
        // Remembered so the test can show that loading does not change the save counter.
        int savesLeft = GameScreens.savesLeft;
        // Fire closes the saved dialog, and two soft keys return to play.
        keys(FIRE, RSK, RSK);

        GameHost.newGame();                    //another game, then load slot 2
        openLoad();
        // 6 selects slot 2, and fire loads it straight into play.
        keys(Canvas.KEY_NUM6, FIRE);
        GameStatesTest.assertOn(4, -1);
        hero = Game.hero;
        assertEquals(1500, hero.getGold());
        assertEquals(x, hero.data[8]);
        assertEquals(y, hero.data[9]);
        assertEquals(16, ((Drug)Hero.bag[0]).getId());
        // The equipped array is indexed by the item's getStat(0), and the loaded bag entry must be
        // the same object found there.
        assertSame(Hero.bag[1], hero.equipped[((Equipment)Hero.bag[1]).getStat(0)]);
        assertEquals(5, Pet.slots[0].kind);
        assertSame(Pet.slots[0], Pet.activePet);
        assertTrue(GoodsData.isActivated((byte)1));
        assertEquals(100, Game.questStates[0]);
        // Only one quest is expected after loading.
        assertEquals(1, Game.quests.size());
        assertEquals(savesLeft, GameScreens.savesLeft);
        keys(-6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, FIRE);   //the pets screen draws the loaded pet
        GameStatesTest.assertOn(4, 7);
    }

    //the map's actors come back as saved: a killed monster stays gone, a hurt one stays hurt
    @Test
    public void theMapsActorsComeBackAsSaved() throws Exception
    {
        // With the store emptied, slot 1 is empty, so the single fire on the save line saves at
        // once.
        emptyStore();
        GameHost.newGame();
        Actor bandit = CombatTest.unit(CombatUnit.class, 0);
        Actor captain = CombatTest.unit(CombatUnit.class, 1);
        bandit.stats[30] = 0;
        // stats[30] is cleared before the fight, as the combat tests do for a unit meant to die.
        CombatTest.fightToDeath(bandit);
        captain.stats[4] -= 7;
        int hp = captain.stats[4];
        openSaveLine();
        keys(FIRE, FIRE, RSK, RSK);

        GameHost.newGame();
        openLoad();
        // The load cursor starts on slot 1, so one fire loads the game saved above.
        keys(FIRE);
        GameStatesTest.assertOn(4, -1);
        // The killed bandit's slot stays null after loading.
        assertEquals(null, Game.actorSlots[bandit.data[1]]);
        assertEquals(hp, Game.actorSlots[captain.data[1]].stats[4]);
    }

    @Test
    public void theSystemScreenAsksBeforeOverwritingAndSellsSaves() throws Exception
    {
        emptyStore();
        GameHost.newGame();
        openSaveLine();
        keys(FIRE, FIRE);                            //slot 1 was empty: saved at once
        assertTrue(Game.saveExists[0]);
        // Each successful save lowers savesLeft by one, here to 1; the failed save and the
        // declined overwrite below leave it unchanged.
        assertEquals(1, GameScreens.savesLeft);
        Game.quests.addElement("");                  //a save that fails: its error, once confirmed, goes away
        keys(FIRE, FIRE);
        assertTrue(GameScreens.dialogVisible);
        keys(FIRE);
        assertFalse(GameScreens.dialogVisible);
        Game.quests.removeElement("");
        assertEquals(1, GameScreens.savesLeft);
        keys(FIRE, RSK);                             //overwrite? no
        assertEquals(1, GameScreens.savesLeft);
        keys(FIRE, FIRE, FIRE);                      //overwrite? yes
        assertEquals(0, GameScreens.savesLeft);
        keys(FIRE, FIRE, FIRE);                      //no saves left: buy 3 more, too little gold: recharge
        GameStatesTest.assertOn(17, 16);
        keys(RSK);
        GameStatesTest.assertOn(4, -1);
        // Buying three more saves costs the full 1000 gold, which leaves 0.
        Game.hero.addGold(1000);
        openSaveLine();
        keys(FIRE, FIRE, FIRE);
        assertEquals(3, GameScreens.savesLeft);
        assertEquals(0, Game.hero.getGold());
        Game.flags[60] = 1;                          //the story forbids saving here
        keys(FIRE, FIRE);
        assertEquals(3, GameScreens.savesLeft);
        // With flags[60] set, fire on slot 2 writes nothing, and the counter keeps 3.
        assertFalse(Game.saveExists[1]);
    }

    static void emptyStore() throws Exception
    {
        try
        {
            // Any exception, such as when the store does not exist yet, is ignored, so deleting is
            // allowed to do nothing.
            RecordStore.deleteRecordStore("DS_RMS_GAME");
        }
        catch (Exception e)
        {
        }
    }

    @Test
    public void loadSaysSoWhenASlotIsEmptyOrUnreadable() throws Exception
    {
        GameHost.newGame();
        emptyStore();
        RecordStore rs = RecordStore.openRecordStore("DS_RMS_GAME", true);
        // Record 1 is zero-length, which Load treats as no save in slot 1.
        rs.addRecord(null, 0, 0);
        rs.addRecord(new byte[] {0, 1, 'X', 4}, 0, 4);    //slot 2: a summary, then a broken game
        rs.closeRecordStore();
        openLoad();
        assertFalse(Game.saveExists[0]);
        keys(FIRE);
        assertTrue(GameScreens.loadNoDataShown);
        // Fire closes the no-data dialog; 6 and fire then try slot 2, whose record cannot be read
        // as a game.
        keys(FIRE, Canvas.KEY_NUM6, FIRE);
        assertTrue(GameScreens.loadFailShown);
        keys(FIRE);
        GameStatesTest.assertOn(12, 13);
        keys(RSK);
        GameStatesTest.assertOn(2, -1);
        // getSaveSummaries still returns an entry for slot 1 after these failed loads.
        assertNotNull(Game.getSaveSummaries()[0]);
    }
}

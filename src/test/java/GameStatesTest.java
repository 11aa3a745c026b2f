/*
 * Drives the game through its canvas keys from a fresh newGame and checks each step with assertOn
 * against Game.currentState and GameScreens.currentScreen, where a screen of -1 means plain play
 * with no screen open. The keys helper pairs every press with seven ticks, so a dialog a key opens
 * is ready for the next key. Other test classes reuse keys and assertOn. The capture and sound
 * tests change static game settings, and the capture test puts its setting back in a finally
 * block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

//the title, the main menu, the equip screen, the mall, the town shops, pet capture and the sound switch
public class GameStatesTest
{
    /**
     * Negative key codes that the host's press takes for fire and the two soft keys; the soft keys
     * open the main menu, the mall and step back.
     */
    static final int FIRE = -5, LSK = -6, RSK = -7;

    //keys pressed one after another, each followed by ticks enough for a dialog it brings to open
    static void keys(int... codes)
    {
        for (int i = 0; i < codes.length; i++)
        {
            GameHost.press(codes[i]);
            GameHost.tick(7);
        }
    }

    /**
     * Checks the state first, so a wrong state is reported before a wrong screen.
     */
    static void assertOn(int state, int screen)
    {
        assertEquals("state", state, Game.currentState);
        assertEquals("screen", screen, GameScreens.currentScreen);
    }

    @Test
    public void titleShowsInfoAndHelpAndExitEndsTheMidlet()
    {
        GameHost.newGame();
        Game.setState((byte)2);
        // Two presses of 8 move the title cursor down to the info line; after it is closed, one
        // more 8 reaches help, and a third reaches exit.
        keys(Canvas.KEY_NUM8, Canvas.KEY_NUM8, FIRE);
        assertTrue("info", GameScreens.dialogVisible);
        keys(FIRE, Canvas.KEY_NUM8, FIRE);
        assertTrue("help", GameScreens.dialogVisible);
        keys(FIRE);
        assertFalse(GameScreens.dialogVisible);
        assertOn(2, -1);
        assertSame(GameHost.midlet, MIDletBridge.getCurrentMIDlet());
        keys(Canvas.KEY_NUM8, FIRE);
        //notifyDestroyed: MicroEmulator drops the MIDlet and shows its launcher (the test JVM goes on)
        assertNotSame(GameHost.midlet, MIDletBridge.getCurrentMIDlet());
        // Once the MIDlet is destroyed, the bridge no longer holds a context for it.
        assertNull(MIDletBridge.getMIDletContext(GameHost.midlet));
    }

    @Test
    public void mainMenuOpensEachEntryAndLeadsBackToTheTitle()
    {
        GameHost.newGame();
        for (int entry = 0; entry < 6; entry++)
        {
            keys(LSK);
            assertOn(4, 14);
            // These presses get no ticks in between, so the cursor simply moves entry times before
            // fire; entry 3, for example, is three presses of 6 and opens screen 7.
            for (int i = 0; i < entry; i++)
                GameHost.press(Canvas.KEY_NUM6);
            keys(FIRE);
            assertOn(4, new int[] {3, 5, 6, 7, 8, 9}[entry]);     //status, bag, skills, pets, quests, system
            // The first soft key closes the opened screen, the second closes the main menu and
            // returns to play.
            keys(RSK, RSK);
            assertOn(4, -1);
        }
        // From the main menu, 4 wraps or steps to the entry that leads back to the title; the
        // extra fire answers the question it asks.
        keys(LSK, Canvas.KEY_NUM4, FIRE);
        keys(FIRE);
        assertOn(2, -1);
    }

    @Test
    public void equipScreenJoinsStatusAndBag()
    {
        GameHost.newGame();
        // Fire on the first menu entry opens status (screen 3); # steps on to equip (4), and later
        // to bag (5), while * steps back, so equip sits between status and bag.
        keys(LSK, FIRE, Canvas.KEY_POUND);
        assertOn(4, 4);
        keys(Canvas.KEY_STAR);
        assertOn(4, 3);
        keys(Canvas.KEY_POUND, Canvas.KEY_POUND);
        assertOn(4, 5);
        keys(Canvas.KEY_STAR);
        assertOn(4, 4);
        // A single soft key from the equip screen returns to play without going through the main
        // menu.
        keys(RSK);
        assertOn(4, -1);
    }

    @Test
    public void mallOpensEachEntryAndComesBack()
    {
        GameHost.newGame();
        // The state and screen each mall entry opens, in mall order.
        int[][] expected = {{17, 16}, {19, 18}, {18, 17}, {20, 12}, {24, 10}, {21, 11}, {22, 11}, {23, 19}, {26, 11}};
        for (int entry = 0; entry < expected.length; entry++)
        {
            keys(RSK);
            assertOn(15, 15);
            byte[] pager = GameScreens.mallPager;
            // Moves down until the pager's flat index pager[1]*pager[3]+pager[0] equals the wanted
            // entry, with at most nine presses so a pager that never gets there cannot loop
            // forever.
            for (int i = 0; i < 9 && pager[1] * pager[3] + pager[0] != entry; i++)
                GameHost.press(Canvas.KEY_NUM8);
            keys(FIRE);
            assertOn(expected[entry][0], expected[entry][1]);
            keys(RSK);
            assertOn(15, 15);
            keys(RSK);
            assertOn(4, -1);
        }
    }

    @Test
    public void shopkeepersOpenTheirShopsAndTheTalkEndsWithThem()
    {
        GameHost.newGame();
        GameHost.hold(Canvas.KEY_NUM2, 20);          //up to the equipment shop
        keys(Canvas.KEY_NUM5);
        assertOn(8, -1);
        keys(RSK);                                   //"no"
        assertOn(4, -1);
        // A zero means no walk: the hero already stands before the equipment shop after the first
        // hold.
        int[] walk = {0, Canvas.KEY_NUM6, Canvas.KEY_NUM4};
        int[] shop = {12, 10, 11};                   //equipment shop, smith, item shop
        for (int i = 0; i < walk.length; i++)
        {
            if (walk[i] != 0)
            {
                // Holds grow with i, 21 ticks right for the smith and then 42 ticks left for the
                // item shop, which crosses back past the start.
                GameHost.hold(walk[i], i * 21);
                keys(Canvas.KEY_NUM2);
            }
            keys(Canvas.KEY_NUM5, FIRE);
            assertEquals(shop[i], GameScreens.currentScreen);
            keys(RSK);
            assertOn(4, -1);
        }
    }

    //places the hero above the wild pet, facing it, and tries to catch it with a bag item
    static boolean capture(int item)
    {
        // Keeps the last actor that is a Pet carrying flag 16; the test needs one such pet on the
        // map.
        Actor wild = null;
        for (int i = 0; i < Game.actors.length; i++)
            if (Game.actors[i] instanceof Pet && Game.actors[i].hasFlag(16))
                wild = Game.actors[i];
        Hero.addToBag(Drug.produce(item));
        // Twenty pixels above the pet, turned with direction 3, so that pressing 5 acts on it and
        // opens the bag in select mode.
        Game.hero.moveTo(wild.data[8], (short)(wild.data[9] - 20));
        Game.hero.setDirection((short)3);
        keys(Canvas.KEY_NUM5);
        assertTrue(GameScreens.selectMode);
        assertOn(4, 5);
        keys(FIRE, FIRE, FIRE, FIRE);               //the dialog, pick the item, open its menu, select
        assertOn(4, -1);
        assertTrue(GameScreens.dialogVisible);
        assertNull(Hero.bag[0]);                     //used up either way
        keys(FIRE);
        // The pet's actor slot is emptied only when it was caught.
        return Game.actorSlots[wild.data[1]] == null;
    }

    @Test
    public void aWildPetIsCaughtOrGetsAway()
    {
        GameHost.newGame();
        // Game.captureRange is static, so the finally block puts back 100 and a failed assertion
        // cannot carry the forced miss into later tests.
        Game.captureRange = Integer.MAX_VALUE;      //the 10% ball always misses
        try
        {
            assertFalse(capture(15));
        }
        finally
        {
            Game.captureRange = 100;
        }
        assertNull(Pet.slots[0]);
        assertTrue(capture(16));                     //the 100% ball
        assertNotNull(Pet.slots[0]);
        assertEquals(4, Pet.slots[0].kind);
        assertOn(4, -1);
    }

    static int musicState()
    {
        // With no player, CLOSED stands for "no music", the same as a player that was closed.
        return Game.musicPlayer == null ? Player.CLOSED : Game.musicPlayer.getState();
    }

    @Test
    public void soundCanBeSwitchedOffAndOnWithoutASoundDevice()
    {
        GameHost.newGame();
        for (int on = 0; on < 2; on++)
        {
            // Five presses of 6 move the main menu cursor from status to system (screen 9).
            keys(LSK, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, FIRE);
            assertOn(4, 9);
            // On the first pass 6 turns sound off, on the second 4 turns it on again; the two soft
            // keys return to play so the setting takes effect.
            keys(on == 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4, RSK, RSK);
            assertEquals(on == 1, Game.soundOn);
            assertEquals(on == 0 ? Player.CLOSED : Player.STARTED, musicState());
            assertOn(4, -1);
        }
    }
}

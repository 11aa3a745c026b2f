/*
 * Reaches mall entries by paging to them, then checks the recharge and gold purchases. The
 * recharge is checked both when the send fails with no SMS network and when the game's onSent
 * callback credits the gold. For each purchase, buy first shows that too little gold routes to the
 * recharge screen (state 17, screen 16), then adds the price plus 7 and checks that exactly 7 gold
 * is left. mallEntry expects to start in play, so tests call it right after newGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

//the mall's SMS recharge (never paid on this host) and its gold purchases
public class PurchaseTest
{
    static final int FIRE = -5, RSK = -7;

    /**
     * Delegates so every press here gets the same seven ticks as in GameStatesTest.
     */
    static void keys(int... codes)
    {
        GameStatesTest.keys(codes);
    }

    //play -> mall -> one of its entries
    static void mallEntry(int entry)
    {
        keys(RSK);
        byte[] pager = GameScreens.mallPager;
        // The same bounded paging as the mall test: at most nine presses of 8 to reach the wanted
        // flat index.
        for (int i = 0; i < 9 && pager[1] * pager[3] + pager[0] != entry; i++)
            GameHost.press(Canvas.KEY_NUM8);
        keys(FIRE);
    }

    @Test
    public void theRechargeFailsWithoutAnSmsNetworkAndGoesBack() throws Exception
    {
        GameHost.newGame();
        assertNotNull(GameHost.midlet.getAppProperty("SMS-Code"));   //so the message goes to SmsSender
        mallEntry(0);
        GameStatesTest.assertOn(17, 16);
        GameHost.press(FIRE);
        // Polls up to 100 times, sleeping 20 ms before each tick, because the failure is reported
        // only after the send attempt has ended.
        for (int i = 0; i < 100 && !GameScreens.rechargeFailShown; i++)
        {
            Thread.sleep(20);
            GameHost.tick(1);
        }
        assertTrue(GameScreens.rechargeFailShown);
        assertFalse(GameScreens.rechargeSending);
        assertEquals(0, Game.hero.getGold());
        // Lets the failure dialog open fully, so fire closes it and the soft key returns to the
        // mall.
        GameHost.tick(7);
        keys(FIRE, RSK);
        GameStatesTest.assertOn(15, 15);
        assertEquals(0, Game.hero.getGold());
    }

    @Test
    public void aSentMessageCreditsTheGold()
    {
        GameHost.newGame();
        mallEntry(0);
        GameHost.game.onSent();                      //what SmsSender says after a real send
        assertEquals(0, Game.hero.getGold());        //credited on the game's thread
        GameHost.tick(1);
        // The credited amount comes from Game.smsInfo[1], which must be positive for the check to
        // mean anything.
        assertEquals(Game.smsInfo[1], Game.hero.getGold());
        assertTrue(Game.smsInfo[1] > 0);
        assertTrue(GameScreens.dialogVisible);
        GameHost.tick(7);
        keys(FIRE);
        GameStatesTest.assertOn(17, 16);
        assertFalse(GameScreens.dialogVisible);
    }

    //too little gold offers the recharge (and back); with the price the purchase is made and paid
    static void buy(int entry, int state, int screen, int price, boolean asks)
    {
        GameHost.newGame();
        mallEntry(entry);
        GameStatesTest.assertOn(state, screen);
        // Entries that ask to confirm a purchase need a third fire.
        keys(asks ? new int[] {FIRE, FIRE, FIRE} : new int[] {FIRE, FIRE});
        GameStatesTest.assertOn(17, 16);
        keys(RSK);
        GameStatesTest.assertOn(state, screen);
        // Adding price + 7 leaves exactly 7 only when the exact price is taken: 200 + 7 = 207, and
        // 207 - 200 = 7.
        Game.hero.addGold(price + 7);
        keys(asks ? new int[] {FIRE, FIRE, FIRE} : new int[] {FIRE, FIRE});
        assertEquals(7, Game.hero.getGold());
        GameStatesTest.assertOn(state, screen);
    }

    @Test
    public void quickLevelUpCosts200()
    {
        buy(2, 18, 17, 200, false);
        // Quick level up takes the hero's stats[0] from its starting value to 2.
        assertEquals(2, Game.hero.stats[0]);
    }

    @Test
    public void doubleExpCosts500()
    {
        buy(1, 19, 18, 500, false);
        assertTrue(Game.hero.doubleExp);
    }

    @Test
    public void aPetFromThePetShopCosts1000()
    {
        buy(7, 23, 19, 1000, true);
        assertEquals(GameScreens.PET_SHOP_IDS[0], Pet.slots[0].kind);
    }
}

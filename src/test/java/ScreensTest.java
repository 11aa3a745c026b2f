import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

//the menu screens and the work each does, played through the canvas keys from a new game
public class ScreensTest
{
    /**
     * Raw key codes for fire and the two soft keys; the number keys 2, 8, 4 and 6 move the cursor.
     */
    private static final int FIRE = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static final int UP = Canvas.KEY_NUM2;
    private static final int DOWN = Canvas.KEY_NUM8;
    private static final int LEFT = Canvas.KEY_NUM4;
    private static final int RIGHT = Canvas.KEY_NUM6;

    private static void keys(int... codes)
    {
        for (int i = 0; i < codes.length; i++)
            GameHost.press(codes[i]);
    }

    //lets the dialog grow to its full size (it takes no key before), answers it with fire, and lets the
    //screen see the answer
    private static void confirm()
    {
        GameHost.tick(6);
        keys(FIRE);
        GameHost.tick(1);
    }

    //the bag cell under the cursor: the grid's first fire marks it, the second opens its menu
    private static void openBagItem()
    {
        keys(FIRE, FIRE);
    }

    private static int gold()
    {
        // The hero's gold is kept in stats[11], which addGold changes.
        return Game.hero.stats[11];
    }

    @Test
    public void everyScreenDrawsWithAllItsParts()
    {
        GameHost.newGame();
        Hero.addToBag(Drug.produce(0));
        Hero.addToBag(Equipment.produceEquip(1));
        assertEquals(0, Pet.spawn(4));
        GameHost.tick(1);
        // Every screen from 3 to 19 is pushed, drawn for two ticks and popped, so each draw path
        // runs once.
        for (int screen = 3; screen <= 19; screen++)
        {
            GameScreens.setShopId((byte)(screen == 12 ? 0 : 1));    //as the game opens the shops
            GameScreens.pushScreen(screen);
            GameHost.tick(2);
            GameScreens.popScreen();
        }
        GameScreens.pushScreen(8);
        GameHost.tick(1);
        // The quest screen's first row starts with the first story text.
        assertEquals(GoodsData.storyTexts[0], GameScreens.questRows[0][0]);
        GameScreens.popScreen();
        Game.setState((byte)12);    //the load screen over no world
        GameHost.tick(2);
    }

    @Test
    public void theMallsItemShopBuysAndSellsAndRefusesWithoutGold()
    {
        GameHost.newGame();
        Game.hero.addGold(100);
        Game.setState((byte)21);                                //the mall's item shop
        keys(FIRE, UP, FIRE);                                   //two of the first item (5 G each)
        Drug bought = (Drug)Hero.bag[0];
        assertEquals(0, bought.getId());
        assertEquals(2, bought.count);
        // Two at 5 G each: 100 - 10 = 90.
        assertEquals(90, gold());
        keys(RIGHT, FIRE, FIRE);                                //sell one at half the price
        assertEquals(1, bought.count);
        // Half of 5 G rounds down to 2: 90 + 2 = 92.
        assertEquals(92, gold());
        // This leaves exactly 0 gold, so the next buy is refused.
        Game.hero.addGold(-92);
        keys(LEFT, FIRE);
        assertTrue(GameScreens.dialogVisible);                  //not enough gold: no trade
        confirm();
        assertEquals(1, bought.count);
        assertEquals(0, gold());
    }

    @Test
    public void aPotionFromTheBagAndFromTheHotBarHeals()
    {
        GameHost.newGame();
        Drug potion = Drug.produce(0);
        potion.count = 2;
        Hero.addToBag(potion);
        Game.hero.stats[4] = 10;
        keys(LEFT_SOFT, RIGHT, FIRE);                           //main menu, the bag
        assertEquals(5, GameScreens.currentScreen);
        openBagItem();
        keys(FIRE);                                             //use
        assertEquals(50, Game.hero.stats[4]);
        assertEquals(1, potion.count);
        openBagItem();
        keys(DOWN, DOWN, FIRE, FIRE, RIGHT_SOFT);               //shortcut: onto hot-bar slot 1
        // Hot-bar slot 1 now holds drug id 0.
        assertEquals(0, Hero.equipSlotIds[0]);
        keys(RIGHT_SOFT, RIGHT_SOFT);                           //back to the menu, back to play
        assertEquals(-1, GameScreens.currentScreen);
        Game.hero.stats[4] = 10;
        // Key 1 uses hot-bar slot 1; the last potion is spent and its bag cell emptied.
        keys(Canvas.KEY_NUM1);
        GameHost.tick(1);
        assertEquals(50, Game.hero.stats[4]);
        assertNull(Hero.bag[0]);
    }

    @Test
    public void boughtEquipmentIsEquippedAndTakenOffUnlessTheLevelIsTooLow()
    {
        GameHost.newGame();
        // 20070 covers the first item of both shops: 70 is left after the mall's item, and the
        // town's first equipment takes that 70.
        Game.hero.addGold(20070);
        Game.setState((byte)20);                                //the mall's good-equipment shop
        GameHost.tick(1);
        keys(FIRE, FIRE);
        Equipment god = (Equipment)Hero.bag[0];
        assertEquals(70, gold());
        // Back to play before the next screen is pushed over it.
        Game.setState((byte)4);
        GameScreens.setShopId((byte)0);                         //the town's equipment shop
        GameScreens.pushScreen(12);
        GameHost.tick(1);
        keys(FIRE, FIRE);
        Equipment sword = (Equipment)Hero.bag[1];
        assertEquals(0, gold());
        Game.setState((byte)4);
        int attack = Game.hero.stats[8];
        GameScreens.pushScreen(5);
        openBagItem();
        keys(FIRE);
        assertFalse(god.equipped);                              //level 40 needed
        // Dismisses the refusal before the cursor moves on.
        confirm();
        // One press right moves the cursor to bag cell 1, the sword.
        keys(RIGHT);
        openBagItem();
        keys(FIRE);
        assertTrue(sword.equipped);
        // Wearing adds the sword's stat 1 to attack, stats[8]; taking it off removes exactly that.
        assertEquals(attack + sword.getStat(1), Game.hero.stats[8]);
        openBagItem();
        keys(FIRE);                                             //take it off
        assertFalse(sword.equipped);
        assertEquals(attack, Game.hero.stats[8]);
    }

    @Test
    public void aPetIsSummonedFedAndReleased()
    {
        GameHost.newGame();
        assertEquals(0, Pet.spawn(4));
        Pet pet = Pet.slots[0];
        int level = pet.values[0];
        Hero.addToBag(Drug.produce(19));
        GameScreens.pushScreen(7);
        keys(UP, UP, FIRE, FIRE);                               //the first pet: summon
        assertSame(pet, Pet.activePet);
        // Flag 16 is set on a summoned pet.
        assertTrue(pet.hasFlag(16));
        keys(FIRE, DOWN, FIRE);                                 //feed
        // Feeding drug 19 raises the level, values[0], by one and uses the drug up.
        assertEquals(level + 1, pet.values[0]);
        assertNull(Hero.bag[0]);
        confirm();
        keys(FIRE, DOWN, DOWN, FIRE);                           //release
        confirm();
        GameHost.tick(1);
        assertNull(Pet.slots[0]);
        assertNull(Pet.activePet);
        // A released pet leaves the actor list as well.
        for (int i = 0; i < Game.actors.length; i++)
            assertTrue(Game.actors[i] != pet);
    }

    @Test
    public void theSmithUpgradesGearWithACrystalAndLuckyStones()
    {
        GameHost.newGame();
        Equipment sword = Equipment.produceEquip(1);
        Hero.addToBag(sword);
        Hero.addToBag(Drug.produce(14));                        //crystal
        for (int i = 0; i < 5; i++)
            Hero.addToBag(Drug.produce(17));                    //lucky stones: 50% + 5 x 10%
        Game.setState((byte)24);
        GameScreens.synthOptionMenu[0] = 0;
        keys(FIRE);                                             //the gear, from the bag
        confirm();
        openBagItem();
        keys(FIRE);
        assertSame(sword, Hero.synthEquipment);
        keys(UP, FIRE);                                         //synthesis without a crystal: refused
        assertTrue(GameScreens.dialogVisible);
        confirm();
        // Stat 23 stays 0 after the refusal.
        assertEquals(0, sword.getStat(23));
        keys(UP, UP, FIRE);                                     //the crystal
        confirm();
        keys(RIGHT);
        openBagItem();
        keys(FIRE, DOWN, FIRE);                                 //the stones
        confirm();
        keys(RIGHT);
        for (int i = 0; i < 5; i++)
        {
            keys(RIGHT);
            openBagItem();
            keys(FIRE);
        }
        keys(RIGHT_SOFT, DOWN, FIRE);
        assertEquals(100, Game.hero.getSuccessRate(0));
        // Synthesis runs over ticks; after 101 of them the upgrade is done and the crystal and
        // stones are used up.
        GameHost.tick(101);
        assertEquals(1, sword.getStat(23));
        assertNull(Hero.synthCrystal);
        assertEquals(0, Hero.synthStones.size());
        confirm();
        //a full bag: the gear and the crystal that are replaced go into the cells that the new ones leave
        Hero.clearBag();
        Equipment shield = Equipment.produceEquip(2);
        Drug crystal = Drug.produce(14), other = Drug.produce(14);
        Hero.addToBag(shield);
        Hero.addToBag(crystal);
        Hero.addToBag(other);
        // 0 means the choice was taken; the crystal goes from bag cell 1 into the crystal slot.
        assertEquals(0, Game.hero.selectForSynthesis(1, crystal));
        // addToBag returns non-zero once the bag is full, so this loop fills every free cell.
        while (Hero.addToBag(Drug.produce(0)) == 0)
            ;
        // The sword still held from the upgrade above outlives clearBag and has to go back into
        // the cell the shield leaves.
        assertEquals(0, Game.hero.selectForSynthesis(0, shield));
        assertEquals(0, Game.hero.selectForSynthesis(1, other));
        assertSame(sword, Hero.bag[0]);
        assertSame(crystal, Hero.bag[2]);
    }
}

/*
 * Spawns pets into Pet.slots, summons them through the pets screen, and checks how a summoned pet
 * follows the hero, shoots a monster in its path, and hands the hero's pet slot back when sent
 * away. A save round trip compares each saved pet's kind, slot, data and values with what saveAll
 * wrote. The summon helper pops every screen before returning, so each test goes on in plain play.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

//pets: summoned from the pets screen, following the hero, shooting monsters; their table and their save
public class PetTest
{
    /**
     * Manhattan distance over the x and y held in data[8] and data[9], the coordinates moveTo
     * sets.
     */
    static int distance(Actor a, Actor b)
    {
        return Math.abs(a.data[8] - b.data[8]) + Math.abs(a.data[9] - b.data[9]);
    }

    //a new pet in slot 0, summoned with the pets screen's menu (fire opens it, fire picks "Gọi ra")
    static Pet summon(int kind)
    {
        // A result of 0 is a success code, not the slot index: a later spawn also returns 0 while
        // slot 0 is already taken.
        assertEquals(0, Pet.spawn(kind));
        GameScreens.pushScreen(7);
        GameHost.press(-5);
        GameHost.press(-5);
        // Pops until currentScreen is negative, which leaves play with no screen open whatever the
        // menu opened.
        while (GameScreens.currentScreen >= 0)
            GameScreens.popScreen();
        return Pet.activePet;
    }

    @Test
    public void aSummonedPetAppearsByTheHeroAndFollowsHim()
    {
        GameHost.newGame();
        // The actor held in the hero's pet slot before any summon, kept so the test can check that
        // deactivate restores it.
        Actor template = Game.actorSlots[Game.hero.values[35]];
        Pet pet = summon(0);
        assertSame(Pet.slots[0], pet);
        assertTrue(pet.hasFlag(8) && pet.hasFlag(16));
        assertSame(pet, Game.actorSlots[pet.data[1]]);
        assertEquals(0, distance(pet, Game.hero));
        //the pet faces down; the hero walks up behind it and off to the side
        GameHost.hold(Canvas.KEY_NUM2, 12);
        GameHost.hold(Canvas.KEY_NUM6, 12);
        int far = distance(pet, Game.hero);
        boolean walked = false;
        for (int i = 0; i < 30; i++)
        {
            GameHost.tick(1);
            // Records whether data[3] was 1 on any of the 30 ticks, since the pet may already have
            // stopped by the last tick.
            walked |= pet.data[3] == 1;
        }
        assertTrue(walked);
        assertTrue(distance(pet, Game.hero) < far);
        //a second pet takes its place; sent back, it leaves the hero's pet slot to the template
        assertEquals(0, Pet.spawn(4));
        // Activating slot 1 replaces the first pet, which loses flag 8.
        Pet.activate(1);
        assertTrue(!pet.hasFlag(8));
        Pet.deactivate();
        assertSame(template, Game.actorSlots[Game.hero.values[35]]);
    }

    @Test
    public void aPetShootsAMonsterInFrontOfIt()
    {
        GameHost.newGame();
        Pet pet = summon(0);
        Actor m = CombatTest.unit(CombatUnit.class, 0);
        // A long wait timer and state 0 keep the monster idle, so only the pet's shot changes its
        // hp.
        m.waitTimer = 1000;
        m.stats[30] = 0;
        m.setState((short)0);
        // The pet stands 80 px left of the monster and faces it with direction 1; the hero stands
        // between them at 60 px.
        pet.moveTo((short)(m.data[8] - 80), m.data[9]);
        pet.setDirection((short)1);
        Game.hero.moveTo((short)(m.data[8] - 60), m.data[9]);
        int hp = m.stats[4];
        Bullet shot = null;
        // Stops as soon as hp changes, at most 40 ticks, and keeps the last live bullet (data[0]
        // >= 0) that the pet owns.
        for (int i = 0; i < 40 && m.stats[4] == hp; i++)
        {
            GameHost.tick(1);
            for (int k = 0; k < Bullet.pool.length; k++)
                if (Bullet.pool[k].data[0] >= 0 && Bullet.pool[k].owner == pet)
                    shot = Bullet.pool[k];
        }
        assertNotNull(shot);
        // Exactly one hit is expected, computed from the pet's values[8] against the monster's
        // stats[9].
        assertEquals(hp - m.calcDamage(pet.values[8], m.stats[9]), m.stats[4]);
    }

    @Test
    public void thePetsAreLoadedBackAsSaved() throws Exception
    {
        GameHost.newGame();
        Pet.spawn(0);
        Pet.spawn(4);
        Pet.activate(1);
        // The changed value makes the second pet's values differ from a freshly spawned one, so
        // the round trip proves values are written.
        Pet.slots[1].values[4] = 77;
        Pet[] pets = {Pet.slots[0], Pet.slots[1]};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Pet.saveAll(new DataOutputStream(bytes));
        // Loading fills savedSlots and savedActiveSlot, not the live slots, so the comparison is
        // made with the Pet objects captured before loading.
        Pet.loadAll(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1, Pet.savedActiveSlot);
        for (int i = 0; i < 2; i++)
        {
            Pet saved = Pet.savedSlots[i];
            assertEquals(pets[i].kind, saved.kind);
            assertEquals(i, saved.slot);
            assertArrayEquals(pets[i].data, saved.data);
            assertArrayEquals(pets[i].values, saved.values);
        }
        assertTrue(Pet.savedSlots[2] == null);
    }
}

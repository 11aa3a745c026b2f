/*
 * Checks that the host starts in state 2 with a game built, and that newGame enters state 4 with
 * the hero stored at actorSlots[hero.data[1]].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GameStartTest
{
    @Test
    public void theMidletStartsOnTheTitleAndNewStartsPlay()
    {
        assertNotNull(GameHost.game);
        assertEquals(2, GameHost.startState);
        GameHost.newGame();
        assertEquals(4, Game.currentState);
        assertNotNull(Game.hero);
        assertSame(Game.hero, Game.actorSlots[Game.hero.data[1]]);
    }
}

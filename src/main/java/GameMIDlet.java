import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//the MIDlet: shows the game canvas and runs its loop
public class GameMIDlet extends MIDlet
{
    Game game;

    protected void startApp()
    {
        if (game == null)
            game = new Game(this);
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    //stops the music and the loop; startApp starts the loop again
    protected void pauseApp()
    {
        destroyApp(false);
    }

    protected void destroyApp(boolean unconditional)
    {
        Utils.stopMusic(Game.musicPlayer);
        Game.stop();
    }
}

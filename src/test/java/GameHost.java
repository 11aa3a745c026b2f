import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//test host: starts the MIDlet once in MicroEmulator's headless phone (240x320, records in memory), stops its loop
//and then runs the game's ticks from the test, each tick followed by a paint, keys going through the canvas
public class GameHost
{
    static GameMIDlet midlet;
    static Game game;
    static final Image screen;
    //the state the MIDlet started in
    static final byte startState;

    static
    {
        // the 240x320 device matches the screen bounds the layout test checks
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "--propertiesjad", "game.jad", "GameMIDlet"});
        // waits at most 200 x 50 ms = 10 s for the title (state 2); whatever state it stopped in
        // is kept for GameStartTest to check
        for (int i = 0; i < 200 && Game.currentState != 2; i++)
            sleep(50);
        startState = Game.currentState;
        midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
        // with the MIDlet's loop stopped, only the tests' calls move the game; the sleep gives the
        // loop time to end
        Game.stop();
        sleep(300);
        // off-screen image of the device's size that every tick paints into
        screen = Image.createImage(240, 320);
    }

    static void sleep(int ms)
    {
        try
        {
            // an interrupt only cuts the wait short
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }

    //one tick of the loop and a paint
    static void tick(int n)
    {
        for (int i = 0; i < n; i++)
        {
            Game.tick();
            game.paint(screen.getGraphics());
        }
    }

    //a key pressed for one tick, then released
    static void press(int code)
    {
        game.keyPressed(code);
        tick(1);
        // released after the tick, so the game sees the key down for exactly one tick
        game.keyReleased(code);
    }

    //a key held for n ticks
    static void hold(int code, int n)
    {
        game.keyPressed(code);
        tick(n);
        game.keyReleased(code);
        // one more tick so the game sees the release
        tick(1);
    }

    //from the title: New, then play
    static void newGame()
    {
        // an open dialog would take the presses meant for the title menu
        GameScreens.dialogVisible = false;
        Game.setState((byte)2);
        tick(1);
        for (int i = 0; i < 5; i++)
            press(Canvas.KEY_NUM2);
        press(-5);
        tick(2);
    }
}

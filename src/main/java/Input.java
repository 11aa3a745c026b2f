//key state: the canvas reports presses and releases as key bits, the game reads them once a tick
public class Input
{
    //a second press of the same direction within this time is a double tap (about 8 ticks)
    private static final int DOUBLE_TAP_MS = 8 * Game.TICK_MS;

    private static int down;          //keys held now
    private static int arrived;       //pressed since the tick started, handed over by poll()
    private static int arrivedTwice;
    private static int pressed;       //pressed since the last clear()
    private static int doubled;       //double-tapped since the last clear()
    private static int lastBits;
    private static long lastTime;

    //from the canvas (event thread)
    public static synchronized void press(int bits)
    {
        long now = System.currentTimeMillis();
        //a double-tapped key does not count as held (holding would stop the hero's run at once)
        if ((bits & 15) != 0 && bits == lastBits && now - lastTime <= DOUBLE_TAP_MS)
            arrivedTwice |= bits;
        else
            down |= bits;
        lastBits = bits;
        lastTime = now;
        arrived |= bits;
    }

    public static synchronized void release(int bits)
    {
        down &= ~bits;
    }

    //at the start of a tick: the presses that came in become readable
    public static synchronized void poll()
    {
        pressed |= arrived;
        doubled |= arrivedTwice;
        arrived = 0;
        arrivedTwice = 0;
    }

    public static boolean isPressed(int mask)
    {
        return (pressed & mask) != 0;
    }

    //held since an earlier tick: on the tick of the press itself only isPressed is true
    public static boolean isKeyHeld(int mask)
    {
        return (down & ~pressed & mask) != 0;
    }

    public static boolean isKeyDoubleTapped(int mask)
    {
        return (doubled & mask) != 0;
    }

    public static void clear()
    {
        pressed = 0;
        doubled = 0;
    }
}

/*
 * Runs the game as a full-screen canvas with a fixed-step loop on its own thread. Each tick polls
 * input, applies the results of the payment message, runs the handler of currentState, updates
 * GameScreens, clears the keys, then repaints. setState switches states and opens the screen each
 * one needs. The world is read from map.bin into actorSlots, and the dense actors/activeIds lists
 * must be rebuilt with refreshActors after any slot changes. saveGame writes the hero, pets,
 * script data and each map slot's state to a record store, and loadGame rebuilds a fresh world
 * first so the slots line up before reading them back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//the game canvas: main loop, state machine, world, save/load, music and payment
public class Game extends Canvas implements Runnable, SmsListener
{
    public static final int TICK_MS = 70;        //about 15 ticks a second (buff times count 70 ms ticks)
    /**
     * These slots are appended after the map's own actors; the per-slot part of saveGame and
     * loadGame covers only the map's slots, so actors that live only in these extra slots are not
     * written there.
     */
    private static final int SPARE_SLOTS = 40;   //free actor slots for pets and split monsters
    /**
     * Used as both the width and the depth of the zone findAhead tests in front of the hero.
     */
    private static final int REACH = 32;         //how far ahead the hero talks or catches a pet: a body and a step
    private static final String SAVE_STORE = "DS_RMS_GAME";
    private static final String INFO_TEXT = "Trò chơi nhập vai hành động: đánh quái vật, nhặt vật phẩm và trang bị,"
            + " bắt và nuôi thú, làm nhiệm vụ.";
    private static final String HELP_TEXT = "2 4 6 8, phím hướng: đi; bấm hai lần: chạy&OK: tấn công&"
            + "5: nói chuyện, bắt thú&1 3 7 9: vật phẩm; * #: kỹ năng&0: chế độ hiển thị&"
            + "Phím mềm trái: thực đơn&Phím mềm phải: cửa hàng";

    private static GameMIDlet midlet;
    /**
     * Volatile because stop can be called from another thread; run keeps looping only while this
     * still holds its own thread.
     */
    private static volatile Thread loop;

    //state machine
    public static byte currentState;
    public static byte previousState;
    public static byte savedState;
    private static int titleIndex;
    private static Actor talkNpc;

    //world
    public static Hero hero;
    /**
     * An actor may also be stored in a slot other than its own (data[1] differs); refreshActors
     * skips such entries.
     */
    public static Actor[] actorSlots = new Actor[0];   //all actors by slot (data[1]), null = empty
    public static Actor[] actors = new Actor[0];       //live actors, dense
    public static int[] activeIds = new int[0];        //their slots
    public static Actor[] markers = new Actor[0];      //extra minimap points
    public static short[] actorKinds;                  //by data[0]
    public static short[] actorFlags;                  //by data[0]: 1 hit by the hero, 2 hostile, 64 shop NPC
    /**
     * Kept parallel to actorSlots so cloneActor and loadGame can rebuild an actor of the same
     * class in another slot.
     */
    private static byte[] slotClasses = new byte[0];   //class code and argument of each slot, for cloneActor
    private static byte[] slotArgs = new byte[0];
    private static Actor[] drawOrder = new Actor[0];
    public static int cameraX;
    public static int cameraY;
    public static short[] viewBounds = new short[4];
    public static boolean mountAllowed = true;
    private static int shakeStrength;
    private static int shakeTime;

    //debug display, cycled by the hero's 0 key
    public static int viewMode;
    public static boolean showOverlay;
    public static boolean showDebug;

    public static boolean minimapCollapsed;
    public static int minimapOffsetX;
    public static int minimapOffsetY;

    //pet capture: the bag in select mode sets the result
    public static int captureRange = 100;
    public static boolean captureRequested;
    public static boolean captureSucceeded;
    public static boolean captureFailed;
    public static boolean itemSelecting;
    private static Pet captureTarget;

    //script data
    public static int[] flags = new int[64];
    public static Vector quests = new Vector();        //int[] {quest id}
    public static String[] questTexts = GoodsData.storyTexts;
    public static int[] questStates = new int[questTexts.length / 2];

    //save slots
    public static boolean[] saveExists = new boolean[2];
    private static String[] saveSummaries = new String[2];

    //music
    public static Player musicPlayer;
    public static int musicId = -1;
    public static int musicLoops;
    public static boolean soundOn = true;

    //payment: {price per message, gold}; the sender's results wait here for the game thread
    public static int[] smsInfo;
    /**
     * Set by the sender's callbacks, which may run on another thread, and consumed once by tick on
     * the game thread.
     */
    private static volatile boolean smsSent;
    private static volatile boolean smsFailed;

    public static int pendingKey;

    public Game(GameMIDlet m)
    {
        midlet = m;
        setFullScreenMode(true);
        // Goods data, screens and images are loaded before the animation sets; a missing or broken
        // anim.bin is only printed, and the game goes on without sets.
        GoodsData.loadGoodsData();
        GameScreens.init();
        GameScreens.loadImages();
        try
        {
            Stage.loadAll(openResource("anim.bin"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Each value falls back to 0 when its MIDlet property is missing or not a number (see
        // appInt).
        smsInfo = new int[] {appInt("SMS-Price"), appInt("SMS-Gold")};
        SmsSender.setListener(this);
        // The game opens on the title state.
        setState((byte)2);
    }

    //-------------------- loop and keys --------------------

    public void start()
    {
        // A second start while the loop runs does nothing; after stop it creates a new thread.
        if (loop == null)
        {
            loop = new Thread(this);
            loop.start();
        }
    }

    public static void stop()
    {
        loop = null;
    }

    public void run()
    {
        Thread me = Thread.currentThread();
        // Ends once stop clears loop or another start replaces it, after the current tick
        // finishes.
        while (loop == me)
        {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // Keeps a steady 70 ms period: if a tick and its paint take 50 ms the thread sleeps 20
            // ms; past 70 ms the next tick starts at once.
            long wait = TICK_MS - (System.currentTimeMillis() - start);
            if (wait > 0)
            {
                try
                {
                    Thread.sleep(wait);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    protected void keyPressed(int code)
    {
        Input.press(keyBits(code));
    }

    protected void keyReleased(int code)
    {
        Input.release(keyBits(code));
    }

    //key code -> Input bit
    private int keyBits(int code)
    {
        // Number keys, star, pound and the codes -6, -7 and -5 are matched first; any other code
        // goes through the device's game actions.
        switch (code)
        {
            case KEY_NUM2:
                return 1;
            case KEY_NUM8:
                return 2;
            case KEY_NUM4:
                return 4;
            case KEY_NUM6:
                return 8;
            case KEY_NUM0:
                return 16;
            case KEY_NUM1:
                return 32;
            case KEY_NUM3:
                return 64;
            case KEY_NUM5:
                return 128;
            case KEY_NUM7:
                return 256;
            case KEY_NUM9:
                return 512;
            case KEY_STAR:
                return 1024;
            case KEY_POUND:
                return 2048;
            case -6:
                return 4096;     //left soft key
            case -7:
                return 8192;     //right soft key
            case -5:
                return 16384;    //centre key
            default:
                break;
        }
        int action = 0;
        try
        {
            // getGameAction throws for codes that are not valid keys; such a key maps to no bit.
            action = getGameAction(code);
        }
        catch (IllegalArgumentException e)
        {
        }
        switch (action)
        {
            // The arrow keys give the same bits as 2, 8, 4 and 6, and FIRE the same bit as the
            // centre key.
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16384;
            default:
                return 0;
        }
    }

    static void tick()
    {
        // Input is polled first and cleared at the end, so a press is seen by exactly one tick's
        // handlers.
        Input.poll();
        if (smsSent)
        {
            // Each flag is reset before it is handled, so one callback yields one success or one
            // failure dialog.
            smsSent = false;
            GameScreens.onPurchaseSuccess();
        }
        if (smsFailed)
        {
            smsFailed = false;
            GameScreens.rechargeSending = false;
            GameScreens.rechargeFailShown = true;
            GameScreens.showDialog("Gửi tin nhắn thất bại!", "Đồng ý", null, 0);
        }
        switch (currentState)
        {
            case 2:
                updateTitle();
                break;
            case 4:
                // While a screen is open only the hop to the equip screen is checked, and while a
                // dialog is up nothing runs, so the world is frozen until both are closed.
                if (GameScreens.currentScreen >= 0)
                    joinEquipScreen();
                else if (!GameScreens.dialogVisible)
                    updatePlay();
                break;
            case 8:
                updateTalk();
                break;
            default:
                break;
        }
        GameScreens.update();
        Input.clear();
        pendingKey = 0;
    }

    public void paint(Graphics g)
    {
        // The game draws for a fixed 240x320 screen.
        g.setClip(0, 0, 240, 320);
        if (currentState == 2)
            drawTitle(g);
        else if (currentState != 12)
            drawWorld(g);
        // The HUD is drawn only in play, under whatever GameScreens paints.
        if (currentState == 4)
            GameScreens.drawHud(g, 0);
        GameScreens.paint(g);
    }

    //-------------------- state machine --------------------

    public static void setState(byte s)
    {
        previousState = currentState;
        currentState = s;
        // Every state change closes all screens first, so each state starts from no open screen.
        while (GameScreens.currentScreen >= 0)
            GameScreens.popScreen();
        GameScreens.returnToMall = s == 21 || s == 22 || s == 26;
        GameScreens.equipShopFromMall = s == 20;
        GameScreens.selectMode = false;
        switch (s)
        {
            case 2:
                titleIndex = 0;
                break;
            case 4:
                // The music starts only when play is entered from the title or the load screen,
                // not on returns from shops or menus.
                if (previousState == 2 || previousState == 12)
                    playMusic(0, -1);
                break;
            case 8:
                //from play: ask; back from a shop or the smith: the talk is over
                if (previousState == 4)
                    GameScreens.showDialog(talkNpc.data[0] == 92 ? "Nâng cấp trang bị?" : "Xem hàng?",
                            "Đồng ý", "Trở lại", 0);
                else
                    setState((byte)4);
                break;
            case 12:
                GameScreens.pushScreen(13);
                break;
            case 15:
                GameScreens.pushScreen(15);
                break;
            case 17:
            case 18:
            case 19:
                // The state number minus one gives the screen: 17 opens 16, 18 opens 17, 19 opens
                // 18.
                GameScreens.pushScreen(s - 1);     //recharge 16, level-up 17, double EXP 18
                break;
            case 20:
                GameScreens.setShopId((byte)12);   //GoodsData.relatedIds row: good equipment
                GameScreens.pushScreen(12);
                break;
            case 21:
                GameScreens.setShopId((byte)1);    //medicines
                GameScreens.pushScreen(11);
                break;
            case 22:
                GameScreens.setShopId((byte)14);   //the four sword skill books
                GameScreens.pushScreen(11);
                break;
            case 23:
                GameScreens.pushScreen(19);
                break;
            case 24:
                GameScreens.pushScreen(10);
                break;
            case 26:
                GameScreens.setShopId((byte)13);   //general goods
                GameScreens.pushScreen(11);
                break;
            default:
                break;
        }
    }

    //-------------------- title --------------------

    private static void updateTitle()
    {
        if (GameScreens.dialogVisible)
            return;
        // The selection wraps: with 5 items, up from 0 gives (0 + 4) % 5 = 4.
        int n = Ui.menuItems.length;
        if (Input.isPressed(1))
            titleIndex = (titleIndex + n - 1) % n;
        if (Input.isPressed(2))
            titleIndex = (titleIndex + 1) % n;
        // 20480 is 16384 | 4096, so the centre key or the left soft key confirms.
        if (!Input.isPressed(20480))
            return;
        // Clearing here keeps the confirming press from acting again in the state or dialog it
        // opens.
        Input.clear();
        switch (titleIndex)
        {
            case 0:
                newGame();
                break;
            case 1:
                setState((byte)12);
                break;
            case 2:
                GameScreens.showDialog(INFO_TEXT, "Đồng ý", null, 1);
                break;
            case 3:
                GameScreens.showDialog(HELP_TEXT, "Đồng ý", null, 1);
                break;
            // Any index past the help entry quits the application.
            default:
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                break;
        }
    }

    private static void drawTitle(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(Ui.smallFont);
        for (int i = 0; i < Ui.menuItems.length; i++)
            Utils.drawOutlinedText(g, Ui.menuItems[i], 120, 130 + i * (Ui.fontHeight + 8), Graphics.HCENTER | Graphics.TOP,
                    i == titleIndex ? 0xFFFF00 : 0xFFFFFF, 0);
    }

    private static void newGame()
    {
        // Bag, equipment, pets and goods state are reset before the world loads; if map.bin fails
        // the game stays on the title.
        GoodsData.resetState();
        Pet.clearAll();
        Hero.clearBag();
        Hero.resetEquipSlots();
        if (!loadWorld())
            return;
        flags = new int[64];
        quests = new Vector();
        // A new game starts with quest 0 listed and its state set to 1.
        quests.addElement(new int[] {0});
        questStates = new int[questTexts.length / 2];
        questStates[0] = 1;
        GameScreens.savesLeft = 2;     //a new game has the saves of the first start
        setState((byte)4);
    }

    //-------------------- world --------------------

    //map.bin: the tiles, the kind tables, then the actors (each one's slot = its place in the list)
    private static boolean loadWorld()
    {
        try
        {
            DataInputStream in = openResource("map.bin");
            TileMap.load(in);
            // The kind table is a count followed by one (kind, flags) pair of shorts per entry.
            actorKinds = new short[in.readShort()];
            actorFlags = new short[actorKinds.length];
            for (int i = 0; i < actorKinds.length; i++)
            {
                actorKinds[i] = in.readShort();
                actorFlags[i] = in.readShort();
            }
            int count = in.readShort();
            // Room for the map's actors plus SPARE_SLOTS empty slots.
            actorSlots = new Actor[count + SPARE_SLOTS];
            slotClasses = new byte[actorSlots.length];
            slotArgs = new byte[actorSlots.length];
            for (int i = 0; i < count; i++)
            {
                slotClasses[i] = in.readByte();
                slotArgs[i] = in.readByte();
                short[] record = new short[in.readShort()];
                for (int j = 0; j < record.length; j++)
                    record[j] = in.readShort();
                // The slot field is overwritten with the list position, so an actor's slot never
                // depends on what the file stores there.
                record[1] = (short)i;
                putActor(i, record);
                // If the file holds more than one Hero, the last one becomes the hero.
                if (actorSlots[i] instanceof Hero)
                    hero = (Hero)actorSlots[i];
            }
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // Bullets and loot of the previous world are dropped before the lists are rebuilt.
        Bullet.clearAll();
        Effect.clearAll();
        refreshActors();
        GameScreens.setHero(hero);
        updateCamera();
        return true;
    }

    //creates the actor of slotClasses/slotArgs[slot] with the record (record[1] == slot) and puts it there
    private static Actor putActor(int slot, short[] record)
    {
        Actor a;
        // Class codes 0 to 8 choose the subclass; any other code makes a HiddenActor. The slot's
        // argument is passed to the classes that take one.
        switch (slotClasses[slot])
        {
            case 0:
                a = new Hero();
                break;
            case 1:
                a = new CombatUnit(slotArgs[slot]);
                break;
            case 2:
                a = new DefenseTower();
                break;
            case 3:
                a = new MonsterUnit(slotArgs[slot]);
                break;
            case 4:
                a = new TowerMonster();
                break;
            case 5:
                a = new Trap();
                break;
            case 6:
                a = new SlidingBlock(slotArgs[slot]);
                break;
            case 7:
                a = new PlainUnit();
                break;
            case 8:
                a = new Pet(slotArgs[slot]);
                break;
            default:
                a = new HiddenActor();
                break;
        }
        // The record is set before initStats, which fills the attribute table from it.
        a.setData(record);
        a.initStats();
        actorSlots[slot] = a;
        return a;
    }

    public static Actor getActor(int id)
    {
        return actorSlots[id];
    }

    //a new actor of the same class with a copy of the record, in a free slot; null when none is free
    public static Actor cloneActor(Actor a)
    {
        // Takes the first empty slot, including the map's own slots emptied by dead actors.
        for (int i = 0; i < actorSlots.length; i++)
        {
            if (actorSlots[i] == null)
            {
                // Class and argument come from the source's slot, so the copy is built by the same
                // constructor.
                slotClasses[i] = slotClasses[a.data[1]];
                slotArgs[i] = slotArgs[a.data[1]];
                // Only the record is copied; the copy gets its own array and its attribute table
                // comes from its own initStats.
                short[] record = new short[a.data.length];
                System.arraycopy(a.data, 0, record, 0, record.length);
                record[1] = (short)i;
                record[2] &= ~128;  //a copy starts alive and idle
                Actor copy = putActor(i, record);
                // setState resets the tick count, the hit flag and the animation, so the copy does
                // not resume the source's action.
                copy.setState((short)0);
                refreshActors();
                return copy;
            }
        }
        return null;
    }

    //rebuilds actors/activeIds from actorSlots; an actor counts at its own slot only
    //(the active pet also stands in the hero's pet slot)
    public static void refreshActors()
    {
        // Two passes: the first counts the actors standing in their own slots so both arrays are
        // sized exactly, the second fills them in slot order.
        int n = 0;
        for (int i = 0; i < actorSlots.length; i++)
            if (actorSlots[i] != null && actorSlots[i].data[1] == i)
                n++;
        actors = new Actor[n];
        activeIds = new int[n];
        n = 0;
        for (int i = 0; i < actorSlots.length; i++)
        {
            if (actorSlots[i] != null && actorSlots[i].data[1] == i)
            {
                actors[n] = actorSlots[i];
                activeIds[n++] = i;
            }
        }
    }

    private static void updatePlay()
    {
        // A finished capture is shown before anything else and takes the whole tick.
        if (captureSucceeded || captureFailed)
        {
            endCapture();
            return;
        }
        // Left soft key opens screen 14; right soft key goes to state 15. Both clear the input so
        // the press acts only once.
        if (Input.isPressed(4096))
        {
            GameScreens.pushScreen(14);
            Input.clear();
            return;
        }
        if (Input.isPressed(8192))
        {
            setState((byte)15);
            Input.clear();
            return;
        }
        // The actor ahead is searched for only when the centre key or 5 is pressed.
        Actor ahead = Input.isPressed(16384 | 128) ? findAhead() : null;
        // A shop NPC (kind flag 64) is checked first, so talking wins over capturing.
        if (ahead != null && (actorFlags[ahead.data[0]] & 64) != 0)
        {
            talkNpc = ahead;
            setState((byte)8);
            Input.clear();
            return;
        }
        // Only the 5 key starts a capture, and only of a pet not already in the hero's pet slots.
        if (ahead instanceof Pet && Input.isPressed(128) && isWild((Pet)ahead))
        {
            captureTarget = (Pet)ahead;
            captureRequested = true;
            itemSelecting = true;
            GameScreens.selectMode = true;
            GameScreens.showDialog("Chọn vật phẩm để bắt thú.", "Đồng ý", null, 0);   //the bag draws under it first
            GameScreens.pushScreen(5);
            Input.clear();
            return;
        }
        // Held in a local because handleState can call refreshActors (dying, cloning), which
        // replaces actors; this tick still walks the old array.
        Actor[] list = actors;
        for (int i = 0; i < list.length; i++)
            list[i].handleState();
        Bullet.updateAll();
        Effect.updateAll();
        Hero.tickBuffs();
        if (shakeTime > 0)
            shakeTime -= TICK_MS;
        updateCamera();
    }

    //the first visible actor within REACH px in front of the hero
    private static Actor findAhead()
    {
        // Returns the first match in list order, not the nearest one.
        for (int i = 0; i < actors.length; i++)
        {
            Actor a = actors[i];
            if (a != hero && a.hasFlag(16) && Utils.inZone(Actor.toFacing(hero.data[15]), hero.data[8], hero.data[9],
                    REACH, REACH, a.data[8], a.data[9]))
                return a;
        }
        return null;
    }

    private static boolean isWild(Pet p)
    {
        for (int i = 0; i < Pet.slots.length; i++)
            if (Pet.slots[i] == p)
                return false;
        return true;
    }

    //the bag has picked a capture item: a caught pet joins the hero's pets and leaves the map
    private static void endCapture()
    {
        String text = "Bắt không thành công!";
        if (captureSucceeded)
        {
            // Pet.spawn returns 0 when the pet is added; the caught actor then leaves its map slot
            // and the live list.
            if (Pet.spawn(captureTarget.kind) == 0)
            {
                text = "Bắt được " + Pet.names[captureTarget.kind] + "!";
                actorSlots[captureTarget.data[1]] = null;
                refreshActors();
            }
            else
                text = "Không nuôi thêm được thú!";
        }
        // All capture flags are cleared whatever the result, so the next capture starts fresh.
        captureSucceeded = false;
        captureFailed = false;
        captureRequested = false;
        itemSelecting = false;
        GameScreens.showDialog(text, "Đồng ý", null, 0);
    }

    //main menu: status '#' and bag '*' lead to the equip screen (equip already leads back)
    private static void joinEquipScreen()
    {
        int screen = GameScreens.currentScreen;
        // On the status screen (3) the # key, or in the bag (5) the * key, swaps to the equip
        // screen; the bag is excluded while it is picking a capture item.
        if (!GameScreens.dialogVisible && (screen == 3 && Input.isPressed(2048)
                || screen == 5 && !GameScreens.selectMode && Input.isPressed(1024)))
        {
            GameScreens.popScreen();
            GameScreens.pushScreen(4);
            Input.clear();
        }
    }

    //state 8: the answer to the NPC's question opens its shop (90 items, 91 equipment, 92 the smith)
    private static void updateTalk()
    {
        if (GameScreens.dialogVisible || GameScreens.currentScreen >= 0)
            return;
        int kind = talkNpc.data[0];
        // Any answer but 1 (the first button) ends the talk.
        if (GameScreens.dialogResult != 1)
            setState((byte)4);
        else if (kind == 92)
            setState((byte)24);
        else
        {
            // Kind 90 opens the item shop with goods row 1; every other shop NPC opens the
            // equipment shop with row 0.
            GameScreens.setShopId((byte)(kind == 90 ? 1 : 0));
            GameScreens.pushScreen(kind == 90 ? 11 : 12);
        }
    }

    public static void startShake(int strength, int time)
    {
        shakeStrength = strength;
        shakeTime = time;
    }

    private static void updateCamera()
    {
        // The camera centres on the hero and is clamped to the map: a hero at x = 100 gives 100 -
        // 120 = -20, clamped to 0; a map narrower than 240 px also gives 0.
        cameraX = Math.max(0, Math.min(hero.data[8] - 120, TileMap.mapWidth() - 240));
        cameraY = Math.max(0, Math.min(hero.data[9] - 160, TileMap.mapHeight() - 320));
        viewBounds[0] = (short)cameraX;
        viewBounds[1] = (short)cameraY;
        viewBounds[2] = (short)(cameraX + 240);
        viewBounds[3] = (short)(cameraY + 320);
    }

    public static void drawWorld(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // The sign flips every tick: 280 ms left gives 280 / 70 = 4, even, so +strength; 210 ms
        // gives 3, so -strength.
        int shake = shakeTime <= 0 ? 0 : (shakeTime / TICK_MS & 1) == 0 ? shakeStrength : -shakeStrength;
        g.translate(shake, 0);
        TileMap.paint(g, cameraX, cameraY);
        //actors from the back (small y) to the front
        if (drawOrder.length != actors.length)
            drawOrder = new Actor[actors.length];
        System.arraycopy(actors, 0, drawOrder, 0, actors.length);
        for (int i = 1; i < drawOrder.length; i++)
        {
            Actor a = drawOrder[i];
            int j = i;
            // Insertion sort by foot y; the strict comparison keeps actors with equal y in list
            // order.
            for (; j > 0 && drawOrder[j - 1].data[9] > a.data[9]; j--)
                drawOrder[j] = drawOrder[j - 1];
            drawOrder[j] = a;
        }
        for (int i = 0; i < drawOrder.length; i++)
            drawOrder[i].paint(g, drawOrder[i].data[8] - cameraX, drawOrder[i].data[9] - cameraY);
        Bullet.paintAll(g);
        Effect.paintAll(g);
        if (showOverlay)
        {
            g.setColor(0x00FF00);
            for (int i = 0; i < actors.length; i++)
            {
                short[] b = actors[i].getBodyBox();
                g.drawRect(b[0] - cameraX, b[1] - cameraY, b[2] - b[0], b[3] - b[1]);
            }
        }
        if (showDebug)
        {
            g.setColor(0xFFFFFF);
            g.setFont(Ui.smallFont);
            // hero.data[8] and data[9] are the hero's foot point, and n is the number of live
            // actors.
            g.drawString("x " + hero.data[8] + " y " + hero.data[9] + " n " + actors.length, 2, 40, Graphics.LEFT | Graphics.TOP);
        }
        // The shake translation is undone so later drawing (HUD, screens) is not shifted.
        g.translate(-shake, 0);
    }

    //Graphics.drawRegion with the arguments in the order GameScreens passes them
    public static void drawRegion(Graphics g, Image img, short sx, short sy, short w, short h, int x, int y, int anchor,
            short transform)
    {
        // Moves transform from last place to after the source size, where Graphics.drawRegion
        // expects it.
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    //-------------------- resources and music --------------------

    public static DataInputStream openResource(String name) throws IOException
    {
        // All data files are read from the /bin/ folder of the application's resources.
        InputStream in = Game.class.getResourceAsStream("/bin/" + name);
        if (in == null)
            throw new IOException("missing /bin/" + name);
        return new DataInputStream(in);
    }

    //remembers the tune; plays it only when the sound is on (no sound device: the game goes on silent)
    public static void playMusic(int id, int loops)
    {
        musicId = id;
        musicLoops = loops;
        if (!soundOn)
            return;
        // The previous player is stopped before a new one is made.
        Utils.stopMusic(musicPlayer);
        try
        {
            musicPlayer = Manager.createPlayer(Game.class.getResourceAsStream("/bin/music" + id + ".mid"), "audio/midi");
            musicPlayer.setLoopCount(loops);
            musicPlayer.start();
        }
        catch (Throwable t)
        {
            musicPlayer = null;
        }
    }

    //-------------------- save and load --------------------

    //the store with records 1 and 2 (empty ones are made when missing)
    private static RecordStore openStore(String name) throws RecordStoreException
    {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        // Adds empty records until the next id is past 2, so setRecord on slot 1 or 2 always finds
        // its record.
        while (rs.getNextRecordID() <= 2)
            rs.addRecord(null, 0, 0);
        return rs;
    }

    //the record's bytes, null when empty or unreadable
    private static byte[] readRecord(String store, int id)
    {
        try
        {
            RecordStore rs = openStore(store);
            byte[] b = rs.getRecord(id);
            rs.closeRecordStore();
            // An empty record counts as no save.
            return b != null && b.length > 0 ? b : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static void loadSaveInfo()
    {
        for (int i = 0; i < 2; i++)
        {
            byte[] b = readRecord(SAVE_STORE, i + 1);
            saveExists[i] = b != null;
            // The summary is the first UTF string of the record; an unreadable one keeps the empty
            // text.
            saveSummaries[i] = "Trống";
            try
            {
                if (b != null)
                    saveSummaries[i] = new DataInputStream(new ByteArrayInputStream(b)).readUTF();
            }
            catch (IOException e)
            {
            }
        }
    }

    public static String[] getSaveSummaries()
    {
        return saveSummaries;
    }

    //summary, state to come back to, hero, hot-bar, pets, flags, quests, saves left, double EXP, the map's actors
    public static boolean saveGame(String store, int slot)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The summary shows the hero's level (table [0]) and gold (table [11]).
            out.writeUTF("Cấp " + hero.stats[0] + "  Vàng " + hero.stats[11]);
            out.writeByte(currentState);
            hero.save(out);
            Hero.saveEquipSlots(out);
            Pet.saveAll(out);
            Utils.writeInts(flags, out);
            out.writeShort(quests.size());
            for (int i = 0; i < quests.size(); i++)
                Utils.writeInts((int[])quests.elementAt(i), out);
            Utils.writeInts(questStates, out);
            out.writeInt(GameScreens.savesLeft - 1);   //GameScreens takes this save off after we return
            out.writeBoolean(hero.doubleExp);
            //the map's actors through their own hooks, each state after its length (-1: the slot is empty)
            for (int i = 0; i < actorSlots.length - SPARE_SLOTS; i++)
            {
                ByteArrayOutputStream saved = new ByteArrayOutputStream();
                if (actorSlots[i] != null && actorSlots[i] != hero)
                    actorSlots[i].saveState(new DataOutputStream(saved));
                // Each actor's state is buffered first so its length can be written ahead of it.
                out.writeShort(actorSlots[i] == null ? -1 : saved.size());
                saved.writeTo(out);
            }
            byte[] b = bytes.toByteArray();
            RecordStore rs = openStore(store);
            try
            {
                // The whole save replaces the record in place; the store is closed even when
                // writing fails.
                rs.setRecord(slot, b, 0, b.length);
            }
            finally
            {
                rs.closeRecordStore();
            }
            return true;
        }
        catch (Exception e)
        {
            // Any error reports failure; a failed write leaves the record as it was.
            return false;
        }
    }

    //reads back what saveGame wrote: a fresh map, then the saved hero (same slot), pets, script data and actors
    public static boolean loadGame(String store, int slot)
    {
        byte[] b = readRecord(store, slot);
        if (b == null)
            return false;
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            // The summary is only for the save list and is skipped here.
            in.readUTF();
            byte state = in.readByte();
            Pet.clearAll();
            // A fresh world gives new actors in the same slots, which the saved data then
            // overwrites; the hero object is the new world's hero.
            if (!loadWorld())
                return false;
            hero.load(in);
            Hero.loadEquipSlots(in);
            Pet.loadAll(in);
            // Each saved pet is put back into its own slot with class 8 and its kind as argument,
            // so cloneActor can copy it later.
            for (int i = 0; i < Pet.slots.length; i++)
            {
                Pet p = Pet.savedSlots[i];
                if (p != null)
                {
                    Pet.slots[i] = p;
                    p.label = Pet.names[p.kind];
                    actorSlots[p.data[1]] = p;
                    slotClasses[p.data[1]] = 8;
                    slotArgs[p.data[1]] = (byte)p.kind;
                }
            }
            refreshActors();
            // Activation follows refreshActors so the pets are already in the live list.
            Pet.activate(Pet.savedActiveSlot);
            flags = Utils.readInts(in);
            quests = new Vector();
            for (int n = in.readShort(); n > 0; n--)
                quests.addElement(Utils.readInts(in));
            questStates = Utils.readInts(in);
            GameScreens.savesLeft = in.readInt();
            hero.doubleExp = in.readBoolean();
            // Slots are read in the order saveGame wrote them: -1 empties the slot, 0 keeps the
            // fresh actor (the hero's slot), and more loads the saved record and table into the
            // slot's actor.
            for (int i = 0; i < actorSlots.length - SPARE_SLOTS; i++)
            {
                int n = in.readShort();
                byte[] saved = new byte[Math.max(n, 0)];
                in.readFully(saved);
                if (n < 0)
                    actorSlots[i] = null;
                else if (n > 0)
                    actorSlots[i].loadState(new DataInputStream(new ByteArrayInputStream(saved)));
            }
            refreshActors();
            GameScreens.setHero(hero);
            updateCamera();
            // The state at save time is only stored; switching to it is left to the caller.
            savedState = state;
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    //-------------------- payment --------------------

    //an integer MIDlet property, 0 when missing
    private static int appInt(String key)
    {
        try
        {
            // A missing property makes getAppProperty return null and trim throw; that, like a
            // non-number, gives 0.
            return Integer.parseInt(midlet.getAppProperty(key).trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    //sends the recharge message; short code, text and count are MIDlet properties
    public static void sendSms(int product)
    {
        String code = midlet.getAppProperty("SMS-Code");
        String text = midlet.getAppProperty("SMS-Text");
        int count = appInt("SMS-Count");
        // Missing settings set the failure flag, which the next tick shows as a failed-message
        // dialog.
        if (code == null || text == null || count <= 0)
            smsFailed = true;
        else
            SmsSender.send(code, text, count);
    }

    public void onSent()
    {
        // Only sets a flag; the game thread handles it on its next tick.
        smsSent = true;
    }

    public void onFailed()
    {
        smsFailed = true;
    }

    //after GameScreens.onPaymentError: the recharge screen waits for its message, nothing is being sent
    public static void handlePaymentError()
    {
        // Marks the recharge screen as waiting for its message with no send in progress.
        GameScreens.paymentPending = true;
        GameScreens.rechargeSending = false;
    }
}

/*
 * Runs the game's menu and shop screens on a 240x320 display: status, equipment, bag, skills,
 * pets, quests, system and load menus, synthesis, the item, equipment and pet shops, the mall and
 * its purchase screens, plus the in-game HUD and minimap. Screens live on a stack. update drives
 * only the top one through updateScreen, paint draws the whole stack bottom to top and then the
 * modal dialog, and pushScreen runs a screen's init method each time it becomes current. Positions
 * come from layout rectangles that init builds once from marker clips in the layout resource; draw
 * code looks them up by packed frame id. Small byte and int arrays serve as reusable pager, grid
 * and menu widgets. Nearly all state is static and shared, so a dialog opened by one screen is
 * answered through dialogResult and that screen's own pending-dialog flag.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreens {
    /**
     * Cell rectangle under the grid cursor, written by drawGrid on each paint. updateBag reads it
     * to place popup menus on that cell, so the anchor is the cell as last drawn, and it is null
     * until the bag grid has been painted once.
     */
    private static int[] focusRect;
    /**
     * While true, updateScreen sends every update to updateDialog instead of the current screen,
     * and paint draws the dialog over the whole screen stack.
     */
    public static boolean dialogVisible;
    /**
     * Current animated size of the dialog box. updateDialog grows both values by 50 per update up
     * to dialogTargetWidth and dialogTargetHeight, and text and labels appear only once both have
     * arrived.
     */
    private static int dialogWidth;
    private static int dialogHeight;
    /**
     * Holds 0 while a dialog is open, then 1 or 2 for the key that closed it. Screens poll it
     * through their own pending-dialog flags, and each showDialog resets it to 0 so the previous
     * answer does not count for the new dialog.
     */
    public static int dialogResult;
    private static int dialogTargetWidth;
    private static int dialogTargetHeight;
    private static String dialogText;
    private static String dialogLeftLabel;
    private static String dialogRightLabel;
    /**
     * Vertical offset of the dialog text; updateDialog keeps it between (dialogHeight - 25) -
     * dialogTextHeight and 0, and more negative values move the text further up.
     */
    private static int dialogScroll;
    /**
     * Height of the wrapped dialog text as measured by the last drawDialog; updateDialog compares
     * it with the text area to decide whether scrolling is allowed.
     */
    private static int dialogTextHeight;
    /**
     * Centred box animated by openPanel and growPanel; growPanel recomputes the position from the
     * size on every call.
     */
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelTargetWidth;
    public static int panelTargetHeight;
    /**
     * Clip table read from the layout resource, one row per clip: image index, source x, source y,
     * width, height and an optional transform. Rows with a negative image index are markers that
     * buildLayouts turns into layout rectangles.
     */
    public static short[][] clips;
    /**
     * Frames indexed [id][state][frame], each a flat list of (clip index, x offset, y offset)
     * triples relative to the point where the frame is drawn. Callers name a frame by one int
     * packed as id << 16 | state << 8 | frame.
     */
    public static short[][][][] frames;
    /**
     * Maps the decimal string of a packed frame id to the layout rectangles built from that
     * frame's marker clips; getLayout returns null for frames without markers.
     */
    private static Hashtable layoutCache;
    /**
     * Rectangle in the shared [tag, x, y, width, height] form covering the whole screen. Its
     * centre (120, 160) is the origin buildLayouts adds to marker offsets, so a frame drawn here
     * lines up with its own layout rectangles.
     */
    private static final int[] FULL_SCREEN = {0, 0, 0, 240, 320};
    /**
     * Bitmaps indexed by the clip table's image column; loadImages fills only the indices stored
     * in the image resource.
     */
    private static Image[] images = new Image[15];
    /**
     * Screen ids select the cases of initScreen, updateScreen and drawScreen, 0 to 19; -1 stands
     * for no screen.
     */
    private static int previousScreen;
    public static int currentScreen;
    private static int reservedScreen;
    /**
     * Screens painted bottom to top by paint, with only the top one, currentScreen, receiving
     * updates. stackTop is the index of the top entry, -1 when the stack is empty; the array has
     * room for 15 entries.
     */
    private static int[] screenStack = new int[15];
    private static int stackTop = -1;
    /**
     * Hero whose figures the screens show; several init methods bind it to Game.hero through
     * setHero.
     */
    private static Hero hero;
    /**
     * Scratch variables reused by every draw method for the current layout and the rectangle in
     * hand; no value is carried from one paint to the next.
     */
    private static int[][] layout;
    private static int[] rect;
    /**
     * Cycles 0 to 6 once per update and pushes the two header arrows outward, so they bob while a
     * screen is open.
     */
    private static int arrowOffset;
    /**
     * Anchor for popup menus, taken from the centre of the focused bag cell or the selected skill
     * icon.
     */
    private static int popupX;
    private static int popupY;
    /**
     * Preformatted numbers for drawNumber, filled by refreshStats; each draw method picks entries
     * by fixed index.
     */
    public static String[] statTexts = new String[12];
    /**
     * Colour and direction of drawBlinkingRect's pulse; shared by every blinking outline, so they
     * all pulse in step.
     */
    private static int blinkColor = 16777215;
    private static int blinkTarget = 16711680;
    /**
     * Animation state handed to Stage update and draw for both the hero and pet previews.
     */
    private static short[] animState = new short[2];
    private static byte[] equipTabMenu;
    private static final String[] EQUIP_TABS = {"M\u0169", "V\u0169 kh\u00ed", "\u00c1o gi\u00e1p", "Gi\u1ea7y", "Reo"};
    private static final String[] EMPTY_STRINGS = new String[0];
    /**
     * One pager per equipment type 0 to 5, with the matching names and bag slots in equipNames and
     * equipSlots, all rebuilt by loadEquip.
     */
    private static byte[][] equipPagers;
    private static int[][] equipSlots;
    private static String[][][] equipNames;
    private static boolean equipListFocused;
    private static boolean equipDetailShown;
    private static int equipTab;
    /**
     * Grid state for the bag view; bagCells holds the 18 on-screen cell rectangles copied from the
     * bag layout.
     */
    private static int[] bagGrid;
    private static int[][] bagCells;
    /**
     * Popup menu for the focused bag item. itemMenuLabels and itemMenuActions are parallel arrays,
     * and the action code at the menu cursor decides what updateBag does.
     */
    private static boolean itemMenuOpen;
    private static byte[] itemMenu;
    private static String[] itemMenuLabels;
    private static byte[] itemMenuActions;
    private static String itemDescription;
    /**
     * Bag item under the cursor, written by both updateBag and drawBag; drawBag compares it with
     * the hero's equipped item of the same type.
     */
    private static Object selectedItem;
    /**
     * Shortcut array from hero.getShortcuts(). Entries 0 to 3 hold bag indexes and entries 4 and 5
     * skill indexes, with -1 for an empty slot.
     */
    private static int[] shortcuts;
    /**
     * Each flag below marks a dialog the bag screen opened. updateBag handles the first set flag,
     * clearing it once dialogResult says the dialog was closed, and takes no other input that
     * frame.
     */
    private static boolean confirmDiscard;
    private static boolean levelTooLowShown;
    private static boolean equipFailShown;
    private static boolean skillMissingShown;
    private static boolean lotteryShown;
    private static boolean bagMessageShown;
    private static boolean mergeFailShown;
    private static boolean detailShown;
    private static boolean shortcutEditing;
    /**
     * Set by updateSynth when the bag screen is used to choose a synthesis ingredient; synthKind
     * (0, 1 or 2) says which kind of item can be selected.
     */
    private static boolean synthSelecting;
    private static boolean synthGridActive;
    private static boolean synthHintShown;
    private static boolean synthErrorShown;
    private static boolean synthMenuOpen;
    private static boolean synthDetailShown;
    /**
     * When true, the bag screen only lets the player choose a Drug whose getValue(0) is 5, and
     * using it settles Game's capture request.
     */
    public static boolean selectMode;
    private static boolean selectMenuOpen;
    private static byte[] synthMenu;
    private static String[] synthMenuLabels;
    private static byte[] synthMenuActions;
    private static int synthKind;
    /**
     * Upgrade menu over UPGRADE_OPTIONS, built in the static block.
     */
    private static byte[] upgradeMenu;
    private static final String[] UPGRADE_OPTIONS;
    /**
     * Selected skill, kept within 0 to 3.
     */
    private static int skillIndex;
    /**
     * Cursor in a shortcut editor: 0 to 3 on the bag screen, 0 to 1 on the skills screen.
     */
    private static int shortcutSlot;
    public static String[] skillTexts;
    private static boolean skillShortcutEditing;
    /**
     * Scroll offset and measured height of the skill description, clamped by drawSkills.
     */
    private static int skillScroll;
    private static int skillTextHeight;
    private static byte[] petTabMenu;
    private static String[] petTabs;
    private static byte[] petMenu;
    private static String[] petMenuLabels;
    private static byte[] petMenuActions;
    /**
     * Selected entry of Pet.slots; initPets does not reset it, so the selection survives leaving
     * and reopening the screen.
     */
    private static int petIndex;
    private static boolean petMenuOpen;
    private static boolean petMessageShown;
    private static boolean petReleaseConfirm;
    private static Drug petFood;
    private static int petFoodCount;
    /**
     * Quest list pager and its rows, name in column 0 and state label in column 1.
     */
    public static byte[] questPager;
    public static String[][] questRows;
    /**
     * Quest ids in the order of Game.quests; row i of questRows and pager index i both refer to
     * questIds[i].
     */
    private static int[] questIds;
    private static boolean questDetailShown;
    private static byte[] systemMenu;
    private static String[] systemOptions;
    private static boolean overwriteConfirm;
    private static boolean saveFailShown;
    private static boolean noDataShown;
    private static boolean saveDoneShown;
    private static boolean buySavesConfirm;
    private static boolean buySavesDoneShown;
    private static boolean noGoldConfirm;
    /**
     * Save slot 0 or 1 chosen on the system and load screens; the record read or written is
     * saveSlot + 1.
     */
    private static int saveSlot;
    private static String[] saveSummaries;
    /**
     * Saves still allowed; starts at 2, drops by one per successful save and rises by 3 per
     * purchase on the system screen.
     */
    public static int savesLeft;
    public static final String[] SYNTH_OPTIONS;
    /**
     * synthOptionCells gives, for each synthesis option, the index of its rectangle in the
     * synthesis layout.
     */
    public static byte[] synthOptionMenu;
    public static int[] synthOptionCells;
    public static boolean synthFailShown;
    public static boolean synthDoneShown;
    public static boolean noEquipmentShown;
    public static boolean noCrystalShown;
    /**
     * While true, updateSynth advances synthProgress by one per update and calls hero.synthesize()
     * once it passes 100.
     */
    public static boolean synthRunning;
    private static int synthProgress;
    private static int synthResult;
    private static byte[] shopTabMenu;
    private static final String[] SHOP_TABS;
    /**
     * Tab 0 lists the shop's goods and tab 1 the hero's sellable items; shopRows, shopIcons and
     * shopItems are indexed [tab][row] in step with these pagers.
     */
    private static byte[][] shopPagers;
    private static String[][][] shopRows;
    private static int[][] shopIcons;
    /**
     * Catalogue id read by loadShop and loadEquipShop when they ask GoodsData for stock.
     */
    private static byte shopId;
    private static Drug[][] shopItems;
    /**
     * Quantity in the trade dialog, kept between 1 and tradeMax.
     */
    private static int tradeAmount;
    private static int tradeMax;
    private static boolean tradeDialogOpen;
    private static boolean noMoneyShown;
    private static boolean bagFullShown;
    public static boolean returnToMall;
    public static byte[] equipShopTabMenu;
    public static final String[] EQUIP_SHOP_TABS;
    public static byte[][] equipShopPagers;
    public static String[][][] equipShopRows;
    public static int[][] equipShopIcons;
    private static Equipment[][] equipShopItems;
    /**
     * Equipment under the equipment-shop cursor, recomputed at the start of every drawEquipShop;
     * updateEquipShop acts on whatever the last paint selected.
     */
    private static Equipment equipShopSelection;
    private static boolean equipDetailOpen;
    public static boolean equipShopFromMall;
    private static String equipDetailText;
    private static int equipDetailHeight;
    private static int equipDetailScroll;
    /**
     * Hero palette as it was on entering the equipment shop; restored before each preview and when
     * the shop is left.
     */
    private static short[] savedPalette;
    public static boolean loadNoDataShown;
    public static boolean loadFailShown;
    public static final String[] MAIN_MENU;
    public static byte[] mainMenu;
    private static boolean exitConfirm;
    /**
     * Pager over the nine mall entries; updateMall maps the selected index to a game state.
     */
    public static byte[] mallPager;
    public static final String[][] MALL_ITEMS;
    public static boolean rechargeDoneShown;
    public static boolean rechargeFailShown;
    /**
     * True from starting a purchase message until onPurchaseSuccess or onPurchaseComplete;
     * updateRecharge ignores input meanwhile and drawRecharge shows the sending box.
     */
    public static boolean rechargeSending;
    public static int sendingDots;
    /**
     * Rectangle in [tag, x, y, width, height] form: x 80, y 107, 80 wide and 106 tall.
     */
    public static final int[] SENDING_BOX;
    public static String rechargeText;
    public static boolean levelUpShown;
    public static boolean levelUpNoGold;
    public static boolean doubleExpShown;
    public static boolean doubleExpNoGold;
    /**
     * Pet kinds for sale, parallel to PET_PRICES; the pet shop's pager index selects an entry in
     * both.
     */
    public static final int[] PET_SHOP_IDS;
    public static final int[] PET_PRICES;
    public static byte[] petShopPager;
    public static String[][] petShopRows;
    private static boolean petBoughtShown;
    private static boolean petNoGoldConfirm;
    private static boolean petLimitShown;
    private static boolean petBuyConfirm;
    public static boolean overlayActive;
    private static byte blinkDelay;
    public static boolean hudVisible;
    private static byte[] hudCursor;
    public static boolean hudLocked;
    /**
     * Reset to 0 by every pushScreen.
     */
    public static int screenTimer;
    /**
     * Frames left of the white flash over the second HUD bar, counted down by drawHud.
     */
    public static int barFlash;
    /**
     * Rectangles for the dialog's soft-key labels, rebuilt by each showDialog.
     */
    public static int[] leftSoftKeyRect;
    public static int[] rightSoftKeyRect;
    /**
     * Top-left corner of the last popup menu drawn; -1 until one has been drawn.
     */
    public static int popupLeft;
    public static int popupTop;
    /**
     * Fixed rectangles in [tag, x, y, width, height] form.
     */
    public static final int[] UP_ARROW_RECT;
    public static final int[] DOWN_ARROW_RECT;
    public static final int[] LEFT_KEY_RECT;
    public static final int[] RIGHT_KEY_RECT;
    /**
     * Offset of the scrolling description text, shared by the bag, shop and equipment-shop
     * screens; each paint that draws a description moves it up one pixel.
     */
    public static int scrollOffset;
    public static boolean paymentPending;

    static {
        // Builds the fixed menus and pagers once when the class loads. Pagers whose contents come
        // from game data start with a count of 0 and are resized by their screen's load method.
        equipTabMenu = new byte[3];
        initMenu(equipTabMenu, EQUIP_TABS.length, 1);
        // Equipment rows are fontHeight + 1 pixels tall in a 120-pixel list; a 15-pixel font gives
        // 120 / 16 = 7 rows per page.
        int rowsPerPage = 120 / (Ui.fontHeight + 1);
        // One pager per equipment type 0 to 5, since loadEquip fills all six.
        equipPagers = new byte[6][8];
        for (int i = 0; i < equipPagers.length; i++) {
            initPager(equipPagers[i], 0, rowsPerPage, (byte) -1, (byte) 1, Ui.fontHeight + 1);
        }
        equipSlots = new int[6][];
        equipNames = new String[6][][];
        itemMenu = new byte[3];
        // bagGrid uses the 8-slot grid form; bagCells receives the 18 rectangles of a 3x6 grid in
        // initBag.
        bagGrid = new int[8];
        bagCells = new int[18][];
        synthMenu = new byte[3];
        UPGRADE_OPTIONS = new String[]{"N\u00e2ng c\u1ea5p", "\u0110\u01b0\u1eddng t\u1eaft"};
        upgradeMenu = new byte[3];
        initMenu(upgradeMenu, UPGRADE_OPTIONS.length, 1);
        skillTexts = new String[4];
        petTabs = new String[]{"Tr\u01b0\u1edbc", "Sau", "\u0110i\u1ec1u ki\u1ec3n", "L\u1eddi m\u1edf \u0111\u1ea7u"};
        petTabMenu = new byte[3];
        initMenu(petTabMenu, petTabs.length, 0);
        petMenu = new byte[3];
        // The pet menu always has four entries, whose labels and actions updatePets picks when it
        // opens.
        initMenu(petMenu, 4, 1);
        petIndex = 0;
        questPager = new byte[8];
        // Quest rows are fontHeight tall in a 160-pixel list and have two columns, name and state.
        initPager(questPager, 0, 160 / Ui.fontHeight, (byte) -1, (byte) 2, Ui.fontHeight);
        systemOptions = new String[]{"\u00c2m thanh", "L\u01b0\u01b0"};
        systemMenu = new byte[3];
        initMenu(systemMenu, systemOptions.length, 1);
        savesLeft = 2;
        SYNTH_OPTIONS = new String[]{"Trang b\u1ecb", "Nh\u00ecn th\u1ea5y \u0111\u00e1", "\u0110\u00e1 qu\u00fd may m\u1eafn",
                "T\u1ed5ng h\u1ee3p"};
        synthOptionMenu = new byte[3];
        initMenu(synthOptionMenu, SYNTH_OPTIONS.length, 1);
        // Layout indexes of the four synthesis option boxes, in SYNTH_OPTIONS order.
        synthOptionCells = new int[]{1, 4, 6, 10};
        SHOP_TABS = new String[]{"Mua", "B\u00e1n"};
        shopTabMenu = new byte[3];
        initMenu(shopTabMenu, SHOP_TABS.length, 0);
        shopPagers = new byte[2][8];
        for (int i = 0; i < shopPagers.length; i++) {
            // Shop rows are at least 20 pixels tall to hold the icon drawList centres 11 pixels
            // into each row; with a 16-pixel font that gives 108 / 20 = 5 rows per page.
            initPager(shopPagers[i], 0, 108 / (Ui.fontHeight > 20 ? Ui.fontHeight : 20), (byte) -1, (byte) 2,
                    Ui.fontHeight > 20 ? Ui.fontHeight : 20);
        }
        EQUIP_SHOP_TABS = new String[]{"Mua", "B\u00e1n"};
        equipShopTabMenu = new byte[3];
        initMenu(equipShopTabMenu, 2, 0);
        equipShopPagers = new byte[2][];
        for (int i = 0; i < equipShopPagers.length; i++) {
            equipShopPagers[i] = new byte[8];
            // Same row size and page size as the item shop, for the same icon column.
            initPager(equipShopPagers[i], 0, 108 / (Ui.fontHeight > 20 ? Ui.fontHeight : 20), (byte) -1, (byte) 2,
                    Ui.fontHeight > 20 ? Ui.fontHeight : 20);
        }
        equipShopItems = new Equipment[2][];
        equipShopRows = new String[2][][];
        equipShopIcons = new int[2][];
        MAIN_MENU = new String[]{"Nh\u00e2n v\u1eadt", "Tr\u1edf l\u1ea1i g\u00f3i", "K\u1ef9 n\u0103ng", "Th\u00fa nu\u00f4i",
                "Nhi\u1ec7m v\u1ee5", "H\u1ec7 th\u1ed1ng", "Tho\u00e1t"};
        mainMenu = new byte[3];
        initMenu(mainMenu, MAIN_MENU.length, 0);
        MALL_ITEMS = new String[][]{{"1.N\u1ea1p ti\u1ec1n v\u00e0ng", ""}, {"2.M\u1edf nh\u00e2n \u0111\u00f4i exp", ""},
                {"3.N\u00e2ng c\u1ea5p nhanh", ""}, {"4.C\u1eeda h\u00e0ng \u0111\u1ed3 t\u1ed1t", ""},
                {"5.N\u00e2ng c\u1ea5p thi\u1ebft b\u1ecb", ""}, {"6.C\u1eeda h\u00e0ng v\u1eadt ph\u1ea9m", ""},
                {"7.K\u1ef7 n\u0103ng ki\u1ebfm thu\u1eadt", ""}, {"8.C\u1eeda h\u00e0ng th\u00fa nu\u00f4i", ""},
                {"9.C\u1eeda h\u00e0ng t\u1ea1p h\u00f3a", ""}};
        mallPager = new byte[8];
        // Nine fixed entries; with a 16-pixel font 155 / 16 = 9 rows fit, so all entries share one
        // page.
        initPager(mallPager, MALL_ITEMS.length, 155 / Ui.fontHeight, (byte) -1, (byte) 2, Ui.fontHeight);
        SENDING_BOX = new int[]{0, 80, 107, 80, 106};
        PET_SHOP_IDS = new int[]{4, 5, 6};
        PET_PRICES = new int[]{1000, 1000, 1000};
        petShopPager = new byte[8];
        // Three pets for sale, so the count is fixed here rather than by a load method.
        initPager(petShopPager, PET_SHOP_IDS.length, 155 / Ui.fontHeight, (byte) -1, (byte) 2, Ui.fontHeight);
        overlayActive = false;
        blinkDelay = 50;
        hudVisible = true;
        hudCursor = new byte[]{0, 0};
        hudLocked = false;
        leftSoftKeyRect = null;
        rightSoftKeyRect = null;
        popupLeft = -1;
        popupTop = -1;
        // Fixed hit rectangles for the arrows and the two soft keys.
        UP_ARROW_RECT = new int[]{-1, 191, 133, 9, 9};
        DOWN_ARROW_RECT = new int[]{-1, 191, 195, 9, 9};
        LEFT_KEY_RECT = new int[]{-1, 34, 249, 26, 17};
        RIGHT_KEY_RECT = new int[]{-1, 182, 247, 26, 17};
        scrollOffset = 0;
        paymentPending = false;
    }

    // Pager layout: [0] cursor on page, [1] page, [2] page count, [3] page size,
    // [4] items on last page, [5] flags, [6] columns, [7] row height.
    private static void initPager(byte[] pager, int count, int pageSize, byte flags, byte columns, int rowHeight) {
        // Starts the cursor on the first row of the first page.
        pager[0] = 0;
        pager[1] = 0;
        pager[7] = (byte) rowHeight;
        // Page count rounds up: 9 items at 5 per page give 9 / 5 = 1 full page plus one partial
        // page, so 2.
        byte pages = (byte) (count / pageSize);
        if (count % pageSize != 0) {
            pages++;
        }
        pager[2] = pages;
        pager[3] = (byte) pageSize;
        // Items on the last page: 9 % 5 = 4. An exact multiple such as 10 gives 0 here and is
        // replaced by a full page of 5 below, while a count of 0 stays 0.
        byte lastPageCount = (byte) (count % pageSize);
        if (count != 0 && count % pageSize == 0) {
            lastPageCount = pager[3];
        }
        pager[4] = lastPageCount;
        pager[5] = flags;
        pager[6] = columns;
    }

    /**
     * Moves the cursor to the first row of the first page without touching any count.
     */
    private static void resetPager(byte[] pager) {
        pager[0] = 0;
        pager[1] = 0;
    }

    /**
     * Updates the counts after the list changed size while keeping the cursor on a valid row where
     * it can. An empty list zeroes cursor, page, page count and last-page count but keeps page
     * size, flags, columns and row height.
     */
    private static void resizePager(byte[] pager, int count) {
        if (count == 0) {
            pager[0] = 0;
            pager[1] = 0;
            pager[2] = 0;
            pager[4] = 0;
            return;
        }
        byte oldPages = pager[2];
        // If the cursor is on the last item of the last page and the list shrank, it steps back
        // one row, wrapping to the bottom row of the page. Example at 5 per page: 6 items with the
        // cursor on page 1 row 0; resizing to 5 moves the cursor to row 4.
        if (pager[1] == pager[2] - 1 && count < (pager[2] - 1) * pager[3] + pager[4] && pager[0] == pager[4] - 1) {
            pager[0] = --pager[0] < 0 ? (byte) (pager[3] - 1) : pager[0];
        }
        byte pages = (byte) (count / pager[3]);
        if (count % pager[3] != 0) {
            pages++;
        }
        pager[2] = pages;
        // When pages were lost and the list shrank, the page steps back one, never below 0.
        // Continuing the example, 2 pages become 1 and page 1 becomes page 0, leaving the cursor
        // on item 4, the new last item.
        if (pages < oldPages && count < (oldPages - 1) * pager[3] + pager[4]) {
            pager[1] = --pager[1] < 0 ? (byte) 0 : pager[1];
        }
        byte lastPageCount = (byte) (count % pager[3]);
        if (count % pager[3] == 0) {
            lastPageCount = pager[3];
        }
        pager[4] = lastPageCount;
        // If the cursor still lies beyond the new count, the pager is rebuilt from its own
        // settings, which puts the cursor back on the first item.
        if (pagerIndex(pager) > (pager[2] - 1) * pager[3] + pager[4]) {
            initPager(pager, count, pager[3], pager[5], pager[6], pager[7]);
        }
    }

    /**
     * Total items are the full pages times the page size plus the last page's items; 2 pages of 5
     * with 4 on the last give 9.
     */
    private static int pagerCount(byte[] pager) {
        if (pager[2] == 0) {
            return 0;
        }
        return (pager[2] - 1) * pager[3] + pager[4];
    }

    /**
     * Handles one frame of list input and returns -1 for key 20480, -2 for key 8192, otherwise 0.
     * Movement keys take precedence, so a frame that moves the cursor does not also report a
     * choice, and the caller is left to clear the input.
     */
    private static int updatePager(byte[] pager) {
        if (Input.isPressed(2)) {
            if (pager[2] <= 0) {
                return 0;
            }
            // Key 2 steps forward: past the end of the current page to the first row of the next,
            // and from the last page back to the first.
            pager[0]++;
            if (pager[0] > pagerPageSize(pager) - 1) {
                pager[0] = 0;
                pager[1]++;
                if (pager[1] > pager[2] - 1) {
                    pager[1] = 0;
                }
            }
        } else if (Input.isPressed(1)) {
            if (pager[2] <= 0) {
                return 0;
            }
            // Key 1 steps back: from the first row to the bottom row of the previous page, or from
            // the first page to the last item of the last page.
            pager[0]--;
            if (pager[0] < 0) {
                pager[1]--;
                if (pager[1] < 0) {
                    pager[1] = (byte) (pager[2] - 1);
                    pager[0] = (byte) (pager[4] - 1);
                } else {
                    pager[0] = (byte) (pager[3] - 1);
                }
            }
        } else {
            if (Input.isPressed(20480)) {
                return -1;
            }
            if (Input.isPressed(8192)) {
                return -2;
            }
        }
        return 0;
    }

    private static byte pagerPageSize(byte[] pager) {
        // The last page holds only pager[4] rows; every other page holds a full page.
        return pager[1] == pager[2] - 1 ? pager[4] : pager[3];
    }

    private static byte pagerIndex(byte[] pager) {
        // Flat index of the cursor; page 1, row 2 at 5 rows per page gives 7.
        return (byte) (pager[1] * pager[3] + pager[0]);
    }

    private static final void drawList(Graphics graphics, int[] rect, byte[] pager, String[][] rows, int[] icons,
            boolean focused) {
        // Draws the current page of rows inside rect, highlighting the cursor row only when
        // focused. rows[i][0] is drawn on the left and rows[i][1] against the right edge when the
        // pager has more than one column.
        byte cursor = pager[0];
        byte page = pager[1];
        byte pageSize = pager[3];
        int count = pagerCount(pager);
        // An empty list shows a centred placeholder and never touches rows, so rows and icons may
        // be null when the count is 0.
        if (count == 0) {
            graphics.setColor(16777215);
            graphics.drawString("Tr\u1ed1ng", rect[1] + rect[3] / 2, rect[2] + rect[4] / 2 - Ui.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        // Only the current page is drawn; the index check stops early on a partial last page.
        for (int row = 0; row < pageSize; row++) {
            int index = page * pageSize + row;
            if (index >= count) {
                break;
            }
            int x = rect[1];
            int y = row * pager[7] + rect[2];
            int width = rect[3];
            byte height = pager[7];
            int color;
            // Without focus the cursor row is drawn like any other, so the cursor shows only on a
            // focused list.
            if (row == cursor) {
                if (focused) {
                    Utils.fillAlphaRect(graphics, x, y, width, height, -1610283771);
                    color = 16711680;
                } else {
                    color = 16777215;
                }
            } else {
                color = 16777215;
            }
            graphics.setColor(color);
            // With icons, the text moves 22 pixels right and the icon frame is centred at (x + 11,
            // y + 11).
            if (icons != null) {
                graphics.drawString(rows[index][0], x + 22, y, Graphics.LEFT | Graphics.TOP);
                drawFrame(graphics, icons[index], x + 11, y + 11);
            } else {
                graphics.drawString(rows[index][0], x, y, Graphics.LEFT | Graphics.TOP);
            }
            if (pager[6] > 1) {
                graphics.drawString(rows[index][1], x + width, y, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    private static final void drawScrollBar(Graphics graphics, int count, int index, int[] rect, int frameId) {
        // Draws the thumb frame at a height proportional to index over count - 1 inside rect; with
        // count 11, index 5 and a 100-pixel track it sits 5 * 100 / 10 = 50 pixels down. A single
        // item keeps it at the top, and an empty list draws nothing.
        if (count <= 0) {
            return;
        }
        int x = rect[1] + rect[3] / 2;
        int y = rect[2];
        if (count == 1) {
            y += 0;
        } else {
            y += index * rect[4] / (count - 1);
        }
        drawFrame(graphics, frameId, x, y);
    }

    // Grid layout: [0] cursor, [1] item count, [2] visible cells, [3] rows, [4] columns,
    // [5] first visible item, [6] swap mode, [7] swap source.
    private static final void initGrid(int[] grid, int count, int rows, int columns) {
        // Cursor starts on the first item with the top row visible and no swap pending; visible
        // cells are rows * columns, 18 for the bag's 3x6 grid.
        grid[0] = 0;
        grid[1] = count;
        grid[3] = rows;
        grid[4] = columns;
        grid[2] = rows * columns;
        grid[5] = 0;
        grid[6] = 0;
        grid[7] = -1;
    }

    private static final void drawGrid(Graphics graphics, int[] grid, Object[] items, int[][] cells) {
        // Draws one window of items: cell i shows items[i + first visible item], so items must
        // hold at least that many entries. The swap source gets a blinking outline and the cursor
        // cell a fill whose colour shows whether a swap is pending.
        int first = grid[5];
        for (int i = 0; i < cells.length; i++) {
            Object item = items[i + first];
            if (grid[6] == 1 && i + first == grid[7]) {
                fillRect(graphics, cells[i], 144181);
                drawBlinkingRect(graphics, cells[i]);
            }
            if (i + first == grid[0]) {
                if (grid[6] == 1) {
                    fillRect(graphics, cells[i], 638147);
                } else if (grid[6] == 0) {
                    fillRect(graphics, cells[i], 144181);
                    strokeRect(graphics, cells[i], 16777215);
                }
                // Records the cursor cell for updateBag, which anchors popup menus on it.
                focusRect = cells[i];
            }
            if (item != null) {
                if (item instanceof Equipment) {
                    ((Equipment) item).render(graphics, cells[i], true);
                } else if (item instanceof Drug) {
                    ((Drug) item).draw(graphics, cells[i], true, true);
                }
            }
        }
    }

    private static final int updateGrid(int[] grid, Object[] items) {
        // Moves the cursor, scrolls the window a row at a time and runs the two-press swap,
        // returning -1 or -2 as described below and 0 otherwise. Movement keys are cleared so each
        // press moves once.
        int result = 0;
        int cursor = grid[0];
        // Keys 1 and 2 move a whole row (grid[4] items), keys 4 and 8 one item; moving back from a
        // row's first cell lands on the previous row's last cell.
        if (Input.isPressed(1)) {
            cursor -= grid[4];
            Input.clear();
        } else if (Input.isPressed(2)) {
            cursor += grid[4];
            Input.clear();
        } else if (Input.isPressed(4)) {
            cursor--;
            Input.clear();
        } else if (Input.isPressed(8)) {
            cursor++;
            Input.clear();
        }
        // A cursor above the window scrolls it up one row, but one before item 0 is cancelled; a
        // cursor below the window scrolls it down one row unless it is past the last item, in
        // which case the move is cancelled. Example with a 3x6 window over 24 items: cursor 17
        // moving down becomes 23 and the window then starts at item 6.
        if (cursor < grid[5]) {
            if (cursor < 0) {
                cursor = grid[0];
            } else {
                grid[5] -= grid[4];
            }
        } else if (cursor > grid[5] + grid[2] - 1) {
            if (cursor > grid[1] - 1) {
                cursor = grid[0];
            } else {
                grid[5] += grid[4];
            }
        }
        grid[0] = cursor;
        // The first 20480 press marks the cursor cell as swap source. A second press on the same
        // cell leaves swap mode and returns -1, which callers treat as choosing the item; a press
        // on another cell swaps the two entries.
        if (Input.isPressed(20480)) {
            switch (grid[6]) {
                case 0:
                    grid[7] = grid[0];
                    grid[6] = 1;
                    break;
                case 1:
                    {
                        if (grid[0] == grid[7]) {
                            grid[7] = -1;
                            grid[6] = 0;
                            result = -1;
                            break;
                        }
                        // After the swap each moved item's slot is set to its new index, and a
                        // Drug tied to a shortcut (shortcutIndex >= 0) also updates its entry in
                        // Hero.equipSlotIds so the shortcut follows it. Either entry may be null.
                        Object target = items[grid[0]];
                        Object source = items[grid[7]];
                        int targetIndex = grid[0];
                        int sourceIndex = grid[7];
                        items[grid[0]] = source;
                        items[grid[7]] = target;
                        grid[7] = -1;
                        grid[6] = 0;
                        if (target instanceof Drug) {
                            ((Drug) target).slot = (short) sourceIndex;
                            if (((Drug) target).shortcutIndex >= 0) {
                                Hero.equipSlotIds[((Drug) target).shortcutIndex] = ((Drug) target).slot;
                            }
                        } else if (target instanceof Equipment) {
                            ((Equipment) target).slot = (short) sourceIndex;
                        }
                        if (source instanceof Drug) {
                            ((Drug) source).slot = (short) targetIndex;
                            if (((Drug) source).shortcutIndex >= 0) {
                                Hero.equipSlotIds[((Drug) source).shortcutIndex] = ((Drug) source).slot;
                            }
                            break;
                        }
                        if (source instanceof Equipment) {
                            ((Equipment) source).slot = (short) targetIndex;
                        }
                        break;
                    }
                default:
                    break;
            }
            Input.clear();
        } else if (Input.isPressed(8192)) {
            switch (grid[6]) {
                case 0:
                    result = -2;
                    break;
                case 1:
                    grid[7] = -1;
                    grid[6] = 0;
                    break;
                default:
                    break;
            }
            Input.clear();
        }
        return result;
    }

    public static final void setGridSize(int[] grid, int count) {
        // Changes the item count only, as after the bag grows; cursor and window stay where they
        // are.
        grid[1] = count;
    }

    // Menu layout: [0] cursor, [1] item count, [2] orientation (0 horizontal, 1 vertical).
    private static void initMenu(byte[] menu, int count, int orientation) {
        // Cursor on the first entry; orientation picks which keys updateMenu listens to.
        menu[0] = 0;
        menu[1] = (byte) count;
        menu[2] = (byte) orientation;
    }

    private static void resetMenu(byte[] menu) {
        // Moves the cursor back to the first entry, keeping count and orientation.
        menu[0] = 0;
    }

    private static int updateMenu(byte[] menu) {
        // Moves the cursor with wrap-around and returns -1 for key 20480, -2 for key 8192, else 0.
        // A horizontal menu (orientation 0) uses keys 4 and 8, a vertical one keys 1 and 2; the
        // cursor moves before the choice is read, and input is left for the caller to clear.
        int result = 0;
        if (menu[2] == 0 && Input.isPressed(4) || menu[2] == 1 && Input.isPressed(1)) {
            // Cursor 0 moving back wraps to the last entry; with 7 entries it becomes 6.
            menu[0] = --menu[0] < 0 ? (byte) (menu[1] - 1) : menu[0];
        }
        if (menu[2] == 0 && Input.isPressed(8) || menu[2] == 1 && Input.isPressed(2)) {
            menu[0] = ++menu[0] > menu[1] - 1 ? (byte) 0 : menu[0];
        }
        if (Input.isPressed(20480)) {
            result = -1;
        } else if (Input.isPressed(8192)) {
            result = -2;
        }
        return result;
    }

    private static void drawPopupMenu(Graphics graphics, byte[] menu, String[] labels, int x, int y, int margin,
            int[] area) {
        // Sizes the menu to the widest label plus 2 pixels and one small-font line per menu entry.
        graphics.setFont(Ui.smallFont);
        int width = 0;
        for (int i = 0; i < labels.length; i++) {
            width = Math.max(width, graphics.getFont().stringWidth(labels[i]) + 2);
        }
        int height = graphics.getFont().getHeight() * menu[1];
        // Picks the quarter of area holding the anchor and opens toward the centre: top-left goes
        // down-right, top-right down-left, bottom-left up-right, bottom-right up-left, each
        // shifted by margin. An anchor outside area leaves the menu at (x, y).
        if (Utils.contains(x, y, area[1], area[2], area[1] + area[3] / 2, area[2] + area[4] / 2)) {
            x += margin;
            y += margin;
        } else if (Utils.contains(x, y, area[1] + area[3] / 2, area[2], area[1] + area[3], area[2] + area[4] / 2)) {
            x -= width + margin;
            y += margin;
        } else if (Utils.contains(x, y, area[1], area[2] + area[4] / 2, area[1] + area[3] / 2, area[2] + area[4])) {
            x += margin;
            y -= height + margin;
        } else if (Utils.contains(x, y, area[1] + area[3] / 2, area[2] + area[4] / 2, area[1] + area[3],
                area[2] + area[4])) {
            x -= width + margin;
            y -= height + margin;
        }
        // The final corner is published in popupLeft and popupTop.
        popupLeft = x;
        popupTop = y;
        graphics.setColor(10910008);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(15975757);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(0);
        // Two black lines one pixel off the box form a shadow along the top and right edges.
        graphics.drawLine(x + 1, y - 1, x + width + 1, y - 1);
        graphics.drawLine(x + width + 1, y - 1, x + width + 1, y + height - 1);
        int offset = 0;
        for (int i = 0; i < labels.length; i++) {
            // The selected label gets a filled bar with its own shadow edge and white text; others
            // are grey and shifted one pixel right.
            if (i == menu[0]) {
                graphics.setColor(15975757);
                graphics.fillRect(x - 1, y + offset, width, graphics.getFont().getHeight());
                graphics.setColor(0);
                graphics.drawLine(x - 1, y + offset, x + width, y + offset);
                graphics.drawLine(x + width, y + offset, x + width, y + offset + graphics.getFont().getHeight());
                graphics.setColor(16777215);
                graphics.drawString(labels[i], x, y + offset, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setColor(13421772);
                graphics.drawString(labels[i], x + 1, y + offset, Graphics.LEFT | Graphics.TOP);
            }
            offset += graphics.getFont().getHeight();
        }
    }

    public static void showDialog(String text, String leftLabel, String rightLabel, int size) {
        // Opens the modal dialog: clears the previous result, starts the box at zero size and sets
        // its target from size (0 small, 1 tall, any other value keeps the previous target).
        // Either label may be null to hide it; updateDialog then grows the box.
        dialogText = text;
        dialogLeftLabel = leftLabel;
        dialogRightLabel = rightLabel;
        dialogWidth = 0;
        dialogHeight = 0;
        dialogResult = 0;
        dialogVisible = true;
        dialogScroll = 0;
        switch (size) {
            case 0:
                dialogTargetWidth = 210;
                dialogTargetHeight = 70;
                break;
            case 1:
                dialogTargetWidth = 210;
                dialogTargetHeight = 145;
                break;
            default:
                break;
        }
        // Soft-key rectangles sit along the dialog's bottom edge. Shifts bind looser than + and -,
        // so for the small dialog the left x is (240 - 210) >> 1 = 15 and y is ((320 + 70) >> 1) -
        // fontHeight = 195 - fontHeight.
        leftSoftKeyRect = new int[]{-1, 240 - dialogTargetWidth >> 1, (320 + dialogTargetHeight >> 1) - Ui.fontHeight,
                Ui.textWidth << 2, 320};
        rightSoftKeyRect = new int[]{-1, (240 + dialogTargetWidth >> 1) - (Ui.textWidth << 2),
                (320 + dialogTargetHeight >> 1) - Ui.fontHeight, Ui.textWidth << 2, 320};
    }

    public static void drawDialog(Graphics graphics) {
        // Draws the translucent box centred on the 240x320 screen at its current animated size;
        // contents appear only once the box has reached full size.
        int x = (240 - dialogWidth) / 2;
        int y = (320 - dialogHeight) / 2;
        Utils.fillAlphaRect(graphics, x, y, dialogWidth, dialogHeight, -1610283771);
        graphics.setColor(16777215);
        graphics.drawRect(x, y, dialogWidth, dialogHeight);
        if (dialogWidth >= dialogTargetWidth && dialogHeight >= dialogTargetHeight) {
            graphics.setColor(16776960);
            if (dialogText != null) {
                // The text area is the box height minus 25, leaving a strip for the soft-key
                // labels; the measured text height is kept for updateDialog's scrolling.
                dialogTextHeight = Utils.drawWrappedText(graphics, dialogText, dialogScroll, x + 3, y, dialogWidth - 8,
                        dialogHeight - 25, Graphics.HCENTER | Graphics.TOP);
                // Arrow frame 13 marks text hidden above the area and frame 14 text left below it.
                if (dialogScroll < 0) {
                    drawFrame(graphics, 13, x + dialogWidth - 5, y + 5);
                }
                if (dialogScroll > dialogHeight - 25 - dialogTextHeight) {
                    drawFrame(graphics, 14, x + dialogWidth - 5, y + (dialogHeight - 25) - 3);
                }
            }
            if (dialogLeftLabel != null) {
                Utils.drawOutlinedText(graphics, dialogLeftLabel, x + 4, y + dialogHeight, Graphics.LEFT | Graphics.BOTTOM, 16777215, 0);
            }
            if (dialogRightLabel != null) {
                Utils.drawOutlinedText(graphics, dialogRightLabel, x + dialogWidth, y + dialogHeight, Graphics.RIGHT | Graphics.BOTTOM, 16777215, 0);
            }
        }
    }

    public static void updateDialog() {
        // While the box is growing it ignores keys and grows 50 pixels per call: a 210x70 dialog
        // is full after 5 calls (50, 100, 150, 200, 210 wide). Once full, key 20480 closes it with
        // result 1 and key 8192 with result 2.
        if (dialogWidth >= dialogTargetWidth && dialogHeight >= dialogTargetHeight) {
            if (Input.isPressed(20480)) {
                dialogResult = 1;
                dialogVisible = false;
                Input.clear();
            } else if (Input.isPressed(8192)) {
                dialogResult = 2;
                dialogVisible = false;
                Input.clear();
            } else if (Input.isKeyHeld(1)) {
                // Scrolling needs text at least as tall as the text area. Held key 1 moves the
                // text 6 pixels down toward offset 0, held key 2 moves it 6 pixels up until its
                // end reaches the bottom of the area.
                if (dialogTextHeight >= dialogHeight - 25) {
                    dialogScroll += 6;
                    if (dialogScroll > 0) {
                        dialogScroll = 0;
                    }
                }
            } else if (Input.isKeyHeld(2) && dialogTextHeight >= dialogHeight - 25) {
                dialogScroll -= 6;
                if (Math.abs(dialogScroll) + (dialogHeight - 25) > dialogTextHeight) {
                    dialogScroll = dialogHeight - 25 - dialogTextHeight;
                }
            }
        } else {
            dialogWidth += 50;
            if (dialogWidth > dialogTargetWidth) {
                dialogWidth = dialogTargetWidth;
            }
            dialogHeight += 50;
            if (dialogHeight > dialogTargetHeight) {
                dialogHeight = dialogTargetHeight;
            }
        }
    }

    public static void openPanel(int width, int height) {
        // Starts the panel at zero size; growPanel must then be called until it returns false.
        panelTargetWidth = width;
        panelTargetHeight = height;
        panelX = 0;
        panelY = 0;
        panelWidth = 0;
        panelHeight = 0;
    }

    public static boolean growPanel() {
        // Grows 60 pixels per call in each direction, clamped to the target, and recentres on the
        // screen; returns false only when already at full size. A 200x150 panel takes 4 calls for
        // its width (60, 120, 180, 200).
        if (panelWidth >= panelTargetWidth && panelHeight >= panelTargetHeight) {
            return false;
        }
        panelWidth += 60;
        panelHeight += 60;
        if (panelWidth > panelTargetWidth) {
            panelWidth = panelTargetWidth;
        }
        if (panelHeight > panelTargetHeight) {
            panelHeight = panelTargetHeight;
        }
        panelX = (240 - panelWidth) / 2;
        panelY = (320 - panelHeight) / 2;
        return true;
    }

    public static boolean isPanelOpen() {
        // Needs exact equality with the target, which growPanel's clamping reaches.
        if (panelWidth == panelTargetWidth && panelHeight == panelTargetHeight) {
            return true;
        }
        return false;
    }

    public static void init() {
        // Must run before any screen is drawn: loads the clip and frame tables, empties the screen
        // stack and builds the layout cache every draw method reads. Bitmaps are loaded separately
        // by loadImages.
        readLayoutData("uidata_n73.bin");
        reservedScreen = -1;
        currentScreen = -1;
        previousScreen = -1;
        for (int i = screenStack.length - 1; i >= 0; i--) {
            screenStack[i] = -1;
        }
        buildLayouts();
    }

    public static void loadImages() {
        // Decodes each stored image into images at its own index; indices the resource does not
        // contain stay null.
        byte[][] data = readImageData("uires.bin");
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                images[i] = Image.createImage(data[i], 0, data[i].length);
            }
        }
    }

    private static int[][] getLayout(int frameId) {
        // Looks up by the decimal string of the packed frame id, the key buildLayouts stores
        // under.
        return (int[][]) layoutCache.get(String.valueOf(frameId));
    }

    // Clips with a negative image index mark layout rectangles instead of images.
    private static void buildLayouts() {
        // Rebuilds the cache from nothing; with no marker clips it stays empty and every lookup
        // returns null.
        layoutCache = new Hashtable<>();
        Hashtable markers = new Hashtable<>();
        for (int i = 0; i < clips.length; i++) {
            if (clips[i][0] < 0) {
                // Markers are keyed by clip index as a string so they can be matched against the
                // clip ids in frame triples.
                markers.put(String.valueOf(i), clips[i]);
            }
        }
        if (markers.size() == 0) {
            return;
        }
        // For each frame, every triple whose clip is a marker becomes a rectangle [marker image
        // index, x, y, width, height]. The offset is the marker's centre relative to the screen
        // centre, so x = offsetX - width / 2 + 120 and y = offsetY - height / 2 + 160; a 40x20
        // marker at (-30, 10) gives x 70, y 160.
        for (int id = 0; id < frames.length; id++) {
            for (int state = 0; state < frames[id].length; state++) {
                for (int frame = 0; frame < frames[id][state].length; frame++) {
                    Vector vector = new Vector<>();
                    int partCount = frames[id][state][frame].length / 3;
                    int parts = partCount == 0 ? 1 : partCount;
                    for (int part = 0; part < parts; part++) {
                        String key = String.valueOf(frames[id][state][frame][part * 3]);
                        if (markers.containsKey(key)) {
                            short[] marker = (short[]) markers.get(key);
                            short markerId = marker[0];
                            short width = marker[4];
                            short height = marker[5];
                            short offsetX = frames[id][state][frame][part * 3 + 1];
                            short offsetY = frames[id][state][frame][part * 3 + 2];
                            vector.addElement(new int[]{markerId, offsetX - (width >> 1) + 120,
                                    offsetY - (height >> 1) + 160, width, height});
                        }
                    }
                    // Rectangles keep the order of the triples, so layout index n is the n-th
                    // marker in the frame; every draw method's fixed layout indexes depend on that
                    // order.
                    if (vector.size() != 0) {
                        int[][] rects = new int[vector.size()][5];
                        int source = 0;
                        int target = 0;
                        while (target < rects.length) {
                            rects[target] = (int[]) vector.elementAt(source);
                            target++;
                            source++;
                        }
                        // The key packs id, state and frame as drawFrame unpacks them; id 1, state
                        // 1, frame 0 gives 65792.
                        layoutCache.put(String.valueOf(id << 16 | state << 8 | frame), rects);
                    }
                }
            }
        }
    }

    public static void drawFrame(Graphics graphics, int frameId, int x, int y) {
        // Draws every bitmap clip of a packed frame, each centred on (x + offsetX, y + offsetY);
        // 65793 unpacks to id 1, state 1, frame 1.
        int id = frameId >> 16 & 0xff;
        int state = frameId >> 8 & 0xff;
        int frame = frameId & 0xff;
        short[] parts = frames[id][state][frame];
        int length = parts.length;
        int pos = 0;
        while (pos < length) {
            short clipId = parts[pos++];
            short[] clip = clips[clipId];
            // Marker clips are skipped by stepping over their two offsets, so layout rectangles
            // are never drawn as images.
            if (clip[0] < 0) {
                pos++;
                pos++;
                continue;
            }
            short transform;
            // The sixth clip value, when present, is the transform handed to Game.drawRegion.
            if (clip.length > 5) {
                transform = clip[5];
            } else {
                transform = 0;
            }
            short offsetX = parts[pos++];
            short offsetY = parts[pos++];
            // A missing bitmap is reported on the console with its clip, id, state and frame; the
            // draw call still follows.
            if (images[clip[0]] == null) {
                System.out.println(new StringBuffer().append("UI image=null! subImgID=").append(clipId).toString());
                System.out.println(new StringBuffer().append("\tid=").append(id).append("  state=").append(state)
                        .append("  frameID=").append(frame).toString());
            }
            Game.drawRegion(graphics, images[clip[0]], clip[1], clip[2], clip[3], clip[4],
                    x + offsetX - (clip[3] >> 1), y + offsetY - (clip[4] >> 1), Graphics.LEFT | Graphics.TOP, transform);
        }
    }

    public static void drawFrame(Graphics graphics, int frameId, int[] rect) {
        // Centres the frame on the rectangle.
        drawFrame(graphics, frameId, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
    }

    public static void drawFrame(Graphics graphics, int frameId) {
        // Draws the frame at the screen centre, the origin its layout rectangles were built
        // around.
        drawFrame(graphics, frameId, FULL_SCREEN);
    }

    public static void setHero(Hero newHero) {
        hero = newHero;
    }

    public static void refreshStats() {
        // Rebuilds statTexts from the current hero; screens show new values only after this runs,
        // so most load methods call it. Entries 7, 8 and 9 are "a/b" pairs that drawNumber draws
        // with its slash glyph, and entry 2 is the constant 15.
        statTexts[0] = String.valueOf(hero.stats[8]);
        statTexts[1] = String.valueOf(hero.stats[9]);
        statTexts[2] = String.valueOf(15);
        statTexts[3] = String.valueOf(hero.stats[2]);
        statTexts[4] = String.valueOf(hero.stats[33]);
        statTexts[5] = String.valueOf(hero.stats[11]);
        statTexts[6] = String.valueOf(hero.stats[0]);
        statTexts[7] = new StringBuffer().append(String.valueOf(hero.stats[10])).append("/")
                .append(String.valueOf(hero.stats[23])).toString();
        statTexts[8] = new StringBuffer().append(String.valueOf(hero.stats[4])).append("/")
                .append(String.valueOf(hero.stats[5])).toString();
        statTexts[9] = new StringBuffer().append(String.valueOf(hero.stats[6])).append("/")
                .append(String.valueOf(hero.stats[7])).toString();
        // Entries 10 and 11 come from the bag: its capacity and the hero's free-slot count.
        statTexts[10] = String.valueOf(Hero.bagCapacity);
        statTexts[11] = String.valueOf(hero.countFreeSlots());
    }

    public static void update() {
        // Runs one frame of logic for the top screen only; screens lower in the stack are drawn
        // but not updated.
        updateScreen(currentScreen);
    }

    public static void paint(Graphics graphics) {
        // Draws the stack from the bottom so lower screens show under the ones above, then the
        // dialog over everything.
        for (int i = 0; i <= stackTop; i++) {
            drawScreen(graphics, screenStack[i]);
        }
        if (dialogVisible) {
            drawDialog(graphics);
        }
    }

    public static void pushScreen(int screen) {
        // Makes screen current. If it is already on the stack, everything above it is dropped and
        // it becomes the top again; otherwise it is pushed and the old current screen becomes
        // previousScreen. Either way its init method runs and screenTimer restarts. Example: with
        // stack [14, 5], pushing 14 leaves [14] with no previous screen.
        boolean found = false;
        int i = 0;
        while (i <= stackTop) {
            if (screenStack[i] != screen) {
                i++;
                continue;
            }
            found = true;
            stackTop = i;
            currentScreen = screenStack[stackTop];
            if (stackTop > 0) {
                previousScreen = screenStack[stackTop - 1];
            } else {
                previousScreen = -1;
            }
            break;
        }
        if (!found) {
            previousScreen = currentScreen;
            currentScreen = screen;
            stackTop++;
            screenStack[stackTop] = currentScreen;
        }
        screenTimer = 0;
        initScreen(currentScreen);
    }

    public static void popScreen() {
        // Removes the top screen without running any init method for the one revealed. Popping an
        // empty stack leaves stackTop at -1 and currentScreen at -1. Screens move to a sibling by
        // popScreen followed by pushScreen, which replaces the top entry.
        stackTop--;
        if (stackTop >= 0) {
            currentScreen = screenStack[stackTop];
            if (stackTop > 0) {
                previousScreen = screenStack[stackTop - 1];
            } else {
                previousScreen = -1;
            }
        } else {
            currentScreen = -1;
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    public static final void drawHLine(Graphics graphics, int x1, int x2, int y, int color) {
        // Restores the caller's colour after drawing.
        int oldColor = graphics.getColor();
        graphics.setColor(color);
        graphics.drawLine(x1, y, x2, y);
        graphics.setColor(oldColor);
    }

    // Pulses the outline between white and red.
    public static final void drawBlinkingRect(Graphics graphics, int[] rect) {
        // Each call draws with the current colour, then steps it by 20303 (0x4F4F), changing the
        // green and blue bytes together. From 0xFFFF in those bytes, three steps leave 0x1212 and
        // the fourth is clamped, so a full swing takes four calls each way.
        strokeRect(graphics, rect, blinkColor);
        if (blinkTarget == 16711680) {
            blinkColor -= 20303;
            if (blinkColor <= 16711680) {
                blinkColor = 16711680;
                blinkTarget = 16777215;
            }
        } else {
            blinkColor += 20303;
            if (blinkColor >= 16777215) {
                blinkColor = 16777215;
                blinkTarget = 16711680;
            }
        }
    }

    public static void drawHeroPreview(Graphics graphics, int[] rect) {
        // Plays action 5 of Stage set 2 with the hero's palette inside rect.
        drawAnimation(graphics, rect, (short) 2, (short) 5, animState, hero.palette);
    }

    public static void drawAnimation(Graphics graphics, int[] rect, short setId, short action, short[] state,
            short[] palette) {
        // Advances the shared animation state one step, then draws frame state[0] centred in rect
        // with its anchor 15 pixels above the bottom edge.
        Stage animation = Stage.instances[setId];
        animation.update(action, state);
        animation.draw(graphics, action, state[0], rect[1] + (rect[3] >> 1), rect[2] + rect[4] - 15, false, palette);
    }

    public static final void drawBackground(Graphics graphics) {
        // Game state 12 gets a plain black screen, any other state the game world behind the menu.
        // The panel on top is 176x208 at (32, 56), centred on the 240x320 screen.
        if (Game.currentState != 12) {
            Game.drawWorld(graphics);
        } else {
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
        graphics.setColor(4731191);
        graphics.fillRect(32, 56, 176, 208);
        graphics.setColor(16768390);
        // drawRect covers width + 1 pixels, so 175x207 outlines exactly the 176x208 fill.
        graphics.drawRect(32, 56, 175, 207);
    }

    public static final void fillRect(Graphics graphics, int[] rect, int color) {
        fillRect(graphics, rect[1], rect[2], rect[3], rect[4], color);
    }

    public static final void fillRect(Graphics graphics, int x, int y, int width, int height, int color) {
        // Fills one pixel wider and taller than asked, covering the same area strokeRect outlines,
        // and restores the caller's colour.
        int oldColor = graphics.getColor();
        graphics.setColor(color);
        graphics.fillRect(x, y, width + 1, height + 1);
        graphics.setColor(oldColor);
    }

    public static final void strokeRect(Graphics graphics, int[] rect, int color) {
        strokeRect(graphics, rect[1], rect[2], rect[3], rect[4], color);
    }

    public static final void strokeRect(Graphics graphics, int x, int y, int width, int height, int color) {
        // Restores the caller's colour after outlining.
        int oldColor = graphics.getColor();
        graphics.setColor(color);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(oldColor);
    }

    // Style 0 draws a raised edge, style 1 a sunken one.
    public static final void drawBevel(Graphics graphics, int[] rect, int style) {
        // The light edges are top and left when raised, bottom and right when sunken.
        if (style == 0) {
            graphics.setColor(16777215);
            graphics.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4]);
            graphics.drawLine(rect[1], rect[2], rect[1] + rect[3], rect[2]);
            graphics.setColor(0);
            graphics.drawLine(rect[1] + rect[3], rect[2], rect[1] + rect[3], rect[2] + rect[4]);
            graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        } else if (style == 1) {
            graphics.setColor(0);
            graphics.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4]);
            graphics.drawLine(rect[1], rect[2], rect[1] + rect[3], rect[2]);
            graphics.setColor(16777215);
            graphics.drawLine(rect[1] + rect[3], rect[2], rect[1] + rect[3], rect[2] + rect[4]);
            graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        }
    }

    // Draws the text right-aligned with digit frames 1024 + glyph index.
    public static final void drawNumber(Graphics graphics, String text, int[] rect) {
        int length = text.length();
        // Glyphs are 8 pixels apart and right-aligned, the last glyph centred 6 pixels inside the
        // right edge. For "12/30" (5 characters) in a rect at x 100, 60 wide, the first glyph
        // centre is 100 + 60 - 6 - 32 = 122 and the last 154.
        int x = rect[1] + rect[3] - 6 - (length - 1) * 8;
        int y = rect[2] + rect[4] / 2;
        // Clipped to rect; afterwards the clip is reset to the whole screen rather than to the
        // caller's clip.
        graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            int glyph;
            switch (ch) {
                case '%':
                    glyph = 11;
                    break;
                case '+':
                    glyph = 13;
                    break;
                case '/':
                    glyph = 12;
                    break;
                case ':':
                    glyph = 10;
                    break;
                default:
                    // Digits map to glyphs 0 to 9 by subtracting 48, the code of '0'.
                    glyph = ch - 48;
                    break;
            }
            drawFrame(graphics, 1024 + glyph, x, y);
            x += 8;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static final void initIdle() {}

    private static final void updateIdle() {}

    private static final void drawIdle(Graphics graphics) {}

    private static final void initSilent() {
        // Screens 0 to 2 have no content; screen 1 only stops the music when it becomes current.
        Utils.stopMusic(Game.musicPlayer);
    }

    private static final void updateSilent() {}

    private static final void drawSilent(Graphics graphics) {}

    private static final void initEmpty() {}

    private static final void updateEmpty() {}

    private static final void drawEmpty(Graphics graphics) {}

    private static final void initStatus() {
        loadStatus();
    }

    private static void loadStatus() {
        // Binds the screens to Game.hero and refreshes the stat texts.
        setHero(Game.hero);
        refreshStats();
    }

    private static final void updateStatus() {
        // Key 8192 replaces the status screen with the main menu, screen 14.
        if (Input.isPressed(8192)) {
            popScreen();
            pushScreen(14);
            Input.clear();
        }
    }

    private static final void drawStatus(Graphics graphics) {
        // Fills the boxes of layout 65536 (id 1, state 0), draws that frame's bitmaps over them,
        // then the numbers. Layout and statTexts indexes are fixed pairings that follow the marker
        // order in the layout resource.
        layout = getLayout(65536);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        fillRect(graphics, layout[1], 2627868);
        fillRect(graphics, layout[3], 2627868);
        fillRect(graphics, layout[4], 2627868);
        fillRect(graphics, layout[5], 2627868);
        fillRect(graphics, layout[6], 2627868);
        fillRect(graphics, layout[8], 2627868);
        fillRect(graphics, layout[9], 2627868);
        fillRect(graphics, layout[10], 2627868);
        fillRect(graphics, layout[11], 2627868);
        fillRect(graphics, layout[12], 2627868);
        fillRect(graphics, layout[13], 7426865);
        strokeRect(graphics, layout[13], 15975757);
        strokeRect(graphics, layout[15], 16768390);
        graphics.setColor(15975757);
        rect = layout[15];
        graphics.drawLine(rect[1], rect[2] - 1, rect[1] + rect[3], rect[2] - 1);
        graphics.drawLine(rect[1], rect[2] + rect[4] + 1, rect[1] + rect[3], rect[2] + rect[4] + 1);
        drawFrame(graphics, 65536);
        rect = layout[0];
        // Header arrows 0 and 1 bob outward by arrowOffset.
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        drawNumber(graphics, statTexts[6], layout[1]);
        drawNumber(graphics, statTexts[8], layout[4]);
        drawNumber(graphics, statTexts[9], layout[5]);
        drawNumber(graphics, statTexts[7], layout[6]);
        drawNumber(graphics, statTexts[0], layout[8]);
        drawNumber(graphics, statTexts[1], layout[9]);
        drawNumber(graphics, statTexts[2], layout[10]);
        drawNumber(graphics, statTexts[3], layout[11]);
        drawNumber(graphics, statTexts[4], layout[12]);
        drawNumber(graphics, statTexts[5], layout[14]);
        drawHeroPreview(graphics, layout[3]);
    }

    private static final void initEquip() {
        // Opens with focus on the tab column and the detail panel closed.
        setHero(Game.hero);
        loadEquip();
        equipDetailShown = false;
        equipListFocused = false;
        resetMenu(equipTabMenu);
    }

    private static final void loadEquip() {
        // For each equipment type 0 to 5, lists the hero's items of that type and resizes its
        // pager. A type without items gets a pager count of 0, so its previous names are no longer
        // drawn.
        for (int tab = 0; tab < equipPagers.length; tab++) {
            Equipment[] items = hero.findEquipsByType(tab);
            if (items != null) {
                equipSlots[tab] = new int[items.length];
                equipNames[tab] = new String[items.length][2];
                for (int i = 0; i < items.length; i++) {
                    equipSlots[tab][i] = items[i].slot;
                    equipNames[tab][i][0] = items[i].getName();
                }
                resizePager(equipPagers[tab], equipNames[tab].length);
            } else {
                resizePager(equipPagers[tab], 0);
            }
        }
        refreshStats();
    }

    private static final void updateEquip() {
        // Three modes, checked in order: focus in the item list, detail panel open, and tab
        // selection; only tab selection can leave the screen.
        if (equipListFocused) {
            // In the list, key 4 hands focus back to the tabs and choosing a row opens the detail
            // panel.
            if (Input.isPressed(4)) {
                Input.clear();
                equipListFocused = false;
            }
            if (updatePager(equipPagers[equipTab]) == -1) {
                equipDetailShown = true;
                equipListFocused = false;
                Input.clear();
            }
            return;
        }
        if (equipDetailShown) {
            if (Input.isPressed(8192)) {
                Input.clear();
                equipDetailShown = false;
            }
            return;
        }
        // Keys 1024 and 2048 swap to the status (3) and bag (5) screens; key 8192 leaves the menus
        // through Game.setState(4).
        if (Input.isPressed(1024)) {
            popScreen();
            pushScreen(3);
            Input.clear();
        } else if (Input.isPressed(2048)) {
            popScreen();
            pushScreen(5);
            Input.clear();
        } else if (Input.isPressed(8192)) {
            Game.setState((byte) 4);
            Input.clear();
        }
        // The tab menu is vertical, so keys 1 and 2 change tabs, and key 8 moves focus into the
        // list when it has items.
        updateMenu(equipTabMenu);
        equipTab = equipTabMenu[0];
        if (Input.isPressed(8)) {
            Input.clear();
            if (pagerCount(equipPagers[equipTab]) > 0) {
                equipListFocused = true;
            }
        }
    }

    private static final void drawEquip(Graphics graphics) {
        // Draws the tab column, the list for the selected tab with its scroll bar, four stat
        // figures and, when open, the detail panel of layout 65793.
        layout = getLayout(65792);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        rect = layout[6];
        graphics.setColor(2627868);
        graphics.fillRoundRect(rect[1], rect[2], rect[3], rect[4], 8, 8);
        graphics.setColor(15975757);
        graphics.drawRoundRect(rect[1], rect[2], rect[3], rect[4], 8, 8);
        for (int i = 0; i < EQUIP_TABS.length; i++) {
            rect = layout[i + 1];
            if (i == equipTabMenu[0]) {
                strokeRect(graphics, rect, 15975757);
                graphics.setColor(2627868);
                graphics.fillRect(rect[1] + 1, rect[2] + 1, rect[3] + 3, rect[4] - 1);
                graphics.setColor(15975757);
                if (i == 0) {
                    graphics.drawLine(rect[1], rect[2], rect[1] + rect[3] + 10, rect[2]);
                } else if (i == EQUIP_TABS.length - 1) {
                    graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3] + 10, rect[2] + rect[4]);
                }
                Utils.drawOutlinedText(graphics, EQUIP_TABS[i], rect[1] + rect[3] / 2,
                        rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
            } else {
                // Other tabs are clipped to their rectangle and drawn in grey.
                graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
                graphics.setColor(0);
                graphics.drawRect(rect[1], rect[2], rect[3], rect[4]);
                graphics.setColor(10526880);
                graphics.drawString(EQUIP_TABS[i], rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        for (int i = 9; i < 13; i++) {
            fillRect(graphics, layout[i], 2627868);
        }
        rect = layout[0];
        drawFrame(graphics, 65792);
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        byte tab = equipTabMenu[0];
        drawList(graphics, layout[7], equipPagers[tab], equipNames[tab], null, equipListFocused);
        drawScrollBar(graphics, pagerCount(equipPagers[tab]), pagerIndex(equipPagers[tab]), layout[8], 8);
        rect = layout[9];
        drawNumber(graphics, statTexts[0], layout[9]);
        drawNumber(graphics, statTexts[3], layout[10]);
        drawNumber(graphics, statTexts[1], layout[11]);
        drawNumber(graphics, statTexts[4], layout[12]);
        if (equipDetailShown) {
            layout = getLayout(65793);
            rect = layout[0];
            fillRect(graphics, rect, 2627868);
            strokeRect(graphics, rect, 15975757);
            rect = layout[3];
            Utils.drawWrappedInRect(graphics,
                    "M\u00f4 t\u1ea3 chi ti\u1ebft c\u1ee7a thi\u1ebft b\u1ecb\uff0ckh\u00f4ng ph\u1ea3i \u0111\u1ec3 \u0111\u1ea1t \u0111\u01b0\u1ee3c\uff01",
                    0, rect, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private static final void initBag() {
        // Sets up the 3x6 grid over all bag slots and copies the 18 cell rectangles, layout
        // entries 10 to 27, into bagCells. It then clears the synthesis flags and several message
        // flags; selectMode and shortcutEditing are left as they were.
        initGrid(bagGrid, Hero.bagCapacity, 3, 6);
        int[][] cells = getLayout(66048);
        for (int i = 10; i < 28; i++) {
            bagCells[i - 10] = cells[i];
        }
        loadBag();
        synthSelecting = false;
        synthGridActive = false;
        synthErrorShown = false;
        synthHintShown = false;
        synthMenuOpen = false;
        bagMessageShown = false;
        synthDetailShown = false;
        equipFailShown = false;
        skillMissingShown = false;
        shortcutSlot = 0;
        selectMenuOpen = false;
    }

    private static final void loadBag() {
        refreshStats();
    }

    private static final void updateBag() {
        // Dispatches on the bag screen's mode, first match wins: capture selection, synthesis
        // ingredient selection, shortcut editing, pending message dialogs, the open item menu,
        // then plain grid browsing. Each branch returns, so one update touches one mode.
        if (selectMode) {
            if (selectMenuOpen) {
                Drug item = (Drug) Hero.bag[bagGrid[0]];
                int choice = updateMenu(itemMenu);
                if (choice == -1) {
                    switch (itemMenuActions[itemMenu[0]]) {
                        case 9:
                            {
                                // Succeeds when Utils.randomInt(Game.captureRange) is at most the
                                // item's getValue(2). The item is removed either way, then select
                                // mode ends and the screen closes.
                                int chance = item.getValue(2);
                                if (Utils.randomInt(Game.captureRange) <= chance) {
                                    Game.captureRequested = false;
                                    Game.captureSucceeded = true;
                                } else {
                                    Game.captureRequested = false;
                                    Game.captureFailed = true;
                                }
                                Hero.removeFromBag(item.slot);
                                break;
                            }
                        default:
                            break;
                    }
                    selectMenuOpen = false;
                    selectMode = false;
                    popScreen();
                } else if (choice == -2) {
                    selectMenuOpen = false;
                }
                return;
            }
            // Key 8192 abandons the selection and returns to game state 4; the grid update below
            // still runs this frame, on cleared input.
            if (Input.isPressed(8192)) {
                selectMode = false;
                Game.itemSelecting = false;
                Game.setState((byte) 4);
                Input.clear();
            }
            int result = updateGrid(bagGrid, Hero.bag);
            // focusRect is the cell from the last paint, so the popup opens where the cursor was
            // drawn.
            popupX = focusRect[1] + focusRect[3] / 2;
            popupY = focusRect[2] + focusRect[4] / 2;
            if (result == -1) {
                Object item = Hero.bag[bagGrid[0]];
                if (item != null && item instanceof Drug && ((Drug) item).getValue(0) == 5) {
                    selectMenuOpen = true;
                    itemMenuLabels = new String[]{"L\u1ef1a ch\u1ecdn"};
                    itemMenuActions = new byte[]{9};
                    initMenu(itemMenu, itemMenuLabels.length, 1);
                }
                Input.clear();
            } else if (result == -2) {
                Input.clear();
            }
            return;
        }
        // Ingredient selection, entered from updateSynth. The hint dialog opened there must be
        // dismissed before the grid becomes active; detail, hint and error dialogs each wait for a
        // non-zero dialogResult.
        if (synthSelecting) {
            if (synthDetailShown) {
                if (dialogResult > 0) {
                    synthDetailShown = false;
                }
                return;
            }
            if (synthHintShown) {
                if (dialogResult > 0) {
                    synthHintShown = false;
                    synthGridActive = true;
                }
                return;
            }
            if (synthErrorShown) {
                if (dialogResult > 0) {
                    synthErrorShown = false;
                }
                return;
            }
            if (synthMenuOpen) {
                Object item = Hero.bag[bagGrid[0]];
                int choice = updateMenu(synthMenu);
                if (choice == -1) {
                    // Action 4 shows the item's details in a tall dialog; action 9 asks
                    // hero.selectForSynthesis to take it for the current synthKind.
                    switch (synthMenuActions[synthMenu[0]]) {
                        case 4:
                            if (item instanceof Equipment) {
                                showDialog(((Equipment) item).describe(0), "\u0110\u1ed3ng \u00fd", null, 1);
                            } else if (item instanceof Drug) {
                                showDialog(((Drug) item).getDetail(), "\u0110\u1ed3ng \u00fd", null, 1);
                            }
                            synthDetailShown = true;
                            synthMenuOpen = false;
                            break;
                        case 9:
                            {
                                int result = hero.selectForSynthesis(synthKind, item);
                                // Result 3 rejects an item of the wrong kind, with one message per
                                // kind; results 1 and 2 are other refusals, some shown as dialogs
                                // and some only logged.
                                if (result == 3) {
                                    switch (synthKind) {
                                        case 0:
                                            showDialog("L\u1ed7i, ch\u1ec9 ch\u1ecdn c\u00e1c thi\u1ebft b\u1ecb ghi!",
                                                    "\u0110\u1ed3ng \u00fd", null, 0);
                                            break;
                                        case 1:
                                            showDialog("L\u1ed7i\uff0cch\u1ec9 ch\u1ecdn pha l\u00ea\uff01",
                                                    "\u0110\u1ed3ng \u00fd", null, 0);
                                            break;
                                        case 2:
                                            showDialog("L\u1ed7i, ch\u1ec9 ch\u1ecdn \u0111\u00e1 qu\u00fd may m\u1eafn !",
                                                    "\u0110\u1ed3ng \u00fd", null, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    synthErrorShown = true;
                                    synthMenuOpen = false;
                                    break;
                                }
                                if (result == 1) {
                                    switch (synthKind) {
                                        case 0:
                                            System.out.println("B\u1ea1n th\u1ea5y c\u1ee5m t\u1eeb, ch\u1ec9 ra m\u1ed9t v\u1ea5n \u0111\u1ec1 v\u1edbi m\u00e3 logic!");
                                            break;
                                        case 1:
                                            System.out.println("B\u1ea1n th\u1ea5y c\u1ee5m t\u1eeb, ch\u1ec9 ra m\u1ed9t v\u1ea5n \u0111\u1ec1 v\u1edbi m\u00e3 logic!");
                                            break;
                                        case 2:
                                            showDialog("L\u1ed7i, \u0111\u00e1 may m\u1eafn ch\u1ec9 c\u00f3 th\u1ec3 ch\u1ecdn ch\u00edn!",
                                                    "\u0110\u1ed3ng \u00fd", null, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    synthErrorShown = true;
                                    synthMenuOpen = false;
                                    break;
                                }
                                if (result == 2) {
                                    switch (synthKind) {
                                        case 0:
                                            showDialog("thi\u1ebft b\u1ecb \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn \u0111\u1ec9nh, kh\u00f4ng th\u1ec3 ti\u1ebfp t\u1ee5c \u0111\u1ec3 c\u1ea3i thi\u1ec7n n\u00f3!",
                                                    "\u0110\u1ed3ng \u00fd", null, 0);
                                            break;
                                        case 1:
                                            System.out.println("B\u1ea1n th\u1ea5y c\u1ee5m t\u1eeb, ch\u1ec9 ra m\u1ed9t v\u1ea5n \u0111\u1ec1 v\u1edbi m\u00e3 logic!");
                                            break;
                                        case 2:
                                            System.out.println("B\u1ea1n th\u1ea5y c\u1ee5m t\u1eeb, ch\u1ec9 ra m\u1ed9t v\u1ea5n \u0111\u1ec1 v\u1edbi m\u00e3 logic!");
                                            break;
                                        default:
                                            break;
                                    }
                                    synthErrorShown = true;
                                    synthMenuOpen = false;
                                    break;
                                }
                                // Result 0 accepts the item: kinds 0 and 1 go straight back to the
                                // synthesis screen, while kind 2 stays here so further stones can
                                // be picked.
                                if (result == 0) {
                                    switch (synthKind) {
                                        case 0:
                                        case 1:
                                            popScreen();
                                            pushScreen(10);
                                            synthSelecting = false;
                                            synthGridActive = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    synthMenuOpen = false;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                } else if (choice == -2) {
                    synthMenuOpen = false;
                }
                return;
            }
            // With the grid active, key 8192 returns to synthesis. Choosing an item opens a menu
            // offering selection only when it suits synthKind (Equipment for 0, a Drug of type 4
            // for 1, of type 6 for 2); anything else gets a details-only menu.
            if (synthGridActive) {
                if (Input.isPressed(8192)) {
                    popScreen();
                    pushScreen(10);
                    Input.clear();
                    return;
                }
                int result = updateGrid(bagGrid, Hero.bag);
                popupX = focusRect[1] + focusRect[3] / 2;
                popupY = focusRect[2] + focusRect[4] / 2;
                if (result == -1) {
                    Object item = Hero.bag[bagGrid[0]];
                    if (item != null) {
                        switch (synthKind) {
                            case 0:
                                if (item instanceof Equipment) {
                                    synthMenuLabels = new String[]{"L\u1ef1a ch\u1ecdn", "Chi ti\u1ebft"};
                                    synthMenuActions = new byte[]{9, 4};
                                    initMenu(synthMenu, synthMenuLabels.length, 1);
                                    synthMenuOpen = true;
                                    break;
                                }
                                synthMenuLabels = new String[]{"Chi ti\u1ebft"};
                                synthMenuActions = new byte[]{4};
                                initMenu(synthMenu, synthMenuLabels.length, 1);
                                synthMenuOpen = true;
                                break;
                            case 1:
                                if (item instanceof Drug && ((Drug) item).getValue(0) == 4) {
                                    synthMenuLabels = new String[]{"L\u1ef1a ch\u1ecdn", "Chi ti\u1ebft"};
                                    synthMenuActions = new byte[]{9, 4};
                                    initMenu(synthMenu, synthMenuLabels.length, 1);
                                    synthMenuOpen = true;
                                    break;
                                }
                                synthMenuLabels = new String[]{"Chi ti\u1ebft"};
                                synthMenuActions = new byte[]{4};
                                initMenu(synthMenu, synthMenuLabels.length, 1);
                                synthMenuOpen = true;
                                break;
                            case 2:
                                if (item instanceof Drug && ((Drug) item).getValue(0) == 6) {
                                    synthMenuLabels = new String[]{"L\u1ef1a ch\u1ecdn", "Chi ti\u1ebft"};
                                    synthMenuActions = new byte[]{9, 4};
                                    initMenu(synthMenu, synthMenuLabels.length, 1);
                                    synthMenuOpen = true;
                                    break;
                                }
                                synthMenuLabels = new String[]{"Chi ti\u1ebft"};
                                synthMenuActions = new byte[]{4};
                                initMenu(synthMenu, synthMenuLabels.length, 1);
                                synthMenuOpen = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                return;
            }
            return;
        }
        if (shortcutEditing) {
            // Shortcut editor: keys 4 and 8 pick slot 0 to 3 (clamped at both ends), key 20480
            // assigns the focused bag index and key 8192 closes the editor.
            if (Input.isPressed(8)) {
                shortcutSlot++;
                if (shortcutSlot >= 4) {
                    shortcutSlot = 3;
                }
                Input.clear();
            }
            if (Input.isPressed(4)) {
                shortcutSlot--;
                if (shortcutSlot < 0) {
                    shortcutSlot = 0;
                }
                Input.clear();
            }
            if (Input.isPressed(20480)) {
                // A bag index may occupy one slot only, so it is removed from the other three
                // first; the array goes back to the hero through setShortcuts immediately.
                for (int i = 0; i <= 3; i++) {
                    if (i != shortcutSlot && shortcuts[i] == bagGrid[0]) {
                        shortcuts[i] = -1;
                    }
                }
                shortcuts[shortcutSlot] = bagGrid[0];
                hero.setShortcuts(shortcuts);
                Input.clear();
            }
            if (Input.isPressed(8192)) {
                shortcutEditing = false;
                Input.clear();
            }
            return;
        }
        // Discard confirmation: result 1 removes the focused item and refreshes stats, result 2
        // keeps it.
        if (confirmDiscard) {
            if (dialogResult == 1) {
                Hero.removeFromBag(bagGrid[0]);
                confirmDiscard = false;
                loadBag();
            } else if (dialogResult == 2) {
                confirmDiscard = false;
            }
            return;
        }
        // The message dialogs below only wait for an answer before the bag takes input again.
        if (levelTooLowShown) {
            if (dialogResult == 1 || dialogResult == 2) {
                levelTooLowShown = false;
            }
            return;
        }
        if (equipFailShown) {
            if (dialogResult > 0) {
                equipFailShown = false;
            }
            return;
        }
        if (lotteryShown) {
            if (dialogResult > 0) {
                lotteryShown = false;
            }
            return;
        }
        if (skillMissingShown) {
            if (dialogResult > 0) {
                skillMissingShown = false;
            }
            return;
        }
        if (bagMessageShown) {
            if (dialogResult > 0) {
                bagMessageShown = false;
            }
            return;
        }
        if (mergeFailShown) {
            if (dialogResult == 1 || dialogResult == 2) {
                mergeFailShown = false;
            }
            return;
        }
        if (detailShown) {
            if (dialogResult == 1 || dialogResult == 2) {
                detailShown = false;
            }
            return;
        }
        if (itemMenuOpen) {
            // Runs the chosen action for the focused cell, then refreshes stats and closes the
            // menu whatever the action did.
            int choice = updateMenu(itemMenu);
            if (choice == -1) {
                switch (itemMenuActions[itemMenu[0]]) {
                    // Actions 1 and 11 equip; hero.equip returns 1 or 2 for two refusals, each
                    // with its own dialog.
                    case 1:
                    case 11:
                        {
                            byte result = hero.equip(bagGrid[0]);
                            if (result == 1) {
                                showDialog("M\u1ee9c \u0111\u1ed9 \u00edt h\u01a1n\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                                levelTooLowShown = true;
                                break;
                            }
                            if (result == 2) {
                                showDialog("G\u1eafn k\u1ebft t\u1ea1m th\u1eddi kh\u00f4ng c\u00f3!", "\u0110\u1ed3ng \u00fd",
                                        null, 0);
                                equipFailShown = true;
                            }
                            break;
                        }
                    // Actions 2 and 12 unequip the focused item.
                    case 2:
                    case 12:
                        {
                            hero.unequip(bagGrid[0]);
                            break;
                        }
                    case 3:
                        showDialog("Lo\u1ea1i b\u1ecf\uff1f", "C\u00f3", "Kh\u00f4ng", 0);
                        confirmDiscard = true;
                        break;
                    case 4:
                        {
                            Object item = Hero.bag[bagGrid[0]];
                            if (item instanceof Equipment) {
                                showDialog(((Equipment) item).describe(0), "\u0110\u1ed3ng \u00fd", null, 1);
                            } else if (item instanceof Drug) {
                                showDialog(((Drug) item).getDetail(), "\u0110\u1ed3ng \u00fd", null, 1);
                            }
                            detailShown = true;
                            break;
                        }
                    // Action 5 stacks selectedItem into the focused slot; results 2 and 3 are
                    // refusals shown as dialogs.
                    case 5:
                        {
                            int result = hero.stackInto((Drug) selectedItem, bagGrid[0]);
                            if (result == 2) {
                                showDialog("H\u00e0ng t\u1ed3n kho \u0111\u00e3 \u0111\u1ea7y \u0111\u1ee7, kh\u00f4ng th\u1ec3 s\u00e1p nh\u1eadp!",
                                        "\u0110\u1ed3ng \u00fd", null, 0);
                                mergeFailShown = true;
                            }
                            if (result == 3) {
                                showDialog("M\u1ee5c n\u00e0y kh\u00f4ng th\u1ec3 k\u1ebft h\u1ee3p!", "\u0110\u1ed3ng \u00fd",
                                        null, 0);
                                mergeFailShown = true;
                            }
                            break;
                        }
                    // Action 8 uses the item. A Drug of type 2 first draws a prize from
                    // randomInt(100): under 2 gives 1000 gold, under 7 gives 500, under 20 gives
                    // 100, under 30 gives 50, otherwise nothing; for a roll of 0 to 99 that is 2,
                    // 5, 13 and 10 percent.
                    case 8:
                        {
                            Drug item = (Drug) Hero.bag[bagGrid[0]];
                            if (item.getValue(0) == 2) {
                                int roll = Utils.randomInt(100);
                                if (roll < 2) {
                                    showDialog("Gi\u1ea3i nh\u1ea5t! Nh\u1eadn 1.000 \u0111\u1ed3ng xu\u3002",
                                            "\u0110\u1ed3ng \u00fd", null, 0);
                                    hero.addGold(1000);
                                } else if (roll < 7) {
                                    showDialog("Gi\u1ea3i nh\u00ec ! Nh\u1eadn 500 \u0111\u1ed3ng xu\u3002",
                                            "\u0110\u1ed3ng \u00fd", null, 0);
                                    hero.addGold(500);
                                } else if (roll < 20) {
                                    showDialog("Gi\u1ea3i ba ! Nh\u1eadn 100 \u0111\u1ed3ng xu\u3002", "\u0110\u1ed3ng \u00fd",
                                            null, 0);
                                    hero.addGold(100);
                                } else if (roll < 30) {
                                    showDialog("Gi\u1ea3i t\u01b0 ! Nh\u1eadn 50 \u0111\u1ed3ng xu\u3002",
                                            "\u0110\u1ed3ng \u00fd", null, 0);
                                    hero.addGold(50);
                                } else {
                                    showDialog("Xin l\u1ed7i! Kh\u00f4ng ph\u1ea3i chi\u1ebfn th\u1eafng\u3002",
                                            "\u0110\u1ed3ng \u00fd", null, 0);
                                }
                                lotteryShown = true;
                            }
                            // hero.useItem then applies the item. Results 1 and 3 are refusals; a
                            // successful type 7 item enlarges the bag, so the grid's count is
                            // raised to the new Hero.bagCapacity.
                            int result = hero.useItem(bagGrid[0]);
                            if (result == 1) {
                                showDialog("Ch\u01b0a h\u1ecdc \u0111\u01b0\u1ee3c c\u00e1c k\u1ef9 n\u0103ng!",
                                        "\u0110\u1ed3ng \u00fd", null, 0);
                                skillMissingShown = true;
                                break;
                            }
                            if (result == 3) {
                                showDialog("Ba l\u00f4 kh\u00f4ng c\u00f3 m\u1edf r\u1ed9ng!", "\u0110\u1ed3ng \u00fd", null, 0);
                                bagMessageShown = true;
                                break;
                            }
                            if (result == 0 && item.getValue(0) == 7) {
                                showDialog("G\u00f3i n\u0103ng l\u1ef1c m\u1edf r\u1ed9ng\uff01", "\u0110\u1ed3ng \u00fd", null,
                                        0);
                                setGridSize(bagGrid, Hero.bagCapacity);
                                bagMessageShown = true;
                            }
                            break;
                        }
                    // Action 10 opens the shortcut editor on the hero's current shortcuts.
                    case 10:
                        shortcutEditing = true;
                        shortcuts = hero.getShortcuts();
                        break;
                    default:
                        break;
                }
                loadBag();
                itemMenuOpen = false;
            } else if (choice == -2) {
                itemMenuOpen = false;
            }
            return;
        }
        // While browsing, key 8192 goes back to the main menu.
        if (Input.isPressed(8192)) {
            popScreen();
            pushScreen(14);
            Input.clear();
        }
        // updateGrid returns -1 only on a second 20480 press on the same cell, so the first press
        // marks the cell for swapping and the second opens its menu.
        if (updateGrid(bagGrid, Hero.bag) == -1) {
            if ((selectedItem = Hero.bag[bagGrid[0]]) != null) {
                Vector labels = new Vector<>();
                Vector actions = new Vector<>();
                // Drug menu: use, unless the type is 4, 5, 6 or 9; for stackable Drugs
                // (getValue(12) == 1) merge while the stack is under 9, plus shortcut; discard in
                // every case.
                if (selectedItem instanceof Drug) {
                    int type = ((Drug) selectedItem).getValue(0);
                    if (type != 4 && type != 6 && type != 5 && type != 9) {
                        actions.addElement(String.valueOf(8));
                        labels.addElement("S\u1eed d\u1ee5ng");
                    }
                    if (((Drug) selectedItem).getValue(12) == 1) {
                        if (((Drug) selectedItem).count < 9) {
                            actions.addElement(String.valueOf(5));
                            labels.addElement("H\u1ee3p nh\u1ea5t");
                        }
                        actions.addElement(String.valueOf(10));
                        labels.addElement("Ph\u00edm t\u1eaft");
                    }
                    actions.addElement(String.valueOf(3));
                    labels.addElement("Lo\u1ea1i b\u1ecf");
                    // Labels and action codes are gathered in parallel vectors, the codes as
                    // strings parsed back to bytes, so menu entry i maps to itemMenuActions[i].
                    itemMenuLabels = new String[labels.size()];
                    int labelIndex = 0;
                    Enumeration labelEnumeration = labels.elements();
                    while (labelEnumeration.hasMoreElements()) {
                        itemMenuLabels[labelIndex] = (String) labelEnumeration.nextElement();
                        labelIndex++;
                    }
                    itemMenuActions = new byte[actions.size()];
                    int actionIndex = 0;
                    Enumeration actionEnumeration = actions.elements();
                    while (actionEnumeration.hasMoreElements()) {
                        itemMenuActions[actionIndex] = Byte.parseByte((String) actionEnumeration.nextElement());
                        actionIndex++;
                    }
                    initMenu(itemMenu, itemMenuLabels.length, 1);
                } else if (selectedItem instanceof Equipment) {
                    // Equipment menu: unequip and details when worn, otherwise equip, details and
                    // discard. Type 5 equipment uses codes 12 and 11 instead of 2 and 1, which the
                    // action switch treats alike.
                    if (((Equipment) selectedItem).equipped) {
                        if (((Equipment) selectedItem).getStat(0) == 5) {
                            itemMenuActions = new byte[]{12, 4};
                            itemMenuLabels = new String[]{"Th\u00e1o d\u1ee1 1 con ng\u1ef1a", "Chi ti\u1ebft"};
                        } else {
                            itemMenuActions = new byte[]{2, 4};
                            itemMenuLabels = new String[]{"G\u1ee1 b\u1ecf", "Chi ti\u1ebft"};
                        }
                        initMenu(itemMenu, itemMenuLabels.length, 1);
                    } else {
                        if (((Equipment) selectedItem).getStat(0) == 5) {
                            itemMenuActions = new byte[]{11, 4, 3};
                            itemMenuLabels = new String[]{"\u0110i ch\u01a1i", "Chi ti\u1ebft", "Lo\u1ea1i b\u1ecf"};
                        } else {
                            itemMenuActions = new byte[]{1, 4, 3};
                            itemMenuLabels = new String[]{"Trang b\u1ecb", "Chi ti\u1ebft", "Lo\u1ea1i b\u1ecf"};
                        }
                        initMenu(itemMenu, itemMenuLabels.length, 1);
                    }
                }
                popupX = focusRect[1] + focusRect[3] / 2;
                popupY = focusRect[2] + focusRect[4] / 2;
                // A Drug with getValue(11) > 0 does not open the item menu.
                if (!(selectedItem instanceof Drug) || ((Drug) selectedItem).getValue(11) <= 0) {
                    itemMenuOpen = true;
                }
            }
        }
    }

    private static final void drawBag(Graphics graphics) {
        // Draws the bag panel, grid and hero figures, then comparison marks for selected
        // equipment, the scrolling description and any open popup or overlay.
        layout = getLayout(66048);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        for (int i = 1; i < 9; i++) {
            fillRect(graphics, layout[i], 2627868);
        }
        strokeRect(graphics, layout[9], 16768390);
        rect = layout[9];
        drawHLine(graphics, rect[1], rect[1] + rect[3], rect[2] - 1, 15975757);
        drawHLine(graphics, rect[1], rect[1] + rect[3], rect[2] + rect[4] + 1, 15975757);
        for (int i = 10; i < 28; i++) {
            fillRect(graphics, layout[i], 2627868);
            strokeRect(graphics, layout[i], 16768390);
        }
        fillRect(graphics, layout[29], 7426865);
        strokeRect(graphics, layout[29], 15975757);
        for (int i = 30; i <= 31; i++) {
            fillRect(graphics, layout[i], 2627868);
        }
        rect = layout[30];
        drawHeroPreview(graphics, rect);
        drawFrame(graphics, 66048);
        rect = layout[0];
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        drawGrid(graphics, bagGrid, Hero.bag, bagCells);
        // The scroll bar counts rows: count is items / 6 columns and index the cursor's row, so 24
        // items with the cursor on item 13 give 4 rows and row 2.
        drawScrollBar(graphics, bagGrid[1] / bagGrid[4], bagGrid[0] / bagGrid[4], layout[28], 8);
        drawNumber(graphics, statTexts[8], layout[1]);
        drawNumber(graphics, statTexts[0], layout[2]);
        drawNumber(graphics, statTexts[1], layout[3]);
        drawNumber(graphics, statTexts[11], layout[4]);
        drawNumber(graphics, statTexts[9], layout[5]);
        drawNumber(graphics, statTexts[3], layout[6]);
        drawNumber(graphics, statTexts[4], layout[7]);
        drawNumber(graphics, statTexts[6], layout[31]);
        // selectedItem still holds the value from the last update or paint here; it is refreshed
        // from the cursor further down.
        if (selectedItem != null && selectedItem instanceof Equipment) {
            Equipment candidate = (Equipment) selectedItem;
            int type = candidate.getStat(0);
            Equipment current = hero.equipped[type];
            // For each compared stat, frame 2 marks a positive candidate that beats the worn item
            // or faces none, and frame 3 one below the worn item's value, unless that value is
            // -32768; equal values get no mark. Example: candidate 12 against 10 draws frame 2,
            // candidate 8 against 10 frame 3.
            if (current != null && candidate.getStat(6) <= current.getStat(6) || candidate.getStat(6) <= 0) {
                if (current != null && candidate.getStat(6) < current.getStat(6) && candidate.getStat(6) != -32768) {
                    drawFrame(graphics, 3, layout[1][1], layout[1][2] + layout[1][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[1][1], layout[1][2] + layout[1][4] / 2);
            }
            if (current != null && candidate.getStat(1) <= current.getStat(1) || candidate.getStat(1) <= 0) {
                if (current != null && candidate.getStat(1) < current.getStat(1) && candidate.getStat(1) != -32768) {
                    drawFrame(graphics, 3, layout[2][1], layout[2][2] + layout[2][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[2][1], layout[2][2] + layout[2][4] / 2);
            }
            if (current != null && candidate.getStat(2) <= current.getStat(2) || candidate.getStat(2) <= 0) {
                if (current != null && candidate.getStat(2) < current.getStat(2) && candidate.getStat(2) != -32768) {
                    drawFrame(graphics, 3, layout[3][1], layout[3][2] + layout[3][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[3][1], layout[3][2] + layout[3][4] / 2);
            }
            if (current != null && candidate.getStat(7) <= current.getStat(7) || candidate.getStat(7) <= 0) {
                if (current != null && candidate.getStat(7) < current.getStat(7) && candidate.getStat(7) != -32768) {
                    drawFrame(graphics, 3, layout[5][1], layout[5][2] + layout[5][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[5][1], layout[5][2] + layout[5][4] / 2);
            }
            if (current != null && candidate.getStat(5) <= current.getStat(5) || candidate.getStat(5) <= 0) {
                if (current != null && candidate.getStat(5) < current.getStat(5) && candidate.getStat(5) != -32768) {
                    drawFrame(graphics, 3, layout[6][1], layout[6][2] + layout[6][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[6][1], layout[6][2] + layout[6][4] / 2);
            }
            if (current != null && candidate.getStat(8) <= current.getStat(8) || candidate.getStat(8) <= 0) {
                if (current != null && candidate.getStat(8) < current.getStat(8) && candidate.getStat(8) != -32768) {
                    drawFrame(graphics, 3, layout[7][1], layout[7][2] + layout[7][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[7][1], layout[7][2] + layout[7][4] / 2);
            }
        }
        // Description marquee: the text rises one pixel per paint and, once fully past the top
        // (offset below minus its height), restarts from the bottom of the box. With a 40-pixel
        // box and 60-pixel text the offset runs 0 to -61, then jumps to 40.
        if ((selectedItem = Hero.bag[bagGrid[0]]) != null) {
            if (selectedItem instanceof Drug) {
                itemDescription = ((Drug) selectedItem).getDescription();
            } else if (selectedItem instanceof Equipment) {
                itemDescription = ((Equipment) selectedItem).describe(1);
            } else {
                itemDescription = "L\u1ed7i!!!";
            }
            graphics.setColor(16777215);
            rect = layout[29];
            int textHeight = Utils.drawWrappedInRect(graphics, itemDescription, scrollOffset, rect, Graphics.HCENTER | Graphics.TOP);
            scrollOffset--;
            if (scrollOffset < -textHeight) {
                scrollOffset = rect[4];
            }
        }
        // Popups open away from the focused cell inside the grid area, layout[9].
        if (itemMenuOpen) {
            drawPopupMenu(graphics, itemMenu, itemMenuLabels, popupX, popupY, 8, layout[9]);
        }
        if (synthMenuOpen) {
            drawPopupMenu(graphics, synthMenu, synthMenuLabels, popupX, popupY, 8, layout[9]);
        }
        if (selectMenuOpen) {
            drawPopupMenu(graphics, itemMenu, itemMenuLabels, popupX, popupY, 8, layout[9]);
        }
        // Shortcut editor overlay from layout 66049: four slots, the selected one filled, each
        // showing the Drug at its stored bag index.
        if (shortcutEditing) {
            layout = getLayout(66049);
            rect = layout[0];
            fillRect(graphics, rect, 2627868);
            drawBevel(graphics, rect, 0);
            rect = layout[5];
            Utils.drawOutlinedText(graphics, "S\u1eed d\u1ee5ng ph\u00edm t\u1eaft", rect[1], rect[2], Graphics.LEFT | Graphics.TOP, 16777215, 0);
            rect = layout[0];
            graphics.setColor(16777215);
            graphics.drawString("L\u1ef1a ch\u1ecdn", rect[1] + 2, rect[2] + rect[4] - 1, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("Quay l\u1ea1i", rect[1] + rect[3] - 2, rect[2] + rect[4] - 1, Graphics.RIGHT | Graphics.BOTTOM);
            for (int i = 1; i < 5; i++) {
                rect = layout[i];
                if (i - 1 == shortcutSlot) {
                    fillRect(graphics, rect, 16711680);
                } else {
                    fillRect(graphics, rect, 0);
                }
                strokeRect(graphics, rect, 16768390);
                if (shortcuts[i - 1] != -1) {
                    Drug item = (Drug) Hero.bag[shortcuts[i - 1]];
                    if (item != null) {
                        item.draw(graphics, rect, true, false);
                    }
                }
            }
            drawFrame(graphics, 66049);
        }
    }

    private static final void initSkills() {
        // Opens on the first skill with the shortcut editor closed and the description scrolled to
        // the top.
        loadSkills();
        skillShortcutEditing = false;
        skillIndex = 0;
        shortcutSlot = 0;
        skillScroll = 0;
        skillTextHeight = 0;
    }

    private static final void loadSkills() {
        // Skill descriptions come from GoodsData, one per skill 0 to 3.
        refreshStats();
        for (int i = 0; i < 4; i++) {
            skillTexts[i] = GoodsData.buildDescription((byte) i);
        }
    }

    private static final void updateSkills() {
        // Two modes: the two-slot skill shortcut editor, and browsing the four skills.
        if (skillShortcutEditing) {
            if (Input.isPressed(8)) {
                shortcutSlot++;
                if (shortcutSlot >= 2) {
                    shortcutSlot = 1;
                }
                Input.clear();
            } else if (Input.isPressed(4)) {
                shortcutSlot--;
                if (shortcutSlot < 0) {
                    shortcutSlot = 0;
                }
                Input.clear();
            } else if (Input.isPressed(8192)) {
                skillShortcutEditing = false;
                Input.clear();
            } else if (Input.isPressed(20480)) {
                // Skill shortcuts live in entries 4 and 5; the skill is removed from both before
                // being placed in the chosen one, so it appears once.
                for (int i = 4; i <= 5; i++) {
                    if (shortcuts[i] == skillIndex) {
                        shortcuts[i] = -1;
                    }
                }
                shortcuts[shortcutSlot + 4] = skillIndex;
                hero.setShortcuts(shortcuts);
            }
            return;
        }
        if (Input.isPressed(8192)) {
            popScreen();
            pushScreen(14);
            Input.clear();
        }
        if (Input.isPressed(20480)) {
            // Only activated skills other than skill 3 can be bound to a shortcut.
            if (GoodsData.isActivated((byte) skillIndex) && skillIndex != 3) {
                skillShortcutEditing = true;
                shortcuts = hero.getShortcuts();
            }
            Input.clear();
        } else if (Input.isPressed(8)) {
            skillIndex++;
            if (skillIndex >= 4) {
                skillIndex = 3;
            }
            skillScroll = 0;
            Input.clear();
        } else if (Input.isPressed(4)) {
            skillIndex--;
            if (skillIndex < 0) {
                skillIndex = 0;
            }
            skillScroll = 0;
            Input.clear();
        } else if (Input.isKeyHeld(1)) {
            skillScroll += 4;
        } else if (Input.isKeyHeld(2)) {
            skillScroll -= 4;
        }
    }

    private static final void drawSkills(Graphics graphics) {
        layout = getLayout(66304);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        for (int i = 0; i < 4; i++) {
            rect = layout[i + 1];
            // The selected skill's centre becomes the popup anchor.
            if (i == skillIndex) {
                fillRect(graphics, rect, 144181);
                popupX = rect[1] + rect[3] / 2;
                popupY = rect[2] + rect[4] / 2;
            } else {
                fillRect(graphics, rect, 2627868);
            }
            drawFrame(graphics, 1280 + i, rect);
            // Skills not yet activated are covered by a translucent fill.
            if (!GoodsData.isActivated((byte) i)) {
                Utils.fillAlphaArea(graphics, rect, 1358954495);
            }
            drawBevel(graphics, rect, 1);
        }
        rect = layout[5];
        graphics.setColor(15975757);
        graphics.drawLine(rect[1], rect[2], rect[1] + rect[3], rect[2]);
        graphics.setColor(16768390);
        graphics.drawLine(rect[1], rect[2] + 1, rect[1] + rect[3], rect[2] + 1);
        rect = layout[6];
        fillRect(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        rect = layout[8];
        fillRect(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        drawFrame(graphics, 66304);
        rect = layout[0];
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        rect = layout[7];
        // Bounds the scroll with the text height measured on the previous paint, then measures
        // again while drawing.
        if (skillScroll > 0) {
            skillScroll = 0;
        }
        if (skillScroll < rect[4] - skillTextHeight) {
            skillScroll = rect[4] - skillTextHeight;
        }
        skillTextHeight = Utils.drawWrappedInRect(graphics, skillTexts[skillIndex], skillScroll, rect, Graphics.HCENTER | Graphics.TOP);
        if (skillScroll < 0) {
            drawFrame(graphics, 13, rect[1] + rect[3] + 3, rect[2]);
        }
        if (skillScroll > rect[4] - skillTextHeight) {
            drawFrame(graphics, 14, rect[1] + rect[3] + 3, rect[2] + rect[4]);
        }
        rect = layout[9];
        drawNumber(graphics, statTexts[5], rect);
        // Shortcut overlay from layout 66305, with the two skill slots fed from shortcut entries 4
        // and 5.
        if (skillShortcutEditing) {
            layout = getLayout(66305);
            rect = layout[0];
            fillRect(graphics, rect, 4731191);
            drawBevel(graphics, rect, 0);
            rect = layout[1];
            Utils.drawOutlinedText(graphics, "K\u1ef9 n\u0103ng c\u1ee7a ph\u00edm t\u1eaft", rect[1],
                    rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.LEFT | Graphics.TOP, 16777215, 0);
            for (int i = 2; i <= 3; i++) {
                rect = layout[i];
                if (i - 2 == shortcutSlot) {
                    fillRect(graphics, rect, 144181);
                } else {
                    fillRect(graphics, rect, 2627868);
                }
                int skill = shortcuts[i - 2 + 4];
                if (skill != -1) {
                    drawFrame(graphics, 1280 + skill, rect);
                }
                strokeRect(graphics, rect, 16768390);
            }
            graphics.setColor(16777215);
            rect = layout[0];
            graphics.drawString("\u0110\u1ed3ng \u00fd", rect[1] + 2, rect[2] + rect[4] - 2, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("Quay l\u1ea1i", rect[1] + rect[3] - 2, rect[2] + rect[4] - 2, Graphics.RIGHT | Graphics.BOTTOM);
            drawFrame(graphics, 66305);
        }
    }

    private static final void initPets() {
        // Counts pet food and closes every pet dialog and menu.
        countPetFood();
        petMenuOpen = false;
        petMessageShown = false;
        petReleaseConfirm = false;
        petFood = Drug.produce(19);
    }

    private static final void countPetFood() {
        // Counts bag slots holding a Drug of type 9, not the sizes of their stacks; drawPets shows
        // the result.
        petFoodCount = 0;
        int i = 0;
        while (true) {
            if (i >= Hero.bag.length) {
                return;
            }
            if (Hero.bag[i] instanceof Drug) {
                if (((Drug) Hero.bag[i]).getValue(0) == 9) {
                    petFoodCount++;
                }
            }
            i++;
        }
    }

    private static final void updatePets() {
        // Pending dialogs first, then the pet menu, then slot browsing.
        Pet pet = Pet.slots[petIndex];
        if (petMessageShown) {
            if (dialogResult > 0) {
                petMessageShown = false;
            }
            return;
        }
        // After the release dialog closes, result 1 removes the pet through Pet.despawn. This
        // branch does not return, so the rest of the update still runs this frame.
        if (petReleaseConfirm) {
            if (dialogResult == 1) {
                Pet.despawn(petIndex);
            }
            petReleaseConfirm = false;
        }
        if (petMenuOpen) {
            int choice = updateMenu(petMenu);
            byte selected = petMenu[0];
            if (choice == -1) {
                // Action 13 summons the pet, 14 recalls the active one, 15 feeds it through
                // Pet.levelUp and 16 asks to release it; 17 only closes the menu.
                switch (petMenuActions[selected]) {
                    case 13:
                        Pet.activate(petIndex);
                        break;
                    case 14:
                        Pet.deactivate();
                        break;
                    case 15:
                        {
                            petMessageShown = true;
                            int level;
                            // Pet.levelUp gives the new level when positive, or -2 or -1 for two
                            // failures, each with its own dialog.
                            if ((level = Pet.levelUp(petIndex)) > 0) {
                                showDialog(new StringBuffer().append(Pet.getName(petIndex)).append("L\u00ean c\u1ea5p")
                                        .append(level).append("\uff01").toString(), "\u0110\u1ed3ng \u00fd", null, 0);
                                break;
                            }
                            switch (level) {
                                case -2:
                                    showDialog("Kh\u00f4ng c\u00f3 qu\u1ea3 th\u00fa nu\u00f4i\uff01", "\u0110\u1ed3ng \u00fd",
                                            null, 0);
                                    break;
                                case -1:
                                    showDialog("N\u0103ng c\u1ea5p l\u1ed7i\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    case 16:
                        petReleaseConfirm = true;
                        showDialog("\u0110\u1ec3 x\u00e1c nh\u1eadn vi\u1ec7c ph\u00e1t h\u00e0nh c\u1ee7a th\u1ea7y ph\u00f9 th\u1ee7y n\u00f3?",
                                "\u0110\u1ed3ng \u00fd", "H\u1ee7y b\u1ecf", 0);
                        break;
                    default:
                        break;
                }
                // Food count is refreshed after every chosen action.
                countPetFood();
                petMenuOpen = false;
                Input.clear();
            } else if (choice == -2) {
                petMenuOpen = false;
                Input.clear();
            }
            return;
        }
        // Key 8192 returns to the main menu. Keys 1 and 2 move between pet slots, clamped to
        // Pet.slots; key 20480 opens the menu only on an occupied slot, its first entry depending
        // on whether that pet is active.
        if (Input.isPressed(8192)) {
            popScreen();
            pushScreen(14);
            Input.clear();
        } else if (Input.isPressed(1)) {
            petIndex--;
            if (petIndex < 0) {
                petIndex = 0;
            }
            Input.clear();
        } else if (Input.isPressed(2)) {
            petIndex++;
            if (petIndex >= Pet.slots.length) {
                petIndex = Pet.slots.length - 1;
            }
            Input.clear();
        } else if (Input.isPressed(20480) && pet != null) {
            petMenuOpen = true;
            petMenu[0] = 0;
            if (pet == Pet.activePet) {
                petMenuLabels = new String[]{"Nh\u1edb l\u1ea1i", "Nu\u00f4i", "Ph\u00e1t h\u00e0nh", "H\u1ee7y b\u1ecf"};
                petMenuActions = new byte[]{14, 15, 16, 17};
            } else {
                petMenuLabels = new String[]{"G\u1ecdi ra", "Nu\u00f4i", "Ph\u00e1t h\u00e0nh", "H\u1ee7y b\u1ecf"};
                petMenuActions = new byte[]{13, 15, 16, 17};
            }
        }
    }

    private static final void drawPets(Graphics graphics) {
        // Draws the three pet slots, the selected pet's preview and figures, the tab row, the
        // level text, the food count and the pet menu when open.
        layout = getLayout(66560);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        for (int i = 1; i < 4; i++) {
            rect = layout[i];
            // Slot colours tell the active pet, another owned pet and an empty slot apart.
            if (Pet.slots[i - 1] != null) {
                if (Pet.slots[i - 1] == Pet.activePet) {
                    fillRect(graphics, rect, 16711680);
                } else {
                    fillRect(graphics, rect, 16744192);
                }
            } else {
                fillRect(graphics, rect, 2627868);
            }
        }
        for (int i = 4; i <= 16; i++) {
            rect = layout[i];
            fillRect(graphics, rect, 2627868);
        }
        graphics.setColor(16768390);
        rect = layout[17];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        byte tab = petTabMenu[0];
        Actor pet = Pet.slots[petIndex];
        // The selected slot is outlined whether or not it holds a pet.
        rect = layout[petIndex + 1];
        strokeRect(graphics, rect, 65280);
        if (pet != null) {
            rect = layout[4];
            drawAnimation(graphics, rect, pet.data[6], (short) 2, animState, pet.palette);
            rect = layout[5];
            Utils.drawOutlinedText(graphics, pet.label, rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP,
                    16777215, 0);
            rect = layout[6];
            drawNumber(graphics, new StringBuffer().append("").append(pet.stats[4]).append("/").append(pet.stats[5])
                    .toString(), rect);
            rect = layout[7];
            drawNumber(graphics, new StringBuffer().append("").append(pet.stats[10]).append("/").append(pet.stats[32])
                    .toString(), rect);
            rect = layout[8];
            drawNumber(graphics, new StringBuffer().append("").append(pet.stats[8]).toString(), rect);
            rect = layout[9];
            drawNumber(graphics, new StringBuffer().append("").append(pet.stats[9]).toString(), rect);
            rect = layout[10];
            drawNumber(graphics, new StringBuffer().append("").append(pet.stats[23]).append("%").toString(), rect);
            rect = layout[11];
            drawNumber(graphics, new StringBuffer().append("").append(pet.stats[2]).toString(), rect);
        }
        for (int i = 0; i < petTabs.length; i++) {
            int background;
            int textColor;
            // The selected tab is drawn lighter with a raised edge.
            if (i == tab) {
                background = 16768390;
                textColor = 15728640;
            } else {
                background = 10910008;
                textColor = 16777215;
            }
            rect = layout[i + 13];
            fillRect(graphics, rect, background);
            if (i == tab) {
                graphics.setColor(16777215);
                graphics.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4]);
                graphics.drawLine(rect[1], rect[2], rect[1] + rect[3], rect[2]);
                graphics.setColor(0);
                graphics.drawLine(rect[1] + rect[3], rect[2], rect[1] + rect[3], rect[2] + rect[4]);
                graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
            }
            Utils.drawOutlinedText(graphics, petTabs[i], rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2,
                    Graphics.HCENTER | Graphics.TOP, textColor, 0);
        }
        rect = layout[12];
        drawBevel(graphics, rect, 1);
        if (pet != null) {
            String levelText = new StringBuffer().append("C\u1ea5p \u0111\u1ed9 hi\u1ec7n t\u1ea1i").append(pet.stats[0])
                    .append("Lv").toString();
            graphics.setColor(16777215);
            Utils.drawWrappedInRect(graphics, levelText, 0, rect, Graphics.LEFT | Graphics.TOP);
        }
        rect = layout[18];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        rect = layout[19];
        drawNumber(graphics, new StringBuffer().append(petFoodCount).append("").toString(), rect);
        drawFrame(graphics, 66560);
        rect = layout[0];
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        // Pet menu overlay from layout 66561; the entry at the menu cursor gets a translucent
        // highlight.
        if (petMenuOpen) {
            layout = getLayout(66561);
            rect = layout[0];
            fillRect(graphics, rect, 4731191);
            drawBevel(graphics, rect, 0);
            for (int i = 0; i < petMenuLabels.length; i++) {
                rect = layout[i + 1];
                if (i == petMenu[0]) {
                    Utils.fillAlphaArea(graphics, rect, -1325400065);
                    Utils.drawOutlinedText(graphics, petMenuLabels[i], rect[1] + rect[3] / 2,
                            rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 65280, 0);
                } else {
                    Utils.drawOutlinedText(graphics, petMenuLabels[i], rect[1] + rect[3] / 2,
                            rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
                }
            }
        }
    }

    private static final void initQuests() {
        // Builds the rows and closes any quest detail.
        loadQuests();
        questDetailShown = false;
    }

    private static final void loadQuests() {
        // Builds one row per entry of Game.quests, each an int array whose first value is the
        // quest id. With no quests nothing is rebuilt and the pager keeps its earlier count.
        if (Game.quests.size() > 0) {
            questIds = new int[Game.quests.size()];
            int index = 0;
            Enumeration enumeration = Game.quests.elements();
            while (enumeration.hasMoreElements()) {
                questIds[index] = ((int[]) enumeration.nextElement())[0];
                index++;
            }
            questRows = new String[questIds.length][2];
            for (int i = 0; i < questRows.length; i++) {
                // Game.questTexts holds two strings per quest: id * 2 is the title, id * 2 + 1 the
                // details shown on selection.
                questRows[i][0] = Game.questTexts[questIds[i] << 1];
                // States 0, 1, 99 and 100 each get a label; any other value gets an error label.
                switch (Game.questStates[questIds[i]]) {
                    case 0:
                        questRows[i][1] = "Kh\u1ecfi b\u1ecb l\u1ea7m";
                        break;
                    case 1:
                        questRows[i][1] = "Ch\u01b0a xong";
                        break;
                    case 99:
                        questRows[i][1] = "Kh\u00f4ng ph\u1ea3i n\u1ed9p";
                        break;
                    case 100:
                        questRows[i][1] = "Ho\u00e0n th\u00e0nh";
                        break;
                    default:
                        questRows[i][1] = "L\u00f4i";
                        break;
                }
            }
            resizePager(questPager, questRows.length);
        }
    }

    private static final void updateQuests() {
        if (questDetailShown) {
            if (dialogResult > 0) {
                questDetailShown = false;
            }
            return;
        }
        if (Input.isPressed(8192)) {
            popScreen();
            pushScreen(14);
            Input.clear();
        }
        // A choice needs at least one row, since the pager index must name a quest.
        if (updatePager(questPager) == -1 && pagerCount(questPager) > 0) {
            byte index = pagerIndex(questPager);
            questDetailShown = true;
            showDialog(Game.questTexts[(questIds[index] << 1) + 1], "\u0110\u1ed3ng \u00fd", null, 1);
        }
    }

    private static final void drawQuests(Graphics graphics) {
        layout = getLayout(66816);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        rect = layout[1];
        fillRect(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        rect = layout[2];
        drawList(graphics, rect, questPager, questRows, null, true);
        drawFrame(graphics, 66816);
        rect = layout[0];
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        rect = layout[3];
        drawScrollBar(graphics, pagerCount(questPager), pagerIndex(questPager), rect, 8);
    }

    private static final void initSystem() {
        // Reloads slot data and resets the menu, slot choice and every save dialog flag.
        loadSaveSlots();
        systemMenu[0] = 0;
        saveSlot = 0;
        overwriteConfirm = false;
        saveFailShown = false;
        noDataShown = false;
        saveDoneShown = false;
        buySavesConfirm = false;
        buySavesDoneShown = false;
        noGoldConfirm = false;
    }

    private static void loadSaveSlots() {
        // Reloads which slots exist and the summary strings shown under each one.
        Game.loadSaveInfo();
        saveSummaries = Game.getSaveSummaries();
    }

    private static final void updateSystem() {
        // Pending save dialogs are handled before menu input; each flag is cleared once its dialog
        // has been answered.
        if (saveDoneShown) {
            if (dialogResult > 0) {
                saveDoneShown = false;
            }
            return;
        }
        // Buying saves costs 1000 gold for 3 more. Without enough gold a second dialog offers game
        // state 17, the state the mall's first entry opens.
        if (buySavesConfirm) {
            if (dialogResult == 1) {
                if (hero.getGold() >= 1000) {
                    hero.addGold(-1000);
                    savesLeft += 3;
                    buySavesDoneShown = true;
                    buySavesConfirm = false;
                    showDialog(new StringBuffer()
                            .append("Mua th\u00e0nh c\u00f4ng! L\u01b0u s\u1ed1 l\u01b0\u1ee3ng c\u00f2n l\u1ea1i c\u1ee7a")
                            .append(savesLeft).append("Th\u1ee9 b\u1eadc\u3002").toString(), "\u0110\u1ed3ng \u00fd", null, 1);
                } else {
                    noGoldConfirm = true;
                    buySavesConfirm = false;
                    showDialog("Thi\u1ebfu ti\u1ec1n xu v\u00e0ng!", "C\u00f3", "Quay l\u1ea1i", 0);
                }
            } else if (dialogResult == 2) {
                buySavesConfirm = false;
            }
            return;
        }
        if (buySavesDoneShown) {
            if (dialogResult > 0) {
                buySavesDoneShown = false;
            }
            return;
        }
        if (noGoldConfirm) {
            if (dialogResult == 1) {
                popScreen();
                Game.setState((byte) 17);
                noGoldConfirm = false;
            } else if (dialogResult == 2) {
                noGoldConfirm = false;
            }
            return;
        }
        if (noDataShown) {
            if (dialogResult > 0) {
                noDataShown = false;
            }
            return;
        }
        // Overwrite accepted: writes record saveSlot + 1 and uses up one save when the write
        // succeeds.
        if (overwriteConfirm) {
            if (dialogResult == 1) {
                if (Game.saveGame("DS_RMS_GAME", saveSlot + 1)) {
                    loadSaveSlots();
                    overwriteConfirm = false;
                    savesLeft--;
                    saveDoneShown = true;
                    showDialog(new StringBuffer().append("L\u01b0u th\u00e0nh c\u00f4ng\uff01c\u00f2n d\u01b0").append(savesLeft)
                            .append("Ti\u1ebft ki\u1ec7m c\u01a1 h\u1ed9i th\u1ee9 2\u3002").toString(),
                            "\u0110\u1ed3ng \u00fd", null, 0);
                } else {
                    overwriteConfirm = false;
                    saveFailShown = true;
                    showDialog("L\u01b0u b\u1ecb l\u1ed7i\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                }
            } else if (dialogResult == 2) {
                overwriteConfirm = false;
            }
            return;
        }
        if (saveFailShown) {
            if (dialogResult > 0) {
                saveFailShown = false;
            }
            return;
        }
        if (Input.isPressed(8192)) {
            popScreen();
            pushScreen(14);
            Input.clear();
        }
        // The menu is vertical. On the sound row key 8 turns sound off and key 4 on; on the save
        // row they pick slot 1 or 0.
        updateMenu(systemMenu);
        byte option = systemMenu[0];
        if (option == 0) {
            if (Input.isPressed(8)) {
                Game.soundOn = false;
                Input.clear();
            }
            if (Input.isPressed(4)) {
                Game.soundOn = true;
                Input.clear();
            }
        } else if (option == 1) {
            if (Input.isPressed(8)) {
                saveSlot = 1;
                Input.clear();
            }
            if (Input.isPressed(4)) {
                saveSlot = 0;
                Input.clear();
            }
            // Saving requires Game.flags[60] to be 0. Then an exhausted save count asks to buy
            // more, an existing slot asks to overwrite, and an empty slot is written at once.
            if (Input.isPressed(20480)) {
                if (Game.flags[60] == 0) {
                    if (savesLeft <= 0) {
                        buySavesConfirm = true;
                        showDialog("L\u01b0u d\u1eef li\u1ec7u\uff1f", "Mua", "H\u1ee7y b\u1ecf", 1);
                    } else if (Game.saveExists[saveSlot]) {
                        overwriteConfirm = true;
                        showDialog("Bao gm d\u1eef li\u1ec7u tr\u00f2 ch\u01a1i\uff1f", "Bao gm", "H\u1ee7y b\u1ecf", 0);
                    } else if (Game.saveGame("DS_RMS_GAME", saveSlot + 1)) {
                        loadSaveSlots();
                        savesLeft--;
                        saveDoneShown = true;
                        showDialog(new StringBuffer().append("L\u01b0u th\u00e0nh c\u00f4ng\uff01c\u00f2n d\u01b0").append(savesLeft)
                                .append("Ti\u1ebft ki\u1ec7m c\u01a1 h\u1ed9i th\u1ee9 2\u3002").toString(),
                                "\u0110\u1ed3ng \u00fd", null, 0);
                    } else {
                        saveFailShown = true;
                        showDialog("L\u01b0u b\u1ecb l\u1ed7i\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                    }
                } else {
                    noDataShown = true;
                    showDialog("Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u tr\u00f2 ch\u01a1i\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                }
                Input.clear();
            }
        }
    }

    private static final void drawSystem(Graphics graphics) {
        // Draws the sound and save rows, with the row under the menu cursor labelled in red.
        layout = getLayout(67072);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        rect = layout[1];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        int soundColor;
        if (systemMenu[0] == 0) {
            soundColor = 16711680;
        } else {
            soundColor = 16777215;
        }
        Utils.drawOutlinedText(graphics, "\u00c2m thanh", rect[1] + 10, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.LEFT | Graphics.TOP,
                soundColor, 0);
        rect = layout[2];
        // Marker frame 1 sits beside the on or off label, at one third or two thirds of the row.
        if (Game.soundOn) {
            drawFrame(graphics, 1, rect[1] + rect[3] / 3 - 15, rect[2] + rect[4] / 2);
        } else {
            drawFrame(graphics, 1, rect[1] + rect[3] / 3 * 2 - 15, rect[2] + rect[4] / 2);
        }
        graphics.setColor(16777215);
        graphics.drawString("B\u1eadt", rect[1] + rect[3] / 3, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("T\u1eaft", rect[1] + rect[3] / 3 * 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        rect = layout[3];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        int saveColor;
        if (systemMenu[0] == 1) {
            saveColor = 16711680;
        } else {
            saveColor = 16777215;
        }
        Utils.drawOutlinedText(graphics, "L\u01b0u d\u1eef li\u1ec7u", rect[1] + 10, rect[2] + (rect[4] - Ui.fontHeight) / 2,
                Graphics.LEFT | Graphics.TOP, saveColor, 0);
        // With the save row selected, the chosen slot box is drawn 3 pixels up and left of its
        // rectangle over a black shadow.
        for (int i = 4; i <= 5; i++) {
            rect = layout[i];
            if (systemMenu[0] == 1) {
                if (i - 4 == saveSlot) {
                    fillRect(graphics, rect, 0);
                    fillRect(graphics, rect[1] - 3, rect[2] - 3, rect[3], rect[4], 2627868);
                    strokeRect(graphics, rect[1] - 3, rect[2] - 3, rect[3], rect[4], 15975757);
                    rect = layout[i + 2];
                    graphics.setColor(16777215);
                    Utils.drawWrappedText(graphics, saveSummaries[i - 4], 0, rect[1] - 3, rect[2] - 3, rect[3], rect[4],
                            Graphics.HCENTER | Graphics.TOP);
                } else {
                    fillRect(graphics, rect, 2627868);
                    strokeRect(graphics, rect, 15975757);
                    rect = layout[i + 2];
                    graphics.setColor(16777215);
                    Utils.drawWrappedText(graphics, saveSummaries[i - 4], 0, rect[1], rect[2], rect[3], rect[4], Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                fillRect(graphics, rect, 2627868);
                strokeRect(graphics, rect, 15975757);
                rect = layout[i + 2];
                graphics.setColor(16777215);
                Utils.drawWrappedText(graphics, saveSummaries[i - 4], 0, rect[1], rect[2], rect[3], rect[4], Graphics.HCENTER | Graphics.TOP);
            }
        }
        drawFrame(graphics, 67072);
        rect = layout[0];
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
    }

    private static final void initSynth() {
        // Clears every synthesis dialog flag and the progress counter.
        loadSynth();
        synthFailShown = false;
        synthDoneShown = false;
        noEquipmentShown = false;
        noCrystalShown = false;
        synthRunning = false;
        synthProgress = 0;
    }

    private static final void loadSynth() {
        refreshStats();
    }

    private static final void updateSynth() {
        // A running synthesis takes 101 updates; then hero.synthesize() decides it, result 3
        // failing and 0 succeeding, each with a dialog.
        if (synthRunning) {
            synthProgress++;
            if (synthProgress > 100) {
                synthRunning = false;
                synthResult = hero.synthesize();
                if (synthResult == 3) {
                    synthFailShown = true;
                    showDialog("T\u1ed5ng h\u1ee3p kh\u00f4ng th\u00e0nh c\u00f4ng\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                }
                if (synthResult == 0) {
                    synthDoneShown = true;
                    showDialog("T\u1ed5ng h\u1ee3p th\u00e0nh c\u00f4ng\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                }
            }
            return;
        }
        if (synthFailShown) {
            if (dialogResult > 0) {
                synthFailShown = false;
            }
            return;
        }
        if (noEquipmentShown) {
            if (dialogResult > 0) {
                noEquipmentShown = false;
            }
            return;
        }
        if (noCrystalShown) {
            if (dialogResult > 0) {
                noCrystalShown = false;
            }
            return;
        }
        // Success needs no answer here: the flag is dropped on the first update after the dialog
        // closes.
        if (synthDoneShown) {
            synthDoneShown = false;
            return;
        }
        // Leaving clears the chosen ingredients. When the game came from state 8, Game.flags[56]
        // records the last result (1 success, 2 otherwise) before going back there; otherwise the
        // game moves to state 15.
        if (Input.isPressed(8192)) {
            hero.clearSynthesis();
            popScreen();
            if (Game.previousState == 8) {
                if (synthResult == 0) {
                    Game.flags[56] = 1;
                } else {
                    Game.flags[56] = 2;
                }
                Game.setState((byte) 8);
            } else {
                Game.setState((byte) 15);
            }
            Input.clear();
        }
        // Options 0 to 2 send the player to the bag to pick an ingredient of kind 0, 1 or 2.
        if (updateMenu(synthOptionMenu) == -1) {
            switch (synthOptionMenu[0]) {
                case 0:
                    showDialog("Ch\u1ecdn thi\u1ebft b\u1ecb n\u00f3ng ch\u1ea3y\u3002", "L\u00e0m cho n\u00f3", null, 0);
                    // The flags are set after pushScreen because initBag clears synthSelecting and
                    // synthHintShown; setting them before would lose them. The hint dialog opened
                    // above stays visible over the bag.
                    popScreen();
                    pushScreen(5);
                    synthKind = synthOptionMenu[0];
                    synthSelecting = true;
                    synthHintShown = true;
                    break;
                case 1:
                    showDialog("Ch\u1ecdn 1 h\u00f2n \u0111\u00e1 pha l\u00ea\u3002", "L\u00e0m cho n\u00f3", null, 0);
                    popScreen();
                    pushScreen(5);
                    synthKind = synthOptionMenu[0];
                    synthSelecting = true;
                    synthHintShown = true;
                    break;
                case 2:
                    showDialog("Tham gia v\u00e0o may m\u1eafn \u0111\u00e1, l\u00ean th\u00e0nh 9\u3002",
                            "L\u00e0m cho n\u00f3", null, 0);
                    popScreen();
                    pushScreen(5);
                    synthKind = synthOptionMenu[0];
                    synthSelecting = true;
                    synthHintShown = true;
                    break;
                // Option 3 starts the timed synthesis only when both an equipment piece and a
                // crystal have been chosen.
                case 3:
                    {
                        if (Hero.synthEquipment == null) {
                            showDialog("Kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c t\u1ed5ng h\u1ee3p, kh\u00f4ng c\u00f3 s\u1ef1 l\u1ef1a ch\u1ecdn thi\u1ebft b\u1ecb!",
                                    "\u0110\u1ed3ng \u00fd", null, 0);
                            noEquipmentShown = true;
                            break;
                        }
                        if (Hero.synthCrystal == null) {
                            showDialog("Kh\u00f4ng ph\u1ea3i t\u1ed5ng h\u1ee3p, \u0111\u00e1 tinh th\u1ec3 kh\u00f4ng c\u00f3 l\u1ef1a ch\u1ecdn!",
                                    "\u0110\u1ed3ng \u00fd", null, 0);
                            noCrystalShown = true;
                            break;
                        }
                        synthRunning = true;
                        synthProgress = 0;
                        break;
                    }
                default:
                    break;
            }
            Input.clear();
        }
    }

    private static final void drawSynth(Graphics graphics) {
        // Draws the option boxes, the chosen ingredients, the stone count, the success rate and,
        // while running, the progress overlay.
        layout = getLayout(67328);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        rect = layout[1];
        fillRect(graphics, rect, 2627868);
        strokeRect(graphics, rect, 15975757);
        rect = layout[2];
        fillRect(graphics, rect, 2627868);
        strokeRect(graphics, rect, 15975757);
        rect = layout[13];
        drawHLine(graphics, rect[1], rect[1] + rect[3], rect[2], 15975757);
        rect = layout[4];
        fillRect(graphics, rect, 2627868);
        strokeRect(graphics, rect, 15975757);
        rect = layout[5];
        fillRect(graphics, rect, 2627868);
        strokeRect(graphics, rect, 15975757);
        rect = layout[14];
        drawHLine(graphics, rect[1], rect[1] + rect[3], rect[2], 15975757);
        rect = layout[6];
        fillRect(graphics, rect, 2627868);
        strokeRect(graphics, rect, 15975757);
        rect = layout[10];
        fillRect(graphics, rect, 2627868);
        strokeRect(graphics, rect, 15975757);
        rect = layout[11];
        drawHLine(graphics, rect[1], rect[1] + rect[3], rect[2], 15975757);
        rect = layout[12];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        drawFrame(graphics, 67328);
        rect = layout[0];
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        for (int i = 0; i < synthOptionCells.length; i++) {
            rect = layout[synthOptionCells[i]];
            int textColor;
            if (synthOptionMenu[0] == i) {
                textColor = 16711680;
                fillRect(graphics, rect, 2627868);
                drawBevel(graphics, rect, 1);
            } else {
                textColor = 16777215;
                fillRect(graphics, rect, 2627868);
                drawBevel(graphics, rect, 0);
            }
            Utils.drawOutlinedText(graphics, SYNTH_OPTIONS[i], rect[1] + rect[3] / 2,
                    rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, textColor, 0);
        }
        // Chosen equipment is shown with its level, getStat(23), which also drives the success
        // rate below.
        if (Hero.synthEquipment != null) {
            Hero.synthEquipment.render(graphics, layout[2], false);
            String level = new StringBuffer().append("").append(Hero.synthEquipment.getStat(23)).toString();
            rect = layout[3];
            drawNumber(graphics, level, rect);
        }
        if (Hero.synthCrystal != null) {
            Hero.synthCrystal.draw(graphics, layout[5], false, false);
        }
        // Stone count is 0 when no stone list exists.
        int size;
        if (Hero.synthStones != null) {
            if (Hero.synthStones.size() > 0) {
                size = Hero.synthStones.size();
            } else {
                size = 0;
            }
        } else {
            size = 0;
        }
        drawFrame(graphics, 527, layout[7]);
        rect = layout[8];
        Utils.drawOutlinedText(graphics, "X", rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP,
                16777215, 0);
        rect = layout[9];
        Utils.drawOutlinedText(graphics, new StringBuffer().append(size).append("").toString(), rect[1] + rect[3] / 2,
                rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
        rect = layout[12];
        if (Hero.synthEquipment != null) {
            Utils.drawOutlinedText(graphics, new StringBuffer().append("T\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng")
                    .append(hero.getSuccessRate(Hero.synthEquipment.getStat(23))).append("%").toString(),
                    rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
        }
        if (synthRunning) {
            layout = getLayout(67329);
            rect = layout[0];
            fillRect(graphics, rect, 2627868);
            drawBevel(graphics, rect, 0);
            rect = layout[1];
            fillRect(graphics, rect, 0);
            graphics.setColor(15975757);
            // The progress bar fills rect[3] * synthProgress / 100; after 50 updates a 100-pixel
            // bar is half full.
            graphics.fillRect(rect[1], rect[2], rect[3] * synthProgress / 100, rect[4]);
            Utils.drawOutlinedText(graphics, "T\u1ed5nh h\u1ee3p", rect[1] + rect[3] / 2, rect[2] - 10, Graphics.HCENTER | Graphics.BOTTOM, 16777215, 0);
        }
    }

    private static final void initShop() {
        // Loads both tabs, selects the buy tab, puts both cursors on their first rows and starts
        // the trade amount at 1.
        loadShop();
        setHero(Game.hero);
        resetMenu(shopTabMenu);
        resetPager(shopPagers[0]);
        resetPager(shopPagers[1]);
        tradeAmount = 1;
        tradeMax = 1;
    }

    private static final void loadShop() {
        // Rebuilds both tabs: goods from GoodsData for shopId and the hero's sellable items. A
        // null list leaves its rows and icons null and its pager at 0, which keeps drawList and
        // the trade code from indexing it.
        refreshStats();
        shopItems = new Drug[2][];
        shopItems[0] = GoodsData.getItems(shopId);
        shopItems[1] = hero.getSellableItems();
        shopRows = new String[2][][];
        shopIcons = new int[2][];
        if (shopItems[0] != null) {
            shopRows[0] = new String[shopItems[0].length][2];
            shopIcons[0] = new int[shopItems[0].length];
        }
        if (shopItems[1] != null) {
            shopRows[1] = new String[shopItems[1].length][2];
            shopIcons[1] = new int[shopItems[1].length];
        }
        if (shopRows[0] != null) {
            for (int i = 0; i < shopRows[0].length; i++) {
                shopRows[0][i][0] = shopItems[0][i].getName();
                // Buy rows show the unit price, sell rows the stack size; icons are frame 512 +
                // the item's icon index, that is id 0, state 2.
                shopRows[0][i][1] = new StringBuffer().append(shopItems[0][i].getValue(1)).append("G").toString();
                shopIcons[0][i] = 512 + shopItems[0][i].getValue(10);
            }
            resizePager(shopPagers[0], shopRows[0].length);
        } else {
            resizePager(shopPagers[0], 0);
        }
        if (shopRows[1] != null) {
            for (int i = 0; i < shopRows[1].length; i++) {
                shopRows[1][i][0] = shopItems[1][i].getName();
                shopRows[1][i][1] = new StringBuffer().append("X").append(shopItems[1][i].count).toString();
                shopIcons[1][i] = 512 + shopItems[1][i].getValue(10);
            }
            resizePager(shopPagers[1], shopRows[1].length);
        } else {
            resizePager(shopPagers[1], 0);
        }
    }

    public static final void setShopId(byte id) {
        shopId = id;
    }

    private static final void updateShop() {
        // Trade dialog: key 1 adds one up to tradeMax, key 2 removes one down to 1, key 4 jumps to
        // the maximum and key 8 back to 1; 20480 completes the trade and 8192 cancels.
        if (tradeDialogOpen) {
            if (Input.isPressed(8192)) {
                Input.clear();
                tradeDialogOpen = false;
            } else if (Input.isPressed(20480)) {
                Input.clear();
                byte tab = shopTabMenu[0];
                byte index = pagerIndex(shopPagers[tab]);
                Drug item = shopItems[tab][index];
                if (shopTabMenu[0] == 0) {
                    short id = item.getId();
                    // Stackable goods are added in stacks of 9 plus a remainder, so 20 become two
                    // stacks of 9 and one of 2; other goods are added one item at a time.
                    if (item.getValue(12) > 0) {
                        int stacks = tradeAmount / 9;
                        int rest = tradeAmount % 9;
                        for (int i = 0; i < stacks; i++) {
                            item = Drug.produce(id);
                            item.count = 9;
                            Hero.addToBag(item);
                        }
                        if (rest > 0) {
                            item = Drug.produce(id);
                            item.count = (short) rest;
                            Hero.addToBag(item);
                        }
                    } else {
                        for (int i = 0; i < tradeAmount; i++) {
                            item = Drug.produce(id);
                            Hero.addToBag(item);
                        }
                    }
                    // Cost is tradeAmount times the unit price of the last produced item, which
                    // shares the listed item's id.
                    hero.addGold(-tradeAmount * item.getValue(1));
                } else {
                    // Selling shrinks the stack, removes it from the bag when it reaches 0, and
                    // pays half the unit price per item, rounded down: 3 items at 15 pay 3 * 7 =
                    // 21.
                    item.count -= tradeAmount;
                    if (item.count <= 0) {
                        Hero.removeFromBag(item.slot);
                    }
                    hero.addGold(tradeAmount * (item.getValue(1) / 2));
                    // The sell cursor returns to the top because loadShop rebuilds the list,
                    // possibly one row shorter.
                    resetPager(shopPagers[1]);
                }
                tradeDialogOpen = false;
                loadShop();
            } else if (Input.isPressed(1)) {
                if (tradeMax > tradeAmount) {
                    tradeAmount++;
                }
            } else if (Input.isPressed(2)) {
                if (tradeAmount > 1) {
                    tradeAmount--;
                }
            } else if (Input.isPressed(4)) {
                tradeAmount = tradeMax;
                Input.clear();
            } else if (Input.isPressed(8)) {
                tradeAmount = 1;
                Input.clear();
            }
            return;
        }
        if (noMoneyShown) {
            if (dialogResult > 0) {
                noMoneyShown = false;
            }
            return;
        }
        if (bagFullShown) {
            if (dialogResult > 0) {
                bagFullShown = false;
            }
            return;
        }
        // Leaving goes to state 15 when the shop was opened from the mall, clearing returnToMall,
        // and to state 8 otherwise.
        if (Input.isPressed(8192)) {
            popScreen();
            if (returnToMall) {
                Game.setState((byte) 15);
                returnToMall = false;
            } else {
                Game.setState((byte) 8);
            }
            Input.clear();
        }
        // The tab menu is horizontal (keys 4 and 8) and the list moves with keys 1 and 2; a tab
        // without rows takes no list input.
        updateMenu(shopTabMenu);
        if (pagerCount(shopPagers[shopTabMenu[0]]) > 0) {
            int result = updatePager(shopPagers[shopTabMenu[0]]);
            if (result == -1) {
                Input.clear();
                if (shopTabMenu[0] == 0) {
                    tradeAmount = 1;
                    // Buying checks for a free slot, then that the gold in hero.stats[11] covers
                    // one item. The maximum is the smaller of free slots times the stack size and
                    // what the gold buys: 3 free slots of a stackable item (9) with 500 gold at 40
                    // each give min(27, 12) = 12.
                    int freeSlots = hero.countFreeSlots();
                    int stackSize = 1;
                    byte tab = shopTabMenu[0];
                    byte index = pagerIndex(shopPagers[tab]);
                    int price = shopItems[tab][index].getValue(1);
                    if (freeSlots < 1) {
                        bagFullShown = true;
                        showDialog("Ba l\u00f4 qu\u00e1 \u0111\u1ea7y\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                    } else if (hero.stats[11] < price) {
                        noMoneyShown = true;
                        showDialog("B\u1ea1n kh\u00f4ng c\u00f3 \u0111\u1ee7 ti\u1ec1n\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                    } else {
                        switch (shopItems[tab][index].getValue(12)) {
                            case 0:
                                stackSize = 1;
                                break;
                            case 1:
                                stackSize = 9;
                                break;
                            default:
                                break;
                        }
                        tradeMax = freeSlots * stackSize < hero.stats[11] / price ? freeSlots * stackSize
                                : hero.stats[11] / price;
                        tradeDialogOpen = true;
                    }
                } else {
                    // Selling allows up to the whole stack.
                    byte tab = shopTabMenu[0];
                    byte index = pagerIndex(shopPagers[tab]);
                    tradeMax = shopItems[tab][index].count;
                    tradeAmount = 1;
                    tradeDialogOpen = true;
                }
            } else if (result == -2) {
                Input.clear();
            }
        }
    }

    private static final void drawShop(Graphics graphics) {
        // Draws the tabs, the list with icons, the selected item's preview, price and scrolling
        // description, the gold figure and the trade overlay when open.
        layout = getLayout(67584);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        for (int i = 1; i <= 3; i++) {
            rect = layout[i];
            graphics.setColor(2627868);
            graphics.fillRoundRect(rect[1], rect[2], rect[3], rect[4], 8, 8);
            graphics.setColor(15975757);
            graphics.drawRoundRect(rect[1], rect[2], rect[3], rect[4], 8, 8);
        }
        for (int i = 0; i < SHOP_TABS.length; i++) {
            rect = layout[4 + i];
            if (shopTabMenu[0] == i) {
                strokeRect(graphics, rect, 15975757);
                graphics.setColor(2627868);
                graphics.fillRect(rect[1] + 1, rect[2] + 1, rect[3] - 1, rect[4] + 2);
                graphics.setColor(15975757);
                if (i == 0) {
                    graphics.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4] + 10);
                } else if (i == SHOP_TABS.length - 1) {}
                Utils.drawOutlinedText(graphics, SHOP_TABS[i], rect[1] + rect[3] / 2,
                        rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
            } else {
                graphics.setClip(rect[1] + 2, rect[2] - 2, rect[3], rect[4]);
                graphics.setColor(0);
                graphics.drawRect(rect[1], rect[2], rect[3], rect[4]);
                graphics.setColor(10526880);
                graphics.drawString(SHOP_TABS[i], rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        byte tab = shopTabMenu[0];
        byte index = pagerIndex(shopPagers[tab]);
        drawList(graphics, layout[6], shopPagers[tab], shopRows[tab], shopIcons[tab], true);
        drawScrollBar(graphics, pagerCount(shopPagers[tab]), index, layout[7], 8);
        // The price line shows half the unit price on the sell tab, matching what a sale pays.
        if (shopItems[tab] != null) {
            Drug item = shopItems[tab][index];
            if (item != null) {
                item.draw(graphics, layout[1], false, false);
                rect = layout[2];
                String priceText;
                if (tab == 0) {
                    priceText = new StringBuffer().append("\u0110\u01a1n gi\u00e1: ").append(item.getValue(1)).append("G")
                            .toString();
                } else {
                    priceText = new StringBuffer().append("\u0110\u01a1n gi\u00e1: ").append(item.getValue(1) / 2).append("G")
                            .toString();
                }
                Utils.drawOutlinedText(graphics, priceText, rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2,
                        Graphics.HCENTER | Graphics.TOP, 16777215, 0);
            }
        }
        rect = layout[8];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        if (shopItems[tab] != null) {
            Drug item = shopItems[tab][index];
            if (item != null) {
                graphics.setColor(16777215);
                int textHeight = Utils.drawWrappedInRect(graphics, item.getDescription(), scrollOffset, layout[8], Graphics.HCENTER | Graphics.TOP);
                scrollOffset--;
                if (scrollOffset < -textHeight) {
                    scrollOffset = layout[8][4];
                }
            }
        }
        rect = layout[9];
        drawNumber(graphics, statTexts[5], rect);
        drawFrame(graphics, 67584);
        rect = layout[0];
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        drawScrollBar(graphics, pagerCount(shopPagers[tab]), index, layout[7], 8);
        // Trade overlay from layout 67585 with the item name, the amount and buy or sell labels
        // for the current tab.
        if (tradeDialogOpen) {
            layout = getLayout(67585);
            fillRect(graphics, layout[0], 4731191);
            strokeRect(graphics, layout[0], 16768390);
            String name = shopItems[shopTabMenu[0]][pagerIndex(shopPagers[shopTabMenu[0]])].getName();
            rect = layout[1];
            Utils.drawOutlinedText(graphics, name, rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP,
                    16777215, 0);
            if (shopTabMenu[0] == 0) {
                rect = layout[3];
                graphics.drawString("Mua", rect[1] + rect[3], rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.RIGHT | Graphics.TOP);
                rect = layout[5];
                graphics.drawString("C\u00e1", rect[1], rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
                rect = layout[4];
                Utils.drawOutlinedText(graphics, new StringBuffer().append(tradeAmount).append("").toString(),
                        rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16776960, 0);
                drawFrame(graphics, 67585, layout[0]);
                rect = layout[0];
                Utils.drawOutlinedText(graphics, "Mua", rect[1] + 3, rect[2] + rect[4], Graphics.LEFT | Graphics.BOTTOM, 16777215, 0);
                Utils.drawOutlinedText(graphics, "H\u1ee7y b\u1ecf", rect[1] + rect[3], rect[2] + rect[4], Graphics.RIGHT | Graphics.BOTTOM, 16777215, 0);
            } else {
                rect = layout[3];
                graphics.drawString("B\u00e1n", rect[1] + rect[3], rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.RIGHT | Graphics.TOP);
                rect = layout[5];
                graphics.drawString("C\u00e1", rect[1], rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
                rect = layout[4];
                Utils.drawOutlinedText(graphics, new StringBuffer().append(tradeAmount).append("").toString(),
                        rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16776960, 0);
                drawFrame(graphics, 67585, layout[0]);
                rect = layout[0];
                Utils.drawOutlinedText(graphics, "B\u00e1n", rect[1] + 3, rect[2] + rect[4], Graphics.LEFT | Graphics.BOTTOM, 16777215, 0);
                Utils.drawOutlinedText(graphics, "H\u1ee7y b\u1ecf", rect[1] + rect[3], rect[2] + rect[4], Graphics.RIGHT | Graphics.BOTTOM, 16777215, 0);
            }
        }
    }

    public static final void initEquipShop() {
        // Loads both tabs and resets their cursors, then keeps a copy of the hero's palette in
        // savedPalette, since the preview overwrites hero.palette while browsing. A hero with no
        // palette gets a fresh copy of Stage set 2's palette, and savedPalette another.
        loadEquipShop();
        resetMenu(equipShopTabMenu);
        for (int i = 0; i < equipShopPagers.length; i++) {
            resetPager(equipShopPagers[i]);
        }
        if (hero.palette != null) {
            savedPalette = new short[hero.palette.length];
            System.arraycopy(hero.palette, 0, savedPalette, 0, savedPalette.length);
        } else {
            savedPalette = Stage.instances[2].copyPalette();
            hero.palette = Stage.instances[2].copyPalette();
        }
    }

    private static final void loadEquipShop() {
        // Buy tab: GoodsData.getParts(shopId) at full price, getStat(3). Sell tab: all the hero's
        // equipment of types 1, 0, 2, 3, 4 and 5, in that order, at half price rounded down. Icons
        // are frame 256 + getStat(20), that is id 0, state 1.
        refreshStats();
        Equipment[] stock = GoodsData.getParts(shopId);
        equipShopRows[0] = new String[stock.length][2];
        equipShopIcons[0] = new int[stock.length];
        equipShopItems[0] = stock;
        for (int i = 0; i < equipShopRows[0].length; i++) {
            equipShopRows[0][i][0] = stock[i].getName();
            equipShopRows[0][i][1] = new StringBuffer().append(stock[i].getStat(3)).append("").toString();
            equipShopIcons[0][i] = 256 + stock[i].getStat(20);
        }
        resizePager(equipShopPagers[0], equipShopRows[0].length);
        Equipment[] weapons = hero.findEquipsByType(1);
        Equipment[] armors = hero.findEquipsByType(2);
        Equipment[] boots = hero.findEquipsByType(3);
        Equipment[] trinkets = hero.findEquipsByType(4);
        Equipment[] hats = hero.findEquipsByType(0);
        Equipment[] misc = hero.findEquipsByType(5);
        // All six types are counted first so the sell tables can be allocated at their final size;
        // offset then marks where each type's block starts.
        int total = 0;
        if (weapons != null) {
            total += weapons.length;
        }
        if (armors != null) {
            total += armors.length;
        }
        if (boots != null) {
            total += boots.length;
        }
        if (trinkets != null) {
            total += trinkets.length;
        }
        if (hats != null) {
            total += hats.length;
        }
        if (misc != null) {
            total += misc.length;
        }
        equipShopRows[1] = new String[total][2];
        equipShopIcons[1] = new int[total];
        equipShopItems[1] = new Equipment[total];
        int offset = 0;
        if (weapons != null) {
            int row = offset;
            for (int i = 0; i < weapons.length; i++) {
                equipShopRows[1][row][0] = weapons[i].getName();
                equipShopRows[1][row][1] = new StringBuffer().append(weapons[i].getStat(3) / 2).append("").toString();
                equipShopIcons[1][row] = 256 + weapons[i].getStat(20);
                equipShopItems[1][row] = weapons[i];
                row++;
            }
            offset += weapons.length;
        }
        if (hats != null) {
            int row = offset;
            for (int i = 0; i < hats.length; i++) {
                equipShopRows[1][row][0] = hats[i].getName();
                equipShopRows[1][row][1] = new StringBuffer().append(hats[i].getStat(3) / 2).append("").toString();
                equipShopIcons[1][row] = 256 + hats[i].getStat(20);
                equipShopItems[1][row] = hats[i];
                row++;
            }
            offset += hats.length;
        }
        if (armors != null) {
            int row = offset;
            for (int i = 0; i < armors.length; i++) {
                equipShopRows[1][row][0] = armors[i].getName();
                equipShopRows[1][row][1] = new StringBuffer().append(armors[i].getStat(3) / 2).append("").toString();
                equipShopIcons[1][row] = 256 + armors[i].getStat(20);
                equipShopItems[1][row] = armors[i];
                row++;
            }
            offset += armors.length;
        }
        if (boots != null) {
            int row = offset;
            for (int i = 0; i < boots.length; i++) {
                equipShopRows[1][row][0] = boots[i].getName();
                equipShopRows[1][row][1] = new StringBuffer().append(boots[i].getStat(3) / 2).append("").toString();
                equipShopIcons[1][row] = 256 + boots[i].getStat(20);
                equipShopItems[1][row] = boots[i];
                row++;
            }
            offset += boots.length;
        }
        if (trinkets != null) {
            int row = offset;
            for (int i = 0; i < trinkets.length; i++) {
                equipShopRows[1][row][0] = trinkets[i].getName();
                equipShopRows[1][row][1] = new StringBuffer().append(trinkets[i].getStat(3) / 2).append("").toString();
                equipShopIcons[1][row] = 256 + trinkets[i].getStat(20);
                equipShopItems[1][row] = trinkets[i];
                row++;
            }
            offset += trinkets.length;
        }
        if (misc != null) {
            int row = offset;
            for (int i = 0; i < misc.length; i++) {
                equipShopRows[1][row][0] = misc[i].getName();
                equipShopRows[1][row][1] = new StringBuffer().append(misc[i].getStat(3) / 2).append("").toString();
                equipShopIcons[1][row] = 256 + misc[i].getStat(20);
                equipShopItems[1][row] = misc[i];
                row++;
            }
            offset += misc.length;
        }
        resizePager(equipShopPagers[1], equipShopRows[1].length);
    }

    private static final void updateEquipShop() {
        // Pending dialogs first, then the detail panel, then browsing.
        byte tab = equipShopTabMenu[0];
        if (noMoneyShown) {
            if (dialogResult > 0) {
                noMoneyShown = false;
            }
            return;
        }
        if (bagFullShown) {
            if (dialogResult > 0) {
                bagFullShown = false;
            }
            return;
        }
        // Detail panel: held keys 1 and 2 scroll its text, 20480 confirms the trade for the
        // current tab and 8192 closes it.
        if (equipDetailOpen) {
            if (Input.isKeyHeld(1)) {
                equipDetailScroll += 4;
            } else if (Input.isKeyHeld(2)) {
                equipDetailScroll -= 4;
            } else if (Input.isPressed(20480)) {
                equipDetailOpen = false;
                if (tab == 0) {
                    // Buying needs the full price in gold and a free bag slot, and adds a newly
                    // produced item of the same type id, not the listed instance.
                    if (hero.stats[11] < equipShopSelection.getStat(3)) {
                        noMoneyShown = true;
                        showDialog("B\u1ea1n kh\u00f4ng c\u00f3 \u0111\u1ee7 ti\u1ec1n\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                    } else if (hero.countFreeSlots() <= 0) {
                        bagFullShown = true;
                        showDialog("\u0110\u1ea7y\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                    } else {
                        Hero.addToBag(Equipment.produceEquip(equipShopSelection.getTypeId()));
                        hero.addGold(-equipShopSelection.getStat(3));
                        loadEquipShop();
                    }
                } else if (tab == 1) {
                    // Selling removes the item from its bag slot and pays half its price, rounded
                    // down.
                    Hero.removeFromBag(equipShopSelection.slot);
                    hero.addGold(equipShopSelection.getStat(3) / 2);
                    loadEquipShop();
                }
                Input.clear();
            } else if (Input.isPressed(8192)) {
                equipDetailOpen = false;
                Input.clear();
            }
            return;
        }
        // Leaving restores the palette saved on entry so the last preview does not stay on the
        // hero, then goes to state 15 when opened from the mall and to state 8 otherwise.
        if (Input.isPressed(8192)) {
            System.arraycopy(savedPalette, 0, hero.palette, 0, hero.palette.length);
            popScreen();
            if (equipShopFromMall) {
                Game.setState((byte) 15);
                equipShopFromMall = false;
            } else {
                Game.setState((byte) 8);
            }
            Input.clear();
        }
        updateMenu(equipShopTabMenu);
        // A non-empty tab takes list input; choosing a row opens its details for
        // equipShopSelection as set by the last paint.
        if (equipShopItems[tab] != null && equipShopItems[tab].length > 0) {
            int result = updatePager(equipShopPagers[tab]);
            if (result == -1) {
                equipDetailScroll = 0;
                equipDetailOpen = true;
                equipDetailText = equipShopSelection.describe(0);
                Input.clear();
            } else if (result == -2) {
                Input.clear();
            }
        }
    }

    private static final void drawEquipShop(Graphics graphics) {
        // Recomputes the selection from the current tab and cursor before anything else;
        // updateEquipShop relies on this value.
        byte tab = equipShopTabMenu[0];
        if (equipShopItems[tab] != null && equipShopItems[tab].length > 0) {
            equipShopSelection = equipShopItems[tab][pagerIndex(equipShopPagers[tab])];
        } else {
            equipShopSelection = null;
        }
        layout = getLayout(67840);
        drawBackground(graphics);
        graphics.setColor(16768390);
        rect = layout[0];
        graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        for (int i = 1; i <= 7; i++) {
            rect = layout[i];
            fillRect(graphics, rect, 2627868);
        }
        rect = layout[10];
        graphics.setColor(2627868);
        graphics.fillRoundRect(rect[1], rect[2], rect[3], rect[4], 8, 8);
        graphics.setColor(15975757);
        graphics.drawRoundRect(rect[1], rect[2], rect[3], rect[4], 8, 8);
        for (int i = 0; i < EQUIP_SHOP_TABS.length; i++) {
            rect = layout[8 + i];
            if (tab == i) {
                strokeRect(graphics, rect, 15975757);
                graphics.setColor(2627868);
                graphics.fillRect(rect[1] + 1, rect[2] + 1, rect[3] - 1, rect[4] + 2);
                graphics.setColor(15975757);
                if (i == 0) {
                    graphics.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4] + 3);
                } else if (i == EQUIP_SHOP_TABS.length - 1) {}
                Utils.drawOutlinedText(graphics, EQUIP_SHOP_TABS[i], rect[1] + rect[3] / 2,
                        rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
            } else {
                graphics.setClip(rect[1] + 2, rect[2] - 2, rect[3], rect[4]);
                graphics.setColor(0);
                graphics.drawRect(rect[1], rect[2], rect[3], rect[4]);
                graphics.setColor(10526880);
                graphics.drawString(EQUIP_SHOP_TABS[i], rect[1] + rect[3] / 2, rect[2] + (rect[4] - Ui.fontHeight) / 2,
                        Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        rect = layout[11];
        drawList(graphics, rect, equipShopPagers[tab], equipShopRows[tab], equipShopIcons[tab], true);
        rect = layout[13];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        rect = layout[14];
        drawNumber(graphics, statTexts[5], rect);
        rect = layout[15];
        graphics.setColor(2627868);
        graphics.fillRoundRect(rect[1], rect[2], rect[3], rect[4], 6, 6);
        graphics.setColor(15975757);
        graphics.drawRoundRect(rect[1], rect[2], rect[3], rect[4], 6, 6);
        if (equipShopSelection != null) {
            equipShopSelection.render(graphics, rect, false);
        }
        drawFrame(graphics, 67840);
        rect = layout[0];
        drawFrame(graphics, 0, rect[1] + 20 - arrowOffset, rect[2] + rect[4] / 2);
        drawFrame(graphics, 1, rect[1] + rect[3] - 20 + arrowOffset, rect[2] + rect[4] / 2);
        drawScrollBar(graphics, equipShopRows[tab].length, pagerIndex(equipShopPagers[tab]), layout[12], 8);
        rect = layout[7];
        drawHeroPreview(graphics, rect);
        if (equipShopSelection != null) {
            Equipment candidate = equipShopSelection;
            int type = candidate.getStat(0);
            Equipment current = hero.equipped[type];
            // Same comparison marks as on the bag screen, but without the -32768 exception and
            // with frames centred in their boxes.
            if (current != null && candidate.getStat(6) <= current.getStat(6) || candidate.getStat(6) <= 0) {
                if (current != null && candidate.getStat(6) < current.getStat(6)) {
                    drawFrame(graphics, 3, layout[1][1] + layout[1][3] / 2, layout[1][2] + layout[1][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[1][1] + layout[1][3] / 2, layout[1][2] + layout[1][4] / 2);
            }
            if (current != null && candidate.getStat(7) <= current.getStat(7) || candidate.getStat(7) <= 0) {
                if (current != null && candidate.getStat(7) < current.getStat(7)) {
                    drawFrame(graphics, 3, layout[2][1] + layout[2][3] / 2, layout[2][2] + layout[2][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[2][1] + layout[2][3] / 2, layout[2][2] + layout[2][4] / 2);
            }
            if (current != null && candidate.getStat(1) <= current.getStat(1) || candidate.getStat(1) <= 0) {
                if (current != null && candidate.getStat(1) < current.getStat(1)) {
                    drawFrame(graphics, 3, layout[3][1] + layout[3][3] / 2, layout[3][2] + layout[3][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[3][1] + layout[3][3] / 2, layout[3][2] + layout[3][4] / 2);
            }
            if (current != null && candidate.getStat(5) <= current.getStat(5) || candidate.getStat(5) <= 0) {
                if (current != null && candidate.getStat(5) < current.getStat(5)) {
                    drawFrame(graphics, 3, layout[4][1] + layout[4][3] / 2, layout[4][2] + layout[4][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[4][1] + layout[4][3] / 2, layout[4][2] + layout[4][4] / 2);
            }
            if (current != null && candidate.getStat(2) <= current.getStat(2) || candidate.getStat(2) <= 0) {
                if (current != null && candidate.getStat(2) < current.getStat(2)) {
                    drawFrame(graphics, 3, layout[5][1] + layout[5][3] / 2, layout[5][2] + layout[5][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[5][1] + layout[5][3] / 2, layout[5][2] + layout[5][4] / 2);
            }
            if (current != null && candidate.getStat(8) <= current.getStat(8) || candidate.getStat(8) <= 0) {
                if (current != null && candidate.getStat(8) < current.getStat(8)) {
                    drawFrame(graphics, 3, layout[6][1] + layout[6][3] / 2, layout[6][2] + layout[6][4] / 2);
                }
            } else {
                drawFrame(graphics, 2, layout[6][1] + layout[6][3] / 2, layout[6][2] + layout[6][4] / 2);
            }
        }
        // Preview: the saved palette is restored, then the selection's palette applied, so moving
        // between rows does not pile up several items' looks.
        if (equipShopItems[tab] != null && equipShopItems[tab].length > 0) {
            System.arraycopy(savedPalette, 0, hero.palette, 0, hero.palette.length);
            Equipment selection = equipShopSelection;
            if (selection.palette != null) {
                hero.applyVisualSlots(selection.palette);
            }
            graphics.setColor(16777215);
            int textHeight = Utils.drawWrappedInRect(graphics, selection.describe(0), scrollOffset, layout[13], Graphics.HCENTER | Graphics.TOP);
            scrollOffset--;
            if (scrollOffset < -textHeight) {
                scrollOffset = layout[13][4];
            }
        }
        if (equipDetailOpen) {
            layout = getLayout(67841);
            rect = layout[0];
            fillRect(graphics, rect, 4731191);
            strokeRect(graphics, rect, 16768390);
            if (tab == 0) {
                Utils.drawOutlinedText(graphics, "Mua", rect[1] + 3, rect[2] + rect[4], Graphics.LEFT | Graphics.BOTTOM, 16777215, 0);
            } else if (tab == 1) {
                Utils.drawOutlinedText(graphics, "B\u00e1n", rect[1] + 3, rect[2] + rect[4], Graphics.LEFT | Graphics.BOTTOM, 16777215, 0);
            }
            Utils.drawOutlinedText(graphics, "H\u1ee7y b\u1ecf", rect[1] + rect[3], rect[2] + rect[4], Graphics.RIGHT | Graphics.BOTTOM, 16777215, 0);
            rect = layout[1];
            fillRect(graphics, rect, 2627868);
            Utils.drawOutlinedText(graphics, equipShopSelection.getName(), rect[1] + rect[3] / 2,
                    rect[2] + (rect[4] - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16776960, 0);
            rect = layout[2];
            fillRect(graphics, rect, 2627868);
            graphics.setColor(0);
            graphics.drawLine(rect[1], rect[2], rect[1] + rect[3], rect[2]);
            graphics.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4]);
            graphics.setColor(16777215);
            graphics.drawLine(rect[1] + rect[3], rect[2], rect[1] + rect[3], rect[2] + rect[4]);
            graphics.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
            graphics.setColor(16777215);
            // The detail text is bounded with the height measured on the previous paint, then
            // measured again while drawing.
            if (equipDetailScroll > 0) {
                equipDetailScroll = 0;
            }
            if (equipDetailScroll < rect[4] - equipDetailHeight) {
                equipDetailScroll = rect[4] - equipDetailHeight;
            }
            equipDetailHeight = Utils.drawWrappedInRect(graphics, equipDetailText, equipDetailScroll, rect, Graphics.HCENTER | Graphics.TOP);
            rect = layout[3];
            if (equipDetailScroll < 0) {
                drawFrame(graphics, 13, rect[1], rect[2]);
            }
            if (equipDetailScroll > layout[2][4] - equipDetailHeight) {
                drawFrame(graphics, 14, rect[1] + 1, rect[2] + rect[4]);
            }
        }
    }

    public static void initLoad() {
        // Clears both load dialogs, selects slot 0 and reloads slot data.
        loadNoDataShown = false;
        loadFailShown = false;
        saveSlot = 0;
        Game.loadSaveInfo();
        saveSummaries = Game.getSaveSummaries();
    }

    public static void updateLoad() {
        // Key 20480 loads the chosen slot when it exists (record saveSlot + 1) and on success
        // resumes Game.savedState; a failed load or an empty slot shows a dialog. Key 8192 goes
        // back to state 2, and keys 8 and 4 pick slot 1 or 0.
        if (loadNoDataShown) {
            if (dialogResult > 0) {
                loadNoDataShown = false;
            }
            return;
        }
        if (loadFailShown) {
            if (dialogResult > 0) {
                loadFailShown = false;
            }
            return;
        }
        if (Input.isPressed(20480)) {
            if (Game.saveExists[saveSlot]) {
                if (!Game.loadGame("DS_RMS_GAME", saveSlot + 1)) {
                    loadFailShown = true;
                    showDialog("T\u1ea3i d\u1eef li\u1ec7u l\u1ed7i\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                } else {
                    popScreen();
                    Game.setState(Game.savedState);
                }
            } else {
                loadNoDataShown = true;
                showDialog("kh\u00f4ng c\u00f3 d\u1eef li\u1ec7\u01b0\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
            }
            Input.clear();
        } else if (Input.isPressed(8192)) {
            popScreen();
            Game.setState((byte) 2);
            Input.clear();
        } else if (Input.isPressed(8)) {
            saveSlot = 1;
            Input.clear();
        } else if (Input.isPressed(4)) {
            saveSlot = 0;
            Input.clear();
        }
    }

    public static void drawLoad(Graphics graphics) {
        // Draws the title and the two slot boxes, the chosen one raised over a black shadow.
        layout = getLayout(68096);
        drawBackground(graphics);
        rect = layout[0];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        Utils.drawOutlinedText(graphics, "T\u00e0i d\u1eef li\u1ec7u", rect[1] + 10, rect[2] + (rect[4] - Ui.fontHeight) / 2,
                Graphics.LEFT | Graphics.TOP, 16777215, 0);
        for (int i = 1; i <= 2; i++) {
            rect = layout[i];
            if (i - 1 == saveSlot) {
                fillRect(graphics, rect, 0);
                fillRect(graphics, rect[1] - 3, rect[2] - 3, rect[3], rect[4], 2627868);
                strokeRect(graphics, rect[1] - 3, rect[2] - 3, rect[3], rect[4], 15975757);
                rect = layout[i + 2];
                graphics.setColor(16777215);
                Utils.drawWrappedText(graphics, saveSummaries[i - 1], 0, rect[1] - 3, rect[2] - 3, rect[3], rect[4], Graphics.HCENTER | Graphics.TOP);
            } else {
                fillRect(graphics, rect, 2627868);
                strokeRect(graphics, rect, 15975757);
                rect = layout[i + 2];
                graphics.setColor(16777215);
                Utils.drawWrappedText(graphics, saveSummaries[i - 1], 0, rect[1], rect[2], rect[3], rect[4], Graphics.HCENTER | Graphics.TOP);
            }
        }
        drawFrame(graphics, 68096);
    }

    public static void initMainMenu() {
        // Resets the cursor and stops the music when Game.musicId is not -1.
        mainMenu[0] = 0;
        exitConfirm = false;
        if (Game.musicId != -1) {
            Utils.stopMusic(Game.musicPlayer);
        }
    }

    public static void updateMainMenu() {
        // The exit confirmation is handled once its dialog has closed: result 1 sends the game to
        // state 2, anything else just returns to the menu.
        if (exitConfirm) {
            if (dialogResult == 1) {
                Game.setState((byte) 2);
            } else if (dialogResult == 2) {}
            exitConfirm = false;
            return;
        }
        int choice = updateMenu(mainMenu);
        byte selected = mainMenu[0];
        // Entries 0 to 5 replace the menu with screens 3, 5, 6, 7, 8 and 9; entry 6 asks for
        // confirmation first.
        if (choice == -1) {
            switch (selected) {
                case 0:
                    popScreen();
                    pushScreen(3);
                    break;
                case 1:
                    popScreen();
                    pushScreen(5);
                    break;
                case 2:
                    popScreen();
                    pushScreen(6);
                    break;
                case 3:
                    popScreen();
                    pushScreen(7);
                    break;
                case 4:
                    popScreen();
                    pushScreen(8);
                    break;
                case 5:
                    popScreen();
                    pushScreen(9);
                    break;
                case 6:
                    showDialog("Tr\u1edf l\u00e3i th\u1ef1c \u0111\u01a1n\uff1f", "\u0110\u1ed3ng \u00fd", "H\u1ee7y b\u1ecf", 0);
                    exitConfirm = true;
                    break;
                default:
                    break;
            }
            Input.clear();
        } else if (choice == -2) {
            popScreen();
            Game.setState((byte) 4);
            if (Game.soundOn) {
                if (Game.musicId >= 0) {
                    Game.playMusic(Game.musicId, Game.musicLoops);
                }
            } else if (Game.musicId != -1) {
                Utils.stopMusic(Game.musicPlayer);
            }
            Input.clear();
        }
    }

    public static void drawMainMenu(Graphics graphics) {
        // Hidden while the exit dialog is up. Draws menu frame 131840 (id 2, state 3), outlines
        // the selected entry's rectangle twice and writes its name above it; layout index equals
        // menu index.
        if (exitConfirm) {
            return;
        }
        drawFrame(graphics, 131840);
        byte selected = mainMenu[0];
        layout = getLayout(131840);
        rect = layout[selected];
        graphics.setColor(16711680);
        graphics.drawRect(rect[1], rect[2], rect[3], rect[4]);
        graphics.drawRect(rect[1] + 1, rect[2] + 1, rect[3] - 2, rect[4] - 2);
        Utils.drawOutlinedText(graphics, MAIN_MENU[selected], rect[1] + rect[3] / 2, rect[2] - 5, Graphics.HCENTER | Graphics.BOTTOM, 16776960, 0);
    }

    public static void initMall() {
        // Only the gold figure needs refreshing.
        loadMall();
    }

    public static void loadMall() {
        refreshStats();
    }

    public static void updateMall() {
        // Key 8192 returns to state 8 when that was the previous state, else to state 4. Choosing
        // an entry closes the mall and moves to that entry's state: indexes 0 to 8 map to states
        // 17, 19, 18, 20, 24, 21, 22, 23 and 26.
        if (Input.isPressed(8192)) {
            popScreen();
            switch (Game.previousState) {
                case 8:
                    Game.setState((byte) 8);
                    break;
                default:
                    Game.setState((byte) 4);
                    break;
            }
            Input.clear();
        }
        int result = updatePager(mallPager);
        byte index = pagerIndex(mallPager);
        if (result == -1) {
            Input.clear();
            popScreen();
            switch (index) {
                case 0:
                    Game.setState((byte) 17);
                    break;
                case 1:
                    Game.setState((byte) 19);
                    break;
                case 2:
                    Game.setState((byte) 18);
                    break;
                case 3:
                    Game.setState((byte) 20);
                    break;
                case 4:
                    Game.setState((byte) 24);
                    break;
                case 5:
                    Game.setState((byte) 21);
                    break;
                case 6:
                    Game.setState((byte) 22);
                    break;
                case 7:
                    Game.setState((byte) 23);
                    break;
                case 8:
                    Game.setState((byte) 26);
                    break;
                default:
                    break;
            }
        }
    }

    public static void drawMall(Graphics graphics) {
        // Layout 68352 is shared with the recharge, level-up, double-experience and pet-shop
        // screens: [1] content, [2] scroll bar, [3] a framed box, [4] gold figure.
        drawBackground(graphics);
        layout = getLayout(68352);
        rect = layout[0];
        fillRect(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        rect = layout[3];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        drawFrame(graphics, 68352);
        rect = layout[1];
        drawList(graphics, rect, mallPager, MALL_ITEMS, null, true);
        rect = layout[2];
        drawScrollBar(graphics, pagerCount(mallPager), pagerIndex(mallPager), rect, 8);
        rect = layout[4];
        drawNumber(graphics, statTexts[5], rect);
    }

    public static void initRecharge() {
        // Builds the offer text from Game.smsInfo[1], the gold a purchase credits, and
        // Game.smsInfo[0], then clears the result flags.
        rechargeText = new StringBuffer()
                .append("G\u1eedi tin nh\u1eafn sms n\u1ea1p ti\u1ec1n, c\u00f3 th\u1ec3 thu \u0111\u01b0\u1ee3c")
                .append(Game.smsInfo[1]).append("Ti\u1ec1n xu v\u00e0ng\uff0cm\u1ed7i tin nh\u1eafn sms").append(Game.smsInfo[0])
                .append("Y\u1ebfu t\u1ed1\u3002").toString();
        loadRecharge();
        rechargeDoneShown = false;
        rechargeFailShown = false;
        rechargeSending = false;
        sendingDots = 0;
    }

    public static void loadRecharge() {
        refreshStats();
    }

    public static void updateRecharge(int key) {
        // key is Game.pendingKey, checked alongside Input so either source counts. Nothing else is
        // handled while a payment result or the sending box is pending.
        if (paymentPending) {
            if (dialogResult > 0) {
                paymentPending = false;
            }
            return;
        }
        if (rechargeSending) {
            return;
        }
        if (rechargeDoneShown) {
            if (dialogResult > 0) {
                rechargeDoneShown = false;
            }
            return;
        }
        if (rechargeFailShown) {
            if (dialogResult > 0) {
                rechargeFailShown = false;
            }
            return;
        }
        // Key 20480 calls onPaymentError when XConnection.enabled, otherwise starts sending
        // through Game.sendSms(0) and waits. Key 8192 closes the screen and returns to
        // Game.previousState.
        if (key != 8192 && !Input.isPressed(8192)) {
            if (key == 20480 || Input.isPressed(20480)) {
                if (XConnection.enabled) {
                    onPaymentError();
                } else {
                    rechargeSending = true;
                    Game.sendSms(0);
                    Input.clear();
                }
            }
        } else {
            popScreen();
            switch (Game.previousState) {
                default:
                    Game.setState(Game.previousState);
                    Input.clear();
                    break;
            }
        }
    }

    public static void drawRecharge(Graphics graphics) {
        // Draws the offer text and gold figure, plus the sending box while a message is out.
        drawBackground(graphics);
        layout = getLayout(68352);
        rect = layout[0];
        fillRect(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        rect = layout[3];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        drawFrame(graphics, 68352);
        rect = layout[4];
        drawNumber(graphics, statTexts[5], rect);
        rect = layout[1];
        Utils.drawWrappedInRect(graphics, rechargeText, 0, rect, Graphics.LEFT | Graphics.TOP);
        if (rechargeSending) {
            // sendingDots cycles 0 to 6 once per paint and the label gets sendingDots / 2 dots, so
            // 0, 0, 1, 1, 2, 2, 3 dots in turn.
            sendingDots++;
            if (sendingDots >= 7) {
                sendingDots = 0;
            }
            fillRect(graphics, SENDING_BOX, 2627868);
            strokeRect(graphics, SENDING_BOX, 15975757);
            String text = "\u0110ang l\u1eeba \u0111\u1ea3o";
            for (int i = 0; i < sendingDots / 2; i++) {
                text = new StringBuffer().append(text).append(".").toString();
            }
            Utils.drawOutlinedText(graphics, text, 120, (320 - Ui.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
        }
    }

    public static void onPurchaseSuccess() {
        // Ends the sending state, credits Game.smsInfo[1] gold to stats[11] and shows a success
        // dialog; the refreshed stats update the gold figure.
        rechargeSending = false;
        rechargeDoneShown = true;
        Game.hero.stats[11] += Game.smsInfo[1];
        showDialog("Mua th\u00e0nh c\u00f4ng\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
        loadRecharge();
    }

    public static void onPurchaseComplete() {
        // Performs the same steps as onPurchaseSuccess.
        rechargeSending = false;
        rechargeDoneShown = true;
        Game.hero.stats[11] += Game.smsInfo[1];
        showDialog("Mua th\u00e0nh c\u00f4ng\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
        loadRecharge();
    }

    public static void initLevelUp() {
        // Clears both dialog flags and refreshes the gold figure.
        levelUpShown = false;
        levelUpNoGold = false;
        loadLevelUp();
    }

    public static void loadLevelUp() {
        refreshStats();
    }

    public static void updateLevelUp() {
        if (levelUpShown) {
            if (dialogResult > 0) {
                levelUpShown = false;
            }
            return;
        }
        if (levelUpNoGold) {
            if (dialogResult == 1) {
                popScreen();
                Game.setState((byte) 17);
                levelUpNoGold = false;
            } else if (dialogResult == 2) {
                levelUpNoGold = false;
            }
            return;
        }
        // Costs 200 gold: raises stats[10] to at least stats[23], the pair drawHud shows as the
        // third bar, lets hero.levelUpIfReady apply the level, and reports stats[0]. Without the
        // gold a dialog offers state 17.
        if (Input.isPressed(20480)) {
            if (Game.hero.stats[11] >= 200) {
                Game.hero.stats[11] -= 200;
                if (Game.hero.stats[10] < Game.hero.stats[23]) {
                    Game.hero.stats[10] = Game.hero.stats[23];
                }
                Game.hero.levelUpIfReady();
                int level = Game.hero.stats[0];
                levelUpShown = true;
                showDialog(new StringBuffer().append("L\u00f9a \u0111\u1ea3o\uff01c\u1ea5p \u0111\u1ed9").append(level)
                        .append("C\u1ea5p \u0111\u1ed9\u3002").toString(), "\u0110\u1ed3ng \u00fd", null, 0);
            } else {
                levelUpNoGold = true;
                showDialog("Thi\u1ebfu ti\u1ec1n xu v\u00e0ng!", "N\u1ea1p ti\u1ec1n v\u00e0ng", "H\u1ee7y b\u1ecf", 0);
            }
            loadLevelUp();
            Input.clear();
        } else if (Input.isPressed(8192)) {
            popScreen();
            Game.setState((byte) 15);
            Input.clear();
        }
    }

    public static void drawLevelUp(Graphics graphics) {
        // Draws the fixed offer text and the gold figure.
        drawBackground(graphics);
        layout = getLayout(68352);
        rect = layout[0];
        fillRect(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        rect = layout[3];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        drawFrame(graphics, 68352);
        rect = layout[4];
        drawNumber(graphics, statTexts[5], rect);
        rect = layout[1];
        Utils.drawWrappedInRect(graphics, "L\u1eeba \u0111\u1ea3o l\u00ean c\u1ea5p \uff0cv\u1edbi gi\u00e1 200 G", 0, rect, Graphics.LEFT | Graphics.TOP);
    }

    public static void initDoubleExp() {
        doubleExpShown = false;
        doubleExpNoGold = false;
        loadDoubleExp();
    }

    public static void loadDoubleExp() {
        refreshStats();
    }

    public static void updateDoubleExp() {
        // Costs 500 gold and sets hero.doubleExp; a shortage offers state 17. Stats are refreshed
        // on every update so the gold figure follows.
        if (doubleExpShown) {
            if (dialogResult > 0) {
                doubleExpShown = false;
            }
            return;
        }
        if (doubleExpNoGold) {
            if (dialogResult == 1) {
                doubleExpNoGold = false;
                popScreen();
                Game.setState((byte) 17);
            } else if (dialogResult == 2) {
                doubleExpNoGold = false;
            }
            return;
        }
        if (Input.isPressed(20480)) {
            Input.clear();
            if (Game.hero.stats[11] >= 500) {
                Game.hero.stats[11] -= 500;
                Game.hero.doubleExp = true;
                doubleExpShown = true;
                showDialog("Mua th\u00e0nh c\u00f4ng\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
            } else {
                doubleExpNoGold = true;
                showDialog("Thi\u1ebfu ti\u1ec1n xu v\u00e0ng!", "N\u1ea1p ti\u1ec1n v\u00e0ng", "Quay l\u1ea1i", 0);
            }
        } else if (Input.isPressed(8192)) {
            Input.clear();
            popScreen();
            Game.setState((byte) 15);
        }
        loadDoubleExp();
    }

    public static void drawDoubleExp(Graphics graphics) {
        // Draws the fixed offer text and the gold figure.
        drawBackground(graphics);
        layout = getLayout(68352);
        rect = layout[0];
        fillRect(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        rect = layout[3];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        drawFrame(graphics, 68352);
        rect = layout[4];
        drawNumber(graphics, statTexts[5], rect);
        rect = layout[1];
        Utils.drawWrappedInRect(graphics, "Kinh nghi\u1ec7m \u0103n gian g\u1ea5p \u0111\u00f4i\uff0c v\u1edbi gi\u00e1 500 G", 0,
                rect, Graphics.LEFT | Graphics.TOP);
    }

    public static void initPetShop() {
        // Rows pair Pet.names for each kind in PET_SHOP_IDS with its price.
        petBoughtShown = false;
        petNoGoldConfirm = false;
        petLimitShown = false;
        petBuyConfirm = false;
        loadPetShop();
        petShopRows = new String[PET_SHOP_IDS.length][2];
        for (int i = 0; i < petShopRows.length; i++) {
            petShopRows[i][0] = Pet.names[PET_SHOP_IDS[i]];
            petShopRows[i][1] = new StringBuffer().append(PET_PRICES[i]).append("G").toString();
        }
    }

    public static void loadPetShop() {
        refreshStats();
    }

    public static void updatePetShop() {
        // Pending dialogs first, then the purchase confirmation, then list browsing.
        if (petBoughtShown) {
            if (dialogResult > 0) {
                petBoughtShown = false;
            }
            return;
        }
        if (petNoGoldConfirm) {
            if (dialogResult == 1) {
                petNoGoldConfirm = false;
                popScreen();
                Game.setState((byte) 17);
            } else if (dialogResult == 2) {
                petNoGoldConfirm = false;
            }
            return;
        }
        if (petLimitShown) {
            if (dialogResult > 0) {
                petLimitShown = false;
            }
            return;
        }
        // Confirmed purchase: gold is checked first, then Pet.spawn creates the pet. Only result 0
        // charges the price; result 1 opens the dialog tracked by petLimitShown.
        if (petBuyConfirm) {
            if (dialogResult == 1) {
                if (hero.getGold() >= PET_PRICES[pagerIndex(petShopPager)]) {
                    switch (Pet.spawn(PET_SHOP_IDS[pagerIndex(petShopPager)])) {
                        case 0:
                            {
                                petBoughtShown = true;
                                showDialog("Mua th\u00e0nh c\u00f4ng\uff01", "\u0110\u1ed3ng \u00fd", null, 0);
                                hero.addGold(-PET_PRICES[pagerIndex(petShopPager)]);
                                break;
                            }
                        case 1:
                            showDialog("Mua th\u1ea5t b\u1ea1i, \u0111\u00e3 c\u00f3 ba con v\u1eadt c\u01b0ng n\u00f3!",
                                    "\u0110\u1ed3ng \u00fd", null, 0);
                            petLimitShown = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    showDialog("B\u1ea1n kh\u00f4ng c\u00f3 \u0111\u1ee7 ti\u1ec1n\uff01", "Mua v\u00e0ng", "H\u1ee7y b\u1ecf",
                            0);
                    petNoGoldConfirm = true;
                }
                petBuyConfirm = false;
                refreshStats();
            } else if (dialogResult == 2) {
                petBuyConfirm = false;
            }
            return;
        }
        if (Input.isPressed(8192)) {
            popScreen();
            Game.setState((byte) 15);
            Input.clear();
        }
        // Choosing a row asks for confirmation, naming the pet.
        if (updatePager(petShopPager) == -1) {
            Input.clear();
            petBuyConfirm = true;
            showDialog(new StringBuffer().append("Mua").append(petShopRows[pagerIndex(petShopPager)][0]).append("\uff1f")
                    .toString(), "\u0110\u1ed3ng \u00fd", "H\u1ee7y b\u1ecf", 0);
        }
    }

    public static void drawPetShop(Graphics graphics) {
        // Draws the pet list, its scroll bar and the gold figure.
        drawBackground(graphics);
        layout = getLayout(68352);
        rect = layout[0];
        fillRect(graphics, rect, 2627868);
        drawBevel(graphics, rect, 1);
        rect = layout[3];
        fillRect(graphics, rect, 7426865);
        strokeRect(graphics, rect, 15975757);
        drawFrame(graphics, 68352);
        rect = layout[1];
        drawList(graphics, rect, petShopPager, petShopRows, null, true);
        rect = layout[2];
        drawScrollBar(graphics, pagerCount(petShopPager), pagerIndex(petShopPager), rect, 8);
        rect = layout[4];
        drawNumber(graphics, statTexts[5], rect);
        rect = layout[1];
    }

    public static void drawHud(Graphics graphics, int flags) {
        // Draws HUD frame 131072 and blacks out the empty part of each bar, the filled width being
        // value * barWidth / maximum. With stats[4] = 30 of stats[5] = 120 on an 80-pixel bar, 20
        // pixels stay and 60 are covered. The three bars are stats 4/5, 6/7 and 10/23.
        drawFrame(graphics, 131072);
        int[][] bars = getLayout(131072);
        int hpWidth = Game.hero.stats[4] * bars[0][3] / Game.hero.stats[5];
        graphics.setColor(0);
        graphics.fillRect(bars[0][1] + hpWidth, bars[0][2], bars[0][3] - hpWidth, bars[0][4]);
        int mpWidth = Game.hero.stats[6] * bars[1][3] / Game.hero.stats[7];
        graphics.setColor(0);
        graphics.fillRect(bars[1][1] + mpWidth, bars[1][2], bars[1][3] - mpWidth, bars[1][4]);
        // barFlash drops before the test, so flashBar's 8 yields 7 frames of white over the second
        // bar's filled part.
        if (barFlash > 0) {
            barFlash--;
        }
        if (barFlash > 0) {
            graphics.setColor(16777215);
            graphics.fillRect(bars[1][1], bars[1][2], mpWidth, bars[1][4]);
        }
        int expWidth = Game.hero.stats[10] * bars[2][3] / Game.hero.stats[23];
        graphics.setColor(0);
        graphics.fillRect(bars[2][1] + expWidth, bars[2][2], bars[2][3] - expWidth, bars[2][4]);
        // The minimap slides 2 pixels per frame toward an x offset of minimap[0][3], its width,
        // when expanded and back to 0 when collapsed, y moving the opposite way; the offsets
        // persist in Game.
        int[][] minimap = getLayout(131328);
        if (!Game.minimapCollapsed) {
            if (Game.minimapOffsetX < minimap[0][3]) {
                Game.minimapOffsetX += 2;
                Game.minimapOffsetY -= 2;
            }
            graphics.translate(Game.minimapOffsetX, Game.minimapOffsetY);
        } else {
            if (Game.minimapOffsetX > 0) {
                Game.minimapOffsetX -= 2;
                Game.minimapOffsetY += 2;
            }
            graphics.translate(Game.minimapOffsetX, Game.minimapOffsetY);
        }
        drawFrame(graphics, 131328);
        drawMinimap(graphics, minimap[0]);
        // Undoes the whole translation, leaving the origin at (0, 0) for the equipment slots.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        Hero.drawEquipSlots(graphics);
    }

    public static void flashBar() {
        // Restarts the flash at its 8-frame maximum.
        barFlash += 8;
        if (barFlash > 8) {
            barFlash = 8;
        }
    }

    private static void drawMinimap(Graphics graphics, int[] area) {
        // Plots actors scaled from map size to the area: x = area x + actorX * areaWidth /
        // mapWidth, y likewise with heights.
        graphics.setColor(15975757);
        graphics.drawRect(area[1], area[2], area[3], area[4]);
        graphics.setFont(Ui.smallFont);
        int x = 0;
        int y = 0;
        for (int i = 0; i < Game.actors.length; i++) {
            int kind = -1;
            Actor actor = Game.actors[i];
            // Only actors with flags 8 and 16 set that are not HiddenActor are plotted. Kind flag
            // 32 gives mark 4, kind flags 4 or 2 give mark 1, otherwise Game.actorKinds of data[0]
            // decides: 1 gives 3, 11 to 35 give 2, 77 to 80 give 5 unless data[3] is 2, and 75
            // gives 5. Actors with no mark are not drawn.
            if (actor != null && actor.hasFlag(8) && actor.hasFlag(16) && !(actor instanceof HiddenActor)) {
                if (actor.hasKindFlag(32)) {
                    kind = 4;
                } else if (!actor.hasKindFlag(4) && !actor.hasKindFlag(2)) {
                    if (Game.actorKinds[actor.data[0]] == 1) {
                        kind = 3;
                    } else if (Game.actorKinds[actor.data[0]] >= 11 && Game.actorKinds[actor.data[0]] <= 35) {
                        kind = 2;
                    } else if (Game.actorKinds[actor.data[0]] >= 77 && Game.actorKinds[actor.data[0]] <= 80) {
                        if (actor.data[3] != 2) {
                            kind = 5;
                        }
                    } else if (Game.actorKinds[actor.data[0]] == 75) {
                        kind = 5;
                    }
                } else {
                    kind = 1;
                }
                if (kind >= 0) {
                    x = area[1] + actor.getX() * area[3] / TileMap.mapWidth();
                    y = area[2] + actor.getY() * area[4] / TileMap.mapHeight();
                }
                // Mark 1 is a five-dot cross; the others are 2x2 squares in their own colour.
                switch (kind) {
                    case 1:
                        graphics.setColor(16711680);
                        graphics.drawLine(x - 1, y - 1, x - 1, y - 1);
                        graphics.drawLine(x + 1, y - 1, x + 1, y - 1);
                        graphics.drawLine(x - 1, y + 1, x - 1, y + 1);
                        graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
                        graphics.drawLine(x, y, x, y);
                        break;
                    case 2:
                        graphics.setColor(16777215);
                        graphics.fillRect(x - 1, y - 1, 2, 2);
                        break;
                    case 3:
                        graphics.setColor(16777215);
                        graphics.fillRect(x - 1, y - 1, 2, 2);
                        break;
                    case 4:
                        graphics.setColor(65280);
                        graphics.fillRect(x - 1, y - 1, 2, 2);
                        break;
                    case 5:
                        graphics.setColor(15975757);
                        graphics.fillRect(x - 1, y - 1, 2, 2);
                        break;
                    default:
                        break;
                }
            }
        }
        // Markers with flags 8 and 16 set are drawn as small plus signs.
        for (int i = 0; i < Game.markers.length; i++) {
            Actor marker = Game.markers[i];
            if (marker != null && marker.hasFlag(8) && marker.hasFlag(16)) {
                int markerX = area[1] + marker.getX() * area[3] / TileMap.mapWidth();
                int markerY = area[2] + marker.getY() * area[4] / TileMap.mapHeight();
                graphics.setColor(16777011);
                graphics.drawLine(markerX - 1, markerY, markerX + 1, markerY);
                graphics.drawLine(markerX, markerY - 1, markerX, markerY + 1);
            }
        }
    }

    public static final void drawPanel(Graphics graphics, int frameId) {
        // Draws the panel background for layout rectangle 0, and also rectangle 2 for frames
        // 131584 and 131585 (id 2, state 2, frames 0 and 1), then the frame's bitmaps over it.
        Utils.drawPanelFrame(graphics, getLayoutRects(frameId)[0], 0);
        if (frameId == 131584 || frameId == 131585) {
            Utils.drawPanelFrame(graphics, getLayoutRects(frameId)[2], 0);
        }
        drawFrame(graphics, frameId);
    }

    public static final int[][] getLayoutRects(int frameId) {
        // Public access to the layout cache; returns null for frames without markers.
        return getLayout(frameId);
    }

    private static void initScreen(int screen) {
        // Maps screen ids to init methods; pushScreen calls it each time a screen becomes current.
        // Ids outside 0 to 19 do nothing.
        switch (screen) {
            case 0:
                initIdle();
                break;
            case 1:
                initSilent();
                break;
            case 2:
                initEmpty();
                break;
            case 3:
                initStatus();
                break;
            case 4:
                initEquip();
                break;
            case 5:
                initBag();
                break;
            case 6:
                initSkills();
                break;
            case 7:
                initPets();
                break;
            case 8:
                initQuests();
                break;
            case 9:
                initSystem();
                break;
            case 10:
                initSynth();
                break;
            case 11:
                initShop();
                break;
            case 12:
                initEquipShop();
                break;
            case 13:
                initLoad();
                break;
            case 14:
                initMainMenu();
                break;
            case 15:
                initMall();
                break;
            case 16:
                initRecharge();
                break;
            case 17:
                initLevelUp();
                break;
            case 18:
                initDoubleExp();
                break;
            case 19:
                initPetShop();
                break;
            default:
                break;
        }
    }

    private static void updateScreen(int screen) {
        // Advances the arrow bob, then hands the frame to the dialog when one is visible. Screens
        // receive no update while a dialog is open, which is why they read dialogResult only after
        // it has closed.
        arrowOffset++;
        if (arrowOffset > 6) {
            arrowOffset = 0;
        }
        if (dialogVisible) {
            updateDialog();
            return;
        }
        switch (screen) {
            case 0:
                updateIdle();
                break;
            case 1:
                updateSilent();
                break;
            case 2:
                updateEmpty();
                break;
            case 3:
                updateStatus();
                break;
            case 4:
                updateEquip();
                break;
            case 5:
                updateBag();
                break;
            case 6:
                updateSkills();
                break;
            case 7:
                updatePets();
                break;
            case 8:
                updateQuests();
                break;
            case 9:
                updateSystem();
                break;
            case 10:
                updateSynth();
                break;
            case 11:
                updateShop();
                break;
            case 12:
                updateEquipShop();
                break;
            case 13:
                updateLoad();
                break;
            case 14:
                updateMainMenu();
                break;
            case 15:
                updateMall();
                break;
            case 16:
                // The recharge screen also receives Game.pendingKey.
                updateRecharge(Game.pendingKey);
                break;
            case 17:
                updateLevelUp();
                break;
            case 18:
                updateDoubleExp();
                break;
            case 19:
                updatePetShop();
                break;
            default:
                break;
        }
    }

    private static void drawScreen(Graphics graphics, int screen) {
        // Maps screen ids to draw methods; paint calls it for every stacked screen.
        switch (screen) {
            case 0:
                drawIdle(graphics);
                break;
            case 1:
                drawSilent(graphics);
                break;
            case 2:
                drawEmpty(graphics);
                break;
            case 3:
                drawStatus(graphics);
                break;
            case 4:
                drawEquip(graphics);
                break;
            case 5:
                drawBag(graphics);
                break;
            case 6:
                drawSkills(graphics);
                break;
            case 7:
                drawPets(graphics);
                break;
            case 8:
                drawQuests(graphics);
                break;
            case 9:
                drawSystem(graphics);
                break;
            case 10:
                drawSynth(graphics);
                break;
            case 11:
                drawShop(graphics);
                break;
            case 12:
                drawEquipShop(graphics);
                break;
            case 13:
                drawLoad(graphics);
                break;
            case 14:
                drawMainMenu(graphics);
                break;
            case 15:
                drawMall(graphics);
                break;
            case 16:
                drawRecharge(graphics);
                break;
            case 17:
                drawLevelUp(graphics);
                break;
            case 18:
                drawDoubleExp(graphics);
                break;
            case 19:
                drawPetShop(graphics);
                break;
            default:
                break;
        }
    }

    private static void readLayoutData(String name) {
        // Resource layout, all big-endian shorts: the clip count, then each clip's length and
        // values; then the frame-id count, each id's state count, each state's frame count, and
        // each frame's length and values. Any exception is logged and ends reading, leaving the
        // tables filled as far as they got.
        try {
            DataInputStream stream = Game.openResource(name);
            clips = new short[stream.readShort()][];
            for (int i = 0; i < clips.length; i++) {
                clips[i] = new short[stream.readShort()];
                for (int j = 0; j < clips[i].length; j++) {
                    clips[i][j] = stream.readShort();
                }
            }
            frames = new short[stream.readShort()][][][];
            for (int id = 0; id < frames.length; id++) {
                frames[id] = new short[stream.readShort()][][];
                for (int state = 0; state < frames[id].length; state++) {
                    frames[id][state] = new short[stream.readShort()][];
                    for (int frame = 0; frame < frames[id][state].length; frame++) {
                        frames[id][state][frame] = new short[stream.readShort()];
                        for (int part = 0; part < frames[id][state][frame].length; part++) {
                            frames[id][state][frame][part] = stream.readShort();
                        }
                    }
                }
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("readDataInfo()");
        }
    }

    private static byte[][] readImageData(String name) {
        // Resource layout: the total number of image slots, the number of stored entries, then for
        // each entry its slot index (short), byte length (int) and encoded bytes. Slots without an
        // entry stay null; any failure is logged and returns null.
        try {
            DataInputStream stream = Game.openResource(name);
            byte[][] data = new byte[stream.readShort()][];
            short entries = stream.readShort();
            for (int i = 0; i < entries; i++) {
                short index = stream.readShort();
                byte[] imageBytes = new byte[stream.readInt()];
                stream.readFully(imageBytes);
                data[index] = imageBytes;
            }
            stream.close();
            return data;
        } catch (Exception e) {
            System.out.println("readPicInfo()");
            return null;
        }
    }

    public static void onPaymentError() {
        // Clears paymentPending, opens a small dialog and hands the error to
        // Game.handlePaymentError.
        paymentPending = false;
        showDialog("omg ", "", null, 0);
        Game.handlePaymentError();
    }
}

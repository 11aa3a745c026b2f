import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//loot on the ground (a drug, an equipment or gold) that the hero picks up by walking over it
public class Effect
{
    //colour of each kind: 0 drug, 1 equipment, 2 gold
    private static final int[] COLORS = {0xE04040, 0x40A0FF, 0xFFD700};
    private static final Vector all = new Vector();

    private byte kind;
    //drug id, equipment id or gold amount
    private int value;
    //top left of the loot's tile area
    private short x;
    private short y;
    //the "bag full" message was shown while the hero stands on it
    private boolean warned;

    //new loot, kept until picked up or clearAll
    public static Effect create(byte kind, int value)
    {
        Effect e = new Effect();
        e.kind = kind;
        e.value = value;
        all.addElement(e);
        return e;
    }

    public void setPosition(short x, short y)
    {
        this.x = x;
        this.y = y;
    }

    //the hero takes the loot under its body box
    public static void updateAll()
    {
        short[] body = Game.hero.getBodyBox();
        // Walks backwards so removeElementAt does not skip the next loot.
        for (int i = all.size() - 1; i >= 0; i--)
        {
            Effect e = (Effect)all.elementAt(i);
            // The pickup area is the loot's tile less 2 px on the right and bottom.
            short[] box = {e.x, e.y, (short)(e.x + TileMap.tileWidth() - 2), (short)(e.y + TileMap.tileHeight() - 2)};
            // Stepping off clears warned, so the full bag message shows again on the next visit.
            if (!Utils.intersects(body, box))
                e.warned = false;
            else if (e.take())
                all.removeElementAt(i);
        }
    }

    //puts the loot in the bag or the purse; false when the bag is full
    private boolean take()
    {
        if (kind == 2)
        {
            Game.hero.addGold(value);
            Game.hero.showMessage(0, new StringBuffer("+").append(value).append(" G").toString());
            return true;
        }
        // The item is produced on every try, including tries that fail for a full bag.
        Object item = kind == 0 ? Drug.produce(value) : Equipment.produceEquip(value);
        // Any non-zero result from addToBag leaves the loot on the ground.
        if (Hero.addToBag(item) != 0)
        {
            if (!warned)
                Game.hero.showMessage(0, "Kh\u00f4ng c\u00f3 ch\u1ed7 cho n\u00f3!");
            warned = true;
            return false;
        }
        // Loot whose item came out null is still removed, without a message.
        if (item != null)
        {
            String name = kind == 0 ? ((Drug)item).getName() : ((Equipment)item).getName();
            Game.hero.showMessage(0, new StringBuffer("Nh\u1eb7t \u0111\u01b0\u1ee3c ").append(name).toString());
        }
        return true;
    }

    //a small square per loot at its world position
    public static void paintAll(Graphics g)
    {
        for (int i = 0; i < all.size(); i++)
        {
            Effect e = (Effect)all.elementAt(i);
            int sx = e.x + TileMap.tileWidth() / 2 - 4 - Game.cameraX;
            int sy = e.y + TileMap.tileHeight() / 2 - 4 - Game.cameraY;
            g.setColor(COLORS[e.kind]);
            g.fillRect(sx, sy, 8, 8);
            g.setColor(0);
            g.drawRect(sx, sy, 7, 7);
        }
    }

    public static void clearAll()
    {
        all.removeAllElements();
    }
}

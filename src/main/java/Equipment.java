import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Equipment
{
    //type id
    private short typeId;
    private String name;
    public short slot;
    public boolean equipped;
    private int[] stats; //attribute table, index 23 is the level
    public short[] palette = null; //the look {slot, image, part} that Hero.applyVisualSlots puts on
    /**
     * The row is picked by stat 0 and lists the stat indices describe shows, in order. Stat 23,
     * the level, comes first.
     */
    public static final int[][] SHOWN_STATS =
    {
        {23, 1, 2, 6, 7, 3, 4}, {23, 1, 8, 13, 14, 15, 3, 4}, {23, 2, 10, 11, 12, 3, 4}, {23, 1, 2, 5, 3, 4}, {23, 1, 2, 6, 7, 3, 4}, {23, 5, 6}
    };

    private Equipment()
    {}

    /**
     * Creates an equipment of the given type
     *
     * @param id type id
     * @return the new equipment, or null if the id is out of range
     */
    public static Equipment produceEquip(int id)
    {
        if (id < 0 || id >= GoodsData.goodsData.length) //can not find the item
        {
            System.out.println("error:Equip->ProduceEquip(int id):id is error!");
            return null;
        }
        Equipment equip = new Equipment();
        equip.typeId = (short)id;
        equip.name = GoodsData.weaponNames[id];
        //produce new equip
        equip.slot = -1;
        // stats has 24 slots, so a goodsData row longer than 24 entries throws.
        equip.stats = new int[24];
        for (int i = 0; i < GoodsData.goodsData[equip.typeId].length; i++)
        {
            switch (GoodsData.goodsData[equip.typeId][i].length)
            {
                // Short.MIN_VALUE marks an absent stat. describe skips it, and levelUp replaces it
                // instead of adding to it.
                case 0:
                    equip.stats[i] = Short.MIN_VALUE;
                    break;
                case 1: //1 dimension
                    equip.stats[i] = GoodsData.goodsData[id][i][0];
                    break;
                case 2: //two dimension
                    equip.stats[i] = Utils.combine(GoodsData.goodsData[id][i][0], GoodsData.goodsData[id][i][1]);
                    break;
                case 3: //three dimensions skill
                    // Only entry 22 with three values becomes the palette. Any other three-value
                    // entry leaves its stat at 0.
                    if (i == 22)
                    {
                    	equip.palette = new short[3];
                        System.arraycopy(GoodsData.goodsData[id][i], 0, equip.palette, 0, equip.palette.length);
                    }
                    break;
            }
        }
        if (equip.palette == null)
        {   //fall back to the default look of the part
            // Stat 0 must be a valid index into defaultPalettes; an absent stat 0 holds
            // Short.MIN_VALUE and would throw.
            int index = equip.stats[0];
            if (GoodsData.defaultPalettes[index] != null)
            {
                equip.palette = new short[3];
                System.arraycopy(GoodsData.defaultPalettes[equip.stats[0]], 0, equip.palette, 0, equip.palette.length);
            }
        }
        // The level is forced to 0 whatever goodsData held at index 23.
        equip.stats[23] = 0;//level
        return equip;
    }

    /**
     * Gets the typeId attribute of the Equip object
     *
     * @return The typeId value
     */
    public short getTypeId()
    {
        return typeId;
    }

    /**
     * Builds the description text of the equipment
     *
     * @param split 0 separates entries with "&", otherwise with ","
     * @return the description text
     */
    public String describe(int split)
    {
        String separator = ",";
        if (split == 0)
        {
           separator = "&";
        }
        String showStr = "";
        // Stat 0 selects the SHOWN_STATS row, so it must be in 0 to 5.
        int index = getStat(0);
        showStr += "< " + GoodsData.weaponNames[getTypeId()] + " >" + separator;
        for (int i = 0; i < SHOWN_STATS[index].length; i++)
        {
            int m = SHOWN_STATS[index][i];
            int n = stats[m];
            if (n == Short.MIN_VALUE)
            {
                continue;
            }
            switch (SHOWN_STATS[index][i])
            {
                case 13: //freeze
                    // Stats 16 to 18 hold the percentages shown beside freeze, poison and stun.
                    showStr += stats[16] + "% th\u00eam v\u00e0o" + stats[13] + "\u0110\u00f3ng b\u0103ng l\u00e0m t\u1ed5n th\u01b0\u01a1ng" + separator;
                    break;
                case 14: //poison
                    showStr += stats[17] + "% th\u00eam v\u00e0o" + stats[14] + "Ch\u1ea5t \u0111\u1ed9c h\u1ea1i" + separator;
                    break;
                case 15: //stun
                    showStr += stats[18] + "% th\u00eam v\u00e0o" + stats[15] + "\u0110au ch\u00f3ng m\u1eb7t" + separator;
                    break;
                case 23: //level
                    // Levels run from 0 to 5, so rankNames needs six entries.
                    showStr += "C\u1ea5p:" + GoodsData.rankNames[stats[23]] + separator;
                    break;
                default:
                    showStr += GoodsData.attributeNames[m] + ":" + stats[m] + separator;
            }
        }
        showStr += "------" + separator;
        showStr += GoodsData.weaponDescriptions[getTypeId()];
        return showStr;
    }

    /**
     * Gets the name attribute of the Equip object
     *
     * @return The name value
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the stat attribute of the Equip object
     *
     * @param type stat index
     * @return The stat value
     */
    public int getStat(int type)
    {
        // An out-of-range index gives the absent-stat marker rather than throwing.
        if (type < 0 || type >= 24)
        {
           return Short.MIN_VALUE;
        }
        return stats[type];
    }

    public void render(Graphics g, int[] position, boolean selectStatus)
    {
        // The frame is offset from 256 by stat 20.
        GameScreens.drawFrame(g, 256 + getStat(20), position);
        // The marker is drawn only for an equipped item while selection is shown.
        if (selectStatus && equipped)
        {
            //draw cursor
            g.setColor(0x00ff00);
            g.fillRect(position[1] + 2, position[2] + 2, 3, 3);
        }
    }

    /**
     * Raises the level by one and adds the level bonuses
     *
     * @return 1 if the maximum level is reached, otherwise 0
     */
    public int levelUp()
    {
        //recalculate weapon attributes
        if (stats[23] >= 5)
        {
            // At level 5 nothing changes and 1 is returned, so at most five level-ups apply.
            return 1;
        }
        // Stat 21 picks the bonus row; sequenceIds maps each entry position to the stat it raises.
        int type = getStat(21);
        for (int i = 0; i < GoodsData.equipmentStats[type].length; i++)
        {
            if (GoodsData.equipmentStats[type][i].length != 0) //skip empty entries
            {
                short temp = GoodsData.equipmentStats[type][i][0];
                short index = GoodsData.sequenceIds[i];
                // An absent stat takes the bonus as its value, since adding to Short.MIN_VALUE
                // would give a large negative.
                if (stats[index] == Short.MIN_VALUE)
                {
                    stats[index] = temp;
                } else
                {
                    stats[index] += temp;
                }
            }
        }
        stats[23]++;//level change between 0-5
        return 0;
    }

    /**
     * Writes the equipment to a stream
     *
     * @param stream output stream
     * @exception Exception on write failure
     */
    public void save(DataOutputStream stream) throws Exception
    {
        // The write order must match load: stats, name, slot, equipped.
        Utils.writeInts(stats, stream);
        stream.writeUTF(name);
        stream.writeShort(slot);
        stream.writeBoolean(equipped);
    }

    /**
     * Reads the equipment from a stream
     *
     * @param stream input stream
     * @exception Exception on read failure
     */
    public void load(DataInputStream stream) throws Exception
    {
        // Only these four fields are restored; typeId and palette keep what produceEquip set.
        stats = Utils.readInts(stream);
        name = stream.readUTF();
        slot = stream.readShort();
        equipped = stream.readBoolean();
    }
}

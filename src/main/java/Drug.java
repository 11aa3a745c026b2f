/*
 * Wraps one row of GoodsData.itemTable as a consumable item. produce builds an instance from a
 * table index, the getters read that row's columns, and getDetail joins the effect columns into
 * semicolon-separated text. changeCount keeps the held quantity within 0 to 9, and draw renders
 * the icon with its count and a shortcut marker. removeEffect either subtracts the row's stat
 * bonuses from Game.hero or clears a hero flag, depending on column 0. save and load stream the
 * mutable fields in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Drug {
   private short drugId;
   private String drugName;
   public short count;
   public byte shortcutIndex;
   public short slot;

   /**
    * effectTypes and effectLabels are parallel: effectLabels[i] prefixes the value of column
    * effectTypes[i], so both arrays must keep the same length and order.
    */
   public static final int[] effectTypes = new int[]{2, 3, 4, 5, 6, 7, 8};
   public static final String[] effectLabels = new String[]{"Nhanh+ ", "Th\u1ee7+ ", "H\u1ed3i ph\u1ee5c m\u00e1u", "H\u1ed3i ph\u1ee5c n\u1ed9i l\u1ef1c", "Kinh nghi\u1ec7m + ", "T\u0103ng k\u1ef7 n\u0103ng", "Kho\u1ea3ng th\u1eddi gian"};

   private Drug() {
   }

   /**
    * Returns null for an index outside itemTable. Otherwise the starting count comes from column
    * 9, and slot and shortcutIndex start at -1, which draw treats as having no shortcut.
    */
   public static Drug produce(int id) {
      if(id >= 0 && id < GoodsData.itemTable.length) {
         Drug drug = new Drug();
         drug.drugId = (short)id;
         drug.drugName = GoodsData.resourceNames[id];
         drug.count = GoodsData.itemTable[id][9];
         drug.slot = -1;
         drug.shortcutIndex = -1;
         return drug;
      } else {
         System.out.println("error:Drug->produceDrug(int id):id is error!");
         return null;
      }
   }

   public short getId() {
      return this.drugId;
   }

   public String getName() {
      return this.drugName;
   }

   /**
    * Indices outside 0..12 yield Integer.MIN_VALUE instead of throwing, and removeEffect relies on
    * that sentinel to skip columns.
    */
   public int getValue(int index) {
      return index >= 0 && index < 13?GoodsData.itemTable[this.getId()][index]:Integer.MIN_VALUE;
   }

   public String getDescription() {
      return GoodsData.itemDescriptions[this.getId()] + ";";
   }

   /**
    * Only rows whose column 0 is 0 list their positive effect columns. Column 7 is used as an
    * index into skillNames, and column 8 gets a seconds suffix, so a 30 there appends the last
    * label followed by "30 Sec.;". Other rows fall back to the description text.
    */
   public String getDetail() {
      String text = "";
      text = text + "\"" + this.getName() + "\";";
      if(this.getValue(0) == 0) {
         for(int index = 0; index < effectTypes.length; ++index) {
            int effectType = effectTypes[index];
            if(this.getValue(effectType) > 0) {
               switch(effectType) {
               case 7:
                  text = text + effectLabels[index] + GoodsData.skillNames[this.getValue(effectType)][0] + ";";
                  break;
               case 8:
                  text = text + effectLabels[index] + this.getValue(effectType) + " Sec.;";
                  break;
               default:
                  text = text + effectLabels[index] + this.getValue(effectType) + ";";
               }
            }
         }
      } else {
         text = text + GoodsData.itemDescriptions[this.getId()] + ";";
      }

      return text;
   }

   /**
    * Returns the change actually applied, which can be smaller than delta: with count 8 and delta
    * 5, the count becomes 9 and the result is 1.
    */
   public int changeCount(int delta) {
      short oldCount = this.count;
      short newCount = (short)(this.count + delta);
      short clamped;
      if(newCount < 0) {
         clamped = 0;
      } else if(newCount > 9) {
         clamped = 9;
      } else {
         clamped = newCount;
      }

      this.count = clamped;
      return this.count - oldCount;
   }

   public void draw(Graphics graphics, int[] rect, boolean showCount, boolean showShortcut) {
      // The icon frame is 512 plus column 10 of the row.
      GameScreens.drawFrame(graphics, 512 + this.getValue(10), rect);
      if(this.count > 0 && showCount) {
         // Judging by the fillRect below, rect holds x, y, width and height at indices 1 to 4. The
         // count therefore goes in a 9-by-10 box at rect's bottom-right corner.
         int[] countRect = new int[]{0, rect[1] + rect[3] - 9, rect[2] + rect[4] - 10, 9, 10};
         GameScreens.drawNumber(graphics, String.valueOf(this.count), countRect);
      }

      if(this.shortcutIndex >= 0 && showShortcut) {
         // 16776960 is 0xFFFF00, so a bound shortcut shows as a 3x3 yellow square near the
         // top-left corner.
         graphics.setColor(16776960);
         graphics.fillRect(rect[1] + 2, rect[2] + 2, 3, 3);
      }

   }

   /**
    * For type 0, each column's value is subtracted from the hero stat that GoodsData.itemTypeIds
    * maps it to. Columns mapped to -1 are skipped, and so are columns past 12, because getValue
    * returns the MIN_VALUE sentinel there.
    */
   public void removeEffect() {
      switch(this.getValue(0)) {
      case 0:
         int attrIndex = -1;

         for(int index = 0; index < GoodsData.itemTable[this.drugId].length; ++index) {
            if(this.getValue(index) != Integer.MIN_VALUE) {
               attrIndex = GoodsData.itemTypeIds[index];
               if(attrIndex != -1) {
                  Game.hero.stats[attrIndex] -= this.getValue(index);
               }
            }
         }
         break;
      case 1:
         Game.hero.clearFlag(4096);
         Game.hero.showMessage(0, "Trang ph\u1ee5c t\u1ed1t h\u01a1n");
         break;
      default:
         break;
      }

   }

   /**
    * load reads back in exactly this order. drugId is not part of the stream, so the instance must
    * already carry the right id before load is called.
    */
   public void save(DataOutputStream stream) throws Exception {
      stream.writeUTF(this.drugName);
      stream.writeShort(this.count);
      stream.writeByte(this.shortcutIndex);
      stream.writeShort(this.slot);
   }

   public void load(DataInputStream stream) throws Exception {
      this.drugName = stream.readUTF();
      this.count = stream.readShort();
      this.shortcutIndex = stream.readByte();
      this.slot = stream.readShort();
   }
}

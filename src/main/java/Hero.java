/*
 * Controls the player character. Each frame, handleState reads the keys into a pending move or
 * attack request held in moveState and moveTarget, and the per-action handlers turn that request
 * into setState calls. Actions include idle, walking, running, attacking and being hurt. The bag
 * is static and holds up to 60 Drug or Equipment objects; equipping and unequipping add and remove
 * each item's stats in the inherited stats array. The hotkey bar, buff timers and synthesis slots
 * are also static, so every Hero shares them. save and load must write and read the same fields in
 * the same order, and loadEquipSlots must run after load because it relinks hotkeys to objects
 * already in the bag.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Hero extends Actor {

    /** 各状态对应的动作帧表 */
    public static final short[][] frameTableA = {
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {0, 0, 1, 2},
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20, 21, 21, 21, 21},
            {25, 25, 26, 27},
            {0, 0, 1, 2},
            {28, 28, 29, 30},
            {6, 6, 7, 8}
    };
    /** 变身后的动作帧表 */
    public static final short[][] frameTableB = {
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {0, 0, 1, 2},
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {6, 6, 7, 8},
            {9, 9, 10, 11},
            {9, 9, 10, 11},
            {12, 12, 13, 14},
            {3, 3, 4, 5}
    };
    public int[] cooldowns = new int[5];
    /** 角色年龄(回合数) */
    public int age;
    public int[] skillState = new int[4];

    /** 移动决/攻击决状态 */
    private short moveState;
    /** 该状态指定的方向 */
    private short moveTarget;
    /** 上一个移动决/攻击决状态 */
    private short prevMoveState;
    /** 上一个状态指定的方向 */
    private short prevMoveTarget;

    /** 为true时显示升级特效 */
    public boolean showLevelUpEffect;
    /** 升级特效的动画数据 */
    public short[] levelUpEffectData = new short[2];
    /** 为true时显示属性增加特效 */
    public boolean showStatusEffect;
    /** 属性增加特效的动画数据 */
    public short[] statusEffectData = new short[2];

    /** 变身状态标志 */
    public static boolean transformed;
    /** 经验加成状态2倍 */
    public boolean doubleExp;
    /** 跑动剩余帧数 */
    private int actionTimer;

    /** 已装备的装备,按部位存放 */
    public Equipment[] equipped = new Equipment[6];
    /** 为true时攻击动作结束后接续连击 */
    public boolean attackReady = false;

    /**
     * Filled with -1 by clearSkillBindings during initStats.
     */
    private short[] aaEffect = new short[15];

    /** buff剩余时间数组 */
    private static int[] buffTimers = new int[5];
    /** buff对应的药品列表 */
    private static Drug[] buffItems = new Drug[5];

    /** 主角背包当前可用格数 */
    public static int bagCapacity = 18;
    /** 主角背包,装备和药品混合存放 */
    public static Object[] bag = new Object[60];
    /** 快捷栏各槽对应的按键掩码 */
    public static final int[] keyMasks = {32, 64, 256, 512, 1024, 2048};
    /** 快捷栏数据,0~3为背包索引,4~5为技能编号,-1表示空 */
    public static int[] equipSlotIds = new int[6];
    /** 快捷栏0~3对应的药品 */
    public static Drug[] equipSlotItems = new Drug[6];
    /**
     * Reset to -1 by resetEquipSlots, and written and read as a whole array by saveEquipSlots and
     * loadEquipSlots.
     */
    public static int[] equipSlotFlags = new int[6];
    /** 快捷栏各槽的显示区域 */
    public static int[][] slotRects = new int[6][5];
    static {
        // Slots 0 to 3 sit in a row at x = i*22+1 with a 22-pixel pitch, so slot 3 starts at x 67.
        // All slots use y 299 and are 20 by 20. Element 0 of each rectangle is never set and stays
        // 0.
        for(int i=0;i<4;++i) {
            slotRects[i][1] = i * 22 + 1;
            slotRects[i][2] = 299;
            slotRects[i][3] = 20;
            slotRects[i][4] = 20;
        }
        // The two skill slots start at x 196 and 218, using the same 22-pixel pitch as the item
        // slots.
        for(int i=4;i<=5;++i) {
            slotRects[i][1] = 196 + (i - 4) * 22;
            slotRects[i][2] = 299;
            slotRects[i][3] = 20;
            slotRects[i][4] = 20;
        }
    }

    /** 升级材料(最多9个) */
    public static Vector synthStones;
    /** 待升级的装备 */
    public static Equipment synthEquipment;
    /** 升级所需的道具 */
    public static Drug synthCrystal;
    static {
        // Created once, statically; synthesize and clearSynthesis empty it but never replace it.
        synthStones = new Vector();
    }

    //--------------------------------------------------
    /** 统计当前背包内空格数量 */
    public int countFreeSlots() {
        // Only the first bagCapacity entries count, so locked slots above the capacity never count
        // as free even when they are null.
        int freeSlots = 0;
        for(int i=0;i<bagCapacity;++i) {
            if(bag[i] == null) ++freeSlots;
        }
        return freeSlots;
    }

    /** 把药品叠加到背包中同类药品上 */
    public int stackInto(Drug drug, int excludedIdx) {
        // Returns 3 when the drug's value 12 is zero, and 2 when the drug is already at the stack
        // limit of 9. Otherwise it merges matching stacks into the drug and returns 1. excludedIdx
        // keeps the drug from merging with its own bag slot.
        if(drug.getValue(12) == 0) return 3;
        // 已达叠加上限
        if(drug.count >= 9) { return 2; }
        // The scan covers only the usable slots and skips stacks that are already full.
        for(int i=0;i<bagCapacity;++i) {
            if(bag[i] == null) continue;
            if(bag[i] instanceof Equipment || i == excludedIdx) continue;
            Drug oldDrug = (Drug)bag[i];
            if(oldDrug.count == 9) continue;
            if(oldDrug.getId() == drug.getId()) {
                // The return value of changeCount is taken as the number of units moved. If it
                // equals the old stack's size, the old stack has been absorbed and its slot is
                // freed; if it is smaller, only that many units are taken from the old stack.
                int left = drug.changeCount(oldDrug.count);
                if(left == oldDrug.count) {
                    removeFromBag(i);
                } else if(left < oldDrug.count) {
                    oldDrug.count -= left;
                }
                // Stops as soon as the incoming stack reaches 9, so later matching stacks are left
                // untouched.
                if(drug.count == 9) return 1;
            }
        }
        return 1;
    }

    /** 生成指定编号的装备并放入背包 */
    public boolean tryEquipPart(int partId) {
        // Creates a new item from the id. Result 1 from addToBag means no free slot within
        // bagCapacity; the player then gets a message and the new item is not stored anywhere.
        byte result = addToBag(Equipment.produceEquip(partId));
        // 成功存入背包,则返回true
        if(result == 0) return true;
        // 背包已满
        if(result == 1) {
            showMessage(0, "Không có chỗ cho nó!");
            return false;
        }
        return false;
    }

    /** 生成指定编号的药品并放入背包 */
    public boolean tryPlaceItem(int itemId) {
        // Works the same way as tryEquipPart, but creates a Drug. A full bag shows the same
        // message and returns false.
        byte result = addToBag(Drug.produce(itemId));
        // 成功存入背包,则返回true
        if(result == 0) return true;
        // 背包已满
        if(result == 1) {
            showMessage(0, "Không có chỗ cho nó!");
            return false;
        }
        return false;
    }

    /** 增减金钱,结果限制在[0,999999] */
    public boolean addGold(int amount) {
        // Clamps the sum to the range 0 to 999999. For example, 999990 plus 20 stores 999999, and
        // 10 minus 50 stores 0. The method returns true in every case.
        int gold = getGold() + amount;
        if(gold > 999999) {
            gold = 999999;
        } else if(gold < 0) {
            gold = 0;
        }
        stats[11] = gold;
        return true;
    }

    /** 获取当前金钱 */
    public int getGold() {
        return stats[11];
    }

    /**
     * Takes a bag index. Returns 1 when stats[0] is below the item's stat 4, and 2 for a part-5
     * item while Game.mountAllowed is false; both checks come before any state changes. Returns 0
     * once the item is worn.
     */
    public byte equip(int index) {
        Equipment equip = (Equipment)getBagEntry(index);
        // 等级不足
        int len = equip.getStat(4);
        if(stats[0] < len) {
            return 1;
        }
        int part = equip.getStat(0);
        if(part == 5 && !Game.mountAllowed) {
            return 2;
        }
        int equipIdx = -1;
        // 获取部位所在的属性索引
        switch(part) {
        case 0:
            equipIdx = 25;
            break;
        case 1:
            equipIdx = 26;
            break;
        case 2:
            equipIdx = 27;
            break;
        case 3:
            equipIdx = 28;
            break;
        case 4:
            equipIdx = 29;
            break;
        case 5:
            equipIdx = 30;
            break;
        default:
            break;
        }
        // Any item already worn on this part is taken off first, so its stats are removed before
        // the new item's stats are added.
        if(stats[equipIdx] != -1) {
            // 卸下该部位的旧装备
            unequip(equipped[stats[equipIdx]].slot);
        }
        // The stored value is the part itself, which is also the index used for the equipped array
        // on the next lines.
        stats[equipIdx] = part;
        applyEquipStats(equip);
        equipped[part] = equip;
        equip.equipped = true;
        // 戒指使角色变身
        if(equipIdx == 30) {
            transformed = true;
            switch(equip.getTypeId()) {
            case 114:
                state[6] = 3;
                break;
            case 115:
                state[6] = 4;
                break;
            case 116:
                state[6] = -1;
                break;
            default:
                break;
            }
            setState((short)0);
        }
        // An item's palette, when it has one, replaces the matching visual slots.
        if(equip.palette != null) {
            applyVisualSlots(equip.palette);
        }
        return 0;
    }

    /**
     * 卸下背包指定索引处的装备
     */
    public int unequip(int index) {
        // Takes the bag index of a worn item. The part-to-stat mapping is the same one equip uses.
        // Callers include equip (for a replaced item) and selectForSynthesis.
        Equipment equip = (Equipment)bag[index];
        equip.equipped = false;
        int part = equip.getStat(0);
        int equipIdx = -1;
        switch(part) {
        case 0:
            equipIdx = 25;
            break;
        case 1:
            equipIdx = 26;
            break;
        case 2:
            equipIdx = 27;
            break;
        case 3:
            equipIdx = 28;
            break;
        case 4:
            equipIdx = 29;
            break;
        case 5:
            equipIdx = 30;
            break;
        default:
            break;
        }
        stats[equipIdx] = -1;
        equipped[part] = null;
        removeEquipStats(equip);
        // 重新计算其余装备的属性
        for(int i=0;i<6;++i) {
            if(equipped[i] != null) {
                Equipment e = equipped[i];
                removeEquipStats(e);
                applyEquipStats(e);
            }
        }
        // 卸下戒指时解除变身
        if(equipIdx == 30) {
            transformed = false;
            state[6] = 2;
            setState((short)0);
        }
        // 还原该部位的默认外观
        if(GoodsData.defaultPalettes[part] != null) {
            applyVisualSlots(GoodsData.defaultPalettes[part]);
        }
        // Removing an item can lower the caps in stats[5] and stats[7], so the current values in
        // stats[4] and stats[6] are pulled down to match. For example, 300 of 300 with a +50 item
        // removed becomes 250 of 250.
        if(stats[4] > stats[5]) {
            stats[4] = stats[5];
        }
        if(stats[6] > stats[7]) {
            stats[6] = stats[7];
        }
        return 0;
    }

    /** 将装备属性加到角色属性上 */
    public void applyEquipStats(Equipment equip) {
        // Loops over as many stat indices as the item type's row in GoodsData.goodsData has, and
        // skips stats equal to Short.MIN_VALUE, which mark a stat the item lacks. Each present
        // stat is added to the hero stat that GoodsData.attributeIds maps it to. Some groups are
        // capped as noted below.
        for(int i=0;i<GoodsData.goodsData[equip.getTypeId()].length;++i) {
            if(equip.getStat(i) == Short.MIN_VALUE) continue;
            switch(i) {
            // Stat 5 is added both to its mapped stat and to stats[34], and each is capped at 15.
            // For example, 13 plus 4 stores 15.
            case 5:
                stats[GoodsData.attributeIds[i]] += equip.getStat(i);
                stats[34] += equip.getStat(i);
                if(stats[34] > 15) {
                    stats[34] = 15;
                }
                if(stats[GoodsData.attributeIds[i]] > 15) {
                    stats[GoodsData.attributeIds[i]] = 15;
                }
                break;
            // Stats 10 to 15 are capped at 4 after adding, so a hero at 3 wearing a +2 item ends
            // at 4.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                stats[GoodsData.attributeIds[i]] += equip.getStat(i);
                if(stats[GoodsData.attributeIds[i]] > 4) {
                    stats[GoodsData.attributeIds[i]] = 4;
                }
                break;
            // Stats 16 to 18 are capped at 100 after adding.
            case 16:
            case 17:
            case 18:
                stats[GoodsData.attributeIds[i]] += equip.getStat(i);
                if(stats[GoodsData.attributeIds[i]] > 100) {
                    stats[GoodsData.attributeIds[i]] = 100;
                }
                break;
            // Any other stat index is added without a cap, but only when attributeIds maps it
            // somewhere; -1 means it has no hero stat.
            default: {
                short index = GoodsData.attributeIds[i];
                if(index != -1) {
                    stats[index] += (short)equip.getStat(i);
                }
                break;
            }
            }
        }
    }

    /** 如其名,删除当前装备属性 */
    public void removeEquipStats(Equipment equip) {
        // Undoes applyEquipStats. The capped groups are floored at 0 after subtracting, and
        // uncapped stats are simply subtracted.
        for(int i=0;i<GoodsData.goodsData[equip.getTypeId()].length;++i) {
            if(equip.getStat(i) == Short.MIN_VALUE) continue;
            switch(i) {
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                stats[GoodsData.attributeIds[i]] -= (short)equip.getStat(i);
                if(stats[GoodsData.attributeIds[i]] < 0) {
                    stats[GoodsData.attributeIds[i]] = 0;
                }
                // 不低于基础值
                if(i == 5) {
                    stats[34] -= (short)equip.getStat(i);
                    if(stats[2] < state[16]) {
                        stats[2] = state[16];
                    }
                    if(stats[34] < state[19]) {
                        stats[34] = state[19];
                    }
                }
                break;
            default: {
                short index = GoodsData.attributeIds[i];
                if(index != -1) {
                    stats[index] -= (short)equip.getStat(i);
                }
                break;
            }
            }
        }
    }

    /**
     * 查找背包内同部位的装备,不包括已装备的
     */
    public Equipment[] findEquipsByType(int type) {
        // Scans all 60 bag entries, including those above bagCapacity, and collects unworn items
        // whose part (stat 0) matches. Returns null rather than an empty array when none match.
        Vector vec = new Vector();
        Object obj = null;
        Equipment equip = null;
        Equipment[] result = null;
        for(int i=0;i<bag.length;++i) {
            if( (obj = bag[i]) == null) continue;
            if(obj instanceof Equipment) {
                equip = (Equipment)obj;
                if( (equip.getStat(0) == type) && !equip.equipped) {
                    vec.addElement(equip);
                }
            }
        }
        result = new Equipment[vec.size()];
        for(int i=0;i<result.length;++i) {
            result[i] = (Equipment)vec.elementAt(i);
        }
        if(result.length == 0) return null;
        return result;
    }

    /**
     * 查找背包内相同编号的药品
     */
    public Drug[] findItemsByType(int typeId) {
        // Collects every drug in the whole bag with the given id. Returns null when none are
        // found, so callers must check for null.
        Vector vec = new Vector();
        Object obj = null;
        Drug drug = null;
        Drug[] result = null;
        for(int i=0;i<bag.length;++i) {
            if( (obj = bag[i]) == null) continue;
            if(obj instanceof Drug) {
                drug = (Drug)obj;
                if(drug.getId() == typeId) {
                    vec.addElement(drug);
                }
            }
        }
        result = new Drug[vec.size()];
        for(int i=0;i<result.length;++i) {
            result[i] = (Drug)vec.elementAt(i);
        }
        if(result.length == 0) return null;
        return result;
    }

    /**
     * 查找背包内不在快捷栏中的普通药品
     */
    public Drug[] getSellableItems() {
        // A drug qualifies only when it is not bound to the hotkey bar (shortcutIndex -1) and its
        // value 11 is zero. Returns null when nothing qualifies.
        Vector vec = new Vector();
        Object obj = null;
        Drug[] result = null;
        for(int i=0;i<bag.length;++i) {
            if( (obj = bag[i]) == null) continue;
            if(obj instanceof Drug
                    && ( ( (Drug)obj).shortcutIndex == -1)
                        && ((Drug)obj).getValue(11) == 0) {
                vec.addElement(obj);
            }
        }
        result = new Drug[vec.size()];
        for(int i=0;i<result.length;++i) {
            result[i] = (Drug)vec.elementAt(i);
        }
        if(result.length == 0) return null;
        return result;
    }

    //--------------------------------------------------
    // 设置外观槽值
    public void applyVisualSlots(short[] pack) {
        // A negative first entry leaves the look unchanged. Otherwise the first three entries are
        // passed to setVisualSlot.
        if(pack[0] < 0) return;
        for(int i=0;i<pack.length;++i) {
            setVisualSlot(pack[0], pack[1], pack[2]);
        }
    }

    /**
     * 使用背包指定索引处的药品
     */
    public int useItem(int index) {
        // Dispatches on the drug's value 0. Returns 3 only when a bag expansion is refused, and 0
        // otherwise. Every other path consumes one unit and may start a buff.
        Drug drug = (Drug)getBagEntry(index);
        switch(drug.getValue(0)) {
        case 0: // 增加属性
        {
            // Value indices 0 to 12 are mapped through GoodsData.itemTypeIds to hero stats.
            // Entries equal to Integer.MIN_VALUE, and indices mapped to -1, are skipped.
            for(int i=0;i<13;++i) {
                if(drug.getValue(i) == Integer.MIN_VALUE) continue;
                short property = GoodsData.itemTypeIds[i];
                if(property == -1) continue;
                switch(property) {
                // Stats 4 and 6 go through addHp and addMp rather than a raw add, and they trigger
                // the status effect drawn in paint.
                case 4:
                    addHp(drug.getValue(i));
                    showStatusEffect = true;
                    break;
                case 6:
                    addMp(drug.getValue(i));
                    showStatusEffect = true;
                    break;
                // Adding experience can cross several thresholds at once; levelUpIfReady loops
                // until the remainder is below the next requirement.
                case 10:
                    // 经验,检测是否需要升级
                    stats[property] += drug.getValue(i);
                    levelUpIfReady();
                    break;
                // A negative value here means there is no skill to upgrade.
                case 24: {
                    int skillId = drug.getValue(i);
                    if(skillId >= 0) {
                        GoodsData.upgrade( (byte)skillId);
                    }
                    break;
                }
                default:
                    stats[property] += drug.getValue(i);
                    break;
                }
            }
            break;
        }
        case 1:
            // 全满
            stats[4] = stats[5];
            stats[6] = stats[7];
            setFlag(4096);
            showMessage(0, "Bất bại bắt đầu có hiệu lực");
            break;
        case 2:
        case 5:
            break;
        case 3:
            System.out.println("Gửi ống chỉ không có hiệu lực!");
            break;
        case 4:
            System.out.println("Kim cương không nên sử dụng ở đây!");
            break;
        case 6:
            System.out.println("May mắn không có ở đây!");
            break;
        // Each use adds 6 slots until the bag reaches 60, so 54 becomes 60. Once at 60, the method
        // returns 3 before the unit is consumed, so the drug stays in the bag.
        case 7: // 背包扩充
            // 最大60格
            if(bagCapacity < 60) {
                bagCapacity += 6;
                break;
            }
            return 3;
        case 8:
            // Status 1 is cleared only while flags[1] is set.
            if(flags[1]) {
                clearStatus((byte)1);
            }
            break;
        case 9:
            System.out.println("Thú nuôi ăn quả không nên sử dụng ở đây!");
            break;
        default:
            System.out.println("WARN:XHero->useDrug(): drug's type is invalidation!");
            break;
        }
        // 持续效果加入buff
        int seconds = drug.getValue(8);
        if(seconds > 0) {
            int buffId = findFreeBuffSlot();
            // When all five buff slots are busy, the effect in slot 0 is removed first and slot 0
            // is reused.
            if(buffId < 0) { buffItems[0].removeEffect(); buffId = 0; }
            setBuff(buffId, drug, seconds * 1000 / Game.TICK_MS);
        }
        // The last unit frees the bag slot through removeFromBag, which also clears any hotkey
        // pointing at it.
        if(--drug.count == 0) {
            removeFromBag(index);
        }

        return 0;
    }

    //--------------------------------------------------
    public void tickAge() {
        ++age;
    }
    /**
     * 返回指定部位攻击效果的CD时间
     */
    public short getAACDTime(int partId) {
        // stats[12+partId] holds the effect level for that part, and level L reads row L-1 of
        // GoodsData.effectValues. For example, part 2 at level 3 reads effectValues[2][2][1].
        // Level 0 or below returns 0.
        int sLevel = stats[12 + partId];
        if(sLevel > 0) {
            return GoodsData.effectValues[partId][sLevel -1][1];
        } else {
            return 0;
        }
    }

    /**
     * 返回指定部位攻击效果的数值
     */
    public short getAAEffectData(int partId) {
        // Reads column 0 of the same row that getAACDTime uses.
        int sLevel = stats[12 + partId];
        if(sLevel > 0) {
            return GoodsData.effectValues[partId][sLevel -1][0];
        } else {
            return 0;
        }
    }

    /**
     * 按状态数据初始化属性
     */
    public void initStats() {
        // Starts from a fresh 36-entry array, so every stat not set below is 0. Speed values and
        // other bases are copied from state entries.
        setStats(new int[36]);
        int level = 1;
        stats[2] = state[16];
        stats[34] = state[19];
        state[15] = state[15];
        stats[10] = 0;
        stats[3] = state[17];
        stats[21] = state[18];
        // 各部位均未装备
        stats[26] = -1;
        stats[27] = -1;
        stats[28] = -1;
        stats[29] = -1;
        stats[25] = -1;
        stats[30] = -1;
        stats[31] = 3;
        stats[32] = 1;
        stats[12] = 0;
        stats[13] = 0;
        stats[14] = 0;
        stats[18] = 0;
        stats[19] = 0;
        stats[20] = 0;
        stats[15] = 0;
        stats[16] = 0;
        stats[17] = 0;

        // emptyInit is true because the array is new, so there are no old level bonuses to
        // subtract. Level 1 gives stats[5] 70, stats[7] 22, +23 to stats[8], +11 to stats[9] and a
        // requirement of 15.
        setLevel((short)level, true);

        clearSkillBindings();
        stats[35] = state[20];
    }

    //--------------------------------------------------
    public void paint(Graphics g, int cx, int cy) {
        // The level-up and status effects are drawn over the hero's own frame.
        super.paint(g, cx, cy);
        // 升级特效
        if(showLevelUpEffect) {
            Stage effects = Stage.instances[2];
            // The update call advances the two-value animation state. When both values come back
            // as 0 the effect has ended: its flag is cleared and nothing is drawn.
            effects.update( (short)38, levelUpEffectData);
            if(levelUpEffectData[0] == 0 && levelUpEffectData[1] == 0) {
                showLevelUpEffect = false;
            } else {
                effects.draw(g, 38, levelUpEffectData[0], cx, cy, false);
            }
        }
        // 状态增加特效
        if(showStatusEffect) {
            Stage effects = Stage.instances[2];
            effects.update( (short)39, statusEffectData);
            if(statusEffectData[0] == 0 && statusEffectData[1] == 0) {
                showStatusEffect = false;
            } else {
                effects.draw(g, 39, statusEffectData[0], cx, cy, false);
            }
        }
    }
    //--------------------------------------------------

    public boolean takeBlow(Actor attacker) {
        // Only actions 0, 1, 3 and 5 can be hit. In those, true is returned even when the 0x1000
        // bit blocks damage, so strikeTargets still counts the hit. Other actions return false.
        switch(state[3]) {
        case 0:
        case 1:
        case 3:
        case 5:
        {
            if((state[2] & 0x1000) != 4096) {
                // 伤害计算
                int damage = calcDamage(attacker.stats[8], stats[9]);
                if(damage > 0) {
                    hurt(damage, null);
                }
                // With flag 128 set the hero goes to action 8. Otherwise it records the attacker's
                // facing as the hit direction, takes the hit, enters the hurt action 6 and turns
                // to face the attacker.
                if(hasFlag(128)) {
                    setState((short)8);
                } else {
                    hitDirection = attacker.state[15];
                    applyHit(attacker, 0);
                    setState((short)6);
                    faceAttacker(attacker);
                }
            }
            return true;
        }
        default:
            return false;
        }
    }
    /**
     * 判断指定Bullet对该对象是否有效
     */
    public boolean takeBullet(Bullet pb) {
        // Uses the same set of hittable actions as takeBlow.
        if(state[3] == 0
                || state[3] == 1
                || state[3] == 3
                || state[3] == 5) {
            return super.takeBullet(pb);
        }
        return false;
    }

    /**
     * Every action change drops a queued combo, so a combo request can never carry into an
     * unrelated action.
     */
    public void setState(short action) {
        super.setState(action);
        attackReady = false;
    }

    public void updateFrame() {
        // The key frame is animIndex while attacking (action 5), subState while hurt (action 6),
        // and 0 otherwise. For example, attacking with animIndex 1 while facing 3 reads index 7 of
        // row 5, which is frame 14.
        byte keyFrame = 0;
        switch(state[3]) {
        case 5:
            keyFrame = animIndex;
            break;
        case 6:
            keyFrame = subState;
            break;
        default:
            break;
        }
        // 根据表格更新当前帧,变身后使用另一张表
        if(!transformed) {
            super.setFrame(
                            frameTableA[state[3]][
                            ( (keyFrame) << 2) + state[15]]);
        } else {
            super.setFrame(
                            frameTableB[state[3]][
                            ( (keyFrame) << 2) + state[15]]);
        }
    }
    //--------------------------------------------------

    public boolean handleState() {
        // While flags 128 and 256 are both clear, each frame ages the hero, resets the pending
        // request to -1 and then reads input. Input is skipped while bit 0x2000 of state[2] or
        // flags[2] is set. A request therefore lasts exactly one frame unless readKeys sets it
        // again.
        if(!hasFlag(128)
                && !hasFlag(256)) {
            tickAge();
            // 复位移动决状态
            moveState = -1;
            if( (state[2] & 0x2000) != 8192
                    && !flags[2]) {
                readKeys();
            }
        }
        // The base class handles the shared actions. Only running (action 9) is handled here.
        if(super.handleState()) {
            return true;
        }
        switch(state[3]) {
        case 9:
            updateRun();
            return true;
        default:
            return false;
        }
    }

    //--------------------------------------------------
    /** 根据移动决/攻击决状态切换动作 */
    public void updateIdle() {
        // Turns the hero toward any requested direction even when no action follows, which is how
        // a single key press turns without walking.
        if(moveTarget != -1
                && state[15] != moveTarget) {
            setDirection(moveTarget);
        }
        // 变身后只允许行走和普通攻击
        if(transformed) {
            if( (moveState != 1) &&
                    (moveState != 3)) {
                moveState = -1;
            }
        }
        // Requests 5, 6 and 7 come from skills 0, 1 and 2 in readKeys. They become attacks with
        // animIndex 3, 4 and 2, which getAttackPower maps back to the skill index. Flag 16384
        // blocks every attack start.
        switch(moveState) {
        case 1:
            setState((short)1);
            break;
        case 2:
            setState((short)9);
            break;
        case 3:
            if(!hasFlag(16384)) {
                animIndex = 0;
                setState((short)5);
            }
            break;
        case 5:
            if(!hasFlag(16384) && !transformed) {
                animIndex = 3;
                setState((short)5);
            }
            break;
        case 6:
            if(!hasFlag(16384) && !transformed) {
                animIndex = 4;
                setState((short)5);
            }
            break;
        case 7:
            if(!hasFlag(16384) && !transformed) {
                animIndex = 2;
                setState((short)5);
            }
            break;
        default:
            break;
        }
    }

    //--------------------------------------------------
    /** 动作模块 */
    public void updateChase() {
        // Walking with no request returns to idle, and an attack request interrupts the walk.
        switch(moveState) {
        case -1:
            // 不动
            setState((short)0);
            break;
        case 3:
            if(!hasFlag(16384)) {
                animIndex = 0;
                setState((short)5);
            }
            break;
        default:
            break;
        }
        // 仅行走状态下移动
        if(state[3] != 1) return;
        if(moveTarget != -1
                && state[15] != moveTarget) {
            setDirection(moveTarget);
        }
        tryMove(state[15]);
    }
    /** 跑动状态的每帧处理 */
    public void updateRun() {
        // readKeys sets actionTimer to 5 on each run input. Without fresh input the run lasts
        // about five more frames before going idle; when readKeys has set the timer to 0, the run
        // ends on the next frame.
        ++tick;
        if(counters[0] != 1 && counters[0] == 3) {
        }
        if(moveTarget != -1
                && state[15] != moveTarget) {
            setDirection(moveTarget);
        }
        if(moveState == -1) {
            --actionTimer;
            if(actionTimer <= 0) {
                // 恢复静止
                setState((short)0);
            }
        }
        if(state[3] != 9) return;
        // 跑动时临时使用跑动速度
        int runSpeed = stats[34];
        int speed = stats[2];
        stats[2] = runSpeed;
        tryMove(state[15]);
        stats[2] = speed;
    }
    //--------------------------------------------------
    public void updateMove() {
        move();
    }

    /**
     * 攻击状态的每帧处理
     */
    public void attack() {
        // Runs each frame of action 5. A combo request (moveState 4) only arms attackReady. It is
        // skipped while transformed, because moveState is forced to -1 first, and while flag 16384
        // is set.
        ++tick;
        if(tick == 1) {

        }
        // 变身后对普通攻击无效
        if(transformed) moveState = -1;
        if(moveState == 4) {
            if(!hasFlag(16384)) {
                attackReady = true;
            }
        } else {
            // The progress step is added to counters[1] only until a hit has landed during this
            // swing.
            if(!hitLanded && getProgressStep() > 0) {
                counters[1] += getProgressStep();
            }
            if(isAttacking()) {
                advance();
                // Targets are tested only on the hit frame, and hitLanded keeps the result for the
                // rest of the swing.
                if(isHitFrame()) {
                    hitLanded = strikeTargets();
                    if(hitLanded) {
                    }
                }
            }
            // strikeTargets can trigger state changes, so nothing more is done once the hero has
            // left action 5.
            if(state[3] != 5) return;
            // 攻击结束前按下攻击键则接续连击
            if(attackReady && counters[0] == 3) {
                animIndex = 1;
                setState((short)5);
            } else if(isAnimationDone()) {
                // 动作完成,回到静止状态
                setState((short)0);
            }
        }
    }

    public void updateHurt() {
        // When the hurt animation ends, subState and animIndex are also reset, so the next action
        // starts from key frame 0.
        waitStep();
        if(isAnimationDone()) {
            // 动作完成,回到静止状态
            setState((short)0);
            subState = 0;
            animIndex = 0;
        }
    }

    //--------------General package-------------------

    /**
     * 经验足够时升级,返回最后的等级,未升级时返回-1
     */
    public final int levelUpIfReady() {
        // Each pass spends the requirement in stats[23] from the experience in stats[10] and
        // raises the level, up to 45. A requirement of 0 or less stops the loop. Example: level 1
        // with 40 experience becomes level 2 with 25 left; the new requirement is 15 (2*2*2*8/100
        // + 15), so one more pass leaves 10 and the loop stops. The return value is the last level
        // set, or -1 if nothing changed.
        short level = -1;
        while(stats[10] >= stats[23]
                && stats[23] > 0) {
            stats[10] -= stats[23];
            level = (short)stats[0];
            // 最高45级
            if(level < 45) {
                level++;
                showMessage(0, "Level up" + level + "Cấp");
                showLevelUpEffect = true;
            } else {
                showMessage(0, "Đả tăng lên mức cao nhất của 45");
            }
            setLevel(level, false);
            showLevelUpEffect = true;
        }
        return level;
    }

    /**
     * 设置等级并重算等级带来的属性,emptyInit为false时先扣除原等级的加成
     */
    public void setLevel(short level, boolean emptyInit) {
        // The old level's bonus is subtracted before the new one is added, so equipment bonuses
        // already in these stats are kept. For example, going from level 4 to 5 changes stats[5]
        // by -130 then +150.
        if(!emptyInit) {
            int oLevel = stats[0];
            stats[5] -= oLevel * 20 + 50;
            stats[7] -= oLevel * 2 + 20;
            stats[8] -= oLevel * 3 + 20;
            stats[9] -= oLevel * 1 + 10;
        }
        // Raising the caps also refills stats[4] and stats[6] to the new caps.
        stats[4] = stats[5] += level * 20 + 50;
        stats[6] = stats[7] += level * 2 + 20;
        stats[8] += level * 3 + 20;
        stats[9] += level * 1 + 10;
        stats[0] = level;
        // 升级所需经验
        stats[23] = level * level * level * 8 / 100 + 15;
    }

    //---------------Interaction module ---------------

    /**
     * 处理攻击范围内的子弹和可交互的角色,有角色响应时返回true
     */
    public final boolean strikeTargets() {
        // Returns true only if an actor accepted a hit. Deflected bullets do not count.
        boolean allow = false;
        short[] attackBox = getAttackBox();
        // Walks all 40 bullet slots from the top down; data[0] of zero or more marks a slot in
        // use.
        for(int i=39;i>=0;--i) {
            if(Bullet.pool[i].data[0] >= 0) {
                Bullet pb = Bullet.pool[i];
                // A bullet is affected only when its data[1] is not 1, and either it has bit 0x200
                // or the hero faces direction 2 and it has bit 0x80.
                if(pb.data[1] != 1
                        && (state[15] == 2 && (pb.data[2] & 0x80) == 128
                            || (pb.data[2] & 0x200) == 512)) {
                    // The bullet's box comes from Stage 60 and is moved to the bullet's position
                    // in data[6] and data[7] before the overlap test.
                    short[] bulletBox = Stage.instances[60].getBox((byte)1, 6, 0);
                    Utils.offsetBox(bulletBox, pb.data[6], pb.data[7]);
                    if(Utils.intersects(attackBox, bulletBox)) {
                        // Bullets with bit 0x200 are destroyed. The others are turned back: the
                        // sign of data[11] is flipped, data[4] is set to 5, bits 4 and 0x80 are
                        // cleared and bit 8 is set.
                        if( (pb.data[2] & 0x200) == 512) {
                            pb.destroy();
                        } else {
                            // 反弹子弹
                            pb.data[11] = (short)- (pb.data[11]);
                            pb.data[4] = 5;
                            pb.data[2] &= ~4;
                            pb.data[2] &= ~0x80;
                            pb.data[2] |= 8;
                        }
                    }
                }
            }
        }
        Actor a = null;
        for(int i=0;i<Game.actors.length;++i) {
            a = Game.actors[i];
            // An actor is struck only with flag 8 set, bit 1 set in its Game.actorFlags entry,
            // neither flag 128 nor 256, and an overlap with the attack box. takeBlow is evaluated
            // last, so it runs only for actors that pass every other check.
            if(a != null && a.hasFlag(8)
                    && (Game.actorFlags[a.state[0]] & 1) == 1
                    && !a.hasFlag(128) && !a.hasFlag(256)
                    && Utils.intersects(attackBox, a.getBodyBox())
                    && a.takeBlow(this)) {
                allow = true;
            }
        }
        return allow;
    }

    /**
     * 根据按键决定下一步的移动决/攻击决状态
     */
    public final void readKeys() {
        // Clears the request, then rebuilds it from this frame's input according to the current
        // action. The value of counters[0] is captured before the hotkeys run.
        prevMoveState = moveState;
        prevMoveTarget = moveTarget;
        moveState = -1;
        moveTarget = -1;
        short preDR = counters[0];
        // 快捷栏按键处理,返回技能编号
        int skillId = triggerEquipHotkeys();
        switch(state[3]) {
        // While idle, checks run in a fixed priority: attack key, then double-tap to run, then
        // hold to walk, then a single press to only turn, and finally a skill. Direction masks 1,
        // 2, 4 and 8 map to facings 2, 3, 0 and 1.
        case 0:
            if(Input.isPressed(16384)) {
                moveState = 3;
                moveTarget = state[15];
            } else if(Input.isKeyDoubleTapped(1)) {
                moveState = 2;
                moveTarget = 2;
                actionTimer = 5;
            } else if(Input.isKeyDoubleTapped(2)) {
                moveState = 2;
                moveTarget = 3;
                actionTimer = 5;
            } else if(Input.isKeyDoubleTapped(4)) {
                moveState = 2;
                moveTarget = 0;
                actionTimer = 5;
            } else if(Input.isKeyDoubleTapped(8)) {
                moveState = 2;
                moveTarget = 1;
                actionTimer = 5;
            } else if(Input.isKeyHeld(1)) {
                moveState = 1;
                moveTarget = 2;
            } else if(Input.isKeyHeld(2)) {
                moveState = 1;
                moveTarget = 3;
            } else if(Input.isKeyHeld(4)) {
                moveState = 1;
                moveTarget = 0;
            } else if(Input.isKeyHeld(8)) {
                moveState = 1;
                moveTarget = 1;
            } else if(Input.isPressed(1)) {
                // 只转向
                moveTarget = 2;
            } else if(Input.isPressed(2)) {
                moveTarget = 3;
            } else if(Input.isPressed(4)) {
                moveTarget = 0;
            } else if(Input.isPressed(8)) {
                moveTarget = 1;
            } else if(skillId >= 0 && !hasFlag(16384) && !transformed) {
                // 使用技能需要消耗MP
                if(stats[6] >= GoodsData.getSkillCost( (byte)skillId )) {
                    switch(skillId) {
                    case 0:
                        moveState = 5;
                        moveTarget = state[15];
                        break;
                    case 1:
                        moveState = 6;
                        moveTarget = state[15];
                        break;
                    case 2:
                        moveState = 7;
                        moveTarget = state[15];
                        break;
                    default:
                        break;
                    }
                    stats[6] -= GoodsData.getSkillCost( (byte)skillId );
                } else {
                    GameScreens.flashBar();
                }
            }
            break;
        case 1:
            // While walking, key 64 does nothing, key 128 or 16384 starts an attack, and a held
            // direction keeps walking. With no key held the request stays -1, so updateChase
            // returns to idle.
            if(Input.isPressed(64)) {
                System.out.println("Nhân vật bấm phím này không hành động");
                break;
            }
            if(!Input.isPressed(128) && !Input.isPressed(16384)) {
                if(Input.isKeyHeld(1)) {
                    moveState = 1;
                    moveTarget = 2;
                } else if(Input.isKeyHeld(2)) {
                    moveState = 1;
                    moveTarget = 3;
                } else if(Input.isKeyHeld(4)) {
                    moveState = 1;
                    moveTarget = 0;
                } else if(Input.isKeyHeld(8)) {
                    moveState = 1;
                    moveTarget = 1;
                }
                break;
            }
            moveState = 3;
            moveTarget = state[15];
            break;
        case 5:
            // 攻击中再按攻击键准备连击
            if(Input.isPressed(16384)
                    && animIndex == 0
                            && preDR >= 0 && preDR <= 3) {
                moveState = 4;
                moveTarget = state[15];
            }
            break;
        case 9:
            if(Input.isPressed(64)) {
                System.out.println("Nhân vật bấm phím này không hành động");
            } else if(Input.isPressed(16384)) {
                System.out.println("Nhân vật bấm phím này không hành động");
            } else if(Input.isKeyHeld(1)) {
                // 改变跑动方向,同方向则停止
                if(2 != getFacing()) {
                    moveState = 2;
                    moveTarget = 2;
                    actionTimer = 5;
                } else {
                    actionTimer = 0;
                }
            } else if(Input.isKeyHeld(2)) {
                if(3 != getFacing()) {
                    moveState = 2;
                    moveTarget = 3;
                    actionTimer = 5;
                } else {
                    actionTimer = 0;
                }
            } else if(Input.isKeyHeld(4)) {
                if(0 != getFacing()) {
                    moveState = 2;
                    moveTarget = 0;
                    actionTimer = 5;
                } else {
                    actionTimer = 0;
                }
            } else if(Input.isKeyHeld(8)) {
                if(1 != getFacing()) {
                    moveState = 2;
                    moveTarget = 1;
                    actionTimer = 5;
                } else {
                    actionTimer = 0;
                }
            }
            break;
        default:
            break;
        }
        // 循环切换两个显示开关
        if(Input.isPressed(16)) {
            Game.viewMode++;
            if(Game.viewMode > 3) {
                Game.viewMode = 0;
            }
            switch(Game.viewMode) {
            case 0:
                Game.showOverlay = false;
                Game.showDebug = false;
                break;
            case 1:
                Game.showOverlay = false;
                Game.showDebug = true;
                break;
            case 2:
                Game.showOverlay = true;
                Game.showDebug = true;
                break;
            case 3:
                Game.showOverlay = true;
                Game.showDebug = false;
                break;
            default:
                break;
            }
        }
    }

    /** 获得怪物经验,双倍经验状态下翻倍 */
    public final void addExpFrom(Actor monster) {
        // The monster's stats[10] is the experience awarded, doubled when doubleExp is set, and it
        // can trigger several level-ups at once.
        int exp = monster.stats[10];
        if(this.doubleExp) {
            exp *= 2;
        }
        stats[10] += exp;
        levelUpIfReady();
    }

    /** 保存主角的状态数据 */
    public void save(DataOutputStream out) throws Exception {
        // 状态
        Utils.writeShorts(state, out);
        // 属性
        Utils.writeInts(this.stats, out);
        // Written after state and stats; load reads these fields back in exactly this order.
        out.writeInt(age);
        // 背包
        out.writeShort(bagCapacity);
        // Every one of the 60 slots gets a tag byte: 0 for empty, 1 for a drug, 2 for equipment. A
        // drug or equipment tag is followed by its id and its own data.
        for(int i=0;i<bag.length;++i) {
            Object obj = bag[i];
            if(obj != null) {
                if(obj instanceof Drug) {
                    out.writeByte(1);
                    out.writeShort( ( (Drug)obj).getId());
                    ( (Drug)obj).save(out);
                } else if(obj instanceof Equipment) {
                    out.writeByte(2);
                    out.writeShort( ( (Equipment)obj).getTypeId());
                    Equipment equip = (Equipment)obj;
                    equip.save(out);
                }
            } else {
                out.writeByte(0);
            }
        }
        // 已装备的背包索引
        for(int i=0;i<equipped.length;++i) {
            if(equipped[i] != null) {
                out.writeShort(equipped[i].slot);
            } else {
                out.writeShort( -1);
            }
        }
        // 槽外观
        if(palette != null) {
            out.writeByte(1);
            Utils.writeShorts(palette, out);
        } else {
            out.writeByte( -1);
        }
        // 技能数据
        Utils.writeTable(GoodsData.skillState, out);
        // buff
        Utils.writeInts(buffTimers, out);
        for(int i=0;i<buffItems.length;++i) {
            if(buffItems[i] != null) {
                out.writeShort(buffItems[i].getId());
            } else {
                out.writeShort( -1);
            }
        }
        // flags, counts and levels are written together per index, so all three must have at least
        // the length of flags.
        for(int i=0;i<flags.length;++i) {
            out.writeBoolean(flags[i]);
            out.writeInt(counts[i]);
            out.writeShort(levels[i]);
        }
        // Written last because it is static state and not part of the per-instance data above.
        out.writeBoolean(transformed);
    }

    /** 读取主角的状态数据 */
    public void load(DataInputStream in) throws Exception {
        // 状态
        setData(Utils.readShorts(in));
        // 属性
        setStats(Utils.readInts(in));
        this.age = in.readInt();
        // 背包
        bagCapacity = in.readShort();
        // Tags other than 0, 1 and 2 leave the slot unchanged.
        for(int i=0;i<bag.length;++i) {
            switch(in.readByte()) {
            case 0:
                bag[i] = null;
                break;
            case 1:
                Drug drug = Drug.produce(in.readShort());
                drug.load(in);
                bag[i] = drug;
                break;
            case 2:
                Equipment equip = Equipment.produceEquip(in.readShort());
                equip.load(in);
                bag[i] = equip;
                break;
            default:
                break;
            }
        }
        // 已装备的背包索引
        short idx = 0;
        for(int i=0;i<equipped.length;++i) {
            // Equipped entries point at the objects just loaded into the bag, so this loop must
            // run after the bag loop.
            if( (idx = in.readShort()) >= 0) {
                equipped[i] = (Equipment)bag[idx];
            } else {
                equipped[i] = null;
            }
        }
        // 槽外观
        if(in.readByte() >= 0) {
            palette = Utils.readShorts(in);
        }
        // 技能数据
        GoodsData.skillState = Utils.readTable(in);
        // Buffs are reset before the saved timers are read. Drugs for the buffs are new objects
        // built from their ids, not the objects in the bag.
        clearBuffs();
        // buff
        buffTimers = Utils.readInts(in);
        for(int i=0;i<buffItems.length;++i) {
            if( (idx = in.readShort()) >= 0) {
                buffItems[i] = Drug.produce(idx);
            } else {
                buffItems[i] = null;
            }
        }
        for(int i=0;i<flags.length;++i) {
            flags[i] = in.readBoolean();
            counts[i] = in.readInt();
            levels[i] = in.readShort();
        }
        transformed = in.readBoolean();
    }

    private void clearSkillBindings() {
        // Sets all 15 entries to -1.
        for(int i=0;i<aaEffect.length;++i) aaEffect[i] = -1;
    }

    //------------模块(部分)------------

    public boolean canAct() {
        // True for actions 0, 1, 3, 4 and 9; false for attacking, hurt and any other action.
        switch(state[3]) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 9:
            return true;
        default:
            return false;
        }
    }

    /** 当前攻击力,技能攻击时加上技能加成 */
    public int getAttackPower() {
        // For skill attacks, animIndex % 3 recovers the skill index: 3 gives 0, 4 gives 1 and 2
        // gives 2. That skill's level stat 0 is added to stats[8]. The basic swings (animIndex 0
        // and 1) use stats[8] alone.
        if(animIndex == 2 || animIndex == 3 || animIndex == 4) {
            int idx = animIndex % 3;
            return stats[8] + GoodsData.getLevelStat( (byte)idx, (byte)0);
        } else {
            return stats[8];
        }
    }

    //---------------Static Operation---------------
    //-----------buff--------------

    /** 清除所有buff */
    public static void clearBuffs() {
        // Resets every slot through clearBuff. Unlike expiry in tickBuffs, this does not call
        // removeEffect.
        for(int i=0;i<buffTimers.length;++i) {
            clearBuff(i);
        }
    }
    /** 清除指定索引的buff */
    public static void clearBuff(int index) {
        // Indices outside 0 to 4 are ignored.
        if(index < 0 || index >= buffTimers.length) return;
        buffTimers[index] = 0;
        buffItems[index] = null;
    }

    /** 获取空闲buff槽索引,没有时返回-1 */
    public static int findFreeBuffSlot() {
        // A slot whose timer is zero or below counts as free, even if a drug is still recorded
        // there.
        for(int i=0;i<buffTimers.length;++i) {
            if(buffTimers[i] <= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置buff
     *
     * @param slot  buff槽
     * @param drug  产生buff的药品
     * @param ticks 持续帧数
     */
    public static void setBuff(int slot, Drug drug, int ticks) {
        // Overwrites the slot without removing any earlier effect; useItem handles that when it
        // falls back to slot 0.
        buffTimers[slot] = ticks;
        buffItems[slot] = drug;
    }

    /** 在主循环中定时更新buff */
    public static void tickBuffs() {
        // Each running timer drops by one per call. The drug's effect is removed only on the call
        // that reaches exactly 0.
        for(int i=0;i<buffTimers.length;++i) {
            if(buffTimers[i] > 0) {
                --buffTimers[i];
                if(buffTimers[i] == 0) {
                    // buff到期
                    buffItems[i].removeEffect();
                    buffItems[i] = null;
                }
            }
        }
    }

    //---------bag operation----------

    /**
     * 把物品放入背包第一个空格
     * 返回值:
     *     0.放入成功
     *     1.背包已满
     */
    public static byte addToBag(Object o) {
        // Fills the first empty slot below bagCapacity and records that index in the item's slot
        // field. Other code such as unequip, saveEquipSlots and synthesis relies on that field.
        for(int i=0;i<bagCapacity;++i) {
            if(bag[i] == null) {
                bag[i] = o;
                if(o instanceof Drug) {
                    ( (Drug)o).slot = (short)i;
                } else if(o instanceof Equipment) {
                    ( (Equipment)o).slot = (short)i;
                }
                return 0;
            }
        }
        return 1;
    }

    /** 移除背包指定索引处的物品,同时清除其快捷栏绑定 */
    public static void removeFromBag(int index) {
        // A drug gets slot -1, and any hotkey id bound to it becomes -1. The matching entry in
        // equipSlotItems is dropped later, when drawEquipSlots sees the negative slot.
        if(bag[index] instanceof Drug) {
            ( (Drug)bag[index]).slot = -1;
            if( ( (Drug)bag[index]).shortcutIndex != -1) {
                equipSlotIds[ ( (Drug)bag[index]).shortcutIndex] = -1;
            }
        }
        bag[index] = null;
    }
    /** 删除背包中所有物品 */
    public static void clearBag() {
        // Empties all 60 slots, including those above bagCapacity.
        for(int i=0;i<bag.length;++i) {
            bag[i] = null;
        }
    }
    /** 返回指定索引处的物品(不移除),索引无效时返回null */
    public static Object getBagEntry(int index) {
        // Accepts indices from 0 through bagCapacity inclusive and returns null for any other
        // index.
        return index >= 0 && index <= Hero.bagCapacity ? bag[index] : null;
    }
    /** 清空快捷栏 */
    public static void resetEquipSlots() {
        // Every slot gets id -1, no drug and flag -1.
        for(int i=0;i<equipSlotIds.length;++i) {
            equipSlotIds[i] = -1;
            equipSlotItems[i] = null;
            equipSlotFlags[i] = -1;
        }
    }
    /** 保存快捷栏数据 */
    public static void saveEquipSlots(
            DataOutputStream out) throws Exception {
        // Drugs are saved as their bag slot, not their id, so loading must relink them against a
        // bag that has already been loaded.
        Utils.writeInts(equipSlotIds, out);
        Utils.writeInts(equipSlotFlags, out);
        for(int i=0;i<equipSlotItems.length;++i) {
            if(equipSlotItems[i] != null) {
                out.writeShort(equipSlotItems[i].slot);
            } else {
                out.writeShort( -1);
            }
        }
    }
    /** 加载快捷栏数据 */
    public static void loadEquipSlots(DataInputStream in)
            throws Exception {
        // The reset runs first so that item slots which fail to relink stay null.
        Hero.resetEquipSlots();
        equipSlotIds = Utils.readInts(in);
        equipSlotFlags = Utils.readInts(in);
        short bagIndex = 0;
        for(int i=0;i<equipSlotItems.length;++i) {
            // A slot is relinked only when the saved index points at a drug in the loaded bag; a
            // different item type there leaves the slot empty.
            if( (bagIndex = in.readShort()) >= 0
                    // 背包里这个位置可能存放着别的,因此要判断
                    && bag[bagIndex] instanceof Drug) {
                equipSlotItems[i] = (Drug)bag[bagIndex];
            }
        }
    }

    //----------Hotkey-----------
    /** 处理快捷栏按键:0~3使用药品,4~5返回技能编号(无则-1) */
    public int triggerEquipHotkeys() {
        // All six slots are checked each call. Item slots 0 to 3 use the drug at their bag index
        // right away, and the return value of useItem is ignored. Skill slots 4 and 5 give their
        // skill id; if both are pressed, slot 5 wins. Returns -1 when no skill slot is pressed.
        int skillId = -1;
        for(int j=0;j<keyMasks.length;++j) {
            if(Input.isPressed(keyMasks[j])) {
                switch(j) {
                case 0:
                case 1:
                case 2:
                case 3:
                    if(equipSlotIds[j] != -1) {
                        useItem(equipSlotIds[j]);
                    }
                    break;
                default:
                    skillId = equipSlotIds[j];
                }
            }
        }
        return skillId;
    }

    /** 返回快捷栏数据的副本 */
    public int[] getShortcuts() {
        // The copy lets callers keep a snapshot that later hotkey changes do not alter.
        int[] shortcuts = new int[equipSlotIds.length];
        System.arraycopy(equipSlotIds, 0,
                shortcuts, 0, shortcuts.length);
        return shortcuts;
    }
    /** 恢复快捷栏数据并重建药品和技能的绑定 */
    public void setShortcuts(int[] shortcuts) {
        // After copying in the ids, every drug's slot field is set to its bag index and its
        // binding is cleared. Column 2 of each skill entry is also reset to -1. Then item slots 0
        // to 3 and skill slots 4 and 5 are linked again.
        System.arraycopy(shortcuts, 0,
                equipSlotIds, 0, equipSlotIds.length);
        // 先清除所有药品的快捷栏绑定
        for(int i=0;i<bag.length;++i) {
            if(bag[i] != null && bag[i] instanceof Drug) {
                ( (Drug)bag[i]).slot = (short)i;
                ( (Drug)bag[i]).shortcutIndex = -1;
            }
        }
        for(int i=0;i<GoodsData.skillState.length;++i) {
            GoodsData.skillState[i][2] = -1;
        }
        for(int i=0;i<=3;++i) {
            if(equipSlotIds[i] == -1) continue;
            // The bag entry at a bound index is cast to Drug, so item slots must only hold indices
            // of drugs.
            Drug drug = (Drug)bag[equipSlotIds[i]];
            if(drug != null) {
                equipSlotItems[i] = drug;
                drug.shortcutIndex = (byte)i;
            }
        }
        for(int i=4;i<=5;++i) {
            if(equipSlotIds[i] == -1) continue;
            // Bound skills are marked with 1 in column 2 of their GoodsData.skillState row.
            GoodsData.skillState[equipSlotIds[i]][2] = 1;
        }
    }

    /** 绘制快捷栏 */
    public static void drawEquipSlots(Graphics g) {
        // Each slot gets a filled background and a border before its content is drawn.
        Drug drug = null;
        for(int i=0;i<=3;++i) {
            // 填充底
            g.setColor(0x28191C);
            g.fillRect(slotRects[i][1], slotRects[i][2],
                    20, 20);
            g.setColor(0xF3C54D);
            g.drawRect(slotRects[i][1], slotRects[i][2],
                    20, 20);
            if(equipSlotIds[i] == -1) continue;
            drug = equipSlotItems[i];
            // A drug with no units left, or one removed from the bag (slot below 0), is unbound
            // here instead of being drawn.
            if(drug.count <= 0
                    || drug.slot < 0) {
                // 药品已用完或不在背包中
                equipSlotIds[i] = -1;
                equipSlotItems[i] = null;
                continue;
            }
            drug.draw(g, slotRects[i], true, false);
        }
        for(int i=4;i<=5;++i) {
            // 填充底
            g.setColor(0x28191C);
            g.fillRect(slotRects[i][1], slotRects[i][2],
                    20, 20);
            g.setColor(0xF3C54D);
            g.drawRect(slotRects[i][1], slotRects[i][2],
                    20, 20);
            if(equipSlotIds[i] == -1) continue;
            // 技能图标
            GameScreens.drawFrame(g, 1280 + equipSlotIds[i],
                                           slotRects[i]);
        }
    }
    //----------装备升级模块-------------------

    /**
     * 放入升级槽: 0.待升级装备 1.升级道具 2.升级材料
     */
    public int selectForSynthesis(int nSlot, Object o) {
        // Returns 0 on success, 1 when the stone limit is reached, 2 when the equipment is already
        // at 5 stars (stat 23), and 3 for a wrong item or slot number. An item placed in slot 0 or
        // 1 replaces the previous one, which goes back to the bag.
        if(nSlot == 0) {
            if(o instanceof Equipment) {
                Equipment equip = (Equipment)o;
                // 已达上限
                if( (equip.getStat(23) + 1) >= 6) {
                    return 2;
                }
                // A worn item is taken off first so its stats leave the hero before it leaves the
                // bag.
                if(equip.equipped) {
                    unequip(equip.slot);
                }
                // The item leaves the bag before the previous item is returned, so the freed slot
                // can take the previous item when the bag is full.
                removeFromBag(equip.slot);
                if(synthEquipment != null) {
                    addToBag(synthEquipment);
                }
                synthEquipment = equip;
            } else {
                return 3;
            }
        } else if(nSlot == 1) {
            if(o instanceof Drug) {
                // The crystal slot accepts only drugs whose value 0 is 4, and the stone slot only
                // value 6. The whole stack object moves, not a single unit.
                if( ( (Drug)o).getValue(0) != 4) {
                    return 3;
                }
                Drug drug = (Drug)o;
                removeFromBag(drug.slot);
                if(synthCrystal != null) {
                    addToBag(synthCrystal);
                }
                synthCrystal = drug;
            } else {
                return 3;
            }
        } else if(nSlot == 2) {
            if(o instanceof Drug) {
                if( ( (Drug)o).getValue(0) != 6) {
                    return 3;
                }
                Drug drug = (Drug)o;
                // 最多9个
                if(synthStones.size() >= 9) {
                    return 1;
                }
                synthStones.addElement(drug);
                removeFromBag(drug.slot);
            } else {
                return 3;
            }
        } else {
            return 3;
        }
        return 0;
    }

    /**
     * 升级成功率,由星级和材料数量决定
     */
    public int getSuccessRate(int level) {
        // The base rate falls by 10 per star, from 50 at 0 stars to 10 at 4. Any other star value
        // starts from 0. Each stone adds 10, so 2 stars with 3 stones gives 60.
        int baseRate = 0;
        switch(level) {
        case 0:
            baseRate = 50;
            break;
        case 1:
            baseRate = 40;
            break;
        case 2:
            baseRate = 30;
            break;
        case 3:
            baseRate = 20;
            break;
        case 4:
            baseRate = 10;
            break;
        default:
            break;
        }
        // 每个材料增加10
        return synthStones.size() * 10 + baseRate;
    }

    /**
     * 尝试升级装备,道具和材料无论成败都会消耗
     *
     * @return 0.升级成功 1.没有装备 2.没有道具 3.升级失败
     */
    public int synthesize() {
        // Returns 1 with no equipment and 2 with no crystal. In those two cases nothing is
        // consumed.
        if(synthEquipment == null) {
            return 1;
        }
        if(synthCrystal == null) {
            return 2;
        }
        int returnResult = 0;
        int rate = getSuccessRate(synthEquipment.getStat(23));
        // The single-pass loop lets a failed roll, or a nonzero result from levelUp, jump straight
        // to the shared cleanup with result 3. On failure the equipment stays in the synthesis
        // slot.
        do {
            if(!Utils.rollChance(rate)) {
                returnResult = 3;
                break;
            }
            if(synthEquipment.levelUp() != 0) {
                returnResult = 3;
                break;
            }
            // 达到最高星级时放回背包
            if(synthEquipment.getStat(23) >= 5) {
                addToBag(synthEquipment);
                synthEquipment = null;
            }

        } while(false);
        // The crystal and stones are used up whether the upgrade succeeds or fails.
        synthCrystal = null;
        synthStones.removeAllElements();
        return returnResult;
    }

    /**
     * 把升级槽中的物品全部放回背包
     */
    public void clearSynthesis() {
        // Each held item goes back through addToBag, and each stone goes back as its own stack.
        // The slots and the stone list are then emptied.
        if(synthEquipment != null) {
            addToBag(synthEquipment);

        }
        if(synthCrystal != null) {
            addToBag(synthCrystal);
        }
        Drug drug = null;
        Enumeration itElem = synthStones.elements();
        while(itElem.hasMoreElements()) {
            drug = (Drug)itElem.nextElement();
            addToBag(drug);
        }
        synthEquipment = null;
        synthCrystal = null;
        synthStones.removeAllElements();
    }
}

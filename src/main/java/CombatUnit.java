import javax.microedition.lcdui.Graphics;

//combat unit
public class CombatUnit extends Actor
{
    /**
     * Rows are indexed by state (data[3]). Within a row, entry (v << 2) + direction picks the
     * frame, with four directions per animation step. Each row here holds one step, so kind 0 only
     * resolves while v is 0.
     */
    public static final short[][] baseTable=
                                 {
                                     {0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2},
                                     {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8},
                                     {9, 9, 10, 11}, {12, 12, 13, 14}, {15, 15, 16, 17},
                                     {3, 3, 4, 5}, {3, 3, 4, 5},
                                 };
    /**
     * Row 6 holds three steps of four, matching subStates 0 to 2 of updateHurt. For example,
     * subState 2 facing direction 3 reads entry 11, which is frame 17. Every other row holds a
     * single step.
     */
    public static final short[][] upgradeTable =
                                 {
                                     {0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2},
                                     {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8},
                                     {9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17},
                                     {18, 18, 19, 20}, {21, 21, 22, 23}, {3, 3, 4, 5}, {3, 3, 4, 5},
                                 };
    //frame table selector: 0 uses baseTable, 1 uses upgradeTable
    public int kind;

    //initialization table
    public void initStats()
    {
        setStats(new int[33]);
        data[15] = data[15];
        table[8] = data[23];
        table[9] = data[24];

        table[26] = data[22];  //alternative attack zone height
        table[27] = data[21];  //alternative attack zone width
        table[24] = data[20];  //attack zone height
        table[25] = data[19];  //attack zone width

        table[2] = data[16];//starting frame
        table[3] = data[17];
        table[21] = data[18];

        table[29] = data[25];//wait time
        table[32] = data[26];//cooldown time
        table[28] = data[27];//alternative attack trigger chance
        table[31] = data[29];//spontaneous action chance
        table[30] = data[30];//dodge chance

        table[12] = data[35];
        table[18] = data[36];
        table[13] = data[37];
        table[19] = data[38];
        table[14] = data[39];
        table[20] = data[40];

        // table[4] and table[5] both start from the same loaded value.
        table[4] = table[5] = data[44];
        table[10] = data[45];
    }

    //constructor
    public CombatUnit(int kind)
    {
        this.kind = kind;
    }

    /*
     * update sprite frame
     */
    public void updateFrame()
    {
        // v stays 0 except in state 5, where the attack step is used, and in state 6 for kind 1
        // only, where subState is used. Kind 0 has a single step in row 6.
        byte v = 0;
        switch (data[3])
        {
            case 5://attack
                v = animIndex;
                break;
            case 6:
                if (kind == 1)
                    v = subState;
                break;
        }
        // A kind other than 0 or 1 leaves the frame unchanged.
        switch (kind)
        {
            case 0:
                super.setFrame(baseTable[data[3]][(v << 2) + data[15]]);
                break;
            case 1:
                super.setFrame(upgradeTable[data[3]][(v << 2) + data[15]]);
                break;
        }
    }
    /*
     * handle actions based on state
     */
    public boolean handleState()
    {
        // The base class gets the first say, so states 9 and 10 only run here when it declines.
        if (super.handleState()) return true;
        switch (data[3])
        {
            case 9://attack
                doAttack();
                return true;
            case 10://idle
                doIdle();
                return true;
            default:
                return false;
        }
    }

    /*
     * choose next action
     */
    public void updateIdle()
    {
        // The wait drains one per call before anything else is checked, so a waitTimer of 10 holds
        // the unit for ten calls.
        if (waitTimer > 0)
        {
            --waitTimer;
            return;
        }
        // While flags[2] is set the unit stays idle without picking a new state.
        if (flags[2]) return;
        if (isInRange())
            setState((short)9);
        else
            setState((short)1);
    }

    /*
     * start action
     */
    public void updateChase()
    {
        // The range check below still runs after this block, so a hero in range overrides the
        // return to state 0 in the same call.
        if (!tryMove(data[15]))
        {                                  //target has died, find a new target
            setDirection((short)getOppositeDirection());              //by default, it's addressed to the teammate
            waitTimer = 10;
            setState((short)0);
        }
        if (isInRange())
            setState((short)9);
        else if (isAnimationDone())
        {
            // A new facing in 0 to 3 is chosen when the move animation ends with the hero out of
            // range.
            setDirection((short)Utils.randomInt(4));
            waitTimer = 10;
            setState((short)0);
        }
    }

    /*
     * normal attack behavior
     */
    public void doAttack()
    {
        // tick counts the calls spent in this state; tick 1 is the entering call.
        ++tick;
        //restore skill launch timer
        if (tick == 1 || isAnimationDone())
        {
            // The turn only happens while faceDelay is 0. The reload is cast to byte, so a
            // table[32] above 127 wraps to a negative value.
            if (faceDelay == 0)
            {
                setDirection(getDirectionTo(Game.hero));             //set the target to the hero
                faceDelay = (byte)table[32];
            }
        }
        boolean ok = tryMove(data[15]);    //target must be valid
        //current target out of range or invalid
        if (!isInRange() || !ok)
        {
            waitTimer = 15;
            setState((short)0);
        }
        // This is checked last, so a hero in the alternate zone starts state 5 even when the lines
        // above just set state 0.
        if (isInAltRange() && attackCooldown == 0) //can use advanced attack
        {
            // Row 5 of both tables holds one step, so animIndex must stay 0 here.
            animIndex = 0;
            setState((short)5);
        }
    }

    public void attack()
    {
        // Progress steps add to counters[1] only until a hit lands.
        if (!hitLanded)
            if (getProgressStep() > 0) counters[1] += getProgressStep();
        if (isAttacking())
        {
            advance();
            if (isHitFrame())
            {
                hitLanded = strikeTargets();
                if (hitLanded)
                {
                }
            }
        }
        if (isAnimationDone())
        {
            // The cooldown is reloaded when the animation finishes, not when the hit lands.
            attackCooldown = (short)table[29];
            setState((short)0);
        }
    }

    /*
     * standby
     */
    public void doIdle()
    {
    }
    /*
     * character entrance in the scene
     */
    public void updateDodge()
    {
        ++tick;
        if (tick == 1)
        {
            showMessage(-1, "Qu\u1ed1c ph\u00f2ng");
        }
        //temporarily use the map's frame for table[2]
        short temp = (short)table[2];
        // The speed for stage frame counters[0] stands in for table[2] during this one move, which
        // steps away from the facing.
        table[2] = Stage.instances[data[6]].getSpeed(data[7],
                        counters[0]);
        tryMove(getOppositeDirection());
        // Restoring right after the move keeps the unit's own value in table[2] for every other
        // state.
        table[2] = temp;
        if (isAnimationDone())
        {
            //chance for spontaneous action
            if (Utils.rollChance(table[31]))
            {
                // A successful table[31] roll chains the dodge straight into attack step 0.
                animIndex = 0;
                setState((short)5);
            }
            else
            {
                setState((short)0);
            }
        }
    }

    /*
     * update character's independent behavior in the scene
     */
    public void updateHurt()
    {
        ++tick;
        boolean exit = false;
        switch (subState)
        {
            case 0:
                waitStep();
                break;
            case 1:
                moveStep();
                break;
            case 2:
                moveStep();
                // Only on the last frame of the stage animation, and only once counters[1] exceeds
                // 20, is the extra random exit rolled.
                if (counters[0] + 1 >= Stage.instances[data[6]].frameCounts[data[7]])
                {
                    if (counters[1] > 20 && Utils.rollChance(1, 100))
                        exit = true;
                }
                break;
        }
        // tick > 1 keeps the state from ending on the call that enters it.
        if (exit || (tick > 1 && isAnimationDone()))
        {        //exit the scene randomly
            setState((short)0);
            // subState is reset so the next entry into this state starts at step 0.
            subState = 0;
        }
    }

    /*
     * render special effects of the sprite
     */
    public void updateDying()
    {
        // When the animation ends, x1 and y1 snap to the tile cell the unit stands in, one pixel
        // inside its corner. With 16-pixel tiles, x 37 gives 33.
        if (isAnimationDone())
        {
            //find the exact grid of the character
            int x1 = data[8] / TileMap.tileWidth() * TileMap.tileWidth() + 1;
            int y1 = data[9] / TileMap.tileHeight() * TileMap.tileHeight() + 1;
            int x2 = x1 + TileMap.tileWidth() - 2;
            int y2 = y1 + TileMap.tileWidth() - 2;
            // Each effect rolls data[31] on its own, so anywhere from none to all three may
            // appear. Effect 2 needs data[34] above 0, while the others accept 0.
            if (Utils.rollChance(data[31]) && data[33] >= 0)
                Effect.create((byte)0, data[33]).setPosition((short)x1, (short)y1);
            if (Utils.rollChance(data[31]) && data[32] >= 0)
                Effect.create((byte)1, data[32]).setPosition((short)x1, (short)y1);
            if (Utils.rollChance(data[31]) && data[34] > 0)
                Effect.create((byte)2, data[34]).setPosition((short)x1, (short)y1);
        }
        // The base dying step always runs, after the effects.
        super.updateDying();
    }

    //can attack
    public boolean isInRange()
    {
        // The zone follows the facing, so a turn can change the result without any movement.
        return Utils.inZone(Actor.toFacing(data[15]),
                                 data[8], data[9],
                                 table[24],
                                 table[25],
                                 Game.hero.data[8],
                                 Game.hero.data[9]);
    }

    //can use the alternative attack
    public boolean isInAltRange()
    {
        return Utils.inZone(Actor.toFacing(data[15]),
                                 data[8], data[9],
                                 table[26],
                                 table[27],
                                 Game.hero.data[8],
                                 Game.hero.data[9]);
    }

    /*
     * strikes every actor under the attack box; true when one is hit
     */
    public boolean strikeTargets()
    {
        boolean ok = false;
        // Every actor whose body box overlaps is struck; the loop does not stop at the first hit.
        for (int i = 0; i < Game.actors.length; ++i)
            if (Utils.intersects(getAttackBox(), Game.actors[i].getBodyBox()))
                if (Game.actors[i].takeBlow(this)) ok = true;
        return ok;
    }

    /*
     * attack
     */
    public boolean takeBlow(Actor attacker)
    {
        // In states 7 and 2, and in state 6 while guard is above 0, blows are ignored and count as
        // no hit.
        if (data[3] == 7 || data[3] == 2 ||
                (data[3] == 6 && guard > 0)) return false;
        // The dodge chance is the full table[30] with the hero ahead, a third with the hero
        // behind, and two thirds to the side. The division comes first, so 50 gives 50, 16 and 32.
        int chance = 0;
        //dodge adjustment
        if (getDirectionTo(Game.hero) == data[15]) chance = table[30]; //if the hero is the main target
        else if (getOppositeDirection() == getDirectionTo(Game.hero)) //if the hero is the teammate
            chance = table[30] / 3; //one third
        else chance = table[30] / 3 * 2; //two thirds
        //dodge
        if (Utils.rollChance(chance) && !flags[2])
        {
            // Facing the attacker and entering state 7 makes further blows return false until the
            // state changes.
            setDirection(getDirectionTo(attacker));
            setState((short)7);
            return false;
        }
        else
            return super.takeBlow(attacker);
    }

    /*
     * active effect
     */
    public boolean takeBullet(Bullet bullet)
    {
        // The same rules as takeBlow apply, but a dodged bullet does not turn the unit.
        if (data[3] == 7 || data[3] == 2 ||
                (data[3] == 6 && guard > 0)) return false;
        int chance = 0; //dodge adjustment
        if (getDirectionTo(Game.hero) == data[15])
            chance = table[30];    //if the hero is the main target
        else if (getOppositeDirection() == getDirectionTo(Game.hero)) //if the hero is the teammate
            chance = table[30] / 3; //one third
        else
            chance = table[30] / 3 * 2; //two thirds
        //dodge
        if (Utils.rollChance(chance) && !flags[2])
        {
            setState((short)7);
            return false;
        }
        else return super.takeBullet(bullet);
    }

    public void paint(Graphics g, int cameraX, int cameraY)
    {
        super.paint(g, cameraX, cameraY);
    }

}

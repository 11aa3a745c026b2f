/*
 * Melee enemy driven by Actor's state machine. initStats copies the spawn record in data into the
 * attrs slots. updateIdle and updateChase move the unit around until the hero enters its attack
 * zone; startAttack then closes in and switches to state 5 once the strike zone is reached and the
 * cooldown is zero. On taking damage it may split: updateHurt measures health lost since the last
 * split, findOpenDirection stores two free positions in the probe fields, and splitOff clones the
 * unit onto one and moves itself to the other. Only units with original set split or roll death
 * drops.
 */
import javax.microedition.lcdui.Graphics;

public class MonsterUnit extends Actor {
   private int variant;
   /**
    * Both tables are indexed by state, then by animIndex*4 plus facing. They differ only in row
    * 11, the state that dispatches to splitOff, where B holds a single frame.
    */
   public static final short[][] animFramesA;
   public static final short[][] animFramesB;
   /**
    * Cleared on clones, so copies never split again and never roll drops.
    */
   private boolean original = true;
   /**
    * Health at spawn or at the last split; updateHurt uses it as the baseline for the one-fifth
    * loss test.
    */
   private int lastHealth = 0;
   /**
    * moveDir and the four probe fields are written by findOpenDirection and read by updateHurt and
    * splitOff.
    */
   private int moveDir = 0;
   private int probeX = 0;
   private int probeY = 0;
   private int probeX2 = 0;
   private int probeY2 = 0;

   static {
      animFramesA = new short[][]{{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8}, {9, 9, 10, 11}, {12, 12, 13, 14}, {15, 15, 16, 17}, {3, 3, 4, 5}, {3, 3, 4, 5}, {18, 18, 19, 20}};
      animFramesB = new short[][]{{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8}, {9, 9, 10, 11}, {12, 12, 13, 14}, {15, 15, 16, 17}, {3, 3, 4, 5}, {3, 3, 4, 5}, {18, 18, 18, 18}};
   }

   public MonsterUnit(int variant) {
      this.variant = variant;
   }

   /**
    * attrs 4 and 5 both take data[44], and lastHealth starts at that value, so the first split is
    * measured from full health.
    */
   public void initStats() {
      this.setStats(new int[33]);
      this.data[15] = this.data[15];
      this.attrs[8] = this.data[23];
      this.attrs[9] = this.data[24];
      this.attrs[26] = this.data[22];
      this.attrs[27] = this.data[21];
      this.attrs[24] = this.data[20];
      this.attrs[25] = this.data[19];
      this.attrs[2] = this.data[16];
      this.attrs[3] = this.data[17];
      this.attrs[21] = this.data[18];
      this.attrs[29] = this.data[25];
      this.attrs[32] = this.data[26];
      this.attrs[28] = this.data[27];
      this.attrs[31] = this.data[29];
      this.attrs[30] = this.data[30];
      this.attrs[12] = this.data[35];
      this.attrs[18] = this.data[36];
      this.attrs[13] = this.data[37];
      this.attrs[19] = this.data[38];
      this.attrs[14] = this.data[39];
      this.attrs[20] = this.data[40];
      this.attrs[4] = this.attrs[5] = this.data[44];
      this.attrs[10] = this.data[45];
      this.lastHealth = this.attrs[4];
   }

   /**
    * Only in state 5 does animIndex shift the column; in every other state the column is just the
    * facing. A variant other than 0 or 1 leaves the frame unchanged.
    */
   public void updateFrame() {
      byte frameSet = 0;
      switch(this.data[3]) {
      case 5:
         frameSet = this.animIndex;
         break;
      case 6:
         frameSet = 0;
      }

      if(this.variant == 0) {
         super.setFrame(animFramesA[this.data[3]][(frameSet << 2) + this.data[15]]);
      } else if(this.variant == 1) {
         super.setFrame(animFramesB[this.data[3]][(frameSet << 2) + this.data[15]]);
      }

   }

   /**
    * States 9, 10 and 11 are handled here only when the base class did not consume the state.
    */
   public boolean handleState() {
      if(super.handleState()) {
         return true;
      } else {
         switch(this.data[3]) {
         case 9:
            this.startAttack();
            return true;
         case 10:
            this.onRetreat();
            return true;
         case 11:
            this.splitOff();
            return true;
         default:
            return false;
         }
      }
   }

   /**
    * waitTimer is drained first. With flags[2] set, the unit stays idle even after the timer
    * expires.
    */
   public void updateIdle() {
      if(this.waitTimer > 0) {
         --this.waitTimer;
      } else {
         if(this.flags[2]) {
            return;
         }

         if(this.isInAttackRange()) {
            this.setState((short)9);
         } else {
            this.setState((short)1);
         }
      }

   }

   /**
    * A blocked move turns the unit around and queues a 10-tick idle. The range check that follows
    * can still override that into state 9 on the same tick.
    */
   public void updateChase() {
      if(!this.tryMove(this.data[15])) {
         this.setDirection((short)this.getOppositeDirection());
         this.waitTimer = 10;
         this.setState((short)0);
      }

      if(this.isInAttackRange()) {
         this.setState((short)9);
      } else if(this.isAnimationDone()) {
         this.setDirection((short)Utils.randomInt(4));
         this.waitTimer = 10;
         this.setState((short)0);
      }

   }

   /**
    * The unit re-aims at the hero only on the first tick or when an animation ends, and only while
    * faceDelay is 0; faceDelay is then reloaded from attrs[32].
    */
   public void startAttack() {
      ++this.tick;
      if((this.tick == 1 || this.isAnimationDone()) && this.faceDelay == 0) {
         this.setDirection(this.getDirectionTo(Game.hero));
         this.faceDelay = (byte)this.attrs[32];
      }

      boolean moved = this.tryMove(this.data[15]);
      // Leaving the zone or being blocked falls back to idle for 15 ticks. The strike check below
      // can still switch to state 5 on this tick.
      if(!this.isInAttackRange() || !moved) {
         this.waitTimer = 15;
         this.setState((short)0);
      }

      if(this.isInStrikeRange() && this.attackCooldown == 0) {
         this.animIndex = 0;
         this.setState((short)5);
      }

   }

   /**
    * counters[1] accumulates the progress step until a hit lands. At the end of the animation, the
    * cooldown is reloaded from attrs[29].
    */
   public void attack() {
      if(!this.hitLanded && this.getProgressStep() > 0) {
         this.counters[1] += this.getProgressStep();
      }

      if(this.isAttacking()) {
         this.advance();
         if(this.isHitFrame()) {
            this.hitLanded = this.strikeTargets();
            if(this.hitLanded) {
               ;
            }
         }
      }

      if(this.isAnimationDone()) {
         this.attackCooldown = (short)this.attrs[29];
         this.setState((short)0);
      }

   }

   // Spawns a copy on one probed side and moves this unit to the opposite side.
   public void splitOff() {
      ++this.tick;
      if(this.isAnimationDone()) {
         // The probe positions come from the findOpenDirection call in updateHurt, so this method
         // depends on that call having just run. The clone inherits current and maximum health,
         // gets data[5] = -1 and attrs[10] = 0, and is marked non-original.
         MonsterUnit copy = (MonsterUnit)Game.cloneActor(this);
         copy.moveTo((short)this.probeX, (short)this.probeY);
         copy.attrs[5] = this.attrs[5];
         copy.attrs[4] = this.attrs[4];
         copy.data[5] = -1;
         copy.attrs[10] = 0;
         copy.original = false;
         this.moveTo((short)this.probeX2, (short)this.probeY2);
         this.setState((short)0);
      }

   }

   public void onRetreat() {
   }

   /**
    * Speed attrs[2] is swapped for the stage speed of the current frame only around the backward
    * move, then restored. When the animation ends, a roll against attrs[31] decides between a
    * counterattack and idle.
    */
   public void updateDodge() {
      ++this.tick;
      if(this.tick == 1) {
         this.showMessage(-1, "Ph\u00f2ng th\u1ee7");
      }

      short savedSpeed = (short)this.attrs[2];
      this.attrs[2] = Stage.instances[this.data[6]].getSpeed(this.data[7], this.counters[0]);
      this.tryMove(this.getOppositeDirection());
      this.attrs[2] = savedSpeed;
      if(this.isAnimationDone()) {
         if(Utils.rollChance(this.attrs[31])) {
            this.animIndex = 0;
            this.setState((short)5);
         } else {
            this.setState((short)0);
         }
      }

   }

   public void updateHurt() {
      ++this.tick;
      int routeDone = 0;
      switch(this.subState) {
      case 0:
         this.waitStep();
         break;
      case 1:
         this.moveStep();
         break;
      case 2:
         this.moveStep();
         // subState 2 can also end early: on the stage's last frame, with counters[1] above 20, a
         // 1-in-100 roll finishes the route.
         if(this.counters[0] + 1 >= Stage.instances[this.data[6]].frameCounts[this.data[7]] && this.counters[1] > 20 && Utils.rollChance(1, 100)) {
            routeDone = 1;
         }
      }

      if(routeDone != 0 || this.tick > 1 && this.isAnimationDone()) {
         boolean split = false;
         // Splits once the unit has lost more than a fifth of its health since the last split.
         if(this.lastHealth - this.attrs[4] > this.attrs[5] / 5 && this.original && !this.flags[2] && !this.flags[0] && !this.flags[1] && this.findOpenDirection() == 1) {
            // Resetting the baseline means each further split needs a new loss. Because attrs[5]/5
            // uses integer division, with a maximum of 100 a drop from 100 to 79 splits (21 > 20),
            // and the next split needs health below 59.
            this.lastHealth = this.attrs[4];
            split = true;
         }

         if(split) {
            // Facing is set to the moveDir chosen for the free pair, then state 11 runs splitOff.
            this.setDirection((short)this.moveDir);
            this.setState((short)11);
         } else {
            this.setState((short)0);
         }

         this.subState = 0;
      }

   }

   public void updateDying() {
      if(this.isAnimationDone() && this.original) {
         // Drops are placed at the enclosing tile's top-left corner plus one pixel. Each of the
         // three effects rolls separately against data[31].
         int tileX = this.data[8] / TileMap.tileWidth() * TileMap.tileWidth() + 1;
         int tileY = this.data[9] / TileMap.tileHeight() * TileMap.tileHeight() + 1;
         int tileRight = tileX + TileMap.tileWidth() - 2;
         int tileBottom = tileY + TileMap.tileWidth() - 2;
         if(Utils.rollChance(this.data[31]) && this.data[33] >= 0) {
            Effect.create((byte)0, this.data[33]).setPosition((short)tileX, (short)tileY);
         }

         if(Utils.rollChance(this.data[31]) && this.data[32] >= 0) {
            Effect.create((byte)1, this.data[32]).setPosition((short)tileX, (short)tileY);
         }

         if(Utils.rollChance(this.data[31]) && this.data[34] > 0) {
            Effect.create((byte)2, this.data[34]).setPosition((short)tileX, (short)tileY);
         }
      }

      super.updateDying();
   }

   // Probes the four axes for a pair of free tiles on opposite sides of the unit.
   private int findOpenDirection() {
      // The vertical axis is tried first, then the horizontal. Each probe sits 8 pixels to one
      // side and probe2 8 pixels to the opposite side. The first pair whose tiles are both 0
      // returns 1 and keeps the fields. On failure it returns 0, and the fields still hold the
      // last side tried.
      for(int side = 0; side < 4; ++side) {
         switch(side) {
         case 0:
            this.probeX = this.probeX2 = this.data[8];
            this.probeY = this.data[9] - 8;
            this.probeY2 = this.data[9] + 8;
            this.moveDir = 2;
            break;
         case 1:
            this.probeX = this.probeX2 = this.data[8];
            this.probeY = this.data[9] + 8;
            this.probeY2 = this.data[9] - 8;
            this.moveDir = 3;
            break;
         case 2:
            this.probeX = this.data[8] - 8;
            this.probeX2 = this.data[8] + 8;
            this.probeY = this.probeY2 = this.data[9];
            this.moveDir = 0;
            break;
         case 3:
            this.probeX = this.data[8] + 8;
            this.probeX2 = this.data[8] - 8;
            this.probeY = this.probeY2 = this.data[9];
            this.moveDir = 1;
         }

         if(TileMap.tileAt(this.probeX, this.probeY) == 0 && TileMap.tileAt(this.probeX2, this.probeY2) == 0) {
            return 1;
         }
      }

      return 0;
   }

   public boolean isInAttackRange() {
      // The attack zone uses attrs 24 and 25, oriented by the facing; the strike zone below uses
      // attrs 26 and 27.
      return Utils.inZone(Actor.toFacing(this.data[15]), this.data[8], this.data[9], this.attrs[24], this.attrs[25], Game.hero.data[8], Game.hero.data[9]);
   }

   public boolean isInStrikeRange() {
      return Utils.inZone(Actor.toFacing(this.data[15]), this.data[8], this.data[9], this.attrs[26], this.attrs[27], Game.hero.data[8], Game.hero.data[9]);
   }

   public boolean strikeTargets() {
      boolean hit = false;

      // Every actor whose body box overlaps the attack box is offered the blow. The result is true
      // if at least one of them accepted it.
      for(int index = 0; index < Game.actors.length; ++index) {
         if(Utils.intersects(this.getAttackBox(), Game.actors[index].getBodyBox()) && Game.actors[index].takeBlow(this)) {
            hit = true;
         }
      }

      return hit == true;
   }

   public boolean takeBlow(Actor attacker) {
      // Nothing happens in states 7 or 2, or in state 6 while guard is positive. The guard chance
      // depends on where the hero stands, not the attacker: the full attrs[30] when facing the
      // hero, a third when the hero is behind, two thirds otherwise. For example, 45 gives 45, 15
      // or 30.
      if(this.data[3] != 7 && this.data[3] != 2 && (this.data[3] != 6 || this.guard <= 0)) {
         boolean blocked = false;
         int guardChance;
         if(this.getDirectionTo(Game.hero) == this.data[15]) {
            guardChance = this.attrs[30];
         } else if(this.getOppositeDirection() == this.getDirectionTo(Game.hero)) {
            guardChance = this.attrs[30] / 3;
         } else {
            guardChance = this.attrs[30] / 3 * 2;
         }

         if(Utils.rollChance(guardChance) && !this.flags[2]) {
            // A successful guard turns toward the actual attacker and enters state 7, and the blow
            // is refused.
            this.setDirection(this.getDirectionTo(attacker));
            this.setState((short)7);
            return false;
         } else {
            return super.takeBlow(attacker);
         }
      } else {
         return false;
      }
   }

   public boolean takeBullet(Bullet bullet) {
      // Follows the same guard rule as takeBlow, except that a successful guard does not turn the
      // unit.
      if(this.data[3] != 7 && this.data[3] != 2 && (this.data[3] != 6 || this.guard <= 0)) {
         boolean blocked = false;
         int guardChance;
         if(this.getDirectionTo(Game.hero) == this.data[15]) {
            guardChance = this.attrs[30];
         } else if(this.getOppositeDirection() == this.getDirectionTo(Game.hero)) {
            guardChance = this.attrs[30] / 3;
         } else {
            guardChance = this.attrs[30] / 3 * 2;
         }

         if(Utils.rollChance(guardChance) && !this.flags[2]) {
            this.setState((short)7);
            return false;
         } else {
            return super.takeBullet(bullet);
         }
      } else {
         return false;
      }
   }

   public void paint(Graphics graphics, int x, int y) {
      super.paint(graphics, x, y);
   }
}

/*
 * Map object whose behaviour is selected by mode. In mode 0, it launches sideways and upward when
 * the hero enters its trigger zone, and is reset once out of view. In mode 1, it plays its state-1
 * animation while the hero stands in its body box in state 1, or, for a Hero, in state 9. In mode
 * 2, it drifts horizontally and wraps around the map. Modes 0 and 2 track their own posX and posY
 * and paint there instead of at the actor position.
 */
import javax.microedition.lcdui.Graphics;

public class SlidingBlock extends Actor {
   private int mode;
   /**
    * Rows are states and columns are facings; only state 1 shows frame 1.
    */
   public static final short[][] frameTable = new short[][]{{0, 0, 0, 0}, {1, 1, 1, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
   private int posX;
   private int posY;

   public SlidingBlock(int mode) {
      this.mode = mode;
   }

   public void initStats() {
      this.setStats(new int[23]);
      this.data[15] = this.data[15];
      this.attrs[21] = this.data[18];
      this.attrs[3] = this.data[17];
      this.attrs[2] = this.data[16];
      // Only the modes that paint from posX and posY seed them from the spawn position.
      if(this.mode == 2 || this.mode == 0) {
         this.posX = this.data[8];
         this.posY = this.data[9];
      }

   }

   public void updateFrame() {
      super.setFrame(frameTable[this.data[3]][this.data[15]]);
   }

   public boolean handleState() {
      return super.handleState()?true:false;
   }

   public void updateIdle() {
      switch(this.mode) {
      case 0:
         // The block faces 0 when the hero is to its right and 1 otherwise, then enters state 1
         // with data[4] set to 100.
         if(this.isTargetInZone()) {
            if(this.getTarget().data[8] > this.data[8]) {
               this.setDirection((short)0);
            } else {
               this.setDirection((short)1);
            }

            this.setState((short)1);
            this.data[4] = 100;
         }
         break;
      case 1:
         short[] box = this.getBodyBox();
         Actor target = this.getTarget();
         if(Utils.contains(target.getX(), target.getY(), box[0], box[1], box[2], box[3])) {
            if(target.data[3] == 1) {
               this.setState((short)1);
            } else if(target instanceof Hero && target.data[3] == 9) {
               this.setState((short)1);
            }
         }
         break;
      case 2:
         // Wraps around horizontally once the block leaves the map.
         switch(this.data[15]) {
         case 0:
            this.posX -= this.attrs[2];
            // The block wraps when it is 10 pixels past either edge, re-entering 10 pixels outside
            // the opposite edge.
            if(this.posX < -10) {
               this.posX = TileMap.mapWidth() + 10;
               return;
            }
            break;
         case 1:
            this.posX += this.attrs[2];
            if(this.posX > TileMap.mapWidth() + 10) {
               this.posX = -10;
               return;
            }
         }
      }

   }

   public void updateChase() {
      switch(this.mode) {
      case 0:
         switch(this.data[15]) {
         case 0:
            this.posX -= this.attrs[2];
            break;
         case 1:
            this.posX += this.attrs[2];
         }

         // The block rises by half the speed plus one each tick, so speed 4 moves 4 sideways and 3
         // up. Once outside Game.viewBounds, flag 16 is cleared and the state becomes 6.
         this.posY -= this.attrs[2] / 2 + 1;
         short[] view = Game.viewBounds;
         if(!Utils.contains(this.posX, this.posY, view[0], view[1], view[2], view[3])) {
            this.clearFlag(16);
            this.setState((short)6);
         }
         break;
      case 1:
         if(this.isAnimationDone()) {
            this.setState((short)0);
         }
      }

   }

   public void updateHurt() {
      switch(this.mode) {
      case 0:
         short[] view = Game.viewBounds;
         this.getTarget();
         // Once the actor's own position leaves the view, flag 16 is restored and the block
         // returns to idle. posX and posY are synced back to the actor position, and data[4] is
         // set to 50. Falling through into case 1 does nothing.
         if(!Utils.contains(this.getX(), this.getY(), view[0], view[1], view[2], view[3])) {
            this.setFlag(16);
            this.setState((short)0);
            this.posX = this.getX();
            this.posY = this.getY();
            this.data[4] = 50;
         }
      case 1:
      default:
      }
   }

   public Actor getTarget() {
      return Game.hero;
   }

   public void paint(Graphics graphics, int x, int y) {
      if(this.mode != 2 && this.mode != 0) {
         super.paint(graphics, x, y);
      } else {
         // The x and y arguments are ignored here, and posX and posY are converted to screen space
         // by subtracting the camera position.
         super.paint(graphics, this.posX - Game.cameraX, this.posY - Game.cameraY);
      }

   }

   public boolean isTargetInZone() {
      short[] zone = this.getTriggerZone();
      return Utils.contains(this.getTarget().data[8], this.getTarget().data[9], zone[0], zone[1], zone[2], zone[3]);
   }
}

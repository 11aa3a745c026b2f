/*
 * Defines a companion actor built from per-kind stat tables, plus static bookkeeping for up to
 * three owned pets. The single active pet is placed into the hero's actor slot
 * (`Game.actorSlots[Game.hero.values[35]]`), and `slotTemplate` keeps the actor it displaced so
 * that `deactivate` or `despawn` can put it back. Each tick, the pet attacks the first suitable
 * enemy it finds ahead of it, or else follows the hero along an L-shaped tile path. `levelUp`
 * consumes a bag item and recomputes stats with the same formulas `initStats` uses at level 0.
 * `saveAll` and `loadAll` stream the active slot index and then one record per pet, ending with a
 * -1 byte.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class Pet extends Actor
{
	/**
	 * The row is picked by `state[3]` and the column by `variant * 4 + state[15]`. `updateFrame`
	 * uses variant 0, so the column is simply the facing.
	 */
	public static final short[][] frameTable =
	{
		{ 0, 0, 1, 2 },
		{ 3, 3, 4, 5 },
		{ 0, 0, 1, 2 },
		{ 0, 0, 1, 2 },
		{ 3, 3, 4, 5 },
		{ 6, 6, 7, 8 },
		{ 9, 9, 10, 11 },
		{ 0, 0, 1, 2 },
		{ 12, 12, 13, 14 },
	};
	public static final String[] names =
	{
		"Tự nhiên thiên tài",
		"Đồ thiên tài",
		"Tuyết và băng thiên tài",
		"Phù thủy điện màu tím",
		"Gấu trúc",
		"Chim sẻ",
		"Khủng long",
	};
	/**
	 * One row per kind, in the same order as `names`. Columns 10 and 13 are offsets into the
	 * `values[12..14]` and `values[18..20]` groups, and -1 means none.
	 */
	public static final short[][] kindStats =
	{
		{ 0, 112, 50, 255, 16, 54, 9, 8, 6, 3, 0, 20, 1, 3, 1 },
		{ 0, 112, 50, 255, 16, 58, 9, 8, 6, 3, -1, 20, 0, -1, 0 },
		{ 0, 112, 50, 255, 16, 54, 9, 8, 6, 3, 1, 30, 1, 4, 1 },
		{ 0, 112, 50, 255, 16, 54, 9, 8, 6, 3, 2, 20, 1, 5, 1 },
		{ 0, 324, 50, 255, 16, 110, 31, 5, 4, 3, 2, 30, 1, 5, 2 },
		{ 0, 224, 50, 255, 16, 92, 25, 8, 6, 3, -1, 30, 0, -1, 0 },
		{ 0, 168, 50, 255, 16, 48, 23, 8, 6, 3, 1, 45, 1, 4, 2 },
	};
	// Tự nhiên thiên tài
	// Đồ thiên tài
	// Tuyết và băng thiên tài
	// Phù thủy điện màu tím
	// Gấu trúc
	// Chim sẻ
	// Khủng long
	public int kind;
	private short targetX;
	private short targetY;
	private short[][] path;
	private short pathStep;
	public int slot = -1;
	/**
	 * Holds up to three owned pets, and each pet's `slot` field equals its index here.
	 */
	public static Pet[] slots = new Pet[3];
	/**
	 * Filled only by `loadAll`, and indexed by the slot byte read from the stream.
	 */
	public static Pet[] savedSlots;
	public static byte savedActiveSlot;
	public static Pet activePet;
	/**
	 * Set by `activate` only when no pet is active, so it keeps the original occupant of the
	 * hero's slot across switches between pets.
	 */
	private static Actor slotTemplate;

	public Pet(int kind)
	{
		this.kind = kind;
	}

	public void initStats()
	{
		setStats(new int[33]);
		values[8] = kindStats[kind][5];
		values[9] = kindStats[kind][6];
		values[2] = kindStats[kind][8];
		// Both fields get the same start value, and the level switch below rewrites both together.
		values[4] = values[5] = kindStats[kind][1];
		values[23] = kindStats[kind][7];
		values[24] = kindStats[kind][9];
		values[26] = kindStats[kind][0];
		values[27] = kindStats[kind][2];
		values[28] = kindStats[kind][3];
		values[30] = 32;
		values[31] = 255;
		values[3] = state[17];
		values[21] = state[18];
		values[12] = 0;
		values[13] = 0;
		values[14] = 0;
		values[18] = 0;
		values[19] = 0;
		values[20] = 0;
		values[15] = 0;
		values[16] = 0;
		values[17] = 0;
		// Example for kind 0: column 10 is 0, so `values[12]` becomes 1 (column 12) and
		// `values[18]` becomes 20 (column 11). Kinds 1 and 5 have -1 and skip this step.
		short effect = kindStats[kind][10];
		if (effect >= 0)
		{
			values[12 + effect] = kindStats[kind][12];
			values[18 + effect] = kindStats[kind][11];
		}
		// The second offset only sets the first group. For kind 2, offset 4 writes `values[16] =
		// 1`.
		short extraEffect = kindStats[kind][13];
		if (extraEffect >= 0)
		{
			values[12 + extraEffect] = kindStats[kind][14];
		}
		label = names[kind];
		// Because `level` is 0, this switch replaces the table values written above for indexes 4,
		// 5, 8, 9 and 32. Kind 4 ends with 300, 300, 100, 25 and 760. These formulas must match
		// `levelUp`.
		int level = 0;
		values[0] = 0;
		switch (kind)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			{
				// Tự nhiên thiên tài
				// Đồ thiên tài
				// Tuyết và băng thiên tài
				// Phù thủy điện màu tím
				values[4] = values[5] = 12 * level + 100;
				values[8] = 4 * level + 50;
				values[9] = 4 * level + 5;
				values[32] = 760 + 40 * level;
				break;
			}
			case 4:
			{
				// Gấu trúc
				values[4] = values[5] = 24 * level + 300;
				values[8] = 10 * level + 100;
				values[9] = 16 * level + 25;
				values[32] = 760 + 40 * level;
				break;
			}
			case 5:
			{
				// Chim sẻ
				values[4] = values[5] = 20 * level + 200;
				values[8] = 12 * level + 80;
				values[9] = 10 * level + 15;
				values[32] = 760 + 40 * level;
				break;
			}
			case 6:
			{
				// Khủng long
				values[4] = values[5] = 16 * level + 150;
				values[8] = 8 * level + 40;
				values[9] = 4 * level + 19;
				values[32] = 760 + 40 * level;
				break;
			}
			default:
			{
				break;
			}
		}
		// Marks the pet as not yet stored in `slots`; `spawn` assigns the real index.
		slot = -1;
	}

	public void updateFrame()
	{
		super.setFrame(Pet.frameTable[state[3]][(0 << 2) + state[15]]);
	}

	public boolean handleState()
	{
		if (super.handleState())
		{
			return true;
		}
		return false;
	}

	/**
	 * Counts down `waitTimer` first and does nothing while `flags[2]` is set. If the hero is
	 * outside the follow zone, the pet switches to state 1. Otherwise it turns toward the first
	 * target from `findTarget` and enters state 5.
	 */
	public void updateIdle()
	{
		if (waitTimer > 0)
		{
			waitTimer--;
			return;
		}
		if (flags[2])
		{
			return;
		}
		if (isPlayerOutOfRange())
		{
			setState((short)1);
		}
		else
		{
			Actor other = null;
			if ((other = findTarget()) != null)
			{
				setDirection(getDirectionTo(other));
				setState((short)5);
				return;
			}
		}
	}

	/**
	 * On tick 1 it records the hero's position and builds a tile path. With no path, it jumps
	 * straight to the hero and returns to state 0. Each later tick it steers toward
	 * `path[pathStep]`, settling x before y, and advances one step per successful `tryMove`.
	 */
	public void updateChase()
	{
		tick++;
		if (tick == 1)
		{
			targetX = Game.hero.getX();
			targetY = Game.hero.getY();
			path = findPath(getX(), getY(), targetX, targetY);
			if (path == null)
			{
				moveTo(targetX, targetY);
				setState((short)0);
				return;
			}
			pathStep = 0;
		}
		byte dir = (byte)state[15];
		// Pixel positions are divided by the tile size so they can be compared with the tile
		// coordinates stored in the path.
		if (state[8] / TileMap.tileWidth() < path[pathStep][0])
		{
			dir = 1;
		}
		else if (state[8] / TileMap.tileWidth() > path[pathStep][0])
		{
			dir = 0;
		}
		else if (state[9] / TileMap.tileHeight() < path[pathStep][1])
		{
			dir = 3;
		}
		else if (state[9] / TileMap.tileHeight() > path[pathStep][1])
		{
			dir = 2;
		}
		if (dir != state[15])
		{
			setDirection(dir);
		}
		if (tryMove(state[15]))
		{
			pathStep++;
			// Example: a path of 3 tiles returns to state 0 once `pathStep` reaches 2.
			if (pathStep >= path.length - 1)
			{
				setState((short)0);
			}
			return;
		}
		// When a move is blocked, the pet teleports to the recorded hero position instead of
		// retrying.
		moveTo(targetX, targetY);
		setState((short)0);
	}

	public void attack()
	{
		// While no hit has landed, the progress step is added to `counters[1]`, which `updateHurt`
		// later checks against 20.
		if (!hitLanded && getProgressStep() > 0)
		{
			counters[1] += getProgressStep();
		}
		if (isAttacking())
		{
			advance();
			if (isHitFrame())
			{
				hitLanded = strikeTargets();
				if (hitLanded)
				{
				}
				// Kinds 0 to 3 also fire a bullet one tile out in the facing direction. Facings 0,
				// 1, 2 and 3 map to angles 180, 0, 270 and 90, and the bullet carries `values[8]`
				// as its amount.
				if (kind == 0 || kind == 1 || kind == 2 || kind == 3)
				{
					// Tự nhiên thiên tài
					// Đồ thiên tài
					// Tuyết và băng thiên tài
					// Phù thủy điện màu tím
					switch (state[15])
					{
						case 0:
						{
							Bullet.launch(null, 25, state[6], 15, -1, state[8] - TileMap.tileWidth(), state[9] - 26, 0, 0, 180, 10, values[8], this);
							break;
						}
						case 1:
						{
							Bullet.launch(null, 57, state[6], 15, -1, state[8] + TileMap.tileWidth(), state[9] - 26, 0, 0, 0, 10, values[8], this);
							break;
						}
						case 2:
						{
							Bullet.launch(null, 25, state[6], 15, -1, state[8], state[9] - TileMap.tileHeight(), 0, 0, 270, 10, values[8], this);
							break;
						}
						case 3:
						{
							Bullet.launch(null, 25, state[6], 15, -1, state[8], state[9] + TileMap.tileHeight(), 0, 0, 90, 10, values[8], this);
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
		}
		if (isAnimationDone())
		{
			attackCooldown = (short) values[29];
			setState((short)0);
		}
	}

	public void idle() {}

	/**
	 * Substate 0 waits and substates 1 and 2 move. Substate 2 can end early on the last frame of
	 * the current animation when `counters[1]` exceeds 20 and a 1-in-100 roll succeeds.
	 */
	public void updateHurt()
	{
		tick++;
		boolean trigger = false;
		switch (subState)
		{
			case 0:
			{
				waitStep();
				break;
			}
			case 1:
			{
				moveStep();
				break;
			}
			case 2:
			{
				moveStep();
				if (counters[0] + 1 >= Stage.instances[state[6]].frameCounts[state[7]] && counters[1] > 20 && Utils.rollChance(1, 100))
				{
					trigger = true;
				}
				break;
			}
		}
		if (trigger || (tick > 1 && isAnimationDone()))
		{
			setState((short)0);
			subState = 0;
		}
	}

	public void updateDying()
	{
		super.updateDying();
	}

	/**
	 * Tests a zone ahead of the current facing, using extents `values[28]` and `values[27]`, which
	 * come from kind columns 3 and 2.
	 */
	public boolean inRange(int x, int y)
	{
		return Utils.inZone(Actor.toFacing(state[15]), state[8], state[9], values[28], values[27], x, y);
	}

	/**
	 * Uses the fixed follow extents 255 and 32 that `initStats` writes to `values[31]` and
	 * `values[30]`.
	 */
	public boolean isPlayerOutOfRange()
	{
		return !Utils.inZone(Actor.toFacing(state[15]), state[8], state[9], values[31], values[30], Game.hero.state[8], Game.hero.state[9]);
	}

	/**
	 * Every candidate whose body box overlaps the attack box gets `takeBlow`, not just the first
	 * one. The result is true if any of them accepted the blow.
	 */
	public boolean strikeTargets()
	{
		boolean found = false;
		Actor other = null;
		for (int index = 0; index < Game.activeIds.length; index++)
		{
			other = Game.getActor(Game.activeIds[index]);
			if ((other != null) && ((other.hasKindFlag(4) || other.hasKindFlag(2)) && other.hasFlag(8) && other.hasFlag(16) && !other.hasFlag(128) && !other.hasFlag(256)))
			{
				if (Utils.intersects(getAttackBox(), other.getBodyBox()))
				{
					if (other.takeBlow(this))
					{
						found = true;
					}
				}
			}
		}
		return found == true;
	}

	public boolean takeBlow(Actor other)
	{
		// Blows are refused in states 7 and 2, and in state 6 while `guard` is positive.
		if (state[3] == 7 || state[3] == 2 || (state[3] == 6 && guard > 0))
		{
			return false;
		}
		return super.takeBlow(other);
	}

	/**
	 * Returns the first match in `activeIds` order. Unlike `strikeTargets`, it excludes the pet
	 * itself and does not check flag 256.
	 */
	public Actor findTarget()
	{
		Actor other = null;
		for (int index = 0; index < Game.activeIds.length; index++)
		{
			other = Game.getActor(Game.activeIds[index]);
			if (other != null && other != this && (other.hasKindFlag(4) || other.hasKindFlag(2)) && inRange(other.getX(), other.getY()) && other.hasFlag(8) && other.hasFlag(16) && !other.hasFlag(128)) {return other;}
		}
		return null;
	}

	// Tries an L-shaped route over tiles, horizontal leg first, then vertical leg first; null if both are blocked.
	public short[][] findPath(int startX, int startY, int endX, int endY)
	{
		// Example: start tile (2,5) and end tile (4,3) give steps +1 and -1, and the first route
		// is (2,5), (3,5), (4,5), (4,4), (4,3).
		Vector vector = new Vector();
		int endTileX = endX / TileMap.tileWidth();
		int endTileY = endY / TileMap.tileHeight();
		int tileX = startX / TileMap.tileWidth();
		int tileY = startY / TileMap.tileHeight();
		int stepX = (endTileX >= tileX) ? 1 : -1;
		int stepY = (endTileY >= tileY) ? 1 : -1;
		vector.addElement(new short[]{(short)tileX, (short)tileY});
		while (tileX != endTileX)
		{
			tileX += stepX;
			vector.addElement(new short[]{(short)tileX, (short)tileY});
		}
		while (tileY != endTileY)
		{
			tileY += stepY;
			vector.addElement(new short[]{(short)tileX, (short)tileY});
		}
		short[][] forward = new short[vector.size()][2];
		for (int k = 0; k < forward.length; k++)
		{
			forward[k] = (short[])vector.elementAt(k);
			// Only interior tiles are tested, by sampling one pixel inside each tile's top-left
			// corner. A nonzero tile blocks the route, and the start and end tiles are not tested.
			if ((k != 0 && k != forward.length - 1) && TileMap.tileAt(forward[k][0] * TileMap.tileWidth() + 1, forward[k][1] * TileMap.tileHeight() + 1) != 0)
			{
				forward = null;
				break;
			}
		}
		// The start tile is recomputed because the first loop consumed `tileX` and `tileY`.
		int startTileX = startX / TileMap.tileWidth();
		int startTileY = startY / TileMap.tileHeight();
		vector.removeAllElements();
		vector.addElement(new short[]{(short)startTileX, (short)startTileY});
		while (startTileY != endTileY)
		{
			startTileY += stepY;
			vector.addElement(new short[]{(short)startTileX, (short)startTileY});
		}
		while (startTileX != endTileX)
		{
			startTileX += stepX;
			vector.addElement(new short[]{(short)startTileX, (short)startTileY});
		}
		short[][] backward = new short[vector.size()][2];
		for (int k2 = 0; k2 < backward.length; k2++)
		{
			backward[k2] = (short[])vector.elementAt(k2);
			if (k2 != 0 && k2 != backward.length - 1 && TileMap.tileAt(backward[k2][0] * TileMap.tileWidth() + 1, backward[k2][1] * TileMap.tileHeight() + 1) != 0)
			{
				backward = null;
				break;
			}
		}
		// The horizontal-first route wins when both routes are open.
		if (forward != null)
		{
			return forward;
		}
		if (backward != null)
		{
			return backward;
		}
		return null;
	}

	public void saveState(DataOutputStream stream) {}

	public void loadState(DataInputStream stream) {}

	/**
	 * Leaves `Game.actorSlots` and `slotTemplate` untouched.
	 */
	public static void clearAll()
	{
		for (int index = 0; index < slots.length; index++)
		{
			slots[index] = null;
		}
		activePet = null;
	}

	/**
	 * Clones whatever actor currently occupies the hero's slot, so this returns null if that clone
	 * fails. `state[6]` selects the entry in `Stage.instances` used for the pet's animations.
	 */
	public static Pet create(int kind)
	{
		Pet pet = (Pet)Game.cloneActor(Game.actorSlots[Game.hero.values[35]]);
		if (pet == null)
		{
			return null;
		}
		pet.kind = kind;
		pet.initStats();
		switch (kind)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			{
				// Tự nhiên thiên tài
				// Đồ thiên tài
				// Tuyết và băng thiên tài
				// Phù thủy điện màu tím
				pet.state[6] = 5;
				pet.setVisualSlot(0, kind, 0);
				break;
			}
			case 4:
			{
				// Gấu trúc
				pet.state[6] = 6;
				break;
			}
			case 5:
			{
				// Chim sẻ
				pet.state[6] = 7;
				break;
			}
			case 6:
			{
				// Khủng long
				pet.state[6] = 8;
				break;
			}
		}
		return pet;
	}

	/**
	 * Returns 0 on success, 1 when all three slots are full, and 3 when `create` fails. Flags 8
	 * and 16 are cleared so the new pet stays inactive until `activate` sets them.
	 */
	public static int spawn(int kind)
	{
		int freeIndex = -1;
		for (int index = 0; index < slots.length; index++)
		{
			if (slots[index] == null)
			{
				freeIndex = index;
				break;
			}
		}
		if (freeIndex == -1)
		{
			return 1;
		}
		Pet pet = create(kind);
		if (pet == null)
		{
			return 3;
		}
		slots[freeIndex] = pet;
		slots[freeIndex].slot = freeIndex;
		slots[freeIndex].clearFlag(8);
		slots[freeIndex].clearFlag(16);
		return 0;
	}

	public static void despawn(int index)
	{
		if (!(index < 0 || index >= 3))
		{
			Actor actor = slots[index];
			if (actor == null)
			{
				return;
			}
			// If the pet being removed is active, its displaced occupant is restored to the hero's
			// slot first.
			if (actor == activePet && activePet != null)
			{
				Game.actorSlots[Game.hero.values[35]] = slotTemplate;
				slotTemplate.clearFlag(8);
				slotTemplate.clearFlag(16);
				activePet = null;
			}
			slots[index] = null;
			// The pet's own entry in `Game.actorSlots` is found through `state[1]` and removed
			// before the actor list is refreshed.
			short actorIndex = actor.state[1];
			Game.actorSlots[actorIndex] = null;
			Game.refreshActors();
		}
	}

	public static void activate(int index)
	{
		if (!(index < 0 || index >= 3))
		{
			Pet pet;
			if ((pet = slots[index]) == null)
			{
				return;
			}
			// Pets with flag 128 cannot be activated.
			if (pet.hasFlag(128))
			{
				return;
			}
			int heroSlot = Game.hero.values[35];
			// With no hero slot (-1), the pet is still flagged and moved to the hero, but it is
			// not placed into `actorSlots`.
			if (heroSlot > -1)
			{
				if (activePet == null)
				{
					slotTemplate = Game.actorSlots[heroSlot];
				}
				Game.actorSlots[heroSlot] = pet;
			}
			pet.setFlag(8);
			pet.setFlag(16);
			pet.moveTo(Game.hero.getX(), Game.hero.getY());
			// The previously active pet loses flags 8 and 16 but stays in `slots`.
			if (activePet != null)
			{
				activePet.clearFlag(8);
				activePet.clearFlag(16);
			}
			activePet = pet;
		}
	}

	/**
	 * Expects a valid hero slot index whenever a pet is active. It clears the flags on the current
	 * occupant and restores `slotTemplate`.
	 */
	public static void deactivate()
	{
		if (activePet == null)
		{
			return;
		}
		int heroSlot = Game.hero.values[35];
		Game.actorSlots[heroSlot].clearFlag(16);
		Game.actorSlots[heroSlot].clearFlag(8);
		Game.actorSlots[heroSlot] = slotTemplate;
		activePet = null;
	}

	/**
	 * Returns -1 for a bad index, an empty slot or flag 128, and -2 when the bag has no `Drug`
	 * whose value 0 is 9. On success it consumes the first such item, then recomputes stats.
	 * Example: kind 5 at level 1 gets 220, 92, 25 and 800.
	 */
	public static int levelUp(int index)
	{
		if (index < 0 || index >= 3)
		{
			return -1;
		}
		Pet pet;
		if ((pet = slots[index]) == null)
		{
			return -1;
		}
		if (pet.hasFlag(128))
		{
			return -1;
		}
		boolean found = false;
		Object item = null;
		for (int i2 = 0; i2 < Hero.bag.length; i2++)
		{
			if (((item = Hero.bag[i2]) != null) && item instanceof Drug && ((Drug)item).getValue(0) == 9)
			{
				Hero.removeFromBag(i2);
				found = true;
				break;
			}
		}
		if (found == false)
		{
			return -2;
		}
		int level;
		pet.values[0]++;
		switch (pet.kind)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			{
				level = pet.values[0];
				pet.values[4] = pet.values[5] = 12 * level + 100;
				pet.values[8] = 4 * level + 50;
				pet.values[9] = 4 * level + 5;
				pet.values[32] = 760 + 40 * level;
				break;
			}
			case 4:
			{
				level = pet.values[0];
				pet.values[4] = pet.values[5] = 24 * level + 300;
				pet.values[8] = 10 * level + 100;
				pet.values[9] = 16 * level + 25;
				pet.values[32] = 760 + 40 * level;
				break;
			}
			case 5:
			{
				level = pet.values[0];
				pet.values[4] = pet.values[5] = 20 * level + 200;
				pet.values[8] = 12 * level + 80;
				pet.values[9] = 10 * level + 15;
				pet.values[32] = 760 + 40 * level;
				break;
			}
			case 6:
			{
				level = pet.values[0];
				pet.values[4] = pet.values[5] = 16 * level + 150;
				pet.values[8] = 8 * level + 40;
				pet.values[9] = 4 * level + 19;
				pet.values[32] = 760 + 40 * level;
				break;
			}
			default:
			{
				break;
			}
		}
		return pet.values[0];
	}

	/**
	 * Returns "noname" for an out-of-range or empty slot.
	 */
	public static String getName(int index)
	{
		if (index < 0 || index >= 3)
		{
			return "noname";
		}
		Actor actor;
		if ((actor = slots[index]) == null)
		{
			return "noname";
		}
		return actor.label;
	}

	/**
	 * Layout: the active slot byte (or -1), then for each pet its kind byte, slot byte, state
	 * shorts and values ints, then a -1 terminator. An exception is only printed, so the stream
	 * can be left partly written.
	 */
	public static final void saveAll(DataOutputStream stream)
	{
		try
		{
			byte index;
			if (activePet != null && activePet.slot >= 0)
			{
				stream.writeByte(activePet.slot);
			}
			else
			{
				stream.writeByte(-1);
			}
			for (index = 0; index < slots.length; index++)
			{
				Pet pet = slots[index];
				if (pet != null)
				{
					stream.writeByte(pet.kind);
					stream.writeByte(pet.slot);
					Utils.writeShorts(pet.state, stream);
					Utils.writeInts(pet.values, stream);
				}
			}
			stream.writeByte(-1);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Reads the layout written by `saveAll` until a negative kind byte appears. Pets are built
	 * with the plain constructor into `savedSlots`; `slots` and `actorSlots` are not refilled
	 * here.
	 */
	public static final void loadAll(DataInputStream stream)
	{
		savedSlots = new Pet[slots.length];
		for (int index = 0; index < slots.length; index++)
		{
			slots[index] = null;
		}
		try
		{
			savedActiveSlot = stream.readByte();
			byte tag;
			while (((tag = stream.readByte())) >= 0)
			{
				byte savedIndex = stream.readByte();
				savedSlots[savedIndex] = new Pet(tag);
				savedSlots[savedIndex].slot = savedIndex;
				savedSlots[savedIndex].setData(Utils.readShorts(stream));
				savedSlots[savedIndex].setStats(Utils.readInts(stream));
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
}

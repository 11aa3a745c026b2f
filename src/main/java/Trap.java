/*
 * Defines an actor whose stats are copied from its own state fields, so each instance is
 * configured by its data rather than by a table. It walks along its facing and turns back when
 * blocked. When the hero enters a zone below it and its cooldown is zero, it faces down and
 * attacks, striking overlapping actors and firing a bullet downward. On death it can drop up to
 * three effects, and it accepts only bullets it fired itself.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Trap extends Actor
{
	/**
	 * There is one frame per state, repeated for all four facings.
	 */
	public static final short[][] frameTable =
	{
		{ 0, 0, 0, 0 },
		{ 1, 1, 1, 1 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 1, 1, 1, 1 },
		{ 2, 2, 2, 2 },
		{ 3, 3, 3, 3 },
		{ 0, 0, 0, 0 },
		{ 4, 4, 4, 4 },
	};
	private short phase = 0;

	public void initStats()
	{
		// Maps state fields to stat indexes, for example `state[23]` to `values[8]`, which later
		// becomes the bullet amount.
		setStats(new int[33]);
		state[15] = state[15];
		values[8] = state[23];
		values[9] = state[24];
		values[26] = state[22];
		values[27] = state[21];
		values[24] = state[20];
		values[25] = state[19];
		values[2] = state[16];
		values[3] = state[17];
		values[21] = state[18];
		values[29] = state[25];
		values[32] = state[26];
		values[28] = state[27];
		values[31] = state[29];
		values[30] = state[30];
		values[12] = state[35];
		values[18] = state[36];
		values[13] = state[37];
		values[19] = state[38];
		values[14] = state[39];
		values[20] = state[40];
		values[4] = values[5] = state[44];
		values[10] = state[45];
	}

	public void updateFrame()
	{
		byte variant = 0;
		switch (state[3])
		{
			case 5:
			{
				// In state 5 the substate picks a block of four columns: column = `subState * 4 +
				// facing`.
				variant = subState;
				break;
			}
			case 6:
			{
				variant = 0;
				break;
			}
		}
		super.setFrame(Trap.frameTable[state[3]][(variant << 2) + state[15]]);
	}

	public boolean handleState()
	{
		if (super.handleState())
		{
			return true;
		}
		return false;
	}

	public void updateIdle()
	{
		if (waitTimer > 0)
		{
			waitTimer--;
			return;
		}
		setState((short)1);
	}

	public void updateChase()
	{
		if (isTargetInRange() && attackCooldown == 0)
		{
			setDirection((short)3);
			setState((short)5);
			return;
		}
		// A blocked move reverses the facing, so the trap paces back and forth.
		if (!tryMove(state[15]))
		{
			setDirection((short)getOppositeDirection());
		}
		if (isAnimationDone()) {}
	}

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
			subState = 0;
			setState((short)0);
		}
	}

	public void attack()
	{
		if (isAttacking() && isHitFrame())
		{
			if (!strikeTargets())
			{
				// Progress accumulates only when the strike hit nothing.
				counters[1] += getProgressStep();
			}
			// The bullet starts one tile below the trap with angle 90, and it fires whether or not
			// the strike landed.
			Bullet.launch("", 133, state[6], 6, 7, state[8], state[9] + TileMap.tileHeight(), 0, 0, 90, 15, values[8], this);
		}
		if (isAnimationDone())
		{
			// After the attack it takes a random facing from `Utils.randomInt(0, 2)` and restarts
			// the cooldown from `values[29]`.
			setDirection((short)Utils.randomInt(0, 2));
			setState((short)0);
			attackCooldown = (short) values[29];
		}
	}

	public void updateDying()
	{
		if (isAnimationDone())
		{
			int baseX = state[8] / TileMap.tileWidth() * TileMap.tileWidth() + 1;
			int baseY = state[9] / TileMap.tileHeight() * TileMap.tileHeight() + 1;
			int endX = baseX + TileMap.tileWidth() - 2;
			int endY = baseY + TileMap.tileWidth() - 2;
			// Each drop rolls separately with chance `state[31]` and appears one pixel inside the
			// top-left corner of the trap's tile.
			if (Utils.rollChance(state[31]) && (state[33] >= 0))
			{
				Effect.create((byte)0, state[33]).setPosition((short)baseX, (short)baseY);
			}
			if (Utils.rollChance(state[31]) && state[32] >= 0)
			{
				Effect.create((byte)1, state[32]).setPosition((short)baseX, (short)baseY);
			}
			if (Utils.rollChance(state[31]) && state[34] > 0)
			{
				Effect.create((byte)2, state[34]).setPosition((short)baseX, (short)baseY);
			}
		}
		super.updateDying();
	}

	public boolean isTargetInRange()
	{
		return Utils.inZone(Actor.toFacing(3), state[8], state[9], values[26], values[27], Game.hero.state[8], Game.hero.state[9]);
	}

	public boolean strikeTargets()
	{
		boolean found = false;
		for (int index = 0; index < Game.actors.length; index++)
		{
			// Tests every entry of `Game.actors` with no flag filtering.
			if (Utils.intersects(getAttackBox(), Game.actors[index].getBodyBox()) && Game.actors[index].takeBlow(this))
			{
				found = true;
			}
		}
		return found == true;
	}

	public boolean takeBlow(Actor other)
	{
		if (state[3] == 7 || state[3] == 2 || (state[3] == 6 && guard > 0))
		{
			return false;
		}
		return super.takeBlow(other);
	}

	public boolean takeBullet(Bullet bullet)
	{
		// Bullets from any other owner are ignored.
		if (bullet.owner != this)
		{
			return false;
		}
		return super.takeBullet(bullet);
	}

	public void paint(Graphics g, int camX, int camY)
	{
		super.paint(g, camX, camY);
	}

	public void loadState(DataInputStream stream) {}
}

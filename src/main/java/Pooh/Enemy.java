/*
 * A raid unit kept on the land plot. It draws a ripple and now and then hops. update moves the
 * ripple onto the unit, grows it each tick and resets it past a speed-dependent limit. It also
 * runs an 8-tick flash that overrides the frame and lifts the sprite. init and createTarget pick
 * spots on the plot.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends RaidUnit
{
	private Destination effectPosition;
	public static int maxCount = 5;
	/**
	 * Rows of the farm map before the extra rows of a land are added.
	 */
	public static byte baseCount = 8;
	private byte flashTimer = 0;

	public Enemy(int id, byte typeId)
	{
		super(id, typeId);
		this.ownerId = 0;
		this.listIndex = 1;
		this.kind = 7;
		// An x of -10 marks the ripple as not yet placed, so the first update anchors it to the
		// unit.
		this.effectPosition = new Destination(-10, 0, Config.random(8));
	}

	public final void update()
	{
		if ((this.effectPosition.size == 6) || (this.effectPosition.x == -10))
		{
			this.effectPosition.x = (this.x + (this.speedLevel == 2 && this.direction == 0 ? 3 : -3));
			this.effectPosition.y = (this.y + 2);
		}

		this.effectPosition.size += 1;
		// The limit is 17*(3-speedLevel): speedLevel 1 gives 34 and 2 gives 17. While a flash
		// runs, the ripple is held at 0.
		if ((this.effectPosition.size > 17 * (3 - this.speedLevel)) || (this.flashTimer > 0))
		{
			this.effectPosition.size = 0;
		}

		this.frameIndex = ImageBank.getUnitInfo(this.unitType).frameData[this.state][this.tick];

		if ((Config.random(100) == 2) && (this.flashTimer <= 0) && (this.state == 0))
		{
			this.flashTimer = 8;
		}

		if (this.flashTimer > 0)
		{
			// With flashTimer 8: the frame is 2-8/3+2 = 2, the timer drops to 7, and since 7 ≥ 4
			// the offset is 4-7%4 = 1; adding 5 and negating gives -6. At timer 1, the frame is 4
			// and the offset ends at -5.
			this.frameIndex = (byte)(2 - this.flashTimer / 3 + 2);

			this.flashTimer -= 1;

			this.jumpOffset = this.flashTimer;
			if (this.jumpOffset >= 4)
			{
				this.jumpOffset = (byte)(4 - this.flashTimer % 4);
			}

			this.jumpOffset += 5;
			this.jumpOffset = (byte)-this.jumpOffset;
		}
		else
		{
			this.jumpOffset = 0;
		}

		super.update();
	}

	public final void draw(Graphics g)
	{
		super.draw(g);

		// The ripple shows only below size 16, so sizes from 16 up to the reset limit leave a
		// pause.
		if (this.effectPosition.size < 16)
		{
			g.setColor(Rope.colors[Display2.colorIndex]);
			g.drawRoundRect(
				(this.effectPosition.x - this.effectPosition.size / 2) * Viewport.zoom, (this.effectPosition.y - this.effectPosition.size / 4) * Viewport.zoom, 
				this.effectPosition.size * Viewport.zoom,this.effectPosition.size / 2 * Viewport.zoom, 
				this.effectPosition.size * Viewport.zoom, this.effectPosition.size * Viewport.zoom
				);
		}
	}

	public final void init()
	{
		this.destination = new Destination();
		this.destination.x = (ActionHandler.landPlot.x + Config.random(ActionHandler.rows - 1) * 24);
		this.posX = this.destination.x;
		this.x = this.posX;
		this.destination.y = (ActionHandler.landPlot.y + 12 + Config.random(2) * 24);
		this.posY = this.destination.y;
		this.y = this.posY;
		new StringBuffer("777777777777777777777: ").append(this.x).append("   ").append(this.y);
	}

	public final void createTarget()
	{
		this.destination = new Destination(ActionHandler.landPlot.x + 30 + Config.random(ActionHandler.rows - 2) * 24,ActionHandler.landPlot.y + 12 + Config.random(2) * 24);	
	}

	public final void startMove(Destination q)
	{
		this.destination = new Destination(q.x - 10+ Config.random(20), q.y - 10+ Config.random(20));
	}

	public final boolean moveToward(int dx, int dy)
	{
		if (this.state == -1)
		{
			this.velocityX = 0;
			this.velocityY = 0;
			return true;
		}

		if ((this.state == 0) || (this.state == 1))
		{
			this.state = 1;
			
		}
		else
		{
			this.velocityX = 0;
			this.velocityY = 0;
			return true;
		}

		if (!Display2.checkPosition(this.posX + dx, this.posY + dy))
		{
			if (dx != 0)
			{
				if (dx > 0)
				{
					this.velocityX = this.speed;
				}
				else
				{
					this.velocityX = (-this.speed);
				}
			}

			if (dy != 0)
			{
				if (dy > 0)
				{
					this.velocityY = this.speed;
				}
				else
				{
					this.velocityY = (-this.speed);
				}
			}

			return false;
		}

		this.velocityX = 0;
		this.velocityY = 0;
		return true;
	}

	public final ViewSprite pickTarget()
	{
		// Takes one random entry from this unit's food queue. It returns null instead of retrying
		// when checkPosition is true or the status is not 0.
		ViewSprite target = (ViewSprite)ActionHandler.foodQueues[this.listIndex].elementAt(Config.random(ActionHandler.foodQueues[this.listIndex].size()));

		if (!Display2.checkPosition(target.x, target.y) && target.status == 0)
		{
			return target;
		}

		return null;
	}
}

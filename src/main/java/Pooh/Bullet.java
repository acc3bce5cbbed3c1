/*
 * A raid unit placed on the farm map. init puts units the player owns at a random spot to the
 * right of the land columns. It gives other units a destination from pickDestination, with the
 * same random spot as a fallback when checkPosition fails. startMove scatters the unit around a
 * given destination.
 */
package Pooh;

public final class Bullet extends RaidUnit
{
	public static int count = 0;
	public static Destination defaultPosition;
	/**
	 * Start of the row of slot-1 collection spots; set when the farm map is loaded.
	 */
	public static Destination spawnRow = new Destination();

	/**
	 * count rises with every Bullet built, and nothing shown here lowers it.
	 */
	public Bullet(int id, byte typeId)
	{
		super(id, typeId);
		this.ownerId = 0;
		this.listIndex = 0;
		count++;
	}

	public final void init()
	{
		this.destination = new Destination();

		if (this.ownerId == this.playerId)
		{
			this.destination.x = ((ActionHandler.columns + 3) * 24 + randomBaseX());
			this.posX = this.destination.x;
			this.x = this.posX;
			
			this.destination.y = (72 + (Config.random(24) << 2));
			this.posY = this.destination.y;
			this.y = this.destination.y;
			
			return;
		}

		pickDestination();

		if (!Display2.checkPosition(this.x, this.y))
		{
			this.destination = new Destination((ActionHandler.columns + 3) * 24 + randomBaseX(), 72 + (Config.random(24) << 2));
		}

		this.posX = this.destination.x;
		this.x = this.posX;
		this.posY = this.destination.y;
		this.y = this.posY;
	}

	private static int randomBaseX()
	{
		// Example: mapColumns 30, rows 5 and columns 5 give random((30-5-5-5)*6) = random(90),
		// shifted left 2, so the offset is a multiple of 4.
		return Config.random((Display2.mapColumns - ActionHandler.rows - ActionHandler.columns - 5) * 6) << 2;
	}

	public final void startMove(Destination destination)
	{
		this.destination = new Destination(destination.x - 48 + randomBaseX(), destination.y - 48 + (Config.random(24) << 2));
	}

	public final void createTarget()
	{
		super.createTarget();
	}
}

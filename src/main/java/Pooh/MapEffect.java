/*
 * A map animation that moves one frame per update. It removes itself from the Display2 effect list
 * named by listType once the frame reaches the end or its frame set is missing. Effects of list
 * type 0 follow a friend's row, drawn at its position plus the offsets, and drop out when that
 * friend is not found.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

public final class MapEffect extends Entity
{
	public short effectId;
	public short offsetX;
	public short offsetY = 0;
	public int friendId;
	public byte listType;
	private byte frame;

	public MapEffect()
	{
		this.offsetX = 0;
		super.kind = 6;
		this.frame = 0;
	}

	public final void update()
	{
		FrameSet frameSet = ImageStore.getFrameSet(this.effectId);
		if (frameSet != null)
		{
			this.frame = (byte)(this.frame + 1);
			if (this.frame < frameSet.frames.length)
				return;
		}

		removeFromList();
	}

	public final void draw(Graphics g)
	{
		// Effects are not drawn while loading over the chat screen.
		if ((GameCanvas.loadState > 0) && (GameCanvas.currentScreen == ChatScreen.getInstance()))
			return;

		FrameSet frameSet = ImageStore.getFrameSet(this.effectId);
		if ((frameSet == null))
		{
			return;
		}

		switch (this.listType)
		{
		case 0:
			PlayerSlot friendRow = Display2.findFriend(this.friendId);

			if ((friendRow == null))
			{
				removeFromList();
				return;
			}

			this.x = (friendRow.x + this.offsetX);
			this.y = (friendRow.y + this.offsetY);
		}

		frameSet.paint(g, this.x, this.y, this.frame);
	}

	private void removeFromList()
	{
		switch (this.listType)
		{
		case 0:
			Display2.effects0.removeElement(this);
			break;
		case 1:
			Display2.effects1.removeElement(this);
			break;
		case 2:
			Display2.effects2.removeElement(this);
			break;
		case 3:
			Display2.effects3.removeElement(this);
		}
	}
}

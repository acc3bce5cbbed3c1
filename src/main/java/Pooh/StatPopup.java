package Pooh;

import javax.microedition.lcdui.Image;

public final class StatPopup {
	String label;
	Image icon;
	int x;
	int y;
	int count;
	boolean textMode;
	byte level;
	int frameIndex;
	byte slotId;
	short extraA;
	short extraB;

	public StatPopup(int x, int y, int count, Image image, int frameIndex, int frame) {
		this.label = "";
		this.textMode = false;
		this.level = -1;
		this.frameIndex = frameIndex;
		slotId = -1;
		this.x = x;
		this.y = y;
		if (count > 0) label = "+";
		label = label + count;
		if (count == 0) label = "";
		this.icon = image;
		this.textMode = false;
		this.level = -1;
		this.extraA = (short)frame;
		this.extraB = -1;
	}

	public StatPopup(int x, int y, String label, int level, int frameIndex) {
		this.label = "";
		this.textMode = false;
		this.level = -1;		
		this.frameIndex = frameIndex;
		this.slotId = -1;
		this.x = x;
		this.y = y;
		this.label = label;
		this.count = 0;
		this.textMode = true;
		this.level = (byte)level;
		this.extraA = -1;
		this.extraB = -1;
	}
}

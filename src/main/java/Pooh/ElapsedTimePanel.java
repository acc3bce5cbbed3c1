/*
 * A menu entry that paints the land's item icon and name, centred in the shop screen, with the
 * cooldown text between them. The item is looked up in ImageBank by ActionHandler.landLevel.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class ElapsedTimePanel extends MenuEntry
{
	ElapsedTimePanel(String str, Layout layout)
	{
		super(str, 2, layout);
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		ItemData2 itemData=ImageBank.findItemData(ActionHandler.landLevel);
		ItemDef itemDef=ActionHandler.findItemDef(itemData.itemId);		
		
		ImageBank.drawIcon(g, itemDef.iconId, GameCanvas.shopScreen.width / 2, ShopScreen.height / 2   - 30 , 3);
		// The name goes 5 + half the icon height + Layout.spacing + 2 below the icon's y, so it
		// sits spacing + 2 under the cooldown text.
		GameCanvas.mediumFont.drawString(g, itemData.name, GameCanvas.shopScreen.width / 2, ShopScreen.height / 2   - 30 + 5 + ImageBank.findSprite(itemDef.iconId).height/2 + Layout.spacing + 2, 2);

		TextFont font= GameCanvas.captionFont;
		// cooldownSeconds shows with no zero padding; 3725 gives "1:2:5", and 3605 gives "1:0:5"
		// because minutes always show when hours do.
		int h = ActionHandler.cooldownSeconds / 3600;
		String strTime="";		
		if (h > 0)
		{
			strTime += h + ":";
		}
		int m = (ActionHandler.cooldownSeconds - h * 3600) / 60; 
		if (m > 0 || h > 0)
		{
			strTime += m + ":";
		}
		int s = ActionHandler.cooldownSeconds - h * 3600 - m * 60;
		strTime += s;
		
		// A zero cooldown shows Strings.zeroTimeText in the medium font instead of a bare 0 in the
		// caption font.
		if (ActionHandler.cooldownSeconds == 0)
		{
			font= GameCanvas.mediumFont;
			strTime=Strings.zeroTimeText;
		}
	
		font.drawString(g, strTime, GameCanvas.shopScreen.width / 2, ShopScreen.height / 2   - 30 + 5 + ImageBank.findSprite(itemDef.iconId).height/2, 2);
	}
}

/*
 * A shop entry for one reward. It paints the item icon in its cell, and when the entry is
 * selected, a row of required items with counts joined by plus signs. Selecting it fills
 * ShopScreen's info with the name, price, a time and a footer. The row is drawn shifted by
 * Scroll.offset under a clip the full shop height; afterwards the clip is cut back to visibleRows
 * cells less bottomOffset.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class RewardPanel extends MenuEntry
{
	private final ItemData2 rewardInfo;
	private final int rewardIndex;

	RewardPanel(String s, Action action, ItemData2 rewardInfo, int rewardIndex)
	{
		super(s, action);
		this.rewardInfo = rewardInfo;
		this.rewardIndex = rewardIndex;
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		ImageBank.drawIcon(g, ActionHandler.findItemDef(this.rewardInfo.itemId).iconId, x+ ShopScreen.cellSize / 2, y+ShopScreen.cellSize / 2, 3);
		g.translate(0, Scroll.offset);
		g.setClip(0, 0, 5 * ShopScreen.cellSize, ShopScreen.height);	
		
		if (ShopScreen.selectedIndex == rewardIndex)
		{

			// Each requirement gets a 30*scale slot centred on the screen. With width 240, scale 1
			// and 3 ids, slot i sits at 120-45+30i, giving 75, 105 and 135.
			for (int i = 0; i < this.rewardInfo.requiredIds.length; i++)
			{	
				ActionState state=null;
				// The id range picks the source: below 50 an action state and animation, 50 to 99
				// an action state and unit icon, 100 and up a sell item and item icon.
				if (this.rewardInfo.requiredIds[i] < 50)
				{
					 state=ActionHandler.findActionState(this.rewardInfo.requiredIds[i]);
					 
					 //ve icon
					 ImageBank.getAnimation(this.rewardInfo.requiredIds[i]).drawFrame(g,
							 7,
							 ShopScreen.width/ 2 - this.rewardInfo.requiredIds.length * 30 * Layout.scale / 2 + i * 30 * Layout.scale + 15 * (Layout.scale - 1),
							 (ShopScreen.cellSize<<1)+ 25 * Layout.scale + (Layout.margin<<2)+ 10 * (Layout.scale - 1),							
							 3);
				}
				else if (this.rewardInfo.requiredIds[i] < 100)
				{
					state=ActionHandler.findActionState(this.rewardInfo.requiredIds[i]);
					
					//ve icon
					ImageStore.drawImage(g, ImageBank.getUnitInfo(this.rewardInfo.requiredIds[i]).iconId,
							ShopScreen.width / 2 - this.rewardInfo.requiredIds.length * 30 * Layout.scale / 2 + i * 30 * Layout.scale+ 15 * (Layout.scale - 1),
							(ShopScreen.cellSize<<1)+ 25 * Layout.scale + (Layout.margin<<2)+ 10 * (Layout.scale - 1), 
							3);
				}
				else 
				{
					state=ActionHandler.findSellItem(this.rewardInfo.requiredIds[i]);
					
					//ve icon
					ImageBank.drawIcon(g, ActionHandler.findItemDef(this.rewardInfo.requiredIds[i]).iconId,
							ShopScreen.width / 2 - this.rewardInfo.requiredIds.length * 30 * Layout.scale / 2 + i * 30 * Layout.scale+ 15 * (Layout.scale - 1),
							(ShopScreen.cellSize<<1)+ 25 * Layout.scale + (Layout.margin<<2)+ 10 * (Layout.scale - 1), 
							3);
				}					

				TextFont textFont = GameCanvas.mediumFont;				
				// The count turns to the caption font when the state is missing or holds less than
				// the required count.
				if (state==null||state.quantity < this.rewardInfo.requiredCounts[i])
				{
					textFont = GameCanvas.captionFont;
				}
					
				//ve so luong yeu cau
				textFont.drawString(g, String.valueOf(this.rewardInfo.requiredCounts[i]),
						ShopScreen.width/ 2 -  this.rewardInfo.requiredIds.length * 30 * Layout.scale / 2 + i * 30 * Layout.scale-1+ 15* (Layout.scale - 1) ,
						(ShopScreen.cellSize<<1)+ 25 * Layout.scale + (Layout.margin<<2)+ 8 * Layout.scale + 10 * (Layout.scale - 1) , 
						2);
				
				//ve dau cong
				if(i!=this.rewardInfo.requiredIds.length-1)
				{
					// The plus sign sits 15*scale right of the slot, halfway to the next one, and
					// is skipped after the last item.
					GameCanvas.mediumFont.drawString(g, "+", 
							ShopScreen.width/ 2- this.rewardInfo.requiredIds.length * 30 * Layout.scale / 2 + i * 30 * Layout.scale + 15 * Layout.scale+ 15 * (Layout.scale - 1),
							(ShopScreen.cellSize<<1)+ 25 * Layout.scale + (Layout.margin<<2)+ 10 * (Layout.scale - 1),
							2);
				}
			}
		}
		
		// The clip is cut back to the visible rows before the translate is undone.
		g.setClip(0, 0, 5 * ShopScreen.cellSize, ShopScreen.visibleRows * ShopScreen.cellSize - ShopScreen.bottomOffset);
		g.translate(0, -Scroll.offset);
	}

	
	public final void onSelect()
	{
		this.showRewardInfo();
	}

	public final void showRewardInfo()
	{
		if (ShopScreen.selectedIndex == this.rewardIndex)
		{
			ShopScreen.clearInfo();
			
			ShopScreen.addInfo(this.rewardInfo.name);
			ShopScreen.addInfo(Strings.priceLabel+this.rewardInfo.points+"p");	
			
			ItemDef itemDef=ActionHandler.findItemDef(this.rewardInfo.itemId);
			
			// The primary time takes precedence. The secondary time shows only when the primary is
			// 0 or less, and neither shows when both are.
			if(itemDef.primaryTime>0)
			{
				ShopScreen.addInfo(Strings.timeLabel+GameCanvas.formatNumber(itemDef.primaryTime)+Strings.timeSuffix);
			}
			else if(itemDef.secondaryTime>0)
			{
				ShopScreen.addInfo(Strings.timeLabel+GameCanvas.formatNumber(itemDef.secondaryTime)+Strings.timeSuffix);
			}
			
			ShopScreen.addInfo(Strings.infoFooter);
		}
	}

}

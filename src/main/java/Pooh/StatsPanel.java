package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The result panel of a catch (88), shown as the only tab of the item grid: the player, the item
 * caught with its count, and the two scores of the catch. Its soft key closes the grid.
 */
final class StatsPanel extends MenuEntry {
	private final PlayerSlot player;
	private final byte first;
	private final byte second;
	private final int itemId;
	private final short count;

	StatsPanel(PlayerSlot player, byte first, byte second, int itemId, short count) {
		// The panel's soft key is close, sent to the shop grid.
		super(Strings.closeLabel, 0, ShopScreen.getInstance());
		this.player = player;
		this.first = first;
		this.second = second;
		this.itemId = itemId;
		this.count = count;
	}

	public final void draw(Graphics g, int x, int y) {
		int scale = Layout.scale;
		int centerX = x + ShopScreen.panelWidth / 2;
		int top = y + Layout.padding;
		this.player.drawAvatar(g, centerX - 30 * scale, top + 50 * scale);
		GameCanvas.textFont.drawString(g, this.player.name, centerX + 5 * scale, top + 10 * scale, 0);
		// The item id is cut to a short for the icon lookup.
		ImageBank.drawItemIcon(g, (short) this.itemId, centerX + 20 * scale, top + 35 * scale, 3);
		GameCanvas.bubbleFont.drawString(g, "x" + this.count, centerX + 35 * scale, top + 30 * scale, 0);
		int lineY = top + 60 * scale;
		String[] labels = Strings.statLabels;
		// If the label is missing, the score is shown without a prefix.
		GameCanvas.textFont.drawString(g, (labels != null && labels.length > 0 ? labels[0] : "") + this.first, x + Layout.padding, lineY, 0);
		lineY += Layout.lineHeight;
		GameCanvas.textFont.drawString(g, (labels != null && labels.length > 1 ? labels[1] : "") + this.second, x + Layout.padding, lineY, 0);
		lineY += Layout.lineHeight;
		// The bar shows the mean of the two scores as a percent: 60 and 80 give 70.
		BattleManager.drawBar(g, "", x + Layout.padding, lineY, (this.first + this.second) * 100 / 200);
	}
}

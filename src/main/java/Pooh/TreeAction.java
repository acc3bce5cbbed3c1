/*
 * Sets the typing mode through one class acting as both menu and row: node 0 fills a dialog with a
 * TreeAction per mode, marking the current one with "* ", and picking a row runs execute again
 * with that row's node.
 */
package Pooh;

import java.util.Vector;

/**
 * Typing mode ("Kiểu gõ"): node 0 lists the input modes, node i + 1 picks mode i.
 */
public final class TreeAction implements Action {
	private final int node;

	public TreeAction(int node) {
		this.node = node;
	}

	public final void execute() {
		if (this.node == 0) {
			Vector entries = new Vector();
			for (int i = 0; i < Part.modeNames.length; i++)
				entries.addElement(new MenuEntry((i == Part.mode ? "* " : "") + Part.modeNames[i], new TreeAction(i + 1)));
			entries.addElement(GameCanvas.defaultOption);
			GameCanvas.showDialog("Kiểu gõ", entries);
			return;
		}
		// Row nodes start at 1, so node 1 gives mode 0; the modulo keeps any node past the last
		// mode inside modeNames.
		Part.mode = (this.node - 1) % Part.modeNames.length;
		Part.resetInput();
		GameCanvas.closePopup();
		GameCanvas.showAlert("Kiểu gõ: " + Part.modeNames[Part.mode]);
	}
}

package Pooh;

/**
 * Asks how many units of the kind to buy, as QuantityAction does for seeds.
 */
final class UnitAction implements Action {
	private final UnitInfo info;

	UnitAction(UnitInfo info) {
		this.info = info;
	}

	public final void execute() {
		// The text is the prompt; the entered number goes to BuyQuantityCommand for this unit
		// kind.
		AutoActionTask.addMenuCommand("S\u1ed1 l\u01b0\u1ee3ng: ", new BuyQuantityCommand(this.info.kind, -1));
	}
}

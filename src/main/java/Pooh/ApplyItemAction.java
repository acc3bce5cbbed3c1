/*
 * A deferred action; running it calls the owner's selectSlot with the stored ActionState and 1.
 */
package Pooh;

final class ApplyItemAction
	implements Action
{
	private ActionHandler owner;
	private final ActionState item;

	ApplyItemAction(ActionHandler owner, ActionState item)
	{
		this.owner = owner;

		this.item = item;
	}

	public final void execute()
	{
		
		this.owner.selectSlot(this.item, 1);
		
	}
}

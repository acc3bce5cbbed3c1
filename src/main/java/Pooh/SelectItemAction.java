package Pooh;

// Handles player selecting an item from the shop/inventory list
final class SelectItemAction implements Action {
    private short itemIndex;

    public SelectItemAction(short itemIndex) {
        this.itemIndex = itemIndex;
    }

    // Applies the selected item to the current screen context
    public final void execute() {
        // The shop is closed first, then the current screen is re-entered with the chosen index.
        ShopScreen.getInstance().onBack();
        SceneManager.getInstance().goTo(GameCanvas.currentScreen, itemIndex);
    }
}

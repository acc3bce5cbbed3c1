/*
 * Fills every static text field from one string list, in a fixed order, when a Strings object is
 * built. The constructor walks the list with the shared cursor next, and take() slices fixed-size
 * groups from it for the array fields. Nothing checks which entry belongs where, so each field
 * simply gets the entry at its position in the run. The accessor methods at the end only return
 * private entries read last. Until a Strings instance has been constructed, every field and
 * accessor yields null.
 */
package Pooh;

/**
 * Every label and resource name the game shows or loads. The constructor fills them, by index,
 * from the hidden list that GameCanvas.loadPoohStrings() reads.
 */
public final class Strings
{
	/**
	 * Each field in this alphabetical block is filled in declaration order, so acceptLabel takes
	 * entry 0 and zeroTimeText entry 184. Inserting, removing or moving one field in the
	 * constructor shifts every later value by one.
	 */
	public static String acceptLabel;
	public static String addLabel;
	public static String allDeployed;
	public static String allTitle;
	public static String assetsKey;
	/**
	 * BACK, back and backLabel are three separate entries, read at indices 5, 6 and 7; nothing in
	 * this class ties their values together.
	 */
	public static String BACK;
	public static String back;
	public static String backLabel;
	public static String backTitle;
	public static String balanceLabel;
	public static String BLOCK;
	public static String boardBundle;
	public static String bubbleBundle;
	public static String cancelLabel;
	public static String cannotSell;
	public static String cannotUse;
	public static String castText;
	public static String chatWith;
	public static String chooseLabel;
	public static String claimLabel;
	public static String clearLabel;
	public static String clearPrompt;
	public static String close;
	public static String closeLabel;
	public static String closeText;
	public static String coinUnit;
	public static String commonLabel;
	public static String CONFIRM_LEAVE;
	public static String confirmLabel;
	public static String confirmPrefix;
	public static String confirmPrompt;
	public static String confirmText;
	public static String connectFailed;
	public static String connectingMessage;
	public static String connectingText;
	public static String countPrefix;
	public static String currency;
	public static String defaultAlertText;
	public static String disconnected;
	public static String durabilityLabel;
	public static String effectText;
	public static String empty;
	public static String emptyLabel;
	public static String enemyTitle;
	public static String enterPrompt;
	public static String errorText;
	public static String EXIT;
	public static String exitLabel;
	public static String extraLabel;
	public static String firstCurrency;
	public static String firstCurrencyAlt;
	public static String firstOptionLabel;
	public static String fishingBundle;
	public static String friendsLabel;
	public static String friendsTitle;
	public static String fullText;
	public static String giftTitle;
	public static String giftTo;
	public static String goTitle;
	public static String helpTo;
	public static String hideTitle;
	public static String highTierPrefix;
	public static String historyTitle;
	public static String HOME;
	public static String hookedText;
	public static String iconBundle;
	public static String idPrompt;
	public static String imageList;
	public static String infoFooter;
	public static String infoText;
	public static String infoTitle;
	public static String INVITE;
	public static String inviteLabel;
	public static String itemPrefix;
	public static String itemPrompt;
	public static String ITEMS;
	public static String items;
	public static String joinLabel;
	public static String KICK;
	public static String kickedMessage;
	public static String kickedText;
	public static String kind10Label;
	public static String kind20Label;
	public static String kind40Label;
	public static String kind50Label;
	public static String leaveLabel;
	public static String leftCommandLabel;
	public static String leftText;
	public static String levelPrefix;
	public static String levelSuffix;
	public static String LIST;
	public static String listTitle;
	public static String loadFailed;
	public static String loadingMessage;
	public static String loseText;
	public static String menu;
	public static String menuTitle;
	public static String midTierPrefix;
	public static String mustUnlock;
	public static String MUTE;
	public static String nameLabel;
	public static String nextTitle;
	public static String noFriend;
	public static String noItem120Message;
	public static String noItem121Message;
	public static String noLabel;
	public static String noMatchingItemMessage;
	public static String noPlant;
	public static String noPlots;
	public static String notAllowedText;
	public static String noTarget;
	public static String notMine;
	public static String noTradeItemMessage;
	public static String noWeapon;
	public static String openLabel;
	public static String optionsLabel;
	public static String ownedLabel;
	public static String ownerLabel;
	public static String pauseLabel;
	public static String PLAY;
	public static String playerLabel;
	public static String playerTitle;
	public static String playLabel;
	public static String priceLabel;
	public static String PROFILE;
	public static String quitPrompt;
	public static String rangeLabel;
	public static String readyLabel;
	public static String readyStatus;
	public static String reconnecting;
	public static String refreshLabel;
	public static String REMOVE;
	public static String RENAME;
	public static String renameLabel;
	public static String REPORT;
	public static String REQUEST;
	public static String resetConfirm;
	public static String resetLabel;
	public static String restartLabel;
	public static String resultTabTitle;
	public static String retryLabel;
	public static String rightCommandLabel;
	public static String secondaryStatLabel;
	public static String secondCurrency;
	public static String secondOptionLabel;
	public static String seedPrefix;
	public static String select;
	public static String selectFirst;
	public static String selectLabel;
	public static String SEND;
	public static String send;
	public static String sentText;
	public static String SETTINGS;
	public static String SHARE;
	public static String shopTitle;
	public static String singleOptionPrompt;
	public static String soldPrefix;
	public static String startLabel;
	public static String stopText;
	public static String storageTitle;
	public static String systemTab;
	public static String tabFriends;
	public static String tabItems;
	public static String tabSeeds;
	public static String tabStore;
	public static String talkTo;
	public static String timeLabel;
	public static String timeoutMessage;
	public static String timeSuffix;
	public static String tipBuy;
	public static String tipGift;
	public static String tipHunger;
	public static String tipSell;
	public static String touchIconBundle;
	public static String TRADE;
	public static String turnMessageNoTitle;
	public static String turnMessageTitled;
	public static String twoOptionPrompt;
	public static String unitSuffix;
	public static String valueLabel;
	public static String voteLabel;
	public static String waitLabel;
	public static String winText;
	public static String yesLabel;
	public static String zeroTimeText;
	/**
	 * The array fields are read after the 185 single strings, so MENU_LABELS takes entries 185 to
	 * 188 and statLabels, the last group, takes 204 to 206.
	 */
	public static String[] MENU_LABELS;
	public static String[] FORM_ERRORS;
	public static String[] actionPrompts;
	public static String[] gridLabels;
	public static String[] infoLabels;
	public static String[] slotLabels;
	/**
	 * Always three entries after construction, so StatsPanel's null and length checks before it
	 * reads labels[0] and labels[1] pass once the strings are loaded.
	 */
	public static String[] statLabels;
	/**
	 * The private entries come after the arrays: root is entry 207, bundleDir 208, sep 209, points
	 * 210, extra 211 and suffix 212. They are reached only through the accessor methods below.
	 */
	private static String root;
	private static String bundleDir;
	private static String sep;
	private static String points;
	private static String extra;
	private static String suffix;
	/**
	 * keypadLabel and wifiLabel are the last two entries, 213 and 214, although they are public
	 * like the alphabetical block.
	 */
	public static String keypadLabel;
	public static String wifiLabel;
	/**
	 * The read cursor shared by the constructor and take(). It is reset to 0 at the start of each
	 * construction and stands at 215 when construction ends.
	 */
	private static int next;

	public Strings()
	{
		// The list must hold at least 215 entries, or a read runs past its end and throws
		// ArrayIndexOutOfBoundsException partway, leaving the earlier fields set and the later
		// ones as they were. Entries beyond 215 are ignored.
		String[] list = GameCanvas.loadPoohStrings();
		// Resetting the cursor lets a second construction reload every field from a fresh list
		// instead of reading on from entry 215.
		next = 0;
		acceptLabel = list[next++];
		addLabel = list[next++];
		allDeployed = list[next++];
		allTitle = list[next++];
		assetsKey = list[next++];
		BACK = list[next++];
		back = list[next++];
		backLabel = list[next++];
		backTitle = list[next++];
		balanceLabel = list[next++];
		BLOCK = list[next++];
		boardBundle = list[next++];
		bubbleBundle = list[next++];
		cancelLabel = list[next++];
		cannotSell = list[next++];
		cannotUse = list[next++];
		castText = list[next++];
		chatWith = list[next++];
		chooseLabel = list[next++];
		claimLabel = list[next++];
		clearLabel = list[next++];
		clearPrompt = list[next++];
		close = list[next++];
		closeLabel = list[next++];
		closeText = list[next++];
		coinUnit = list[next++];
		commonLabel = list[next++];
		CONFIRM_LEAVE = list[next++];
		confirmLabel = list[next++];
		confirmPrefix = list[next++];
		confirmPrompt = list[next++];
		confirmText = list[next++];
		connectFailed = list[next++];
		connectingMessage = list[next++];
		connectingText = list[next++];
		countPrefix = list[next++];
		currency = list[next++];
		defaultAlertText = list[next++];
		disconnected = list[next++];
		durabilityLabel = list[next++];
		effectText = list[next++];
		empty = list[next++];
		emptyLabel = list[next++];
		enemyTitle = list[next++];
		enterPrompt = list[next++];
		errorText = list[next++];
		EXIT = list[next++];
		exitLabel = list[next++];
		extraLabel = list[next++];
		firstCurrency = list[next++];
		firstCurrencyAlt = list[next++];
		firstOptionLabel = list[next++];
		fishingBundle = list[next++];
		friendsLabel = list[next++];
		friendsTitle = list[next++];
		fullText = list[next++];
		giftTitle = list[next++];
		giftTo = list[next++];
		goTitle = list[next++];
		helpTo = list[next++];
		hideTitle = list[next++];
		highTierPrefix = list[next++];
		historyTitle = list[next++];
		HOME = list[next++];
		hookedText = list[next++];
		iconBundle = list[next++];
		idPrompt = list[next++];
		imageList = list[next++];
		infoFooter = list[next++];
		infoText = list[next++];
		infoTitle = list[next++];
		INVITE = list[next++];
		inviteLabel = list[next++];
		itemPrefix = list[next++];
		itemPrompt = list[next++];
		ITEMS = list[next++];
		items = list[next++];
		joinLabel = list[next++];
		KICK = list[next++];
		kickedMessage = list[next++];
		kickedText = list[next++];
		kind10Label = list[next++];
		kind20Label = list[next++];
		kind40Label = list[next++];
		kind50Label = list[next++];
		leaveLabel = list[next++];
		leftCommandLabel = list[next++];
		leftText = list[next++];
		levelPrefix = list[next++];
		levelSuffix = list[next++];
		LIST = list[next++];
		listTitle = list[next++];
		loadFailed = list[next++];
		loadingMessage = list[next++];
		loseText = list[next++];
		menu = list[next++];
		menuTitle = list[next++];
		midTierPrefix = list[next++];
		mustUnlock = list[next++];
		MUTE = list[next++];
		nameLabel = list[next++];
		nextTitle = list[next++];
		noFriend = list[next++];
		noItem120Message = list[next++];
		noItem121Message = list[next++];
		noLabel = list[next++];
		noMatchingItemMessage = list[next++];
		noPlant = list[next++];
		noPlots = list[next++];
		notAllowedText = list[next++];
		noTarget = list[next++];
		notMine = list[next++];
		noTradeItemMessage = list[next++];
		noWeapon = list[next++];
		openLabel = list[next++];
		optionsLabel = list[next++];
		ownedLabel = list[next++];
		ownerLabel = list[next++];
		pauseLabel = list[next++];
		PLAY = list[next++];
		playerLabel = list[next++];
		playerTitle = list[next++];
		playLabel = list[next++];
		priceLabel = list[next++];
		PROFILE = list[next++];
		quitPrompt = list[next++];
		rangeLabel = list[next++];
		readyLabel = list[next++];
		readyStatus = list[next++];
		reconnecting = list[next++];
		refreshLabel = list[next++];
		REMOVE = list[next++];
		RENAME = list[next++];
		renameLabel = list[next++];
		REPORT = list[next++];
		REQUEST = list[next++];
		resetConfirm = list[next++];
		resetLabel = list[next++];
		restartLabel = list[next++];
		resultTabTitle = list[next++];
		retryLabel = list[next++];
		rightCommandLabel = list[next++];
		secondaryStatLabel = list[next++];
		secondCurrency = list[next++];
		secondOptionLabel = list[next++];
		seedPrefix = list[next++];
		select = list[next++];
		selectFirst = list[next++];
		selectLabel = list[next++];
		SEND = list[next++];
		send = list[next++];
		sentText = list[next++];
		SETTINGS = list[next++];
		SHARE = list[next++];
		shopTitle = list[next++];
		singleOptionPrompt = list[next++];
		soldPrefix = list[next++];
		startLabel = list[next++];
		stopText = list[next++];
		storageTitle = list[next++];
		systemTab = list[next++];
		tabFriends = list[next++];
		tabItems = list[next++];
		tabSeeds = list[next++];
		tabStore = list[next++];
		talkTo = list[next++];
		timeLabel = list[next++];
		timeoutMessage = list[next++];
		timeSuffix = list[next++];
		tipBuy = list[next++];
		tipGift = list[next++];
		tipHunger = list[next++];
		tipSell = list[next++];
		touchIconBundle = list[next++];
		TRADE = list[next++];
		turnMessageNoTitle = list[next++];
		turnMessageTitled = list[next++];
		twoOptionPrompt = list[next++];
		unitSuffix = list[next++];
		valueLabel = list[next++];
		voteLabel = list[next++];
		waitLabel = list[next++];
		winText = list[next++];
		yesLabel = list[next++];
		zeroTimeText = list[next++];
		// Group sizes are fixed here, not read from the list. Changing one count shifts every
		// later group and the eight trailing entries.
		MENU_LABELS = take(list, 4);
		FORM_ERRORS = take(list, 2);
		actionPrompts = take(list, 4);
		gridLabels = take(list, 5);
		infoLabels = take(list, 1);
		slotLabels = take(list, 3);
		statLabels = take(list, 3);
		// These reads must follow the groups because the cursor continues from where statLabels
		// stopped.
		root = list[next++];
		bundleDir = list[next++];
		sep = list[next++];
		points = list[next++];
		extra = list[next++];
		suffix = list[next++];
		keypadLabel = list[next++];
		wifiLabel = list[next++];
	}

	/**
	 * Copies count consecutive entries starting at the cursor into a new array and leaves the
	 * cursor just past them. For example, gridLabels takes entries 195 to 199 and moves the cursor
	 * from 195 to 200. A count of 0 returns an empty array and moves nothing.
	 */
	private static String[] take(String[] list, int count)
	{
		String[] result = new String[count];
		for (int i = 0; i < count; i++)
			result[i] = list[next++];
		return result;
	}

	// The root that the image folders hang from, without a trailing separator.
	public static String basePath()
	{
		return root;
	}

	/**
	 * Returns the same root as basePath(), so the two can be used interchangeably.
	 */
	public static String getBasePath()
	{
		return root;
	}

	/**
	 * A third name for root; all three accessors return the identical reference.
	 */
	public static String resourceRoot()
	{
		return root;
	}

	// The folder that the ImageBundle archives are read from, with a trailing separator.
	public static String resourcePath()
	{
		// Returns entry 208; it is null until a Strings object has been constructed.
		return bundleDir;
	}

	/**
	 * Returns sep, entry 209 of the list.
	 */
	public static String separator()
	{
		return sep;
	}

	public static String pointsLabel()
	{
		// Returns the private points entry, 210, which is read after the arrays and is unrelated
		// to any label in the alphabetical block.
		return points;
	}

	/**
	 * Returns the public field unitSuffix, entry 184 of the alphabetical run. The method shares
	 * its name with the field, which Java allows, and it is a different entry from the one
	 * getSuffix() returns.
	 */
	public static String unitSuffix()
	{
		return unitSuffix;
	}

	public static String extraSuffix()
	{
		// Returns the private extra entry, 211, which is separate from the public extraLabel at
		// entry 52.
		return extra;
	}

	public static String getSuffix()
	{
		// Returns the private suffix, entry 212, which is read after the arrays and is distinct
		// from unitSuffix.
		return suffix;
	}
}

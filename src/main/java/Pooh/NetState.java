package Pooh;

/**
 * Whether the client plays without a server connection.
 */
public final class NetState
{
	// Set while no session is open: the world menus then leave out the actions that need the
	// server.
	public static boolean offline;
}

package Pooh;

/**
 * Adds no members to Layout.
 */
public abstract class BaseScreen extends Layout
{
}

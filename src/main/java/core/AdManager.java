package core;

/**
 * Ads of the player screen.
 */
public class AdManager {
}

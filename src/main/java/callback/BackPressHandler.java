package callback;

/**
 * A screen that handles Back itself: true when it did, false to let its host go back.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}

package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Hands media to the player sheet.
 */
public class BookmarkStore {
    private final ApplicationContext context;

    public BookmarkStore(ApplicationContext context) {
        this.context = context;
    }
}

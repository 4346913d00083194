package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Theme switching. Nothing is called on it yet.
 */
public class ThemeController {
    private final ApplicationContext context;

    public ThemeController(ApplicationContext context) {
        this.context = context;
    }
}

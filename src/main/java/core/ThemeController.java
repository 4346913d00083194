/*
 * Keeps the application context it is built with; it has no other state or methods.
 */
package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Theme switching.
 */
public class ThemeController {
    private final ApplicationContext context;

    public ThemeController(ApplicationContext context) {
        this.context = context;
    }
}

/*
 * Keeps the application context it is built with; it has no other state or methods.
 */
package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Sizes of the screen.
 */
public class DimensionUtil {
    private final ApplicationContext context;

    public DimensionUtil(ApplicationContext context) {
        this.context = context;
    }
}

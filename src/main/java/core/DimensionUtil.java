package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Sizes of the screen. Nothing is called on it yet.
 */
public class DimensionUtil {
    private final ApplicationContext context;

    public DimensionUtil(ApplicationContext context) {
        this.context = context;
    }
}

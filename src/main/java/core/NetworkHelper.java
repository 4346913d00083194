package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Downloads folder and file names for downloads.
 */
public class NetworkHelper {
    private final ApplicationContext context;

    public NetworkHelper(ApplicationContext context) {
        this.context = context;
    }
}

package api;

import com.ralvevan.context.ApplicationContext;

/**
 * The forum client (AC.cleanupManager).
 */
public class ResetResult {
    private final ApplicationContext context;

    public ResetResult(ApplicationContext context) {
        this.context = context;
    }

    /** Runs on a version upgrade. */
    public void run() {
    }
}

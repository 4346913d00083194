package model;

/**
 * The forum account of one module, as the sign-up screen names it.
 */
public class ForumModuleInfo extends ModuleInfo {
    public ForumModuleInfo(long moduleId) {
        super(moduleId);
    }
}

package model;

/**
 * The forum account of one module: the module id it is kept under, and the forum's settings as
 * the forum server reports them ("0"/"1" flags).
 */
public class ModuleInfo {
    public static class Settings {
        public String forgetPasswordEnabled;
    }

    public long moduleId;
    public Settings settings = new Settings();

    public ModuleInfo(long moduleId) {
        this.moduleId = moduleId;
    }
}

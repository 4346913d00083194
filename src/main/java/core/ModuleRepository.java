package core;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.metadata.MetadataModule;

/**
 * The modules of the app configuration.
 */
public class ModuleRepository {
    private final ApplicationContext context;

    public ModuleRepository(ApplicationContext context) {
        this.context = context;
    }

    /** The configured module with this guid, or null. */
    public MetadataModule findByGuid(String guid) {
        for (MetadataModule m : context.metadata.MetadataModules) {
            if (m.Guid != null && m.Guid.equals(guid)) return m;
        }
        return null;
    }

    /** The first configured module of this type ("Downloads", "Explore", "Settings", "Home"), or null. */
    public MetadataModule getModule(String type) {
        for (MetadataModule m : context.metadata.MetadataModules) {
            if (type.equals(m.Type)) return m;
        }
        return null;
    }
}

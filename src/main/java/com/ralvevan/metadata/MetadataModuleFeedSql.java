package com.ralvevan.metadata;

/**
 * Plain holder; Query is kept as given, with no checks here.
 */
public class MetadataModuleFeedSql {
    //region Public Properties

    public int Id;
    public int ModuleId;
    public String Guid;
    public String Query;

    //endregion
}

/*
 * Holds a web module's type, data, link target and two behaviour flags as public fields.
 */
package com.ralvevan.metadata;

public class MetadataModuleWeb {
    //region Public Properties

    public int Id;
    public int ModuleId;
    public String Guid;
    public String Type;
    public String Data;
    public boolean IsAllowPullToRefresh;
    public boolean IsShowAd;
    public String LinkTarget;

    //endregion
}

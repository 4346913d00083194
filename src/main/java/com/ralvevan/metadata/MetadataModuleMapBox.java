/*
 * Holds a map module's access token, map id and GeoJSON URL as strings.
 */
package com.ralvevan.metadata;

public class MetadataModuleMapBox {
    //region Public Properties

    public int Id;
    public int ModuleId;
    public String Guid;

    public String AccessToken;
    public String MapId;
    public String GeoJsonUrl;

    //endregion
}

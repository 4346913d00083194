/*
 * Holds a module's consumer key, consumer secret and timeline type strings, all null until
 * assigned.
 */
package com.ralvevan.metadata;

public class MetadataModuleTwitter {
    //region Public Properties

    public int Id;
    public int ModuleId;
    public String Guid;
    public String ConsumerKey;
    public String ConsumerSecret;
    public String TimelineType;
    public String TimelineTypeValue1;
    public String TimelineTypeValue2;

    //endregion
}

/*
 * Holds one media entry's text, links, date, duration and sort order as public fields.
 */
package com.ralvevan.metadata;

import java.util.Date;

public class MetadataModuleMedia {
    //region Public Properties

    public int Id;
    public int ModuleId;
    public String Guid;
    public String Type;
    public String Title;
    public String Link;
    public String Author;
    public Date PubDate;
    public String ImgLink;
    /**
     * Boxed, so it stays null when no duration is given, rather than 0.
     */
    public Integer MediaDuration;
    public String MediaLink;
    public int SortOrder;
    public boolean IsRtl;

    //endregion
}

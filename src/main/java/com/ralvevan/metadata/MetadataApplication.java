/*
 * Holds one application's identifiers, endpoints, version and subscription data as public fields,
 * with no logic.
 */
package com.ralvevan.metadata;

import java.util.Date;

public class MetadataApplication {
    //region Public Properties

    public int TemplateId;

    public int ApplicationTypeId;
    public String Guid;
    public String ShortGuid;
    public String PackageName;
    public String ApplicationName;
    public String AppSyncUrl;
    public String AppCrashUrl;
    public int ApplicationVersionCode;
    public String ApplicationVersionName;
    public int ShowIadFreq;
    public Date SubscriptionExpireDate;
    public String BuildTemplateVersionName;
    /**
     * Boxed, so it is null until set, unlike the int ApplicationVersionCode, which starts at 0.
     */
    public Integer BuildTemplateVersionCode;

    //endregion
}

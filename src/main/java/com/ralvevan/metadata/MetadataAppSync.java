/*
 * Holds sync values as public fields with no logic: validity and expiry flags, ad settings for
 * user and vendor, and a published version with its download URL.
 */
package com.ralvevan.metadata;

public class MetadataAppSync {
    //region Public Properties

    public Boolean IsValid;
    /**
     * The Boolean and Integer fields start null and throw NullPointerException if unboxed while
     * unset, while ShowIadFreq is a primitive int that starts at 0.
     */
    public Boolean IsExpired;
    public Integer UserAdAllocation;
    public String UserAdType;

    public String UserFacebookAdId;
    public String UserFacebookIntAdId;

    public String UserAdmobIdBanner;
    public String UserAdmobInterstitialAdUnitId;

    public Boolean IsShowAd;
    public int ShowIadFreq;
    public String VendorAdType;

    public String VendorFacebookAdId;
    public String VendorFacebookIntAdId;

    public String VendorAdmobIdBanner;
    public String VendorAdmobInterstitialAdUnitId;
    public String VendorAdmobAppId;
    public String VendorAdmobNativeId;

    public String VendorAppYetAdClickUri;
    public String VendorAppYetAdBannerUri;

    public Integer PublishApplicationVersionCode;
    public String PublishApkUrl;
    public Boolean IsNotifyAppUserOnUpgrade;

    //endregion
}

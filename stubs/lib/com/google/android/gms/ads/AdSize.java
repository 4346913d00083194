// Stands in for com.google.android.gms.ads.AdSize of Google Mobile Ads (play-services-ads): the size of an ad banner.
package com.google.android.gms.ads;

public final class AdSize {
}

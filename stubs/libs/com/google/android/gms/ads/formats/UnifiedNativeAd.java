/*
 * Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd of Google Mobile Ads, which
 * can't be had here. Written from the app's calls (model.AdModel only holds one; nothing makes
 * one).
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}

// Stand-in for Google Mobile Ads (not served by the registries): why no ad was loaded.
package com.google.android.gms.ads;

public class LoadAdError {
}

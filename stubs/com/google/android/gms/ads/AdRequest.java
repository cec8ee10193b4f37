/*
 * Stand-in for Google Mobile Ads' AdRequest: an ad service is not rebuilt here. No ad is ever
 * served (see InterstitialAd).
 */
package com.google.android.gms.ads;

public class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}

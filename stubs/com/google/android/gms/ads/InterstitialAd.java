/*
 * Stand-in for Google Mobile Ads' InterstitialAd: an ad service is not rebuilt here. It never serves
 * an ad: each load is reported as failed, afterwards on the main thread, and isLoaded stays false.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    protected AdListener adListener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    /**
     * Every load fails with no fill on a later main-thread turn; the real loadAd requests an ad
     * over the network.
     */
    public void loadAd(AdRequest adRequest)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null)
                {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}

/*
 * Shows a full-screen interstitial ad and then opens PasswordsListActivity, finishing itself. A
 * 3000 ms timer opens the list anyway if no ad has opened by then. A failed load, a closed ad and
 * the timer each start PasswordsListActivity and finish this screen. The handler field is shared
 * by the timer, the ad listener and onDestroy, which cancel pending callbacks on it. The isShowing
 * flag is checked both right after the load request and in onAdLoaded, so the ad's show call is
 * guarded against running twice.
 */
package uk.valdenor.strider.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import uk.valdenor.strider.R;
import uk.valdenor.utils.Logger;

public class AdActivity extends Activity {

    InterstitialAd interstitialAd;
    Handler handler;
    /**
     * Set to true as soon as show() is called; both show sites check it first.
     */
    Boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_layout);
        createAd();
    }

    protected void createAd(){
        Logger.log(getClass(), "createAd", "Creating Interstitial AD");
        // Created here and not in a field initializer, so createAd must run before the listener
        // callbacks or onDestroy use it, as onCreate ensures.
        handler = new Handler();
        // Fall back to the passwords list if no ad opens in time
        Runnable r = new Runnable() {
            public void run() {
                closeActivity();
            }
        };
        handler.postDelayed(r, 3000);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(adListener);

        // Covers an ad that is already loaded by this point; in the usual case it is still loading
        // and onAdLoaded shows it instead.
        if (interstitialAd.isLoaded() && ! isShowing){
            interstitialAd.show();
            isShowing = true;
        }

    }

    protected AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // A failed load goes straight to the list, and the 3000 ms fallback is cancelled so
            // that it does not open the list a second time.
            handler.removeCallbacksAndMessages(null);
            Intent intent = new Intent(AdActivity.this, PasswordsListActivity.class);
            startActivity(intent);
            finish();

        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Logger.log(AdActivity.class, "onAdLoaded", "Ad closed");
            Intent intent = new Intent(AdActivity.this, PasswordsListActivity.class);
            startActivity(intent);
            finish();

        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Logger.log(AdActivity.class, "onAdLoaded", "Ad loaded");
            if(interstitialAd.isLoaded() && ! isShowing){
                interstitialAd.show();
                isShowing = true;
            }
        }

        @Override
        public void onAdOpened() {
            Logger.log(AdActivity.class, "onAdOpened", "Ad Opened");
            // Once the ad is on screen the fallback is cancelled, so the list does not open behind
            // the ad; onAdClosed opens it when the user dismisses the ad.
            handler.removeCallbacksAndMessages(null);
            super.onAdOpened();
        }
    };

    /**
     * Run by the fallback timer after 3000 ms when no ad has opened.
     */
    protected void closeActivity(){
        Intent intent = new Intent(this, PasswordsListActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {

        // A closed ad screen no longer opens the list when the fallback falls due.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

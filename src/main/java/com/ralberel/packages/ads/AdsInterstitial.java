/*
 * Wraps one AdMob interstitial whose request is built once in the constructor from the user's
 * consent status and the shared Variables settings. Several entry points then load and show that
 * ad and report back through InterstitialBackListener.onCallMethod. Each method except isInter
 * checks that Variables.interstitialID is non-empty and Variables.isNotPremium is true, and the
 * methods taking a listener call it at once when that check fails. loadInterstitialwithlistener
 * and ShowInter work as a pair: the first preloads and raises the static interstitialFlag, the
 * second shows whatever is loaded and lowers it, and isInter exposes the flag in between. Methods
 * that post to runOnUiThread cast the Context to Activity, so callers of those paths must pass an
 * Activity.
 */
package com.ralberel.packages.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ralberel.packages.interfaces.InterstitialBackListener;
import com.ralberel.packages.util.Variables;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsInterstitial {

    private static final String TAG = "AdsInterstitial==> ";
    private Context context;
    private InterstitialAd interstitialAd;
    private AdRequest interstitialRequest;
    /**
     * Static, so one flag is shared by every AdsInterstitial and replaced by each constructor
     * call; isInter therefore reads the flag of the most recently built instance.
     */
    private static InterstitialFlag interstitialFlag;
    /**
     * Builds the ad and its request once; every later load reuses interstitialAd and
     * interstitialRequest. When the ID is empty or the user is premium, interstitialRequest stays
     * null, and the other methods repeat the same guard before passing it to loadAd.
     */
    public AdsInterstitial(final Context context) {
        this.context = context;
        interstitialFlag =new InterstitialFlag();
          // Used only for the PERSONALIZED request when underAge is set. It carries the G rating
          // without the npa flag.
          Bundle default_bundle = new Bundle();
          default_bundle.putString("max_ad_content_rating", "G");

        // non-personalized ads extras
        Bundle extras = new Bundle();
        // npa set to "1" asks AdMob for non-personalized ads; with underAge true the same bundle
        // also carries the G rating, e.g. {npa:"1", max_ad_content_rating:"G"}.
        extras.putString("npa", "1");
        if (Variables.underAge) {
            Log.d(TAG, "interstitial underAge "+ Variables.underAge);
            extras.putString("max_ad_content_rating", "G");
        }
        // The consent status stored on this device decides which extras bundle, if any, goes into
        // the request.
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        ConsentStatus  status = consentInformation.getConsentStatus();
        Log.d(TAG,"status "+status);
        // Example: PERSONALIZED with underAge false sends no extras, PERSONALIZED with underAge
        // true sends only the G rating, and NON_PERSONALIZED or UNKNOWN send the npa bundle, plus
        // the G rating when underAge is true.
        switch (status) {
            case PERSONALIZED:
                interstitialAd = new InterstitialAd(context);
                if (!Variables.interstitialID.equals("") && Variables.isNotPremium) {
                    interstitialAd.setAdUnitId(Variables.interstitialID);
                    if (Variables.underAge) {
                        Log.d(TAG, "interstitialRequest underAge "+ Variables.underAge);
                        // Every branch registers the same fixed list of test device ids, so
                        // requests from those devices are served as test ads.
                        interstitialRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6F4820435F87FE9BFDFD40316FB7A374").addTestDevice("956067815AB577ECCC22517033643DAA").addTestDevice("A18399EC0FF4A65A394B3DD803CF5946").addNetworkExtrasBundle(AdMobAdapter.class, default_bundle).build();
                    } else {
                        interstitialRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6F4820435F87FE9BFDFD40316FB7A374").addTestDevice("956067815AB577ECCC22517033643DAA").addTestDevice("A18399EC0FF4A65A394B3DD803CF5946").build();

                    }
                }
                Log.d(TAG, "requested " + status);
                break;
            case NON_PERSONALIZED:
                interstitialAd = new InterstitialAd(context);
                if (!Variables.interstitialID.equals("") && Variables.isNotPremium) {
                    interstitialAd.setAdUnitId(Variables.interstitialID);
                    interstitialRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6F4820435F87FE9BFDFD40316FB7A374").addTestDevice("956067815AB577ECCC22517033643DAA").addTestDevice("A18399EC0FF4A65A394B3DD803CF5946").addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                }
                Log.d(TAG, "requested " + status);

                break;
            // An undetermined consent is handled like NON_PERSONALIZED, so the request carries the
            // npa bundle.
            case UNKNOWN:
                interstitialAd = new InterstitialAd(context);
                if (!Variables.interstitialID.equals("") && Variables.isNotPremium) {
                    interstitialAd.setAdUnitId(Variables.interstitialID);
                    interstitialRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6F4820435F87FE9BFDFD40316FB7A374").addTestDevice("956067815AB577ECCC22517033643DAA").addTestDevice("A18399EC0FF4A65A394B3DD803CF5946").addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }
                Log.d(TAG, "requested " + status);
                break;
            // Any other status builds neither the ad nor the request.
            default:
                break;
        }
    }

    /**
     * Loads a fresh ad and shows it as soon as it arrives. When bool is false, the guard fails, or
     * a load is already in flight, it skips the ad and calls the callback right away.
     */
    public void showInterstitialWithProgress( boolean bool,final InterstitialBackListener interstitialBackListener) {
        if (!Variables.interstitialID.equals("") && Variables.isNotPremium && !interstitialAd.isLoading()) {
            if (bool) {
                // The load is posted first and the listener below is set afterwards, replacing
                // whatever listener this ad had before.
                loadInterstitial();
                // onCallMethod fires on load failure or once the shown ad is closed, so the caller
                // resumes after the ad either way.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        onShowInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (interstitialBackListener != null)
                            interstitialBackListener.onCallMethod();
                    }

                    @Override
                    public void onAdClosed() {
                        if (interstitialBackListener != null)
                            interstitialBackListener.onCallMethod();
                    }
                });
            } else if (interstitialBackListener != null)
                interstitialBackListener.onCallMethod();
        } else {
            if (interstitialBackListener != null)
                interstitialBackListener.onCallMethod();
        }
    }

    /**
     * Posts loadAd to the UI thread through the Activity; the guard is the same condition under
     * which the constructor built interstitialRequest.
     */
    private void loadInterstitial() {
        if (!Variables.interstitialID.equals("") && Variables.isNotPremium)
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "inter_LOADING ");
                    interstitialAd.loadAd(interstitialRequest);
                }
            });
    }

    /**
     * Starts no load, unlike showInterstitialWithProgress: it only attaches a listener that shows
     * the ad when a load started elsewhere, such as by loadInterstitials, completes. That listener
     * calls back on failure or close; there is no isLoading check here.
     */
    public void showInterstitial(boolean b,final InterstitialBackListener interstitialBackListener) {
        if (!Variables.interstitialID.equals("") && Variables.isNotPremium ) {
            if (b){

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        onShowInterstitial();
                        Log.d(TAG, "showing ");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (interstitialBackListener != null)
                            interstitialBackListener.onCallMethod();
                    }

                    @Override
                    public void onAdClosed() {
                        if (interstitialBackListener != null)
                            interstitialBackListener.onCallMethod();
                    }
                });
            } else if (interstitialBackListener != null)
                interstitialBackListener.onCallMethod();
        } else {
            if (interstitialBackListener != null)
                interstitialBackListener.onCallMethod();
        }
    }

    /**
     * Shows the ad only if it is loaded when the posted runnable runs; otherwise nothing is shown
     * and no callback is made.
     */
    private void onShowInterstitial() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    Log.d(TAG, "showed");
                }
            }
        });
    }
    /**
     * Starts a load on the calling thread instead of posting to the UI thread, and leaves the
     * listener unchanged; showInterstitial can then display the result.
     */
    public void loadInterstitials( ) {
        if (!Variables.interstitialID.equals("") && Variables.isNotPremium) {
            Log.d(TAG, "inter_LOADING_loadInterstitials");

            interstitialAd.loadAd(interstitialRequest);

        }
    }

    /**
     * True from the start of loadInterstitialwithlistener until a load failure or a ShowInter call
     * clears it.
     */
    public boolean isInter() {
        return interstitialFlag.isInter();
    }
    /**
     * Same flow as showInterstitialWithProgress, but it loads on the calling thread and shows
     * straight from onAdLoaded instead of going through onShowInterstitial.
     */
    public void LoadInter(boolean bool,final InterstitialBackListener interstitialBackListener) {
        if (!Variables.interstitialID.equals("")
                && Variables.isNotPremium && !interstitialAd.isLoading()) {
            if (bool) {
                loadInterstitials();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "inter_onAdLoaded");
                        // If the load is reported but isLoaded is false, the caller is released at
                        // once rather than waiting for a close that will not come.
                        if (interstitialAd.isLoaded()) {
                            Log.d(TAG, "inter_isLoaded");
                            interstitialAd.show();

                        }else {
                            if (interstitialBackListener != null)
                                interstitialBackListener.onCallMethod();
                            Log.d(TAG, "inter_isLoaded_else");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d(TAG, "inter_onAdFailedToLoad");
                        if (interstitialBackListener != null)
                            interstitialBackListener.onCallMethod();
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        if (interstitialBackListener != null){
                            interstitialBackListener.onCallMethod();
                            }

                        Log.d(TAG, "inter_AdClosed");
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(TAG, "inter_onAdOpened");
                    }

                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "inter_onAdClicked");
                    }

                    @Override
                    public void onAdImpression() {
                        Log.d(TAG, "inter_onAdImpression");
                    }
                });
                Log.d(TAG, "inter_just_nothing");
            } else {
                if (interstitialBackListener != null)
                    interstitialBackListener.onCallMethod();
                Log.d(TAG, "inter_else");
            }
        } else {
            if (interstitialBackListener != null)
                interstitialBackListener.onCallMethod();
            Log.d(TAG, "inter_else");
        }
    }


    /**
     * First half of the preload pair: raises the shared flag, starts a load on the UI thread, and
     * attaches a listener that only lowers the flag on failure. A successful load leaves the flag
     * true, so isInter then means a load was started and has not failed.
     */
    public void loadInterstitialwithlistener( ) {
        if (!Variables.interstitialID.equals("") && Variables.isNotPremium) {
            // Raised before the runnable is posted, so isInter reads true even while the load is
            // still queued.
            interstitialFlag.setInter(true);
                            ( (Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d(TAG, "inter_LOADING_loadInterstitialwithlistener");

                            interstitialAd.loadAd(interstitialRequest);
                            interstitialAd.setAdListener(new AdListener(){
                                @Override
                                public void onAdFailedToLoad(int i) {
                                    interstitialFlag.setInter(false);
                                }



                                // Success changes nothing, because the flag was already raised
                                // before loading.
                                @Override
                                public void onAdLoaded() {

                                }
                            });
                        }
                    });
             }

    }


    /**
     * Second half of the preload pair: shows the ad loaded by loadInterstitialwithlistener, or
     * calls back at once if none is ready, and never starts a load itself. A call while the
     * preload is still loading fails the guard, calls back and leaves the flag raised.
     */
    public void ShowInter(boolean bool,final InterstitialBackListener interstitialBackListener) {

        if (!Variables.interstitialID.equals("")
                && Variables.isNotPremium && !interstitialAd.isLoading()) {
            if (bool) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    public void run() {
                        // Replaces the preload listener so that closing the shown ad calls the
                        // caller back; onAdLoaded only logs because no load starts here.
                        interstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdLoaded() {
                                Log.d(TAG, "inter_onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.d(TAG, "inter_onAdFailedToLoad");
                                interstitialFlag.setInter(false);

                                if (interstitialBackListener != null)
                                    interstitialBackListener.onCallMethod();
                                super.onAdFailedToLoad(errorCode);
                            }

                            @Override
                            public void onAdClosed() {
                                if (interstitialBackListener != null)
                                    interstitialBackListener.onCallMethod();
                                Log.d(TAG, "inter_AdClosed in show");
                            }

                            @Override
                            public void onAdOpened() {
                                Log.d(TAG, "inter_onAdOpened");
                            }

                            @Override
                            public void onAdClicked() {
                                Log.d(TAG, "inter_onAdClicked");
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(TAG, "inter_onAdImpression");
                            }
                        });
                        // The flag is cleared in both branches, since either show consumes the ad
                        // or there is nothing to show; isInter then returns false until the next
                        // preload.
                        if (interstitialAd.isLoaded()) {
                            interstitialFlag.setInter(false);

                            interstitialAd.show();
                        } else {
                            interstitialFlag.setInter(false);
                            if (interstitialBackListener != null)
                                interstitialBackListener.onCallMethod();
                            Log.d(TAG, "inter_else_else");
                        }
                    }
                });

            } else {
                if (interstitialBackListener != null)
                    interstitialBackListener.onCallMethod();
                Log.d(TAG, "inter_else");
            }

            } else {
                if (interstitialBackListener != null)
                    interstitialBackListener.onCallMethod();
                Log.d(TAG, "inter_else");
            }

    }

}

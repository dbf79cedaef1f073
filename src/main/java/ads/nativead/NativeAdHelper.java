/*
 * Connects the app to the Google Mobile Ads SDK. A native ad is loaded once, cached in a static
 * field, and inflated into a caller's LinearLayout. An interstitial kept on MyApplication is
 * created lazily and then shown or preloaded, and a banner is created fresh on each call.
 * populateNativeAdView binds ad assets to views by id and serves both the cached path and the
 * freshly loaded path of showNativeAd. All state is static, so every caller shares the same cached
 * ad and flags; a connectivity check and a pop animation sit alongside.
 */
package ads.nativead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import helper.StringUtils;

public class NativeAdHelper {
    /**
     * The native ad shared by all showNativeAd calls. In this class only the load listener sets
     * it, and once it is set, later calls with a container reuse it instead of loading another.
     */
    public static UnifiedNativeAd nativeAd;
    /**
     * Shared by animateViewPop, so each pop uses the same curve, which runs past its target before
     * settling.
     */
    public static Interpolator overshootInterpolator = new OvershootInterpolator();
    /**
     * Written by the native loader's AdListener: true after onAdLoaded, false after a failed load
     * or when the ad is opened.
     */
    public static boolean isAdLoaded = false;


    // Fills a native ad view with the assets of the given ad.
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Views are looked up by id, so the inflated layout must contain every id below with the
        // widget type it is cast to. Otherwise a NullPointerException or ClassCastException
        // follows. For each asset, a null value hides its view; any other value shows and fills
        // it.
        String body;

        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        body = nativeAd.getBody();
        if (body == null) {
            // INVISIBLE keeps the body's space, so the layout does not reflow when an ad has no
            // body.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);

            ((TextView) adView.getBodyView()).setText(body);
        }

        String cta = nativeAd.getCallToAction();
        if (cta == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(cta);
        }

        if (nativeAd.getIcon() == null) {
            // Unlike the other assets, a missing icon uses GONE, so the layout stops reserving
            // room for it.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        String price = nativeAd.getPrice();
        if (price == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(price);
        }

        String store = nativeAd.getStore();
        if (store == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(store);
        }

        // getStarRating returns a Double, so null means no rating; a present value is narrowed to
        // float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        String advertiser = nativeAd.getAdvertiser();
        if (advertiser == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(advertiser);
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called only after every asset view is assigned and filled, so the ad is bound to the
        // finished view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // Attach lifecycle callbacks when the ad has video content.
        if (vc.hasVideoContent()) {
            // The callback's only override, onVideoEnd, is empty, so the end of a video changes
            // nothing here.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                }
            });
        }
    }

    // Shows the interstitial ad when asked and loaded; starts loading it when it is not loaded yet.
    public static boolean showInterstitialAd(final Activity activity, boolean showIfLoaded) {

        // The interstitial is built once, using the first caller's activity, and reused by all
        // later calls. The result is true only when showIfLoaded is set and a loaded ad was shown.
        // For example, showIfLoaded=true with nothing loaded starts a load and returns false, so a
        // later call can show that ad.
        if (MyApplication.interstitialAd == null) {
            MyApplication.interstitialAd = new InterstitialAd(activity);
            MyApplication.interstitialAd.setAdUnitId(MyApplication.interstitialAdUnitId);
        }
        if (showIfLoaded) {
            if (MyApplication.interstitialAd.isLoaded()) {
                MyApplication.interstitialAd.show();
                return true;
            } else {
                MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
                return false;
            }
        } else {

            // With showIfLoaded false the call only preloads: a loaded ad is kept for later, an
            // unloaded one starts loading, and false is returned either way.
            if (MyApplication.interstitialAd.isLoaded()) {
                return false;
            } else {
                MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
                return false;
            }
        }
    }


    // Shows the cached native ad, or loads one and shows it once it has loaded.
    public static void showNativeAd(Activity activity, LinearLayout adContainer,
                                    boolean isLargeAd) {
        try {
            // A null container sends the call to the load branch even when an ad is cached. The
            // loaded ad then replaces the cache but is not displayed.
            if (nativeAd != null && adContainer != null) {

                try {
                    // isLargeAd picks native_ad1, otherwise native_banner_ad; both go through
                    // populateNativeAdView, so both need its asset ids.
                    if (isLargeAd) {
                        @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad1, null);
                        populateNativeAdView(nativeAd, adView);

                        // Clearing first makes repeat calls replace the shown ad rather than stack
                        // ads in the container.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    } else {
                        @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_banner_ad, null);
                        populateNativeAdView(nativeAd, adView);

                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // The load is asynchronous: this method returns at once, and the container is
                // filled later by the listener.
                AdLoader.Builder builder = new AdLoader.Builder(activity, MyApplication.nativeAdUnitId);


                // Caches the delivered ad first, so later calls take the cached path. It then
                // fills the container captured from this call, using the same layout choice as
                // above.
                UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener = loadedAd -> {
                    Log.e("onUnifiedNativeAdLoaded"," native ad loaded "+loadedAd);
                    nativeAd = loadedAd;
                    if (adContainer != null) {
                        // Visibility is set only on this path, so a caller can keep the container
                        // hidden until an ad arrives; the cached path leaves visibility unchanged.
                        adContainer.setVisibility(View.VISIBLE);

                        try {
                            if (isLargeAd) {
                                @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad1, null);
                                populateNativeAdView(nativeAd, adView);

                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                            } else {
                                @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_banner_ad, null);
                                populateNativeAdView(nativeAd, adView);

                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                builder.forUnifiedNativeAd(adLoadedListener);

                // onAdLoaded sets isAdLoaded, while onAdFailedToLoad and onAdOpened clear
                // the flag. The error code is only logged.
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.i("onAdFailedToLoad", "" + errorCode);
                        isAdLoaded = false;
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        isAdLoaded = false;
                    }

                    @Override
                    public void onAdLoaded() {
                        isAdLoaded = true;
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }


                    @Override
                    public void onAdClosed() {
                    }


                    @Override
                    public void onAdImpression() {
                    }
                };


                builder.withAdListener(adListener);
                // An options object is built with no settings changed, so the SDK defaults apply.
                NativeAdOptions options = new NativeAdOptions.Builder().build();
                builder.withNativeAdOptions(options);
                AdLoader adLoader = builder.build();
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                // The fixed test device id makes that device receive test ads for this request.
                requestBuilder.addTestDevice("DD9C2CEF6FB372BC40505BB60F3A5DDD");
                adLoader.loadAd(requestBuilder.build());
            }
        } catch (Exception e) {
            // Any exception while building or starting the request is printed and swallowed,
            // leaving the container as it was.
            e.printStackTrace();
        }
    }
    /**
     * Returns true at once when the active network is connected or connecting. Otherwise it scans
     * every network or falls back to an HTTP probe. For example, with no active network the loop
     * runs: a WIFI or MOBILE entry that is connected and available gives true, and reaching the
     * end of the array gives false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // The else branch is taken when the active network is non-null and either
        // connected-or-connecting, or connected and available.
        if (((activeNetwork == null) || (!activeNetwork.isConnectedOrConnecting()))
                && ((activeNetwork == null) || (!activeNetwork.isConnected())
                || (!connectivityManager.getActiveNetworkInfo().isAvailable()))) {
            if ((activeNetwork == null) || (!activeNetwork.isConnected())) {
                NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
                int count = networks.length;
                for (int index = 0; ; index++) {
                    if (index >= count) {
                        isConnected = false;
                        break;
                    }
                    NetworkInfo network = networks[index];
                    System.out.println(StringUtils.newBuilder("get network type :::").append(network.getTypeName()).toString());
                    if (((network.getTypeName().equalsIgnoreCase("WIFI"))
                            || (network.getTypeName().equalsIgnoreCase("MOBILE")))
                            && (network.isConnected()) && (network.isAvailable())) {
                        isConnected = true;
                        break;
                    }
                }
            } else {
                // Reached when the active network reports connected but not
                // connected-or-connecting. The probe uses a 3000 ms connect timeout and returns
                // true only on HTTP 200; any other code or an IOException gives false.
                try {
                    HttpURLConnection connection = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                    connection.setConnectTimeout(3000);
                    connection.connect();
                    if (connection.getResponseCode() == 200) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Each call clears the container and adds a new smart-banner AdView for the banner unit id.
     * The view is added right after its load starts, so it sits in the container before any ad
     * arrives.
     */
    public static void loadBannerAd(Activity activity, LinearLayout container) {
        container.removeAllViews();
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(MyApplication.bannerAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        container.addView(adView);
    }

    /**
     * Drops the view to 90% scale at once, then animates both axes back to 1.0 over 40 ms. The
     * overshoot curve briefly carries it past 1.0. A null view is ignored.
     */
    public static void animateViewPop(View view) {
        if (view == null) {
            return;
        }
        ViewPropertyAnimator animator = view.animate();
        view.setScaleY(0.9f);
        view.setScaleX(0.9f);
        animator.scaleY(1.0f).scaleX(1.0f).setDuration(40L).setInterpolator(overshootInterpolator).start();
    }
}

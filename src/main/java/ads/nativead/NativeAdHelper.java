package ads.nativead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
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

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import util.StringUtils;

import v4.b_2;
import v4.d_2;
import v4.e_2;
import v4.f_2;
import v4.i_2;
import v4.k_2;

import x0.v_2;

import x4.c_2;
import x4.j_2;

import z5.d3_2;
import z5.g9;
import z5.hg;
import z5.m3_2;
import z5.p12;
import z5.t02;
import z5.w0_2;
import z5.w12;

public class NativeAdHelper {
    public static j_2 nativeAd;
    /**
     * One shared instance serves every pop animation.
     */
    public static Interpolator overshootInterpolator = new OvershootInterpolator();
    public static boolean isAdLoading = false;


    // Fills a native ad view with the assets of the given ad.
    public static void populateNativeAdView(j_2 nativeAd, UnifiedNativeAdView adView) {
        String body;

        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.d());

        body = nativeAd.b();
        if (body == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);

            ((TextView) adView.getBodyView()).setText(body);
        }

        String cta = nativeAd.c();
        if (cta == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(cta);
        }

        // The cast reaches field c, which drives the icon. An ad of any other j_2 type throws
        // ClassCastException here, which both callers catch.
        d3_2 nativeAdImpl = (d3_2) nativeAd;

        if (nativeAdImpl.c == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAdImpl.c.b);
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        String price = nativeAd.e();
        if (price == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(price);
        }

        String store = nativeAd.g();
        if (store == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(store);
        }

        if (nativeAd.f() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.f().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        String advertiser = nativeAd.a();
        if (advertiser == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(advertiser);
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        k_2 vc = nativeAd.h();

        // Attach lifecycle callbacks when the ad has video content.
        if (vc.a()) {
            // Registers an empty callback, so video events are ignored.
            vc.a(new k_2.a_2() {
                @Override
                public void a() {
                }
            });
        }
    }

    // Shows the interstitial ad when asked and loaded; starts loading it when it is not loaded yet.
    public static boolean showInterstitialAd(final Activity activity, boolean showIfLoaded) {

        if (MyApplication.interstitialAd == null) {
            MyApplication.interstitialAd = new i_2(activity);
            MyApplication.interstitialAd.a(MyApplication.interstitialAdUnitId);
        }
        if (showIfLoaded) {
            if (MyApplication.interstitialAd.a()) {
                MyApplication.interstitialAd.a.c();
                return true;
            } else {
                MyApplication.interstitialAd.a.a(new d_2.a_2().a().a);
                return false;
            }
        } else {

            if (MyApplication.interstitialAd.a()) {
                return false;
            } else {
                MyApplication.interstitialAd.a.a(new d_2.a_2().a().a);
                return false;
            }
        }
    }


    // Shows the cached native ad, or loads one and shows it once it has loaded.
    public static void showNativeAd(Activity activity, LinearLayout adContainer,
                                    boolean isLargeAd) {
        try {
            if (nativeAd != null && adContainer != null) {

                try {
                    if (isLargeAd) {
                        // Inflated without a parent, so addView gives it the container's default
                        // layout params.
                        @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad1, null);
                        adView.isHardwareAccelerated();
                        populateNativeAdView(nativeAd, adView);

                        // Old content is cleared only after populating succeeds, so a failure
                        // above leaves the container as it was.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    } else {
                        @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_banner_ad, null);
                        adView.isHardwareAccelerated();
                        populateNativeAdView(nativeAd, adView);

                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                String string = MyApplication.nativeAdUnitId;

                v_2.a((Object) activity, (Object) "context cannot be null");
                w12 builder = p12.j.b.a(activity, string, new g9());


                j_2.b_2 adLoadedListener = someNativeAd -> {
                    Log.e("onUnifiedNativeAdLoaded"," native ad loaded "+someNativeAd);
                    // Once this is set, later calls take the cached branch and reuse this same ad
                    // for every container instead of loading a new one.
                    nativeAd = someNativeAd;
                    // The load runs even with a null container; the ad is then only cached in
                    // nativeAd for a later call.
                    if (adContainer != null) {
                        // Only this path forces the container visible; the cached path leaves its
                        // visibility unchanged.
                        adContainer.setVisibility(View.VISIBLE);

                        try {
                            if (isLargeAd) {
                                @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad1, null);
                                adView.isHardwareAccelerated();
                                populateNativeAdView(nativeAd, adView);

                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                            } else {
                                @SuppressLint("InflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_banner_ad, null);
                                adView.isHardwareAccelerated();
                                populateNativeAdView(nativeAd, adView);

                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Each builder step catches RemoteException on its own, so one failed step does
                // not stop the later ones.
                try {
                    builder.a(new m3_2(adLoadedListener));
                } catch (RemoteException e) {
                    hg.d("Failed to add google native ad listener", e);
                }

                // d() marks a load in progress, while a(int) and c() clear the flag. The error
                // code passed to a(int) is only logged.
                b_2 adLoader = new b_2() {
                    @Override
                    public void a(int i) {
                        Log.i("onAdFailedToLoad", "" + i);
                        isAdLoading = false;
                    }

                    @Override
                    public void b() {
                        super.b();
                    }

                    @Override
                    public void c() {
                        isAdLoading = false;
                    }

                    @Override
                    public void d() {
                        isAdLoading = true;
                    }

                    @Override
                    public void k() {
                        super.k();
                    }


                    @Override
                    public void a() {
                    }


                    @Override
                    public void e() {
                    }
                };


                try {
                    builder.a(new t02(adLoader));
                } catch (RemoteException e) {
                    hg.d("Failed to set AdListener.", e);
                }
                c_2 options = new c_2.a_2().a();
                try {
                    builder.a(new w0_2(options));
                } catch (RemoteException e) {
                    hg.d("Failed to specify native ad options", e);
                }
                v4.c_2 adLoader2;
                try {
                    adLoader2 = new v4.c_2(activity, builder.s0());
                } catch (RemoteException e) {
                    hg.c("Failed to build AdLoader.", e);
                    adLoader2 = null;
                }
                d_2.a_2 requestBuilder = new d_2.a_2();
                requestBuilder.a("DD6498694FAEC7EC5D8031A65608DDE1");
                adLoader2.a(requestBuilder.a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static Boolean isNetworkAvailable(Context context) {
        boolean is_connected = false;
        ConnectivityManager localConnectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo localNetworkInfo1 = localConnectivityManager.getActiveNetworkInfo();
        // Returns true at once when the active network is connected or connecting, or is connected
        // and available. The rest runs only when there is no active network or it is not
        // connected.
        if (((localNetworkInfo1 == null) || (!localNetworkInfo1.isConnectedOrConnecting()))
                && ((localNetworkInfo1 == null) || (!localNetworkInfo1.isConnected())
                || (!localConnectivityManager.getActiveNetworkInfo().isAvailable()))) {
            if ((localNetworkInfo1 == null) || (!localNetworkInfo1.isConnected())) {
                NetworkInfo[] arrayOfNetworkInfo = localConnectivityManager.getAllNetworkInfo();
                int i = arrayOfNetworkInfo.length;
                for (int j = 0; ; j++) {
                    if (j >= i) {
                        is_connected = false;
                        break;
                    }
                    NetworkInfo localNetworkInfo2 = arrayOfNetworkInfo[j];
                    System.out.println(StringUtils.newBuilder("get network type :::").append(localNetworkInfo2.getTypeName()).toString());
                    // Only networks named WIFI or MOBILE count, and each must be both connected
                    // and available. The first match ends the scan; no match gives false.
                    if (((localNetworkInfo2.getTypeName().equalsIgnoreCase("WIFI"))
                            || (localNetworkInfo2.getTypeName().equalsIgnoreCase("MOBILE")))
                            && (localNetworkInfo2.isConnected()) && (localNetworkInfo2.isAvailable())) {
                        is_connected = true;
                        break;
                    }
                }
            } else {
                // Reached only when the active network reports connected yet not
                // connected-or-connecting.
                try {
                    HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                    // Only the connect step has the 3000 ms limit. Any response other than 200, or
                    // any IOException, gives false.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    if (urlc.getResponseCode() == 200) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            is_connected = true;
        }
        return is_connected;
    }

    /**
     * Clears the container first, so repeated calls keep a single banner.
     */
    public static void loadBannerAd(Activity activity, LinearLayout binding_mainLinearlayout) {
        binding_mainLinearlayout.removeAllViews();
        f_2 adView = new f_2(activity);
        adView.setAdSize(e_2.g);
        adView.setAdUnitId(MyApplication.bannerAdUnitId);
        d_2 adRequest1 = new d_2.a_2().a();
        adView.a(adRequest1);
        binding_mainLinearlayout.addView(adView);
    }

    /**
     * Null views are ignored. The view jumps to 90% scale and grows back to 100% in 40 ms. The
     * overshoot briefly carries it past 100% before it settles.
     */
    public static void animateViewPop(View paramView) {
        if (paramView == null) {
            return;
        }
        ViewPropertyAnimator localViewPropertyAnimator = paramView.animate();
        paramView.setScaleY(0.9f);
        paramView.setScaleX(0.9f);
        localViewPropertyAnimator.scaleY(1.0f).scaleX(1.0f).setDuration(40L).setInterpolator(overshootInterpolator).start();
    }
}

/*
 * Creates the ad placed in an advertisement row of a RecyclerView list. Settings stored in shared
 * preferences pick AdMob or Facebook Audience Network, along with the ad unit ID for each network.
 * The ad is created and requested once, in the constructor. No ad is shown unless the chosen
 * network has a non-empty unit ID and the app was installed from Google Play or the Amazon
 * Appstore.
 */
package com.dranolio.muslimDating.Matched;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dranolio.muslimDating.R;

class AdViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout container;
    private SharedPreferences mPrefs;
    private AdView mAdView;
    private AdRequest adRequest;


    private com.facebook.ads.AdView mAdView2;
    private Context mContext;

    public AdViewHolder(View itemView) {
        super(itemView);


        mContext=itemView.getContext();
        mPrefs=mContext.getSharedPreferences("MySharedPrefAdmobAdsFacebook", Context.MODE_PRIVATE);
        String sIdAdsAdmob = mPrefs.getString("admobLargeBanner", "");
        String sIdAdsFacebook= mPrefs.getString("facebookLargeBanner", "");
        // Any value other than "admob" or "facebook", including the empty default, leaves the row
        // with no ad.
        String sAdmobOuFacebook= mPrefs.getString("admobOuFacebook", "");
        // Returns the package name of the store that installed this app, or null for sideloaded
        // installs, which then match neither store name.
        final String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
        if ("admob".equals(sAdmobOuFacebook) && !"".equals(sIdAdsAdmob)&& ("com.android.vending".equals(installer) || "com.amazon.venezia".equals(installer))) {
            // Create an ad.
            mAdView = new AdView(mContext);
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

            mAdView.setAdUnitId(sIdAdsAdmob);

            // Add the ad view to the container.
            container = itemView.findViewById(R.id.adView1);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            // Passing the current child count as the index appends the ad after any views already
            // in the container.
            container.addView(mAdView, container.getChildCount());
            mAdView.loadAd(new AdRequest.Builder().build());
        }else if( "facebook".equals(sAdmobOuFacebook) && !"".equals(sIdAdsFacebook) && ("com.android.vending".equals(installer) || "com.amazon.venezia".equals(installer))){
            // Facebook ad views take their placement ID in the constructor, whereas AdMob views
            // take it through setAdUnitId.
            mAdView2 = new com.facebook.ads.AdView(mContext, sIdAdsFacebook, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

            // Add the ad view to the container
            container = itemView.findViewById(R.id.adView1);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(mAdView2, container.getChildCount());

            // Request an ad
            mAdView2.loadAd();

        }

    }
}

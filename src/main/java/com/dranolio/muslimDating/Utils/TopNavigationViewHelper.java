package com.dranolio.muslimDating.Utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.dranolio.muslimDating.Main.MainActivity;
import com.dranolio.muslimDating.Profile.PerfilActivity;
import com.dranolio.muslimDating.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

/**
 * Static helpers for the top bar shared by several screens. Call setupTopNavigationView for the
 * look, then enableNavigation for the taps; the calling screen checks its own item.
 */
public class TopNavigationViewHelper {

    private static final String TAG = "TopNavigationViewHelper";

    /**
     * Shows icons only and turns off the shifting animation, so every item keeps a fixed place.
     */
    public static void setupTopNavigationView(BottomNavigationViewEx tv) {
        Log.d(TAG, "setupTopNavigationView: setting up navigationview");
        // icons only, without the shifting animation
        tv.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        tv.setItemHorizontalTranslationEnabled(false);
    }

    /**
     * Item ic_profile opens PerfilActivity and item ic_main opens MainActivity.
     */
    public static void enableNavigation(final Context context, BottomNavigationViewEx view) {
        view.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Only these two ids lead anywhere; a tap on any other item does nothing. No
                // intent flags are set, so whether a new instance is stacked depends on the
                // target's launch mode.
                switch (item.getItemId()) {
                    case R.id.ic_profile:
                        context.startActivity(new Intent(context, PerfilActivity.class));
                        break;
                    case R.id.ic_main:
                        context.startActivity(new Intent(context, MainActivity.class));
                        break;
                }
                // False keeps the tapped item from showing as selected; each screen marks its own
                // item instead.
                return false;
            }
        });
    }
}

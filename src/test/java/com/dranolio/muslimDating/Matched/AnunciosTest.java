package com.dranolio.muslimDating.Matched;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dranolio.muslimDating.Apoyo;
import com.dranolio.muslimDating.Main.MainActivity;
import com.dranolio.muslimDating.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AnunciosTest extends Apoyo {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences ajustes = app.getSharedPreferences("MySharedPrefAdmobAdsFacebook", 0);

    /**
     * Sets the installer recorded for the app; null clears it, and with no store installer no
     * banner is added.
     */
    private void instalador(String tienda) {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), tienda);
    }

    /**
     * Counts MainActivity starts; pedidos waits until each start has asked for its deck before it
     * reads the ad-settings requests.
     */
    private int arranques;

    /** Starts MainActivity with no saved deck, so each start asks the backend for one deck, and gives its banner container. */
    private ViewGroup banner() {
        // Removing the saved deck makes every start ask the backend, which gives pedidos a request
        // to wait for.
        app.getSharedPreferences("MySharedPref", 0).edit().remove("rowItems").commit();
        arranques++;
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adView1);
    }

    private int pedidos() throws Exception {
        esperar(() -> servidor.recorded("getListUserFotos.php").size() == arranques);
        return servidor.recorded("AdmobAdsFacebook.php").size();
    }

    /** Job 9: ad settings come from the backend and are kept 24 h (an old or incomplete cache is asked again); the banner needs a store install. */
    @Test
    public void ajustesDelServidorGuardados24Horas() throws Exception {
        instalador("com.android.vending");
        ViewGroup primero = banner();
        esperar(() -> primero.getChildCount() == 1);
        // The unit id is the banner the backend returns for this install.
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((AdView) primero.getChildAt(0)).getAdUnitId());
        assertEquals(1, pedidos());
        long guardado = ajustes.getLong("millis24H", 0);
        // The save time was written by this start, within the last minute.
        assertTrue(guardado > System.currentTimeMillis() - 60000);

        // A second start inside 24 hours uses the cache and makes no new request.
        assertTrue(banner().getChildAt(0) instanceof AdView);
        assertEquals(1, pedidos());
        // Moved back 24 hours plus one second (86,400,000 + 1,000 ms), the cache is stale and a
        // second request is made.
        ajustes.edit().putLong("millis24H", guardado - 86400000L - 1000).commit();
        banner();
        assertEquals(2, pedidos());
        // A fresh time with an empty admobBanner counts as incomplete and is asked again.
        ajustes.edit().putLong("millis24H", System.currentTimeMillis()).putString("admobBanner", "").commit();
        banner();
        assertEquals(3, pedidos());
        // Without an installer, even fresh and complete settings add no banner.
        instalador(null);
        ajustes.edit().putLong("millis24H", System.currentTimeMillis()).putString("admobBanner", "ca-app-pub-1/2").commit();
        assertEquals(0, banner().getChildCount());
    }

    /** Job 9: a fresh facebook setting shows its banner at once for a store install, and no banner joins without one. */
    @Test
    public void bannerFacebookSoloConTienda() {
        ajustes.edit().putLong("millis24H", System.currentTimeMillis()).putString("admobOuFacebook", "facebook")
                .putString("facebookBanner", "IMG_16_9_APP_INSTALL#1").commit();
        assertEquals(0, banner().getChildCount());
        instalador("com.android.vending");
        assertTrue(banner().getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    /** Job 9: AdViewHolder adds the large banner of the saved network only for a store install. */
    @Test
    public void adViewHolderSoloConTienda() {
        // Each AdViewHolder adds to the same row, so the facebook banner lands at index 1, after
        // the admob one.
        ajustes.edit().putString("admobOuFacebook", "admob").putString("admobLargeBanner", "ca-app-pub-1/2").commit();
        LinearLayout fila = new LinearLayout(app);
        fila.setId(R.id.adView1);
        new AdViewHolder(fila);
        assertEquals(0, fila.getChildCount());
        // A second store's installer package enables the banner too.
        instalador("com.amazon.venezia");
        new AdViewHolder(fila);
        assertEquals("ca-app-pub-1/2", ((AdView) fila.getChildAt(0)).getAdUnitId());
        ajustes.edit().putString("admobOuFacebook", "facebook").putString("facebookLargeBanner", "IMG_16_9_APP_INSTALL#2").commit();
        new AdViewHolder(fila);
        assertTrue(fila.getChildAt(1) instanceof com.facebook.ads.AdView);
    }
}

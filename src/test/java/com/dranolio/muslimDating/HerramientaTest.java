/*
 * Robolectric tests for the settings screen: each test signs a user in through the shared base
 * class, builds a fresh HerramientaActivity, clicks views found by their visible text, and checks
 * what the activity started, stored or sent to the recording backend. The helpers turn the five
 * switches into a five-letter string of T and F in INTERRUPTORES order. One string comes from the
 * screen and one from the stored settings JSON, so a single assertEquals compares a whole state.
 */
package com.dranolio.muslimDating;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.dranolio.muslimDating.Login.Login;
import com.dranolio.muslimDating.Profile.HerramientaActivity;
import com.dranolio.muslimDating.Profile.PerfilActivity;
import com.dranolio.muslimDating.Utils.SettingsObj;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HerramientaTest extends Apoyo {

    /**
     * Position i here is the i-th letter in both mostrados and guardados, and cambiar takes these
     * positions, so reordering this array changes every expected string.
     */
    private static final int[] INTERRUPTORES = {R.id.switch_dont_show_my_age, R.id.switch_make_distance_invisible,
            R.id.switch_new_matches, R.id.switch_message, R.id.switch_message_likes};

    /**
     * setup() drives create, start and resume, so anything onResume triggers, such as the visit
     * request, has already been started when this returns.
     */
    private static HerramientaActivity abrir() {
        return Robolectric.buildActivity(HerramientaActivity.class).setup().get();
    }

    private static void pulsar(Activity a, String texto) {
        ArrayList<View> vistas = new ArrayList<>();
        // Collects every view in the window whose text contains texto; the first match is clicked,
        // and an empty list throws IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        vistas.get(0).performClick();
    }

    private static String mostrados(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int id : INTERRUPTORES) {
            s.append(((SwitchCompat) a.findViewById(id)).isChecked() ? 'T' : 'F');
        }
        return s.toString();
    }

    private static String guardados() {
        // Must run only after a save: with no stored JSON the empty default makes Gson return null
        // and the getters below throw.
        SettingsObj o = new Gson().fromJson(RuntimeEnvironment.getApplication()
                .getSharedPreferences("MySharedPrefSettingsObj", 0).getString("settingsObj", ""), SettingsObj.class);
        // Letters follow INTERRUPTORES order, e.g. only age hidden and new matches on gives
        // "TFTFF".
        return "" + (o.isDontShowMyAge() ? 'T' : 'F') + (o.isMakeDistanceInvisible() ? 'T' : 'F')
                + (o.isNewMatches() ? 'T' : 'F') + (o.isMessage() ? 'T' : 'F') + (o.isMessageLikes() ? 'T' : 'F');
    }

    private static void cambiar(Activity a, int... posiciones) {
        for (int i : posiciones) {
            // Each click toggles one switch, so a position given twice ends where it started.
            a.findViewById(INTERRUPTORES[i]).performClick();
        }
    }

    /** Job 7: guardarBtn saves the five switches, opens PerfilActivity, a new screen shows them, nothing is kept without it; onResume records the visit. */
    @Test
    public void guardarConservaLosInterruptores() throws Exception {
        entrar("karim@example.com");
        // Caches the server profile so the visit request has ids to send; the next lines check
        // that they arrive as user_id and id.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0).edit()
                .putString("usuarioServidor_muslimDating", "{\"idBd\":\"1\",\"user_id\":\"karim\"}").commit();
        HerramientaActivity a = abrir();
        // Exactly one visit request is expected from this single resume.
        esperar(() -> servidor.recorded("insererdate.php").size() == 1);
        assertEquals("karim", servidor.recorded("insererdate.php").get(0).get("user_id"));
        assertEquals("1", servidor.recorded("insererdate.php").get(0).get("id"));
        assertEquals("FFFFF", mostrados(a));
        // From all off, toggling positions 0, 2 and 4 gives TFTFT.
        cambiar(a, 0, 2, 4);
        pulsar(a, "Save");
        assertEquals("TFTFT", guardados());
        assertEquals(PerfilActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A new activity can only show TFTFT by reading the saved settings, which proves the save
        // outlived the first instance.
        HerramientaActivity b = abrir();
        assertEquals("TFTFT", mostrados(b));
        // Toggling all five inverts TFTFT to FTFTF.
        cambiar(b, 0, 1, 2, 3, 4);
        pulsar(b, "Save");
        assertEquals("FTFTF", guardados());
        HerramientaActivity c = abrir();
        assertEquals("FTFTF", mostrados(c));
        // Changes without Save are not stored, so a further screen still shows the saved FTFTF.
        cambiar(c, 1, 3);
        assertEquals("FTFTF", mostrados(abrir()));
    }

    /** Job 7: Logout signs out, closes the screen and the auth listener opens Login on a cleared task. */
    @Test
    public void logoutAbreLogin() {
        entrar("karim@example.com");
        HerramientaActivity a = abrir();
        pulsar(a, "Log out");
        // Runs the callbacks posted to the main thread, including the auth listener's, before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(a.isFinishing());
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    /** Job 7: privacy policy, terms and contact open ACTION_VIEW on their URIs. */
    @Test
    public void enlacesAbrenSusDirecciones() {
        entrar("karim@example.com");
        HerramientaActivity a = abrir();
        String[][] enlaces = {{"Privacy policy", "https://webhost.example/"},
                {"Terms of service", "https://webhost.example/TermsandConditions.html"},
                {"Contact us", "mailto:contact@webhost.example"}};
        for (String[] e : enlaces) {
            pulsar(a, e[0]);
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the intent of its own click.
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(e[1], i.getDataString());
        }
    }

    /** Job 7: opened while signed out, the screen sends the user to Login and pauses without a presence to write. */
    @Test
    public void sinSesionAbreLogin() {
        sinSesionVaALogin(HerramientaActivity.class);
    }
}

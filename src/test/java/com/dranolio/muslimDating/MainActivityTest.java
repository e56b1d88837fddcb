/*
 * Robolectric tests for the main swipe deck and the screens around it: start and sign-in, the like
 * and dislike screens, the bottom bar and the match notification. Tests seed the "MySharedPref"
 * preferences with a cached own profile, search criteria and sometimes a saved deck. They then
 * build MainActivity, wait on the recording backend, and read the deck through its adapter and its
 * top card view. Likes are checked by collecting insert_like_oui_non.php requests into a
 * user-to-verdict map, and screen changes by reading the next intent the shadow recorded.
 */
package com.dranolio.muslimDating;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolio.muslimDating.Login.Login;
import com.dranolio.muslimDating.Main.BtnDegustarActivity;
import com.dranolio.muslimDating.Main.BtnGustarActivity;
import com.dranolio.muslimDating.Main.MainActivity;
import com.dranolio.muslimDating.Profile.PerfilActivity;
import com.dranolio.muslimDating.Utils.Cartas;
import com.dranolio.muslimDating.Utils.CriteriosBuscar;
import com.dranolio.muslimDating.Utils.UsuarioServidor;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Apoyo {

    /**
     * One hour in milliseconds, used to age the saved deck's timestamp against the six-hour
     * window.
     */
    private static final long HORA = 3600000L;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0);

    /** Caches karim's own profile (Casablanca) and saves criteria: women within that distance, from that age. */
    private void guardar(String distanciaMax, String edadMin) {
        CriteriosBuscar criterios = new CriteriosBuscar();
        criterios.setMaxDistance(distanciaMax);
        criterios.setMinAge(edadMin);
        // The profile JSON uses unquoted keys and single quotes, which Gson's lenient parsing
        // accepts; commit() writes synchronously, so the activity built next reads these values.
        prefs.edit().putString("usuarioServidor_muslimDating", "{user_id:karim,idBd:1,latitude:'33.5731',longtitude:'-7.5898'}")
                .putString("criteriosBuscar", new Gson().toJson(criterios)).commit();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SwipeFlingAdapterView mazo(MainActivity main) {
        return main.findViewById(R.id.frame);
    }

    private static List<String> nombres(MainActivity main) {
        List<String> nombres = new ArrayList<>();
        // Counts come from the adapter, so cards not yet laid out are included.
        for (int i = 0; i < mazo(main).getAdapter().getCount(); i++) {
            nombres.add(((Cartas) mazo(main).getAdapter().getItem(i)).getName());
        }
        return nombres;
    }

    private static String carta(MainActivity main) {
        // Idling first lets a swipe's pending work place the new top card before its name view is
        // read.
        ShadowLooper.idleMainLooper();
        return ((TextView) mazo(main).getSelectedView().findViewById(R.id.name)).getText().toString();
    }

    /** Clicks the last view showing that text (the deck's buttons come after the cards' LIKE/NOPE marks). */
    private static void pulsar(Activity activity, String texto) {
        ArrayList<View> vistas = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the last match because the deck's buttons come after the cards' LIKE/NOPE marks
        // in the view tree.
        vistas.get(vistas.size() - 1).performClick();
    }

    private static String abierta(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started since the previous call, because each read removes
        // the intent it returns.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private UsuarioServidor perfil() {
        UsuarioServidor perfil = new Gson().fromJson(prefs.getString("usuarioServidor_muslimDating", ""), UsuarioServidor.class);
        // With nothing cached the empty default makes Gson return null, so callers get an empty
        // object and can poll its fields.
        return perfil == null ? new UsuarioServidor() : perfil;
    }

    private Map<String, String> gustos() {
        Map<String, String> gustos = new HashMap<>();
        // Every like request must come from the signed-in user; a later request for the same card
        // overwrites the earlier verdict in the map.
        for (Map<String, String> like : servidor.recorded("insert_like_oui_non.php")) {
            assertEquals("karim", like.get("currentUID"));
            gustos.put(like.get("userId"), like.get("like_oui_non"));
        }
        return gustos;
    }

    private static int color(ImageView imagen) throws Exception {
        // Images load asynchronously, so this polls until a drawable is set and then samples its
        // top-left pixel; the cast needs a BitmapDrawable.
        esperar(() -> imagen.getDrawable() != null);
        return ((BitmapDrawable) imagen.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Job 1: the deck comes from the backend with the saved criteria and the cached la/lo; a card shows name, age, city, country. */
    @Test
    public void mazoDelServidorConLosCriteriosGuardados() throws Exception {
        entrar("karim@example.com");
        // A maximum distance of 700 with a minimum age of 25 leaves two backend cards; tests using
        // 18 get a third.
        guardar("700", "25");
        MainActivity main = main();
        esperar(() -> nombres(main).size() == 2);
        assertEquals(Arrays.asList("Amina", "Salma"), nombres(main));
        Map<String, String> pedido = servidor.recorded("getListUserFotos.php").get(0);
        assertEquals("33.5731", pedido.get("laUsuarioServidor"));
        assertEquals("-7.5898", pedido.get("loUsuarioServidor"));
        assertEquals("karim", pedido.get("User_idUsuarioServidor"));
        assertEquals("700", pedido.get("maxDistance"));
        assertEquals("25", pedido.get("minAge"));
        // The line is built as name, comma and space, age, then city and country name each after a
        // bare comma.
        assertEquals("Amina, 27,Rabat,Morocco", carta(main));
    }

    /** Job 1: a card whose country has no name shows without one; a lower-case code finds its name under a Turkish locale too. */
    @Test
    public void paisDesconocidoYCodigoEnMinusculas() throws Exception {
        // Rewrites two backend users: one gets a lower-case country code that has a name, the
        // other a code with none.
        actualizar("user_id=amina&paysCode=id");
        actualizar("user_id=salma&paysCode=zz");
        Locale antes = Locale.getDefault();
        try {
            // Under a Turkish locale a locale-sensitive upper-casing turns i into a dotted
            // capital, so the lower-case code would miss its country unless upper-casing ignores
            // the locale.
            Locale.setDefault(new Locale("tr", "TR"));
            entrar("karim@example.com");
            guardar("700", "25");
            MainActivity main = main();
            esperar(() -> nombres(main).size() == 2);
            assertEquals("Amina, 27,Rabat,Indonesia", carta(main));
            mazo(main).getTopCardListener().selectRight();
            // With no country name the trailing comma and country are dropped from the line.
            assertEquals("Salma, 31,Marrakech", carta(main));
        } finally {
            // Restores the default locale so later tests do not run under the Turkish one.
            Locale.setDefault(antes);
        }
    }

    /** Job 1: a saved deck of two is shown without the backend for six hours; older, without time or smaller, it asks. */
    @Test
    public void mazoGuardadoSeisHorasSinPreguntar() throws Exception {
        entrar("karim@example.com");
        guardar("700", "25");
        // A saved deck of two cards in lenient JSON; the first card's long city and country
        // exercise truncation.
        String dos = "[{name:Ana,age:'30',ville:'Santa Cruz del Norte',paysCode:AE},{name:Eva}]";
        long antes = System.currentTimeMillis();
        // Five hours old is inside the six-hour window, so the saved deck is used and no fetch is
        // made.
        prefs.edit().putString("rowItems", dos).putLong("getListUserFotos", antes - 5 * HORA).commit();
        MainActivity reciente = main();
        assertEquals(Arrays.asList("Ana", "Eva"), nombres(reciente));
        // Long fields are cut to their first 19 characters followed by "...", as in "Santa Cruz
        // del Nort...".
        assertEquals("Ana, 30,Santa Cruz del Nort...,United Arab Emirate...", carta(reciente));

        // Seven hours old is past the window, so the backend deck replaces the saved one and the
        // timestamp is rewritten.
        prefs.edit().putString("rowItems", dos).putLong("getListUserFotos", antes - 7 * HORA).commit();
        MainActivity vieja = main();
        esperar(() -> nombres(vieja).equals(Arrays.asList("Amina", "Salma")));
        // The rewritten timestamp is at least the time taken before this start, showing it was
        // refreshed.
        assertTrue(prefs.getLong("getListUserFotos", 0) >= antes);

        prefs.edit().putString("rowItems", dos).remove("getListUserFotos").commit();
        MainActivity sinHora = main();
        esperar(() -> nombres(sinHora).equals(Arrays.asList("Amina", "Salma")));
        assertTrue(prefs.getLong("getListUserFotos", 0) >= antes);

        // With a fresh timestamp, a saved deck of one is still too small, so the fetched cards are
        // appended after it, giving three.
        prefs.edit().putString("rowItems", "[{name:Ana}]").commit();
        MainActivity una = main();
        esperar(() -> nombres(una).size() == 3);
        assertEquals(Arrays.asList("Ana", "Amina", "Salma"), nombres(una));
        // Three fetches in all, from the old, timeless and one-card starts; the five-hour start
        // made none.
        assertEquals(3, servidor.recorded("getListUserFotos.php").size());
    }

    /** Job 2: swiping right likes and left dislikes the top card through the deck's fling listener. */
    @Test
    public void deslizarGustaYNoGusta() throws Exception {
        entrar("karim@example.com");
        guardar("700", "18");
        MainActivity main = main();
        esperar(() -> nombres(main).size() == 3);
        assertEquals("Amina, 27,Rabat,Morocco", carta(main));
        // selectRight drives the fling listener as a right swipe, which records a like for the top
        // card.
        mazo(main).getTopCardListener().selectRight();
        ShadowLooper.idleMainLooper();
        assertEquals("Salma, 31,Marrakech,Morocco", carta(main));
        mazo(main).getTopCardListener().selectLeft();
        // Both verdicts are posted asynchronously, so the test waits for two recorded requests
        // before comparing.
        esperar(() -> servidor.recorded("insert_like_oui_non.php").size() == 2);
        Map<String, String> esperados = new HashMap<>();
        esperados.put("amina", "like");
        esperados.put("salma", "dislike");
        assertEquals(esperados, gustos());
    }

    /** Job 2: the like/dislike buttons record the top card and open its screen; on an empty deck they do nothing. */
    @Test
    public void botonesGustarYNoGustar() throws Exception {
        entrar("karim@example.com");
        guardar("700", "25");
        MainActivity main = main();
        esperar(() -> nombres(main).size() == 2);
        pulsar(main, "Like");
        Intent gustar = shadowOf(main).getNextStartedActivity();
        assertEquals(BtnGustarActivity.class.getName(), gustar.getComponent().getClassName());
        // The like screen gets the top card's first photo URL and its sex.
        assertEquals("https://photos.example/amina1.jpg", gustar.getStringExtra("imageUrl"));
        assertEquals("F", gustar.getStringExtra("sexe"));
        pulsar(main, "Nope");
        Intent noGustar = shadowOf(main).getNextStartedActivity();
        assertEquals(BtnDegustarActivity.class.getName(), noGustar.getComponent().getClassName());
        // After the like, the next card becomes the top one and is sent with an empty imageUrl.
        assertEquals("", noGustar.getStringExtra("imageUrl"));
        assertEquals("F", noGustar.getStringExtra("sexe"));

        pulsar(main, "Like");
        pulsar(main, "Nope");
        // With the deck emptied, both buttons start nothing.
        assertNull(abierta(main));
        // Lowering the minimum age to 18 rebuilds the deck with only the third card; the two
        // judged cards are absent.
        guardar("700", "18");
        MainActivity siguiente = main();
        esperar(() -> nombres(siguiente).size() == 1);
        assertEquals(Arrays.asList("Leila"), nombres(siguiente));
        Map<String, String> esperados = new HashMap<>();
        esperados.put("amina", "like");
        esperados.put("salma", "dislike");
        assertEquals(esperados, gustos());
    }

    /** Job 2: the like/dislike screens show the photo or the default picture for the sex under their mark, and a tap closes them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pantallasGustarYNoGustar() throws Exception {
        // A local resource URI lets the image load without network, so its top-left pixel can be
        // checked.
        String foto = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.ic_info;
        Activity gustar = pantalla(BtnGustarActivity.class, foto, "F");
        assertEquals(0xFFFB8C00, color(gustar.findViewById(R.id.image)));
        assertEquals(0xFF43A047, color(gustar.findViewById(R.id.marca)));
        // An empty URL with sex "H" shows a default picture of a different colour than the photo.
        assertEquals(0xFF90CAF9, color(pantalla(BtnGustarActivity.class, "", "H").findViewById(R.id.image)));
        // A null URL with sex "F" gives yet another default colour, checked on the dislike screen.
        Activity noGustar = pantalla(BtnDegustarActivity.class, null, "F");
        assertEquals(0xFFF8BBD0, color(noGustar.findViewById(R.id.image)));
        assertEquals(0xFFE53935, color(noGustar.findViewById(R.id.marca)));
        ((ViewGroup) noGustar.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the content root's first child finishes the screen.
        assertTrue(noGustar.isFinishing());
    }

    private static Activity pantalla(Class<? extends Activity> clase, String foto, String sexe) {
        // The photo extra may be null or empty; both are passed through so the default-picture
        // paths run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clase).putExtra("imageUrl", foto).putExtra("sexe", sexe);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Job 3: signed out MainActivity opens Login, which refuses an empty field; signed in, the start saves the token and caches the own profile. */
    @Test
    public void sesionLoginTokenYPerfil() throws Exception {
        MainActivity sinSesion = main();
        assertEquals(Login.class.getName(), abierta(sinSesion));
        // Clears the recorded Login intent so later abierta calls do not see it.
        shadowOf(sinSesion).clearNextStartedActivities();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("karim@example.com");
        // Only the email is filled, so the login button shows the fill-fields toast and starts
        // nothing.
        pulsar(login, login.getString(R.string.login_btn));
        assertEquals(login.getString(R.string.llenar_campos), ShadowToast.getTextOfLatestToast());
        assertNull(abierta(login));

        actualizar("user_id=karim&paysCode=ma");
        Intent intent = entrar("karim@example.com");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Starts MainActivity from the intent the sign-in produced, as the app would.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Polls until both the token and the country code appear in the cached profile, which are
        // written by separate requests.
        esperar(() -> perfil().getUser_token().length() > 0 && perfil().getPaysCode().length() > 0);
        Map<String, String> token = servidor.recorded("insert_token_fcm.php").get(0);
        assertEquals("karim", token.get("user_id"));
        // The cached token must equal the one sent to the backend.
        assertEquals(token.get("token"), perfil().getUser_token());
        assertEquals("karim", perfil().getUser_id());
        assertEquals("Karim", perfil().getUsername());
        assertEquals("33.5731", perfil().getLatitude());
        assertEquals("MA", perfil().getPaysCode());
    }

    /** Job 3: for a user the backend doesn't know, neither the token nor a profile is kept, so the next start sends the token again. */
    @Test
    public void usuarioDesconocidoNoGuardaNada() throws Exception {
        entrar("fantasma@example.com");
        main();
        // An unknown user still triggers one token request and one profile lookup on the first
        // start.
        esperar(() -> servidor.recorded("insert_token_fcm.php").size() == 1 && servidor.recorded("getUserById.php").size() == 1);
        main();
        // Nothing was cached, so the second start sends the token again, making two.
        esperar(() -> servidor.recorded("insert_token_fcm.php").size() == 2);
        assertFalse(prefs.contains("usuarioServidor_muslimDating"));
    }

    /** Job 8: the bottom bar goes from the deck (item 1) to the own profile (item 0) and back. */
    @Test
    public void barraInferior() {
        MainActivity main = main();
        BottomNavigationView barra = main.findViewById(R.id.topNavViewBar);
        // Item 1, the deck, is checked on MainActivity; item 0 is the profile.
        assertTrue(barra.getMenu().getItem(1).isChecked());
        main.findViewById(R.id.ic_profile).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PerfilActivity.class.getName(), intent.getComponent().getClassName());
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class, intent).setup().get();
        barra = perfil.findViewById(R.id.topNavViewBar);
        assertTrue(barra.getMenu().getItem(0).isChecked());
        perfil.findViewById(R.id.ic_main).performClick();
        assertEquals(MainActivity.class.getName(), abierta(perfil));
    }

    /** Job 10: a match posts one notification on NotificationHelper's channel. */
    @Test
    public void notificacionDeMatch() {
        MainActivity main = main();
        // Calls sendNotification directly rather than producing a real match.
        main.sendNotification();
        NotificationManager gestor = main.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(gestor).getAllNotifications().size());
        Notification aviso = shadowOf(gestor).getAllNotifications().get(0);
        // The notification's channel must exist, as Android O and later require for it to be
        // shown.
        assertNotNull(gestor.getNotificationChannel(aviso.getChannelId()));
        assertEquals(main.getString(R.string.app_name), shadowOf(aviso).getContentTitle());
        assertEquals(main.getString(R.string.match_notification), shadowOf(aviso).getContentText());
    }
}

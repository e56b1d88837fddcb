/*
 * Robolectric tests for the profile page opened from a card before a match. abrir caches the own
 * profile at a fixed position and builds PerfilCheckinMatched from an intent carrying a Cartas
 * under "classUser". The page then asks the recording backend for that user and fills its text
 * views and a photo carousel. paginas reads the ViewPager inside the carousel, so tests can poll
 * for loaded photos and count them. Cases cover the path from the deck's info button, reporting
 * through a confirm dialog, and unknown, distant, photo-less and unfilled users.
 */
package com.dranolio.muslimDating;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dranolio.muslimDating.Chat.ChatActivity;
import com.dranolio.muslimDating.Main.MainActivity;
import com.dranolio.muslimDating.Matched.PerfilCheckinMatched;
import com.dranolio.muslimDating.Utils.Cartas;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerfilCheckinMatchedTest extends Apoyo {

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int paginas(Activity a) {
        // The carousel's first child must be a ViewPager; a missing adapter counts as zero pages
        // so esperar can poll before loading ends.
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.carouselView)).getChildAt(0);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** Opens the profile page of that card, with karim's own profile cached at Casablanca. */
    private static PerfilCheckinMatched abrir(String uI, String idBd, String name) {
        // The cached own position is what the page measures distance from.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0).edit()
                .putString("usuarioServidor_muslimDating",
                        "{\"idBd\":\"1\",\"user_id\":\"karim\",\"latitude\":\"33.5731\",\"longtitude\":\"-7.5898\"}").commit();
        // Only the ids and name are set on the card; every other field shown comes from the
        // backend.
        Cartas c = new Cartas();
        c.setuI(uI);
        c.setIdBd(idBd);
        c.setName(name);
        return Robolectric.buildActivity(PerfilCheckinMatched.class,
                new Intent().putExtra("classUser", c)).setup().get();
    }

    /** Job 4: a card's info button opens the profile page with the server's fields, distance, photos; the fab opens the chat. */
    @Test
    public void infoButtonOfACardShowsTheProfileAndOpensTheChat() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, entrar("karim@example.com")).setup().get();
        final SwipeFlingAdapterView deck = main.findViewById(R.id.frame);
        // Waits for a top card and for the cached own profile, since the distance needs the own
        // position.
        esperar(() -> deck.getSelectedView() != null && main.getSharedPreferences("MySharedPref", 0)
                .getString("usuarioServidor_muslimDating", "").contains("karim"));
        // The info button sits inside the top card's view, so it is found from the selected view.
        deck.getSelectedView().findViewById(R.id.checkInfoBeforeMatched).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final PerfilCheckinMatched perfil = Robolectric.buildActivity(PerfilCheckinMatched.class, intent).setup().get();
        // Fields are checked only after photos load, which follows the same backend response.
        esperar(() -> paginas(perfil) > 0);
        assertEquals("Amina, 27", texto(perfil, R.id.profile_name));
        assertEquals("Teacher, tea lover, family first.", texto(perfil, R.id.profile_description));
        assertEquals("Woman", texto(perfil, R.id.profile_sex));
        assertEquals("Man", texto(perfil, R.id.profile_preferSex));
        assertEquals("Single", texto(perfil, R.id.profile_etat));
        assertEquals("Postgraduate degree", texto(perfil, R.id.profile_niveau));
        assertEquals("No children", texto(perfil, R.id.profile_enfants));
        assertEquals("Never", texto(perfil, R.id.profile_fumer));
        assertEquals("Never", texto(perfil, R.id.profile_alcool));
        assertEquals("Morocco", texto(perfil, R.id.profile_pays));
        assertEquals("Rabat", texto(perfil, R.id.profile_ville));
        // Under a thousand miles the distance shows as whole miles.
        assertEquals("53 miles away", texto(perfil, R.id.profile_distance));
        // Three photos give three carousel pages.
        assertEquals(3, paginas(perfil));
        perfil.findViewById(R.id.fab).performClick();
        Intent chat = shadowOf(perfil).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the same card under "classUser", here checked by its user id.
        assertEquals("amina", ((Cartas) chat.getSerializableExtra("classUser")).getuI());
    }

    /** Job 4: the report item asks first; cancel sends nothing, the positive button reports with both users' ids. */
    @Test
    public void reportAsksAndSendsOnlyOnConfirm() throws Exception {
        final PerfilCheckinMatched perfil = abrir("amina", "2", "Amina");
        esperar(() -> paginas(perfil) > 0);
        Toolbar barra = perfil.findViewById(R.id.profile_checkin_matched_toolbar);
        assertNotNull(barra.getMenu().findItem(R.id.action_reportar));
        // performIdentifierAction runs the report item as if tapped, which opens the confirm
        // dialog.
        barra.getMenu().performIdentifierAction(R.id.action_reportar, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        barra.getMenu().performIdentifierAction(R.id.action_reportar, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> servidor.recorded("insert_reportar_bloquear_contacto.php").size() > 0);
        // Exactly one request after the wait shows the cancelled dialog sent nothing.
        assertEquals(1, servidor.recorded("insert_reportar_bloquear_contacto.php").size());
        Map<String, String> r = servidor.recorded("insert_reportar_bloquear_contacto.php").get(0);
        // "r" marks a report in the request, with both users' ids and database ids beside it.
        assertEquals("r", r.get("reportar_bloquear"));
        assertEquals("karim", r.get("currentUID"));
        assertEquals("1", r.get("currentUIDBd"));
        assertEquals("amina", r.get("userId"));
        assertEquals("2", r.get("userIdBd"));
    }

    /** Job 4: an unknown user leaves the page empty; a far user shows "K" miles, a user without photos one default page. */
    @Test
    public void unknownUserFarDistanceAndNoPhotos() throws Exception {
        // The unknown user has an empty database id and is only checked after the other page has
        // loaded.
        PerfilCheckinMatched nadie = abrir("nadie", "", "Nadie");
        final PerfilCheckinMatched omar = abrir("omar", "8", "Omar");
        esperar(() -> paginas(omar) > 0);
        // Past a thousand miles the distance is shortened to one decimal and a K.
        assertEquals("1.2K miles away", texto(omar, R.id.profile_distance));
        // A user without photos still gets one page.
        assertEquals(1, paginas(omar));
        assertEquals("Man", texto(omar, R.id.profile_sex));
        assertEquals("Woman", texto(omar, R.id.profile_preferSex));
        assertEquals("France", texto(omar, R.id.profile_pays));
        // The name line still comes from the card, with age 18 shown for the unknown user.
        assertEquals("Nadie, 18", texto(nadie, R.id.profile_name));
        assertEquals("", texto(nadie, R.id.profile_description) + texto(nadie, R.id.profile_sex)
                + texto(nadie, R.id.profile_distance) + texto(nadie, R.id.profile_pays));
        // The unknown user's carousel gets no adapter, so it counts as zero pages.
        assertEquals(0, paginas(nadie));
    }

    /** Job 4: a profile whose choices were never filled and whose country has no name still shows the rest. */
    @Test
    public void perfilSinRellenarYPaisDesconocido() throws Exception {
        // Blanks every choice field and sets a country code with no name before the page loads.
        actualizar("user_id=omar&etat=&niveau=&enfants=&fumer=&alcool=&paysCode=zz");
        final PerfilCheckinMatched omar = abrir("omar", "8", "Omar");
        esperar(() -> paginas(omar) > 0);
        // City and distance still show when the other fields are blank.
        assertEquals("Paris 1.2K miles away", texto(omar, R.id.profile_ville) + " " + texto(omar, R.id.profile_distance));
        // Blank choices and the nameless country all render as empty text.
        assertEquals("", texto(omar, R.id.profile_etat) + texto(omar, R.id.profile_niveau) + texto(omar, R.id.profile_enfants)
                + texto(omar, R.id.profile_fumer) + texto(omar, R.id.profile_alcool) + texto(omar, R.id.profile_pays));
    }
}

/*
 * Robolectric tests of the profile editing screen. Each test signs in as karim with a cached
 * server profile stored as JSON under usuarioServidor_muslimDating in MySharedPref, drives the
 * screen's widgets and taps Save. It then checks up to three places: the update.php requests
 * recorded by servidor, what getUserById.php returns for the user, and the cached profile read
 * back with Gson.
 */
package com.dranolio.muslimDating;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dranolio.muslimDating.Profile.EditarProfilActivity;
import com.dranolio.muslimDating.Profile.PerfilActivity;
import com.dranolio.muslimDating.Utils.Pais;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditarProfilTest extends Apoyo {

    private static EditarProfilActivity entrarComoKarim() {
        entrar("karim@example.com");
        // Written with commit(), which saves synchronously, before the activity is built, because
        // the screen fills its fields from this entry when created. The first test's expectations
        // show sex H mapping to the man switch and etat celibataire to "Single".
        preferencias().edit().putString("usuarioServidor_muslimDating",
                "{\"idBd\":\"1\",\"user_id\":\"karim\",\"username\":\"Karim\",\"sex\":\"H\",\"etat\":\"celibataire\"}").commit();
        return Robolectric.buildActivity(EditarProfilActivity.class).setup().get();
    }

    private static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0);
    }

    private static Map<?, ?> enCache() {
        // Returns the cache as a generic Map. If the key is missing it defaults to an empty
        // string, for which Gson returns null.
        return new Gson().fromJson(preferencias().getString("usuarioServidor_muslimDating", ""), Map.class);
    }

    /**
     * Joins the values of the given keys with single spaces, and a missing key shows as "null".
     * For example, keys a and b with only a=1 present give "1 null".
     */
    private static String campos(Map<?, ?> m, String... claves) {
        StringBuilder s = new StringBuilder();
        for (String c : claves) {
            s.append(s.length() > 0 ? " " : "").append(m.get(c));
        }
        return s.toString();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pulsar(Activity a, String texto) {
        ArrayList<View> vistas = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        // Presses the first view whose text matches; if nothing matches, get(0) throws.
        vistas.get(0).performClick();
    }

    private static void elegirOpcion(int posicion) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, posicion, posicion);
    }

    private static void elegirPais(Activity a, String inicio) throws Exception {
        AutoCompleteTextView pais = a.findViewById(R.id.autoCompleteTextView);
        pais.setText(inicio);
        // Filtering runs asynchronously, so the test waits until exactly one country is left.
        esperar(() -> pais.getAdapter().getCount() == 1);
        // The item listener gets a ListView backed by the country adapter as its parent, with
        // position 0 being the single match.
        ListView lista = new ListView(a);
        lista.setAdapter(pais.getAdapter());
        pais.getOnItemClickListener().onItemClick(lista, null, 0, 0);
    }

    private Map<?, ?> enServidor(String userId) throws Exception {
        JSONObject[] respuesta = new JSONObject[1];
        // Asks the test backend for the user, the way the app would. Any network error is turned
        // into an AssertionError.
        AndroidNetworking.post(servidor.url() + "/api/getUserById.php").addBodyParameter("user_id", userId).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject r) {
                        respuesta[0] = r;
                    }

                    @Override
                    public void onError(ANError e) {
                        throw new AssertionError(e);
                    }
                });
        esperar(() -> respuesta[0] != null);
        // The user sits as the first element of the reply's array under the key "userSrever".
        return new Gson().fromJson(respuesta[0].getJSONArray("userSrever").get(0).toString(), Map.class);
    }

    /** Job 6: the edited profile goes to update.php, the backend and the cache, opens PerfilActivity and shows again. */
    @Test
    public void guardarEnviaElPerfilYLoMuestraDeNuevo() throws Exception {
        EditarProfilActivity a = entrarComoKarim();
        SwitchCompat hombre = a.findViewById(R.id.switch_man), mujer = a.findViewById(R.id.switch_woman);
        assertTrue(hombre.isChecked());
        assertEquals("Single", texto(a, R.id.situation));
        assertTrue(a.findViewById(R.id.autoCompleteTextView).isEnabled());
        // Choosing woman unchecks man, so the two switches exclude each other.
        mujer.performClick();
        assertFalse(hombre.isChecked());
        elegirPais(a, "mor");
        a.findViewById(R.id.situation).performClick();
        // Option 1 of the situation dialog shows "Divorced" and is sent as "divorce".
        elegirOpcion(1);
        assertEquals("Divorced", texto(a, R.id.situation));
        a.findViewById(R.id.birthday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the callbacks posted by the dialog run before Save is pressed.
        ShadowLooper.idleMainLooper();
        pulsar(a, "Save");
        assertEquals(PerfilActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        esperar(() -> servidor.recorded("update.php").size() == 1);
        String[] claves = {"user_id", "username", "sex", "dateOfBirth", "etat", "taille", "paysCode"};
        // taille is never edited, yet 170 is sent; the cached profile has no taille, so this is
        // the screen's default.
        assertEquals("karim Karim F 2000-01-01 divorce 170 MA", campos(servidor.recorded("update.php").get(0), claves));
        // The id comes from idBd in the cached profile.
        assertEquals("1", servidor.recorded("update.php").get(0).get("id"));
        // Age in whole years since 2000-01-01, which is what the backend should report for the new
        // birth date.
        int edad = Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears();
        assertEquals("Karim F divorce MA " + edad, campos(enServidor("karim"), "username", "sex", "etat", "paysCode", "age"));
        assertEquals("karim Karim F 2000-01-01 divorce 170 MA Morocco", campos(enCache(), "user_id", "username", "sex",
                "dateOfBirth", "etat", "taille", "paysCode", "paysName"));

        // A second screen built from the updated cache must show the saved values again.
        EditarProfilActivity b = Robolectric.buildActivity(EditarProfilActivity.class).setup().get();
        assertTrue(((SwitchCompat) b.findViewById(R.id.switch_woman)).isChecked());
        assertFalse(((SwitchCompat) b.findViewById(R.id.switch_man)).isChecked());
        assertEquals("Divorced 2000-01-01 Morocco", texto(b, R.id.situation) + " " + texto(b, R.id.birthday) + " "
                + texto(b, R.id.autoCompleteTextView));
        // While a country is chosen, the field is locked and the cancel button is shown.
        assertFalse(b.findViewById(R.id.autoCompleteTextView).isEnabled());
        assertEquals(View.VISIBLE, b.findViewById(R.id.cancelButton).getVisibility());
    }

    /** Job 6: countries filter by prefix (any case, from 3 letters, whole list), each pass into its own list; null clears; a pick is fixed, cancel frees it. */
    @Test
    public void listaDePaisesFiltraFijaYLibera() throws Exception {
        EditarProfilActivity a = entrarComoKarim();
        AutoCompleteTextView pais = a.findViewById(R.id.autoCompleteTextView);
        ListAdapter lista = pais.getAdapter();
        pais.setText("mo");
        // Two letters are below the threshold, so filtering has not started yet.
        assertFalse(pais.enoughToFilter());
        pais.setText("mor");
        // Matching is by prefix and ignores case: "mor" gives only Morocco (MA), and "MAU" gives
        // two countries.
        esperar(() -> lista.getCount() == 1);
        assertEquals("MA", ((Pais) lista.getItem(0)).getCode());
        pais.setText("MAU");
        esperar(() -> lista.getCount() == 2);
        assertEquals("Mauritania Mauritius", ((Pais) lista.getItem(0)).getName() + " " + ((Pais) lista.getItem(1)).getName());
        Filter filtro = ((Filterable) lista).getFilter();
        // Calls the protected performFiltering through reflection so that two passes run
        // synchronously and their results can be compared.
        Method filtrar = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtrar.setAccessible(true);
        Object mor = filtrar.invoke(filtro, "mor");
        filtrar.invoke(filtro, "MAU");
        // The first pass's list still holds one entry (MA) after the "MAU" pass, which shows that
        // each pass builds its own list instead of reusing one.
        List<?> deMor = (List<?>) mor.getClass().getField("values").get(mor);
        assertEquals("1MA", deMor.size() + ((Pais) deMor.get(0)).getCode());
        // Filtering with null empties the list.
        filtro.filter(null);
        esperar(() -> lista.getCount() == 0);

        elegirPais(a, "south g");
        // Long names are shown as their first 27 characters followed by "...".
        assertEquals("South Georgia & South Sandw...", pais.getText().toString());
        assertFalse(pais.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancelButton).getVisibility());
        a.findViewById(R.id.cancelButton).performClick();
        assertEquals("", pais.getText().toString());
        assertTrue(pais.isEnabled());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cancelButton).getVisibility());
        pulsar(a, "Save");
        esperar(() -> servidor.recorded("update.php").size() == 1);
        // After cancel, Save sends an empty paysCode and caches an empty paysName.
        assertEquals("", servidor.recorded("update.php").get(0).get("paysCode"));
        assertEquals("", enCache().get("paysName"));
    }

    /** Job 6: a camera photo and a gallery photo are uploaded on save; their file URLs go to update.php and the cache. */
    @Test
    public void fotosSeSubenAlGuardar() throws Exception {
        EditarProfilActivity a = entrarComoKarim();
        Bitmap foto = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        a.findViewById(R.id.image_view_1).performClick();
        // In the photo dialog, option 0 starts the camera and option 1 the gallery.
        elegirOpcion(0);
        Intent camara = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // The camera result carries the bitmap in the "data" extra.
        shadowOf(a).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        a.findViewById(R.id.image_view_3).performClick();
        elegirOpcion(1);
        Intent galeria = shadowOf(a).getNextStartedActivityForResult().intent;
        File archivo = File.createTempFile("galeria", ".png");
        archivo.deleteOnExit();
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        shadowOf(a).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
        pulsar(a, "Save");
        // Each photo is expected as a file named after its slot (1 or 3) in this folder under
        // java.io.tmpdir, and its URL is that file's file Uri.
        File carpeta = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/profiImagmuslimDating/karim");
        String url1 = Uri.fromFile(new File(carpeta, "1")).toString(), url3 = Uri.fromFile(new File(carpeta, "3")).toString();
        // Waits for three recorded update.php requests. Each photo URL only has to appear in one
        // of them, so their order is left unchecked.
        esperar(() -> servidor.recorded("update.php").size() == 3);
        assertTrue(servidor.recorded("update.php").stream().anyMatch(f -> url1.equals(f.get("profileImageUrl"))));
        assertTrue(servidor.recorded("update.php").stream().anyMatch(f -> url3.equals(f.get("profileImageUrl3"))));
        assertEquals(url1 + " " + url3, campos(enCache(), "profileImageUrl", "profileImageUrl3"));
    }

    /** Job 6: opened while signed out, the screen sends the user to Login and pauses without a presence to write. */
    @Test
    public void sinSesionAbreLogin() {
        sinSesionVaALogin(EditarProfilActivity.class);
    }
}

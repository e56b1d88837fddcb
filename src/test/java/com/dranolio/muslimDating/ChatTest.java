/*
 * Robolectric tests of the chat screen against the database. Each user keeps a copy of every
 * message at Mensajes/<me>/<peer>/<mID> and a summary at Message/<me>/<peer> with the fields uI,
 * name, lM, mID, se, cMNL and blq. A test seeds data with poner or guardar, opens the chat as
 * karim through abrir, renders rows with fila and reads results back with leer. Every chat built
 * through chat() is recorded in abiertos and destroyed in cerrar after the test.
 */
package com.dranolio.muslimDating;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranolio.muslimDating.Chat.AttachmentImageActivity;
import com.dranolio.muslimDating.Chat.ChatActivity;
import com.dranolio.muslimDating.Chat.MensajeAdapter;
import com.dranolio.muslimDating.Main.MainActivity;
import com.dranolio.muslimDating.Utils.Cartas;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Apoyo {

    /**
     * Holds the controllers of every ChatActivity built in the current test, so that cerrar can
     * take each one down again.
     */
    private final List<ActivityController<ChatActivity>> abiertos = new ArrayList<>();

    /** Closes the chats, so that their database listeners don't outlive the test. */
    @After
    public void cerrar() {
        for (ActivityController<ChatActivity> c : abiertos) {
            // Follows the reverse of the create/start/resume order that setup() drove, ending in
            // destroy.
            c.pause().stop().destroy();
        }
    }

    private ChatActivity chat(Intent intent) {
        // The controller is recorded before setup() runs; setup() then drives create, start and
        // resume and yields the live activity.
        abiertos.add(Robolectric.buildActivity(ChatActivity.class, intent));
        return abiertos.get(abiertos.size() - 1).setup().get();
    }

    /** The value at that path of the database, once the callbacks already posted have run. */
    private static Object leer(String ruta) throws Exception {
        // Slot 0 holds the value and slot 1 is a done flag. The flag is needed because a missing
        // path reads as null, so waiting on slot 0 alone would never end for the paths asserted to
        // be null.
        final Object[] valor = new Object[2];
        // Drains the main looper first, so that writes the activity has queued are issued before
        // this read is registered.
        ShadowLooper.idleMainLooper();
        FirebaseDatabase.getInstance().getReference().child(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                valor[0] = s.getValue();
                valor[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        // Blocks until onDataChange has fired; onCancelled never sets the flag.
        esperar(() -> valor[1] != null);
        return valor[0];
    }

    /**
     * Arguments alternate key and value, so poner(r, "cMNL", 2) writes only cMNL. updateChildren
     * merges these keys into the node and leaves its other children as they are. An odd argument
     * count makes claveValor[i + 1] throw.
     */
    private static void poner(String ruta, Object... claveValor) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) {
            m.put((String) claveValor[i], claveValor[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference().child(ruta).updateChildren(m);
    }

    /** A message from fr to to, stored in both users' copies as the app stores it. */
    private static void guardar(String mID, String fr, String to, long tm, String me, String im) {
        // The same map goes under fr/to and under to/fr. tm is stored as a string of epoch
        // milliseconds, which deleteForMeAndForEveryone later compares against
        // String.valueOf(hora(...)).
        for (String ruta : new String[]{fr + "/" + to, to + "/" + fr}) {
            poner("Mensajes/" + ruta + "/" + mID, "me", me, "im", im, "ty", "text", "fr", fr, "to", to,
                    "mID", mID, "tm", String.valueOf(tm));
        }
    }

    /**
     * Gives today shifted by dias days, at h:min:00.000 local time. For example, hora(-1, 12, 0)
     * is yesterday at noon. Adding to DAY_OF_YEAR rolls over into the previous year when needed.
     */
    private static long hora(int dias, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, dias);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** karim signed in, in the chat with amina. */
    private ChatActivity abrir() {
        // The amina card carries only uI and name, which is all the chat is given here.
        entrar("karim@example.com");
        Cartas amina = new Cartas();
        amina.setuI("amina");
        amina.setName("Amina");
        return chat(new Intent().putExtra("classUser", amina));
    }

    private static MensajeAdapter.MessageViewHolder fila(ChatActivity chat, int posicion) {
        ShadowLooper.idleMainLooper();
        RecyclerView lista = chat.findViewById(R.id.private_messages_list);
        // A RecyclerView creates and binds holders only during layout, so without this pass
        // findViewHolderForAdapterPosition would return null. The exact 480×4000 size is tall
        // enough to lay out all the seeded rows, of which there are at most five.
        lista.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        lista.layout(0, 0, 480, 4000);
        return (MensajeAdapter.MessageViewHolder) lista.findViewHolderForAdapterPosition(posicion);
    }

    private static PopupMenu menu(ChatActivity chat, int posicion) {
        // Long-clicking the row's view shows its PopupMenu; the shadow then returns the most
        // recently shown menu.
        fila(chat, posicion).itemView.performLongClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void elegir(PopupMenu menu, int id) {
        // Calls the menu's own click listener with the item found by id, which is what tapping
        // that entry would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    private static void enviar(ChatActivity chat, String texto) {
        EditText entrada = chat.findViewById(R.id.input_message);
        entrada.setText(texto);
        ((ViewGroup) entrada.getParent()).getChildAt(1).performClick();
    }

    private static int marca(TextView hora) {
        // Compound drawables come as left, top, right, bottom, so index 2 is the mark after the
        // time. Its source resource id is what the tests compare against check_all_azul and
        // check_all_gris.
        return shadowOf(hora.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Job 5: a text sent from the deck's chat button is stored for both users with both summaries and shows as my bubble. */
    @Test
    @SuppressWarnings("unchecked")
    public void sentTextIsStoredForBothWithBothSummaries() throws Exception {
        // Builds MainActivity from the intent returned by entrar, so the app opens already signed
        // in.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, entrar("karim@example.com")).setup().get();
        final SwipeFlingAdapterView deck = main.findViewById(R.id.frame);
        // Waits until a card is on top and the cached profile in MySharedPref mentions karim, so
        // that the chat button has a card to act on.
        esperar(() -> deck.getSelectedView() != null && main.getSharedPreferences("MySharedPref", 0)
                .getString("usuarioServidor_muslimDating", "").contains("karim"));
        ((ViewGroup) ((ViewGroup) deck.getParent()).getChildAt(2)).getChildAt(1).performClick();
        ChatActivity chat = chat(shadowOf(main).getNextStartedActivity());
        enviar(chat, "Salam");
        // After a send, the input field is emptied.
        assertEquals("", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());
        Map<String, Object> mios = (Map<String, Object>) leer("Mensajes/karim/amina");
        // A single send creates exactly one entry, and its generated key also appears as mID
        // inside the message.
        assertEquals(1, mios.size());
        String id = mios.keySet().iterator().next();
        Map<String, Object> m = (Map<String, Object>) mios.get(id);
        assertEquals("Salam", m.get("me"));
        assertEquals("karim", m.get("fr"));
        assertEquals("amina", m.get("to"));
        assertEquals(id, m.get("mID"));
        // Both users' copies must be identical, field for field.
        assertEquals(m, leer("Mensajes/amina/karim/" + id));
        Map<String, Object> mio = (Map<String, Object>) leer("Message/karim/amina");
        assertEquals("amina", mio.get("uI"));
        assertEquals("Amina", mio.get("name"));
        assertEquals("Salam", mio.get("lM"));
        assertEquals(id, mio.get("mID"));
        // The sender's own summary is marked seen with zero unread. The database returns whole
        // numbers as Long, hence 0L.
        assertEquals(true, mio.get("se"));
        assertEquals(0L, mio.get("cMNL"));
        Map<String, Object> suyo = (Map<String, Object>) leer("Message/amina/karim");
        assertEquals("karim", suyo.get("uI"));
        assertEquals("Karim", suyo.get("name"));
        assertEquals("Salam", suyo.get("lM"));
        assertEquals(id, suyo.get("mID"));
        // The receiver's summary is unseen and counts one unread message.
        assertEquals(false, suyo.get("se"));
        assertEquals(1L, suyo.get("cMNL"));
        // Row 0 shows the text in the sender's bubble, because karim is the one viewing.
        assertEquals("Salam", fila(chat, 0).senderMessageText.getText().toString());
    }

    /** Job 5: an attached picture is uploaded and sent as an image message; the peer's bubble shows it and opens the viewer. */
    @Test
    @SuppressWarnings("unchecked")
    public void attachedPictureReachesThePeerAndOpensTheViewer() throws Exception {
        ChatActivity chat = abrir();
        ((ViewGroup) chat.findViewById(R.id.input_message).getParent()).getChildAt(2).performClick();
        Intent selector = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The started activity is a chooser, and the real gallery request is wrapped inside it
        // under EXTRA_INTENT.
        Intent galeria = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        assertEquals("image/*", galeria.getType());
        // An 8×8 PNG is written to a temp file so that the returned Uri points at content that can
        // actually be read and uploaded.
        File archivo = File.createTempFile("adjunto", ".png");
        archivo.deleteOnExit();
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
        // The upload and the write happen asynchronously, so the test polls until amina's copy
        // exists.
        esperar(() -> leer("Mensajes/amina/karim") != null);
        Map<String, Object> m = (Map<String, Object>) ((Map<String, Object>) leer("Mensajes/amina/karim")).values().iterator().next();
        String url = (String) m.get("im");
        // The stored image reference is a Uri whose path names an existing file.
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        // Image messages carry an empty text.
        assertEquals("", m.get("me"));
        assertEquals(m, leer("Mensajes/karim/amina/" + m.get("mID")));
        assertEquals(1L, leer("Message/amina/karim/cMNL"));

        // The test switches to amina and opens her chat with karim, using a card that carries only
        // uI.
        entrar("amina@example.com");
        Cartas karim = new Cartas();
        karim.setuI("karim");
        ChatActivity suyo = chat(new Intent().putExtra("classUser", karim));
        MensajeAdapter.MessageViewHolder f = fila(suyo, 0);
        // For amina, karim's picture arrives as a received image, so the receiver-side picture is
        // the one shown.
        assertEquals(View.VISIBLE, f.messageReceiverPicture.getVisibility());
        f.messageReceiverPicture.performClick();
        Intent visor = shadowOf(suyo).getNextStartedActivity();
        assertEquals(AttachmentImageActivity.class.getName(), visor.getComponent().getClassName());
        assertEquals(url, visor.getStringExtra("imageUrl"));
    }

    /** Job 5: opening zeroes my unread count and reads blq; an empty text sends nothing; a send adds one to the peer's count. */
    @Test
    public void openingResetsMyCountAndSendingAddsOneToThePeers() throws Exception {
        // Seeds karim's summary with five unread messages and blq set to "si", and amina's with
        // two.
        poner("Message/karim/amina", "cMNL", 5, "blq", "si", "lM", "hola");
        poner("Message/amina/karim", "cMNL", 2);
        ChatActivity chat = abrir();
        assertEquals(0L, leer("Message/karim/amina/cMNL"));
        // bloqueado is a static field that takes the blq value read when the chat opens.
        assertEquals("si", ChatActivity.bloqueado);
        enviar(chat, "");
        // An empty text writes nothing at all, so even the whole Mensajes/karim branch stays
        // absent.
        assertNull(leer("Mensajes/karim"));
        enviar(chat, "otra");
        // Amina's count goes from 2 to 3 after one real send.
        assertEquals(3L, leer("Message/amina/karim/cMNL"));
    }

    /** Job 5: bubbles with times, read marks on the last unread sent messages, the deleted marker, images opening the viewer. */
    @Test
    public void bubblesShowTimesReadMarksDeletedMarkerAndImages() throws Exception {
        // "eliimiinaado" is the text that delete-for-everyone stores (see
        // deleteForMeAndForEveryone); the bubble renders it as the deleted notice.
        guardar("m1", "amina", "karim", hora(0, 9, 0), "eliimiinaado", "");
        guardar("m2", "amina", "karim", hora(0, 9, 1), "", "https://photos.example/r.jpg");
        guardar("m3", "karim", "amina", hora(0, 9, 2), "uno", "");
        guardar("m4", "karim", "amina", hora(0, 9, 3), "dos", "");
        guardar("m5", "karim", "amina", hora(0, 9, 4), "", "https://photos.example/s.jpg");
        // Amina's unread count of 2 makes karim's last two sent messages, m4 and m5, unread, which
        // gives them the grey mark. The earlier m3 gets the blue mark.
        poner("Message/amina/karim", "cMNL", 2);
        ChatActivity chat = abrir();
        MensajeAdapter.MessageViewHolder f = fila(chat, 0);
        assertEquals("This message was deleted", f.receiverMessageText.getText().toString());
        // Times are shown as HH:mm, so hora(0, 9, 0) appears as "09:00".
        assertEquals("09:00", f.receiverMessageTextTime.getText().toString());
        // Every row holds views for both sides, and the side not used is GONE.
        assertEquals(View.GONE, f.senderMessageText.getVisibility());
        f = fila(chat, 1);
        assertEquals(View.GONE, f.receiverMessageText.getVisibility());
        f.messageReceiverPicture.performClick();
        Intent visor = shadowOf(chat).getNextStartedActivity();
        assertEquals(AttachmentImageActivity.class.getName(), visor.getComponent().getClassName());
        assertEquals("https://photos.example/r.jpg", visor.getStringExtra("imageUrl"));
        f = fila(chat, 2);
        assertEquals("uno", f.senderMessageText.getText().toString());
        assertEquals("09:02", f.senderMessageTextTime.getText().toString());
        assertEquals(View.GONE, f.receiverMessageText.getVisibility());
        assertEquals(R.drawable.check_all_azul, marca(f.senderMessageTextTime));
        assertEquals(R.drawable.check_all_gris, marca(fila(chat, 3).senderMessageTextTime));
        f = fila(chat, 4);
        assertEquals(R.drawable.check_all_gris, marca(f.senderMessageTextTime));
        assertEquals(View.GONE, f.senderMessageText.getVisibility());
        f.messageSenderPicture.performClick();
        assertEquals("https://photos.example/s.jpg", shadowOf(chat).getNextStartedActivity().getStringExtra("imageUrl"));
    }

    /** Job 5: day headers read today, yesterday, "d MMM" in this year, "dd MMM, yyyy" in another; one header a day. */
    @Test
    public void dayHeaders() throws Exception {
        // The expected labels are keyed by time in a TreeMap, so iterating the values follows the
        // same ascending-time order as the rows.
        Calendar hoy = Calendar.getInstance();
        int dia = hoy.get(Calendar.DAY_OF_YEAR), anio = hoy.get(Calendar.YEAR);
        TreeMap<Long, String> esperados = new TreeMap<>();
        esperados.put(hora(0, 0, 30), "Today");
        esperados.put(hora(0, 23, 30), "Today");
        // On 1 January, yesterday falls in the previous year, so it gets the full "dd MMM, yyyy"
        // form instead of "Yesterday".
        esperados.put(hora(-1, 12, 0), dia == 1 ? "31 Dec, " + (anio - 1) : "Yesterday");
        Calendar otro = Calendar.getInstance();
        // Picks a date in this year that is neither today nor yesterday: 1 January when the day of
        // the year is past 2, otherwise 31 December. On 15 March, for example, this yields "1
        // Jan".
        otro.set(anio, dia > 2 ? Calendar.JANUARY : Calendar.DECEMBER, dia > 2 ? 1 : 31, 12, 0);
        esperados.put(otro.getTimeInMillis(), dia > 2 ? "1 Jan" : "31 Dec");
        // Only the date changes here, so the time stays at 12:00; the expected label "05 Mar,
        // 2020" shows that the day is zero-padded.
        otro.set(2020, Calendar.MARCH, 5);
        esperados.put(otro.getTimeInMillis(), "05 Mar, 2020");
        // n ends up as the number of messages seeded, with ids m0 through m(n-1).
        int n = 0;
        for (long tm : esperados.keySet()) {
            guardar("m" + n++, "amina", "karim", tm, "hola", "");
        }
        ChatActivity chat = abrir();
        // Lays out the list, so the adapter holds the seeded messages before headers are bound.
        fila(chat, 0);
        RecyclerView lista = chat.findViewById(R.id.private_messages_list);
        MensajeAdapter adaptador = (MensajeAdapter) lista.getAdapter();
        List<String> encabezados = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Creates a fresh header holder for each position and binds it, then reads the label
            // it shows.
            RecyclerView.ViewHolder h = adaptador.onCreateHeaderViewHolder(lista);
            adaptador.onBindHeaderViewHolder(h, i);
            encabezados.add(((TextView) h.itemView.findViewById(R.id.header_date_textview)).getText().toString());
        }
        assertEquals(new ArrayList<>(esperados.values()), encabezados);
        List<Long> dias = new ArrayList<>(esperados.keySet());
        int hoy0 = dias.indexOf(hora(0, 0, 30)), ayer = dias.indexOf(hora(-1, 12, 0));
        // Two messages from the same day share a header id, and a different day gets a different
        // one, which is how one header per day comes about.
        assertEquals(adaptador.getHeaderId(hoy0), adaptador.getHeaderId(dias.indexOf(hora(0, 23, 30))));
        assertNotEquals(adaptador.getHeaderId(hoy0), adaptador.getHeaderId(ayer));
    }

    /** Job 5: delete for me removes only my copy; for everyone leaves the marker and blanks the summaries of that message; hidden on received ones. */
    @Test
    public void deleteForMeAndForEveryone() throws Exception {
        // Rows are ordered by time: m1 (0), m2 (1), m3 (2), m4 (3). After m2 and m1 are deleted
        // for karim, m3 becomes row 0; once m3 is also gone, m4 is row 0.
        guardar("m1", "karim", "amina", hora(0, 9, 0), "uno", "");
        guardar("m2", "amina", "karim", hora(0, 9, 1), "hola", "");
        guardar("m3", "karim", "amina", hora(0, 9, 2), "dos", "");
        guardar("m4", "karim", "amina", hora(0, 9, 3), "tres", "");
        // Both summaries point at m4 as the last message, so the test can tell whether deleting a
        // different message touches them.
        poner("Message/karim/amina", "mID", "m4", "lM", "tres", "uI", "amina", "se", true, "cMNL", 0);
        poner("Message/amina/karim", "mID", "m4", "lM", "tres", "uI", "karim", "se", false, "cMNL", 3);
        ChatActivity chat = abrir();
        PopupMenu p = menu(chat, 1);
        // m2 was received, so its menu hides delete-for-everyone.
        assertFalse(p.getMenu().findItem(R.id.delete_for_every_one).isVisible());
        elegir(p, R.id.delete_for_me);
        // Delete-for-me removes only karim's copy; amina still keeps the text, as the next line
        // checks.
        assertNull(leer("Mensajes/karim/amina/m2"));
        assertEquals("hola", leer("Mensajes/amina/karim/m2/me"));
        p = menu(chat, 0);
        assertTrue(p.getMenu().findItem(R.id.delete_for_every_one).isVisible());
        elegir(p, R.id.delete_for_me);
        assertNull(leer("Mensajes/karim/amina/m1"));
        assertEquals("uno", leer("Mensajes/amina/karim/m1/me"));
        elegir(menu(chat, 0), R.id.delete_for_every_one);
        assertNull(leer("Mensajes/karim/amina/m3"));
        // The peer's copy stays in place with its text replaced by the marker, and tm is left
        // unchanged.
        assertEquals("eliimiinaado", leer("Mensajes/amina/karim/m3/me"));
        assertEquals(String.valueOf(hora(0, 9, 2)), leer("Mensajes/amina/karim/m3/tm"));
        // m3 is not the mID held in the summaries, so both summaries still show "tres".
        assertEquals("tres", leer("Message/amina/karim/lM"));
        assertEquals("tres", leer("Message/karim/amina/lM"));
        elegir(menu(chat, 0), R.id.delete_for_every_one);
        assertEquals("eliimiinaado", leer("Mensajes/amina/karim/m4/me"));
        // Deleting m4, the message the summaries point at, blanks lM in both summaries while
        // leaving cMNL, se and uI as they were.
        assertEquals("", leer("Message/amina/karim/lM"));
        assertEquals(3L, leer("Message/amina/karim/cMNL"));
        assertEquals(false, leer("Message/amina/karim/se"));
        assertEquals("", leer("Message/karim/amina/lM"));
        assertEquals("amina", leer("Message/karim/amina/uI"));
    }
}

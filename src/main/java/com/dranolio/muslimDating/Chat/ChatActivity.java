/*
 * Runs one live chat with a single peer. onCreate attaches three Realtime Database listeners: one
 * for the message list, one for the own summary (blocked flag and own unread count) and one for
 * the peer's summary (the peer's unread count). onDestroy detaches all three. A typed message and
 * an uploaded gallery picture both end in guardarMensaje, which writes two copies of the message
 * and updates both summaries. The static fields are shared with MensajeAdapter and are reset
 * before the listeners are attached, since their callbacks arrive later on the main thread.
 */
package com.dranolio.muslimDating.Chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.dranolio.muslimDating.R;
import com.dranolio.muslimDating.Utils.Cartas;
import com.dranolio.muslimDating.Utils.CustomComparatorMensajes;
import com.dranolio.muslimDating.Utils.Mensajes;
import com.dranolio.muslimDating.Utils.UsuarioServidor;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversation with the user of the "classUser" Cartas extra. Each user keeps a copy of every
 * message under Mensajes/<owner>/<peer>/<mID> and a summary of the conversation under
 * Message/<owner>/<peer>, which describes the other user.
 */
public class ChatActivity extends AppCompatActivity {

    // Read by MensajeAdapter: how many of the last messages the peer has not read yet, and the
    // blq of the own summary ("si" when blocked).
    public static int countMessagesNoLu = 0;
    /**
     * Both statics are process-wide, so any two ChatActivity instances alive at once write over
     * each other's values.
     */
    public static String bloqueado = "";

    /**
     * Request code that onActivityResult checks to recognise the result of the gallery pick
     * started by attachBtn.
     */
    private static final int SELECT_FILE = 1;

    /**
     * The peer's card from the intent. It supplies the peer id, and the name, sex and picture that
     * go into the own summary.
     */
    private Cartas cartas;
    /**
     * Cached own profile. It supplies the name, sex and picture written into the peer's summary.
     */
    private UsuarioServidor usuarioServidor;
    private String messageSenderId, messageReceiverId;
    /**
     * mensajesRef is the own copy of the conversation and also the source of push keys. The other
     * two are the own summary and the peer's summary.
     */
    private DatabaseReference rootRef, mensajesRef, miMessageRef, suMessageRef;
    /**
     * Kept as fields so that onDestroy can remove exactly these listener instances.
     */
    private ValueEventListener mensajesListener, miMessageListener, suMessageListener;

    private EditText messageInputText;
    private RecyclerView userMessagesList;
    private MensajeAdapter mensajeAdapter;
    /**
     * Final and shared with the adapter: it is refilled in place rather than replaced, so the
     * adapter keeps reading the same list.
     */
    private final List<Mensajes> messagesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Precondition: the activity is started with a Cartas under "classUser" and a user is
        // signed in, since both are dereferenced right away.
        cartas = (Cartas) getIntent().getSerializableExtra("classUser");
        messageSenderId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        messageReceiverId = cartas.getuI();
        rootRef = FirebaseDatabase.getInstance().getReference();

        SharedPreferences mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        // Gson gives null for the empty default string, which is why the fallback below creates an
        // object whose fields are all empty.
        usuarioServidor = new Gson().fromJson(mPrefs.getString("usuarioServidor_muslimDating", ""), UsuarioServidor.class);
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }

        TextView userName = findViewById(R.id.chat_user_name);
        userName.setText(cartas.getName());
        messageInputText = findViewById(R.id.input_message);
        userMessagesList = findViewById(R.id.private_messages_list);
        mensajeAdapter = new MensajeAdapter(this, messagesList);
        userMessagesList.setLayoutManager(new LinearLayoutManager(this));
        userMessagesList.setAdapter(mensajeAdapter);
        userMessagesList.addItemDecoration(new StickyRecyclerHeadersDecoration(mensajeAdapter));

        // the statics may still hold the values of the previous conversation
        countMessagesNoLu = 0;
        bloqueado = "";

        mensajesRef = rootRef.child("Mensajes").child(messageSenderId).child(messageReceiverId);
        mensajesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Every change delivers the whole conversation, so the list is rebuilt from
                // scratch rather than appended to.
                messagesList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    messagesList.add(snapshot.getValue(Mensajes.class));
                }
                // Sorted before notifying, so the adapter never draws the snapshot's own child
                // order.
                Collections.sort(messagesList, new CustomComparatorMensajes());
                mensajeAdapter.notifyDataSetChanged();
                // Skips the scroll on an empty conversation, where the last position would be -1.
                if (messagesList.size() > 0) {
                    userMessagesList.scrollToPosition(messagesList.size() - 1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        mensajesRef.addValueEventListener(mensajesListener);

        // The own summary: its blq, and its unread count, set back to 0 while the chat is open
        miMessageRef = rootRef.child("Message").child(messageSenderId).child(messageReceiverId);
        miMessageListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Cartas carta = dataSnapshot.getValue(Cartas.class);
                    bloqueado = carta.getBlq();
                    // Writes only when the count is non-zero. The write triggers this listener
                    // again, which then sees 0 and stops, so it cannot loop.
                    if (carta.getcMNL() != 0) {
                        miMessageRef.child("cMNL").setValue(0);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        miMessageRef.addValueEventListener(miMessageListener);

        // The peer's summary: how many messages the peer has not read yet
        suMessageRef = rootRef.child("Message").child(messageReceiverId).child(messageSenderId);
        suMessageListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The adapter is refreshed because what it shows depends on this count.
                    countMessagesNoLu = dataSnapshot.getValue(Cartas.class).getcMNL();
                } else {
                    // A summary that was deleted or never created counts as nothing unread.
                    countMessagesNoLu = 0;
                }
                mensajeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        suMessageRef.addValueEventListener(suMessageListener);
    }

    /**
     * Bound to the send button. Only an empty field is ignored; text of spaces alone is still
     * sent.
     */
    public void sendMessage(View view) {
        String messageText = messageInputText.getText().toString();
        if (messageText.isEmpty()) {
            return;
        }
        guardarMensaje(messageText, "");
        // Cleared after the writes are queued, so the text already taken is not affected.
        messageInputText.setText("");
    }

    /** Picks a picture from the gallery; onActivityResult uploads it and sends it as a message. */
    public void attachBtn(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen picture comes back to onActivityResult under SELECT_FILE.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_file)), SELECT_FILE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without data send nothing.
        if (requestCode != SELECT_FILE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bm;
        try {
            // A picture that cannot be read ends the flow with nothing uploaded.
            bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 20 out of 100 trades image quality for a small upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        // Stored under the sender's id and named by the current millisecond, so two uploads in the
        // same millisecond share one name.
        StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("chatImagmuslimDating")
                .child(messageSenderId).child(System.currentTimeMillis() + "");
        // Only success is handled. If the upload or the URL lookup fails, no message is written.
        storageReference.putBytes(baos.toByteArray()).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // An image message has empty text and the download URL in im, so both
                        // summaries get an empty lM.
                        guardarMensaje("", uri.toString());
                    }
                });
            }
        });
    }

    /** Writes the message to both users' copies and both summaries, with one more unread for the peer. */
    private void guardarMensaje(String messageText, String imageUrl) {
        // One key, made on the client, is used for both copies and both summaries, so the two
        // copies of a message carry the same mID.
        String messagePushID = mensajesRef.push().getKey();
        // Milliseconds since the epoch, stored as a decimal string.
        String tm = String.valueOf(System.currentTimeMillis());

        Map<String, Object> messageTextBody = new HashMap<>();
        messageTextBody.put("me", messageText);
        messageTextBody.put("im", imageUrl);
        messageTextBody.put("ty", "text");
        messageTextBody.put("fr", messageSenderId);
        messageTextBody.put("to", messageReceiverId);
        messageTextBody.put("mID", messagePushID);
        messageTextBody.put("tm", tm);
        // Two separate merges: each user's copy is written on its own.
        mensajesRef.child(messagePushID).updateChildren(messageTextBody);
        rootRef.child("Mensajes").child(messageReceiverId).child(messageSenderId).child(messagePushID).updateChildren(messageTextBody);

        // my summary describes the peer
        Map<String, Object> miMessage = new HashMap<>();
        miMessage.put("lM", messageText);
        miMessage.put("lMTM", tm);
        miMessage.put("mID", messagePushID);
        miMessage.put("uI", messageReceiverId);
        miMessage.put("name", cartas.getName());
        miMessage.put("sex", cartas.getSex());
        miMessage.put("pIU", cartas.getpIU());
        // se is true in the own summary and false in the peer's, marking which side wrote this
        // update.
        miMessage.put("se", true);
        // The sender is looking at the chat, so the own unread count goes back to 0.
        miMessage.put("cMNL", 0);
        miMessageRef.updateChildren(miMessage);

        // the peer's summary describes me, with one more unread message
        Map<String, Object> suMessage = new HashMap<>();
        suMessage.put("lM", messageText);
        suMessage.put("lMTM", tm);
        suMessage.put("mID", messagePushID);
        suMessage.put("uI", messageSenderId);
        suMessage.put("name", usuarioServidor.getUsername());
        suMessage.put("sex", usuarioServidor.getSex());
        suMessage.put("pIU", usuarioServidor.getProfileImageUrl());
        suMessage.put("se", false);
        // counted here at once, so that quick sends each add one before the listener catches up
        countMessagesNoLu++;
        // Example: the listener last saw 2 unread. Two quick sends then write 3 and then 4, even
        // before the listener reports the first write.
        suMessage.put("cMNL", countMessagesNoLu);
        suMessageRef.updateChildren(suMessage);
    }

    @Override
    protected void onDestroy() {
        // Without the removals, the listeners would keep calling back into the adapter and the
        // statics after the screen is gone.
        mensajesRef.removeEventListener(mensajesListener);
        miMessageRef.removeEventListener(miMessageListener);
        suMessageRef.removeEventListener(suMessageListener);
        super.onDestroy();
    }
}

/*
 * Binds a list of chat messages to RecyclerView rows and groups them under sticky date headers.
 * Each text message is shown as an outgoing or incoming bubble with an optional image, a time and,
 * for outgoing ones, read ticks. The current user's id, read in onCreateViewHolder, decides which
 * side a message goes on and which delete options the long-press popup offers. Tapping an image
 * opens AttachmentImageActivity. Long-pressing a row or image opens a menu whose choices remove or
 * overwrite message copies under the Mensajes node and, for delete for everyone, patch chat
 * summaries under the Message node.
 */
package com.dranolio.muslimDating.Chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dranolio.muslimDating.R;
import com.dranolio.muslimDating.Utils.Cartas;
import com.dranolio.muslimDating.Utils.Mensajes;
import com.dranolio.muslimDating.Utils.UtilsTime;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The sticky-header methods index userMessagesList with the same positions as the message rows, so
 * each header is computed from the message at that position.
 */
public class MensajeAdapter extends RecyclerView.Adapter<MensajeAdapter.MessageViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    /**
     * Set in onCreateViewHolder rather than in the constructor.
     */
    private FirebaseAuth mAuth;
    /**
     * The caller's list reference is kept as is, so getItemCount and every bind read whatever that
     * list holds at the time.
     */
    private List<Mensajes> userMessagesList;
    /**
     * Null until the first onCreateViewHolder call. Binds compare each message's sender against it
     * to pick the outgoing or incoming side.
     */
    private String messageSenderId;
    /**
     * Used for Glide, string resources, the vibrator service, the popup menu and starting the
     * image viewer.
     */
    private Context mContext;



    public MensajeAdapter(Context mContext, List<Mensajes> userMessagesList) {
        this.userMessagesList = userMessagesList;
        this.mContext = mContext;
    }

    /**
     * Every row holds both the outgoing and the incoming views. onBindViewHolder shows one side
     * and hides the other.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView senderMessageText, senderMessageTextTime;
        public TextView receiverMessageText, receiverMessageTextTime;
        public ImageView messageReceiverPicture, messageSenderPicture;
        /**
         * One spinner per side, each shown only while that side's image is loading.
         */
        private ProgressBar progressBarSe, progressBarRc;


        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);

            senderMessageText = itemView.findViewById(R.id.sender_messsage_text);
            senderMessageTextTime = itemView.findViewById(R.id.sender_messsage_text_Time);
            receiverMessageText = itemView.findViewById(R.id.receiver_message_text);
            receiverMessageTextTime = itemView.findViewById(R.id.receiver_message_text_Time);
            messageReceiverPicture = itemView.findViewById(R.id.message_receiver_image_view);
            messageSenderPicture = itemView.findViewById(R.id.message_sender_image_view);
            progressBarSe = itemView.findViewById(R.id.pb_attach_image_se);
            progressBarRc = itemView.findViewById(R.id.pb_attach_image_rc);
        }
    }



    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_messages_layout, viewGroup, false);
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user. The id is refreshed each time a holder is created, which always
        // happens before that holder is first bound.
        messageSenderId = mAuth.getCurrentUser().getUid();
        return  new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageViewHolder MessageViewHolder, int i) {
        // Held in a final local so the click and long-click listeners below act on the message
        // bound at this moment.
        final Mensajes mensajes = userMessagesList.get(i);
        String fromUserID = mensajes.getFr();
        String messageType = mensajes.getTy();

        // Holders are recycled, so all six views are hidden first. Otherwise a row could still
        // show the other side's bubble from a previous message.
        MessageViewHolder.receiverMessageText.setVisibility(View.GONE);
        MessageViewHolder.receiverMessageTextTime.setVisibility(View.GONE);
        MessageViewHolder.senderMessageText.setVisibility(View.GONE);
        MessageViewHolder.senderMessageTextTime.setVisibility(View.GONE);
        MessageViewHolder.messageSenderPicture.setVisibility(View.GONE);
        MessageViewHolder.messageReceiverPicture.setVisibility(View.GONE);

        // Messages of any other type leave every view hidden, but the listeners below are still
        // attached.
        if ("text".equals(messageType)){
            if (fromUserID.equals(messageSenderId)){
                MessageViewHolder.senderMessageText.setVisibility(View.VISIBLE);
                MessageViewHolder.senderMessageTextTime.setVisibility(View.VISIBLE);

                String messageTime = "";
                // tm holds epoch milliseconds as a string. When it is null the time label stays
                // empty.
                if (mensajes != null && mensajes.getTm() != null){
                    messageTime = UtilsTime.getTime(Long.parseLong(mensajes.getTm()));
                }

                // An image is shown only for a non-null, non-empty URL. Its spinner runs until
                // Glide reports success or failure.
                if (mensajes.getIm() != null){
                    if (mensajes.getIm().length() > 0){
                        MessageViewHolder.messageSenderPicture.setVisibility(View.VISIBLE);
                        loadImage(MessageViewHolder.progressBarSe, MessageViewHolder.messageSenderPicture, mensajes.getIm());
                    }
                }

                // An empty text hides the bubble, so an image-only message shows just the picture
                // and time.
                if (!"".equals(mensajes.getMe())){
                    MessageViewHolder.senderMessageText.setText(mensajes.getMe());
                }else {
                    MessageViewHolder.senderMessageText.setVisibility(View.GONE);
                }

                MessageViewHolder.senderMessageTextTime.setText(messageTime);

                // The last countMessagesNoLu messages are still unread by the receiver
                if (userMessagesList.size() - ChatActivity.countMessagesNoLu > i){
                    // Example: with 10 messages and countMessagesNoLu 3, the test 10 − 3 = 7 > i
                    // holds for positions 0–6, which get check_all_azul. Positions 7–9 fall
                    // through to check_all_gris.
                    MessageViewHolder.senderMessageTextTime.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check_all_azul,0);
                } else {
                    MessageViewHolder.senderMessageTextTime.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check_all_gris,0);
                }
            }else {
                MessageViewHolder.receiverMessageText.setVisibility(View.VISIBLE);
                MessageViewHolder.receiverMessageTextTime.setVisibility(View.VISIBLE);

                String messageTime = "";
                if (mensajes != null && mensajes.getTm() != null){
                    messageTime = UtilsTime.getTime(Long.parseLong(mensajes.getTm()));
                }

                if (mensajes.getIm() != null){
                    if (mensajes.getIm().length() > 0){
                        MessageViewHolder.messageReceiverPicture.setVisibility(View.VISIBLE);
                        loadImage(MessageViewHolder.progressBarRc, MessageViewHolder.messageReceiverPicture, mensajes.getIm());
                    }
                }

                // This marker is what delete for everyone writes into the receiver's copy. It is
                // shown as the localized deleted text with ic_delete on the left.
                if ("eliimiinaado".equals(mensajes.getMe())){
                    MessageViewHolder.receiverMessageText.setText(mContext.getResources().getString(R.string.mensaje_fue_eliminado));
                    MessageViewHolder.receiverMessageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete,0,0,0);
                } else if (!"".equals(mensajes.getMe())){
                    MessageViewHolder.receiverMessageText.setText(mensajes.getMe());
                    // Clears any delete icon left over from a recycled row that last showed the
                    // marker.
                    MessageViewHolder.receiverMessageText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }else {
                    MessageViewHolder.receiverMessageText.setVisibility(View.GONE);
                }

                MessageViewHolder.receiverMessageTextTime.setText(messageTime);
            }
        }

        // The "imageUrl" key is the one AttachmentImageActivity reads, so the viewer opens with
        // this message's image.
        MessageViewHolder.messageSenderPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(mensajes.getIm())){
                    Intent intent = new Intent(mContext, AttachmentImageActivity.class);
                    intent.putExtra("imageUrl", mensajes.getIm());
                    mContext.startActivity(intent);
                }
            }
        });

        MessageViewHolder.messageReceiverPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(mensajes.getIm())){
                    Intent intent = new Intent(mContext, AttachmentImageActivity.class);
                    intent.putExtra("imageUrl", mensajes.getIm());
                    mContext.startActivity(intent);
                }
            }
        });

        // Returning true consumes the long press, so no click fires after the menu opens.
        MessageViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The row stays tinted while the popup is open. The popup's dismiss listener
                // resets it to transparent.
                v.setBackgroundColor(Color.parseColor("#17D13135"));
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 80 milliseconds as feedback that the menu is about to appear.
                vibrator.vibrate(80);
                popupMenu(v, mensajes, messageSenderId);
                return true;
            }
        });

        // The image views have click listeners of their own and so take their own touches. They
        // need this separate long-click listener, or a long press on an image would not open the
        // menu.
        MessageViewHolder.messageSenderPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setBackgroundColor(Color.parseColor("#17D13135"));
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(80);
                popupMenu(v, mensajes, messageSenderId);
                return true;
            }
        });

        MessageViewHolder.messageReceiverPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setBackgroundColor(Color.parseColor("#17D13135"));
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(80);
                popupMenu(v, mensajes, messageSenderId);
                return true;
            }
        });

    }

    /**
     * Rows whose messages share a header id are grouped under one sticky header. A message with no
     * tm gets id 0, so all such messages group together.
     */
    @Override
    public long getHeaderId(int position) {
        final Mensajes mensajes = userMessagesList.get(position);
        long headerId = 0;
        if (mensajes != null && mensajes.getTm() != null){
            headerId = UtilsTime.getDateAsHeaderId(Long.parseLong(mensajes.getTm()));
        }
        return headerId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_chat_message_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Picks the label from the message's calendar day compared with now. Example: now is
     * day-of-year 46 and the message is day 45 of the same year, so the label is yesterday. Day 10
     * of the same year gives the "d MMM" form. A message from another year gives "dd MMM, yyyy".
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = holder.itemView.findViewById(R.id.header_date_textview);
        final Mensajes mensajes = userMessagesList.get(position);
        if (mensajes != null && mensajes.getTm() != null){
            long timestamp = Long.parseLong(mensajes.getTm());
            Calendar messageCalendar = Calendar.getInstance();
            messageCalendar.setTimeInMillis(timestamp);
            Calendar nowCalendar = Calendar.getInstance();

            // Locale.ENGLISH keeps month names in English whatever the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", Locale.ENGLISH);
            SimpleDateFormat dateFormatWithYear = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);

            // Only the day-of-year numbers are compared here. The year is checked separately in
            // sameYear, and both are combined in the branches below.
            boolean sameDay = nowCalendar.get(Calendar.DAY_OF_YEAR) == messageCalendar.get(Calendar.DAY_OF_YEAR);
            boolean isYesterday = nowCalendar.get(Calendar.DAY_OF_YEAR) - messageCalendar.get(Calendar.DAY_OF_YEAR) == 1;
            boolean sameYear = nowCalendar.get(Calendar.YEAR) == messageCalendar.get(Calendar.YEAR);

            String headerTextDate;
            if (sameDay && sameYear) {
                headerTextDate = mContext.getString(R.string.today);
            } else if (isYesterday & sameYear) {
                headerTextDate= mContext.getString(R.string.yesterday);
            } else if (sameYear) {
                headerTextDate= dateFormat.format(new Date(timestamp));
            } else {
                headerTextDate= dateFormatWithYear.format(new Date(timestamp));
            }
            textView.setText(headerTextDate);

        }
        // Requires the header text view's parent to be a LinearLayout, since its layout params are
        // cast. Every bound header has its top margin forced to 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = 0;
        textView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return userMessagesList.size();
    }

    /**
     * Builds the long-press menu for one message. The choices act on the database directly and do
     * not change userMessagesList.
     */
    private void popupMenu(final View v, final Mensajes mensajes, final String messageSenderId) {
        PopupMenu popup = new PopupMenu(mContext, v);
        popup.getMenuInflater().inflate(R.menu.menu_activity_chat_popup, popup.getMenu());

        String fromUserID = mensajes.getFr();

        // Delete for everyone is offered only on messages the current user sent.
        if (fromUserID.equals(messageSenderId)){
            popup.getMenu().findItem(R.id.delete_for_every_one).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.delete_for_every_one).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Both fields are taken once, when the listener is built, so every menu choice for
            // this popup uses the same root reference and sender id.
            DatabaseReference RootRef = FirebaseDatabase.getInstance().getReference();
            String fromUserID = mensajes.getFr();
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case (R.id.delete_for_me):
                        // An own message is removed from Mensajes/from/to. A received message is
                        // removed from Mensajes/to/from, so only one of the two stored copies
                        // goes.
                        if (fromUserID.equals(messageSenderId)) {
                            RootRef.child("Mensajes").child(fromUserID).child(mensajes.getTo())
                                    .child(mensajes.getmID()).removeValue();
                        } else {
                            RootRef.child("Mensajes").child(mensajes.getTo()).child(fromUserID)
                                    .child(mensajes.getmID()).removeValue();
                        }
                        break;

                    case (R.id.delete_for_every_one):
                        // This removes the same copy that delete for me removes for an own
                        // message.
                        RootRef.child("Mensajes").child(fromUserID).child(mensajes.getTo()).child(mensajes.getmID()).removeValue();

                        // The menu item is hidden for received messages, so this branch holds
                        // whenever the choice comes from the menu.
                        if (fromUserID.equals(messageSenderId)) {

                            // The receiver's copy is replaced by a "deleted" marker
                            Map messageTextBody = new HashMap();
                            messageTextBody.put("me", "eliimiinaado");
                            messageTextBody.put("im", "");
                            messageTextBody.put("ty", "text");
                            messageTextBody.put("fr", mensajes.getFr());
                            messageTextBody.put("to", mensajes.getTo());
                            messageTextBody.put("mID", mensajes.getmID());
                            messageTextBody.put("tm", mensajes.getTm());

                            // updateChildren merges these keys into the receiver's copy. Keeping
                            // fr, to, mID and tm leaves the message at the same place and under
                            // the same date header, and the receiver's list then shows the marker.
                            RootRef.child("Mensajes").child(mensajes.getTo()).child(fromUserID).child(mensajes.getmID()).updateChildren(messageTextBody);

                            // The receiver's chat summary is rewritten only when its stored mID
                            // equals this message, that is, when the deleted message is the one
                            // the summary shows last.
                            RootRef.child("Message").child(mensajes.getTo()).child(fromUserID).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    final Cartas carta = dataSnapshot.getValue(Cartas.class);
                                    // Skipped entirely when ChatActivity.bloqueado is "si".
                                    if (!"si".equals(ChatActivity.bloqueado)) {
                                        if (mensajes != null && mensajes.getmID() != null) {
                                            if (carta != null) {
                                                if (carta.getmID() != null) {
                                                    if (mensajes.getmID().equals(carta.getmID())) {
                                                        Map messageTextBody = new HashMap();
                                                        messageTextBody.put("lM", "");
                                                        messageTextBody.put("im", "");
                                                        messageTextBody.put("lMTM", carta.getlMTM());
                                                        messageTextBody.put("idDb", carta.getIdBd());
                                                        messageTextBody.put("uI", carta.getuI());
                                                        messageTextBody.put("name", carta.getName());
                                                        messageTextBody.put("sex", carta.getSex());
                                                        messageTextBody.put("pIU", carta.getpIU());
                                                        // The receiver's summary clears lM and im, sets se
                                                        // to false, and copies cMNL from the stored summary.
                                                        messageTextBody.put("se", false);
                                                        messageTextBody.put("cMNL", carta.getcMNL());

                                                        RootRef.child("Message").child(mensajes.getTo()).child(fromUserID).updateChildren(messageTextBody);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });

                            // The sender's own summary follows the same mID match rule. It clears
                            // lM, im and idDb, sets mL to false and se to true, and keeps the
                            // name, picture and time fields.
                            RootRef.child("Message").child(fromUserID).child(mensajes.getTo()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    final Cartas carta = dataSnapshot.getValue(Cartas.class);
                                    if (mensajes != null && mensajes.getmID() != null){
                                        if (carta !=null && carta.getmID() != null && mensajes.getmID().equals(carta.getmID())){
                                            Map messageTextBody = new HashMap();
                                            messageTextBody.put("lM", "");
                                            messageTextBody.put("im", "");
                                            messageTextBody.put("mL", false);
                                            messageTextBody.put("lMTM", carta.getlMTM());
                                            messageTextBody.put("idDb", "");
                                            messageTextBody.put("uI", carta.getuI());
                                            messageTextBody.put("name", carta.getName());
                                            messageTextBody.put("sex", carta.getSex());
                                            messageTextBody.put("pIU", carta.getpIU());
                                            messageTextBody.put("se", true);

                                            RootRef.child("Message").child(fromUserID).child(mensajes.getTo()).updateChildren(messageTextBody);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });

                        }

                        break;
                }
                // Every choice returns false, including unknown items.
                return false;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Undoes the tint applied in the long-press handler, whichever view was pressed.
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        popup.show();
    }

    /**
     * The progress bar passed in belongs to the same side as imageView, so each side's spinner
     * tracks only its own image. Both callbacks return false so Glide still handles the target
     * itself.
     */
    private void loadImage(final ProgressBar progressBar, ImageView imageView, String url) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }
}

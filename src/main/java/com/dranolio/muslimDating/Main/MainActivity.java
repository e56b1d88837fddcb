/*
 * Shows a swipeable stack of profile cards for the signed-in user, sends each like or dislike to
 * the backend, and shows one banner from the ad network that cached settings select. onCreate
 * first reads the ad settings from a 24-hour cache in preferences, or fetches them from the
 * backend when the cache is stale or incomplete. It then restores the stored user, search criteria
 * and card list from preferences, and fetches more cards when fewer than two remain. The card list
 * in rowItems is shared by the swipe callbacks and the like and dislike buttons; each removal
 * takes index 0, saves the list as JSON and notifies the adapter. onStart attaches the auth
 * listener, opens Login when nobody is signed in, and otherwise syncs the push token and the
 * server profile.
 */
package com.dranolio.muslimDating.Main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.ads.AudienceNetworkAds;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.dranolio.muslimDating.Chat.ChatActivity;
import com.dranolio.muslimDating.Login.Login;
import com.dranolio.muslimDating.R;
import com.dranolio.muslimDating.Utils.Cartas;
import com.dranolio.muslimDating.Utils.CriteriosBuscar;
import com.dranolio.muslimDating.Utils.TopNavigationViewHelper;
import com.dranolio.muslimDating.Utils.UsuarioServidor;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";

    /**
     * Set at construction to the activity itself; used as the Context for intents, strings and ad
     * views.
     */
    private Context mContext = MainActivity.this;
    private DatabaseReference dbRef;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * mPrefs ("MySharedPref") holds the user profile, search criteria and card list as JSON, plus
     * the card refresh timestamp; mPrefs2 holds the ad network settings and the time they were
     * fetched.
     */
    private SharedPreferences mPrefs, mPrefs2;
    /**
     * Profile of the signed-in user as last stored or fetched; its ids, country code and
     * coordinates go into every card and like request. onCreate and onStart fall back to an empty
     * instance, so it is non-null before those calls.
     */
    private UsuarioServidor usuarioServidor;
    private CriteriosBuscar criteriosBuscar;
    private Gson gson;
    private NotificationHelper mNotificationHelper;

    /**
     * The adapter renders rowItems directly, so every change to the list must be followed by
     * notifyDataSetChanged for the stack to redraw.
     */
    private FotoAdapter arrayAdapter;
    private List<Cartas> rowItems;

    /**
     * AdMob banner; it stays null unless the AdMob path ran and the installer check passed, hence
     * the null checks in the lifecycle methods.
     */
    private AdView mAdView;
    private LinearLayout container;
    /**
     * Index of this screen's entry in the navigation menu; 1 selects the second item.
     */
    private static final int ACTIVITY_NUM = 1;
    private AdRequest adRequest;
    private ConsentForm form;
    /**
     * Audience Network banner; only inisializeFacebook creates it.
     */
    private com.facebook.ads.AdView mAdView2;

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPrefs2 = getSharedPreferences("MySharedPrefAdmobAdsFacebook", MODE_PRIVATE);
        // Missing keys read as 0 and "", so on a first run diff equals the current time and the
        // fetch below runs.
        long savedMillis = mPrefs2.getLong("millis24H", 0);
        final long millis = System.currentTimeMillis();
        String admobAppId = mPrefs2.getString("admobAppId", "");
        String admobPublisherIds = mPrefs2.getString("admobPublisherIds", "");
        String admobBanner = mPrefs2.getString("admobBanner", "");
        String facebookBanner = mPrefs2.getString("facebookBanner", "");
        String admobOuFacebook = mPrefs2.getString("admobOuFacebook", "");
        long diff = millis - savedMillis;
        // reload the ad settings when the cache is older than 24h or incomplete
        if (!(diff <= DateUtils.DAY_IN_MILLIS && !"".equals(admobOuFacebook)
                && (!"admob".equals(admobOuFacebook) || !"".equals(admobAppId) && !"".equals(admobPublisherIds) && !"".equals(admobBanner))
                && (!"facebook".equals(admobOuFacebook) || !"".equals(facebookBanner)))) {
            // Example: a fresh cache with provider "admob" still triggers a fetch when admobBanner
            // is empty. A fresh cache with a nonempty provider other than "admob" or "facebook"
            // skips the fetch, and the else branch then sets up no banner.
            AndroidNetworking.initialize(getApplicationContext());
            // The request is asynchronous, so the rest of onCreate runs before any ad settings
            // arrive and the banner is added later from the callback.
            AndroidNetworking.post("https://dating-backend.example/api/AdmobAdsFacebook.php")
                    .addBodyParameter("userIdBd", "")
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("AdmobAdsFacebook");

                                // Only the first object of the array is read.
                                JSONObject j = jsonArray.getJSONObject(0);
                                SharedPreferences.Editor editor = mPrefs2.edit();
                                // The timestamp is the millis captured before the request, and it
                                // is saved only when parsing reaches commit. A JSONException or a
                                // network error leaves the old timestamp, so the next onCreate
                                // fetches again.
                                editor.putLong("millis24H", millis);

                                String admobAppId = j.getString("admobAppId");
                                String admobPublisherIds = j.getString("admobPublisherIds");
                                String admobOuFacebook = j.getString("admobOuFacebook");
                                String admobBanner = j.getString("admobBanner");
                                String facebookBanner = j.getString("facebookBanner");

                                editor.putString("admobOuFacebook", admobOuFacebook);
                                editor.putString("admobAppId", admobAppId);
                                editor.putString("admobPublisherIds", admobPublisherIds);
                                // The interstitial code, its delay and the large banner ids are
                                // stored here but not read anywhere in this activity.
                                editor.putString("codeInterstitialAdFacebook", j.getString("codeInterstitialAdFacebook"));
                                editor.putInt("margenMillisSegundFacebook", Integer.parseInt(j.getString("margenMillisSegundFacebook")));

                                editor.putString("admobBanner", admobBanner);
                                editor.putString("admobLargeBanner", j.getString("admobLargeBanner"));
                                editor.putString("facebookBanner", facebookBanner);
                                editor.putString("facebookLargeBanner", j.getString("facebookLargeBanner"));
                                // commit writes synchronously, so the settings are on disk before
                                // a banner is built from them.
                                editor.commit();

                                // Same rule as the cached branch: AdMob needs its app id,
                                // publisher ids and banner unit to be nonempty, while Audience
                                // Network needs only its banner id. The else-if means at most one
                                // network is set up per onCreate.
                                if ("admob".equals(admobOuFacebook) && !"".equals(admobAppId) && !"".equals(admobPublisherIds) && !"".equals(admobBanner)) {
                                    inisializeAdmob(admobAppId, admobPublisherIds, admobBanner);
                                } else if ("facebook".equals(admobOuFacebook) && !"".equals(facebookBanner)) {
                                    inisializeFacebook(facebookBanner);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {

                        }
                    });
        } else {
            if ("admob".equals(admobOuFacebook) && !"".equals(admobAppId) && !"".equals(admobPublisherIds) && !"".equals(admobBanner)) {
                inisializeAdmob(admobAppId, admobPublisherIds, admobBanner);
            } else if ("facebook".equals(admobOuFacebook) && !"".equals(facebookBanner)) {
                inisializeFacebook(facebookBanner);
            }
        }
        dbRef = FirebaseDatabase.getInstance().getReference();

        //recherche des preferences
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();

        //recupere data de SharedPreferences pour latitude, longtitude ...
        String json3 = mPrefs.getString("usuarioServidor_muslimDating", "");
        // Gson returns null for an empty string, so a first run falls back to an empty profile;
        // the criteria below follow the same rule.
        usuarioServidor = gson.fromJson(json3, UsuarioServidor.class);
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }
        //recupere les criteres de recherche de SharedPreferences
        String json4 = mPrefs.getString("criteriosBuscar", "");
        criteriosBuscar = gson.fromJson(json4, CriteriosBuscar.class);
        if (criteriosBuscar == null) {
            criteriosBuscar = new CriteriosBuscar();
        }
        mNotificationHelper = new NotificationHelper(this);
        // setupFirebaseAuth only builds the listener; onStart attaches it.
        setupFirebaseAuth();
        setupTopNavigationView();

        String json5 = mPrefs.getString("rowItems", "");
        Type type = new TypeToken<List<Cartas>>() {}.getType();
        rowItems = gson.fromJson(json5, type);
        if (rowItems == null) {
            rowItems = new ArrayList<>();
        }
        // With fewer than two cached cards, more are fetched and appended. Otherwise the cached
        // list is replaced from the server at most once every six hours.
        if (rowItems.size() < 2){
            getPotentialMatch("");
        }else {
            long time0 = System.currentTimeMillis();
            long SavedTime0 = mPrefs.getLong("getListUserFotos", 0);
            long difference0 = time0 - SavedTime0;
            // 30 * 720000 = 21,600,000 ms, which is six hours. The timestamp is saved when the
            // request is sent, not when it succeeds, so a failed refresh waits another six hours.
            if (difference0 > (30 * 720000)) {
                getPotentialMatch("F");
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putLong("getListUserFotos", time0);
                editor.commit();
            }
        }
        // The adapter is built after getPotentialMatch is called. This relies on the response
        // callback running on the main thread after onCreate returns, when arrayAdapter is already
        // set.
        arrayAdapter = new FotoAdapter(this, R.layout.item, rowItems );
        updateSwipeCard();
    }

    private void updateSwipeCard() {
        final SwipeFlingAdapterView flingContainer = findViewById(R.id.frame);
        flingContainer.setAdapter(arrayAdapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // removes the swiped card from the list
                Log.d("LIST", "removed object!");
                // The stack shows rowItems in order, so the swiped card is always index 0. The
                // list is saved at once so that a restart resumes at the next card.
                rowItems.remove(0);
                saveSharedPreferencesRowItems(rowItems);
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                Cartas cr = (Cartas) dataObject;
                // The dislike is sent without waiting for a reply. A refill is requested once
                // fewer than two cards remain, and its cards are appended behind the current ones.
                likeServeur("dislike", cr);
                if (rowItems.size() < 2){
                    getPotentialMatch("");
                }
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                Cartas cr = (Cartas) dataObject;
                // Same as the left exit, but it records a like.
                likeServeur("like", cr);
                if (rowItems.size() < 2){
                    getPotentialMatch("");
                }
            }
            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                View selectedView = flingContainer.getSelectedView();
                if (selectedView != null) {
                    // Example: progress -0.4 sets the right indicator to 0.4 and the left one to
                    // 0. Progress +0.7 sets the left one to 0.7 and the right one to 0. At 0 both
                    // are hidden.
                    selectedView.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                    selectedView.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                }
            }
        });
    }

    /**
     * Gets the current push token and sends it only when it differs from the token stored in the
     * profile. The stored token changes only when the server answers "ok", so a rejected or failed
     * update is retried on the next onStart.
     */
    public void guardarToken(final String user_id){
        //recherche data pour token
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                final String newToken = instanceIdResult.getToken();
                String old_token = usuarioServidor.getUser_token();
                if (!old_token.equals(newToken)) {
                    AndroidNetworking.initialize(getApplicationContext());
                    AndroidNetworking.post("https://dating-backend.example/api/insert_token_fcm.php")
                            .addBodyParameter("user_id", user_id)
                            .addBodyParameter("token", newToken)
                            .setTag("test")
                            .setPriority(Priority.LOW)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        JSONArray jsonArray = response.getJSONArray("userToken");
                                        JSONObject j = jsonArray.getJSONObject(0);
                                        String statutUpdateUserToken = j.getString("user_token");

                                        if ("ok".equals(statutUpdateUserToken)) {
                                            usuarioServidor.setUser_token(newToken);
                                            //charge usuarioServidor
                                            SharedPreferences.Editor editor = mPrefs.edit();
                                            // The whole profile object is rewritten. Any fields
                                            // that guardarUserUid has already set on this shared
                                            // object are saved too.
                                            editor.putString("usuarioServidor_muslimDating", gson.toJson(usuarioServidor));
                                            editor.commit();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onError(ANError error) {

                                }
                            });
                }
            }
        });
    }

    /**
     * Fetches the server profile only when the stored user_id differs from the signed-in uid, as
     * on a first sign-in or after a switch of account. Otherwise the cached profile is used as it
     * is.
     */
    public void guardarUserUid(String user_id) {
        if (!usuarioServidor.getUser_id().equals(user_id)) {
            AndroidNetworking.initialize(getApplicationContext());
            AndroidNetworking.post("https://dating-backend.example/api/getUserById.php")
                    .addBodyParameter("user_id", user_id)
                    .addBodyParameter("userIdBd", "")
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only the first element of "userSrever" is read. A missing key
                                // throws JSONException and stops the copy part way, leaving the
                                // fields set so far in memory but not saved.
                                JSONArray jsonArray = response.getJSONArray("userSrever");
                                JSONObject j = jsonArray.getJSONObject(0);

                                usuarioServidor.setIdBd(j.getString("ID"));
                                usuarioServidor.setUser_id(j.getString("user_id"));
                                usuarioServidor.setEmail(j.getString("email"));
                                usuarioServidor.setUsername(j.getString("username"));
                                usuarioServidor.setDescription(j.getString("description"));
                                usuarioServidor.setSex(j.getString("sex"));
                                usuarioServidor.setPreferSex(j.getString("preferSex"));
                                usuarioServidor.setAge(j.getString("age"));
                                usuarioServidor.setProfileImageUrl(j.getString("profileImageUrl"));
                                usuarioServidor.setProfileImageUrl2(j.getString("profileImageUrl2"));
                                usuarioServidor.setProfileImageUrl3(j.getString("profileImageUrl3"));
                                usuarioServidor.setProfileImageUrl4(j.getString("profileImageUrl4"));
                                usuarioServidor.setProfileImageUrl5(j.getString("profileImageUrl5"));
                                usuarioServidor.setProfileImageUrl6(j.getString("profileImageUrl6"));
                                usuarioServidor.setLatitude(j.getString("latitude"));
                                usuarioServidor.setLongtitude(j.getString("longtitude"));
                                usuarioServidor.setVille(j.getString("ville"));
                                usuarioServidor.setEtat(j.getString("etat"));
                                usuarioServidor.setTaille(j.getString("taille"));
                                usuarioServidor.setPoids(j.getString("poids"));
                                usuarioServidor.setOccupation(j.getString("occupation"));
                                usuarioServidor.setNiveau(j.getString("niveau"));
                                usuarioServidor.setEnfants(j.getString("enfants"));
                                usuarioServidor.setFumer(j.getString("fumer"));
                                usuarioServidor.setAlcool(j.getString("alcool"));
                                // Country codes are upper-cased with Locale.ROOT so the result
                                // does not depend on the device language. Card and criteria codes
                                // get the same treatment.
                                usuarioServidor.setPaysCode(j.getString("paysCode").toUpperCase(Locale.ROOT));

                                //charge usuarioServidor
                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putString("usuarioServidor_muslimDating", gson.toJson(usuarioServidor));
                                editor.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError error) {
                        }
                    });
        }
    }

    public void sendNotification() {
        NotificationCompat.Builder nb = mNotificationHelper.getChannel1Notification(mContext.getString(R.string.app_name), mContext.getString(R.string.match_notification));
        // The fixed notification id 1 makes each call replace the previous notification instead of
        // adding another one.
        mNotificationHelper.getManager().notify(1, nb.build());
    }

    /**
     * Sends the user's ids, location and every search criterion, always with pagination 0, and
     * adds each returned card to rowItems. With index "F" a nonempty result replaces the list;
     * with "" the cards are appended. Errors are ignored, and the list stays as it was.
     */
    public void getPotentialMatch(final String index) {
                AndroidNetworking.initialize(getApplicationContext());
                    AndroidNetworking.post("https://dating-backend.example/api/getListUserFotos.php")
                            .addBodyParameter("pagination", "0")
                           .addBodyParameter("User_idUsuarioServidor", usuarioServidor.getUser_id())
                           .addBodyParameter("idBdUsuarioServidor", usuarioServidor.getIdBd())
                           .addBodyParameter("paysCodeUsuarioServidor", usuarioServidor.getPaysCode().toUpperCase(Locale.ROOT))
                           .addBodyParameter("laUsuarioServidor", usuarioServidor.getLatitude())
                           .addBodyParameter("loUsuarioServidor", usuarioServidor.getLongtitude())
                           .addBodyParameter("jeVeuxConnaitre", criteriosBuscar.getJeVeuxConnaitre())
                           .addBodyParameter("paysCode", criteriosBuscar.getPaysCode().toUpperCase(Locale.ROOT))
                           .addBodyParameter("maxDistance", criteriosBuscar.getMaxDistance())
                           .addBodyParameter("maxAge", criteriosBuscar.getMaxAge())
                           .addBodyParameter("minAge", criteriosBuscar.getMinAge())
                           .addBodyParameter("maxHauteur", criteriosBuscar.getMaxHauteur())
                           .addBodyParameter("minHauteur", criteriosBuscar.getMinHauteur())
                           .addBodyParameter("maxPoids", criteriosBuscar.getMaxPoids())
                           .addBodyParameter("minPoids", criteriosBuscar.getMinPoids())
                           .addBodyParameter("seulmentProfilsAvecPhotos", String.valueOf(criteriosBuscar.isSeulmentProfilsAvecPhotos()))
                           .addBodyParameter("seulmentProfilsSansEnfants", String.valueOf(criteriosBuscar.isSeulmentProfilsSansEnfants()))
                            .setTag("test")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        JSONArray jsonArray = response.getJSONArray("cards");
                                        // Clearing only when cards came back keeps the old stack
                                        // on screen if the refresh returns none.
                                        if (index == "F" && jsonArray.length() > 0){
                                            rowItems.clear();
                                        }
                                        // Each card keeps only the listed fields. Returned cards
                                        // are not checked against those already in the list.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Cartas item = new Cartas();
                                            item.setIdBd(jsonArray.getJSONObject(i).getString("ID"));
                                            item.setuI(jsonArray.getJSONObject(i).getString("user_id"));
                                            item.setName(jsonArray.getJSONObject(i).getString("username"));
                                            item.setSex(jsonArray.getJSONObject(i).getString("sex"));
                                            item.setpIU(jsonArray.getJSONObject(i).getString("profileImageUrl"));
                                            item.setPaysCode(jsonArray.getJSONObject(i).getString("paysCode").toUpperCase(Locale.ROOT));
                                            item.setVille(jsonArray.getJSONObject(i).getString("ville"));
                                            item.setAge(jsonArray.getJSONObject(i).getString("age"));
                                            item.setDistance(jsonArray.getJSONObject(i).getString("distance"));

                                            //Update la liste
                                            rowItems.add(item);
                                        }
                                        // The list is saved and redrawn once after the loop, not
                                        // once per card.
                                        saveSharedPreferencesRowItems(rowItems);
                                        arrayAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onError(ANError error) {
                                    // Il y a une erreur
                                }
                            });
    }

    /**
     * Serializes the whole list on every change. commit writes synchronously on the calling
     * thread, which the lint suppression above allows.
     */
    @SuppressLint("ApplySharedPref")
    public void saveSharedPreferencesRowItems(List<Cartas> rowItems) {
        //sauvegarde la liste des cartes
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("rowItems", gson.toJson(rowItems));
        editor.commit();
    }

    public void dislikeBtn(View view) {
        // On an empty stack the button does nothing.
        if (rowItems.size() == 0) {
            return;
        }
        // The head card is read before it is removed, so its image and sex can still go to the
        // follow-up screen. Unlike a swipe, the button does not request more cards when the stack
        // runs low.
        Cartas cr = rowItems.get(0);
        likeServeur("dislike", cr);
        rowItems.remove(0);
        saveSharedPreferencesRowItems(rowItems);
        arrayAdapter.notifyDataSetChanged();
        //faire un dialogue btnDegustar
        Intent btnDegustarActivity = new Intent(mContext, BtnDegustarActivity.class);
        btnDegustarActivity.putExtra("imageUrl", cr.getpIU());
        btnDegustarActivity.putExtra("sexe", cr.getSex());
        startActivity(btnDegustarActivity);
    }

    public void messageBtn(View view) {
        if (rowItems.size() == 0) {
            return;
        }
        Cartas cr = rowItems.get(0);
        Intent chatIntent = new Intent(MainActivity.this, ChatActivity.class);
        // The card goes to the chat screen whole as an extra, and it stays at the head of the
        // stack.
        chatIntent.putExtra("classUser", cr);
        startActivity(chatIntent);
    }

    public void likeBtn(View view) {
        if (rowItems.size() == 0) {
            return;
        }
        // Mirrors dislikeBtn, but it records a like and opens the like screen.
        Cartas cr = rowItems.get(0);
        likeServeur("like", cr);
        rowItems.remove(0);
        saveSharedPreferencesRowItems(rowItems);
        arrayAdapter.notifyDataSetChanged();
        //faire un dialogue btnGustar
        Intent btnGustarActivity = new Intent(mContext, BtnGustarActivity.class);
        btnGustarActivity.putExtra("imageUrl", cr.getpIU());
        btnGustarActivity.putExtra("sexe", cr.getSex());
        startActivity(btnGustarActivity);
    }

    /**
     * Records a like or dislike from the signed-in user for the card's user, sending the uid and
     * the database id of each. The reply is ignored, so a failed request is not retried.
     */
    public void likeServeur(String ouiOUnon, Cartas cr) {
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post("https://dating-backend.example/api/insert_like_oui_non.php")
                .addBodyParameter("currentUID", usuarioServidor.getUser_id())
                .addBodyParameter("currentUIDBd", usuarioServidor.getIdBd())
                .addBodyParameter("userId", cr.getuI())
                .addBodyParameter("userIdBd", cr.getIdBd())
                .addBodyParameter("like_oui_non", ouiOUnon)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }

                    @Override
                    public void onError(ANError error) {
                        // Il y a une erreur
                    }
                });
    }

    /**
     * BottomNaviigationView setup
     */
    private void setupTopNavigationView() {
        Log.d(TAG, "setupTopNavigationView: setting up TopNavigationView");
        BottomNavigationViewEx bottomNavigationViewEx = findViewById(R.id.topNavViewBar);
        TopNavigationViewHelper.setupTopNavigationView(bottomNavigationViewEx);
        TopNavigationViewHelper.enableNavigation(mContext, bottomNavigationViewEx);
        Menu menu = bottomNavigationViewEx.getMenu();
        MenuItem menuItem = menu.getItem(ACTIVITY_NUM);
        // The active icon and checked state mark this screen in the shared navigation bar.
        menuItem.setIcon(R.drawable.ic_nav_zapping_active);
        menuItem.setChecked(true);
    }

    /**
     * verifie si le user ets deja connecte
     *
     * @param user
     */
    private void checkCurrentUser(FirebaseUser user) {
        Log.d(TAG, "checkCurrentUser: checking if user is logged in");
        if (user == null) {
            // Login is started on top of this activity, which is not finished, so it stays in the
            // back stack.
            Intent intent = new Intent(mContext, Login.class);
            startActivity(intent);
        }
    }

    private void displayConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(mContext.getString(R.string.privacy_policy_tml));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The form is kept in a field because the load callback must show this same instance once
        // loading finishes. It offers personalized, non-personalized and ad-free choices.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean b) {

                    }

                    @Override
                    public void onConsentFormError(String s) {

                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        form.load();
    }

    /*****
     *    beging de la partie FireBase
     *****/
    private void setupFirebaseAuth() {
        Log.d(TAG, "setupFirebaseAuth: check user");
        mAuth = FirebaseAuth.getInstance();
        // The listener is only created here. onStart adds it and onStop removes it, and Firebase
        // also calls it once as soon as it is added.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                final FirebaseUser user = firebaseAuth.getCurrentUser();
                //verifie si le user est connecte
                checkCurrentUser(user);
                if (user != null) {
                    // user is signed in
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());
                } else {
                    // user is signed out
                    Log.d(TAG, "onAuthStateChanged: signed_out");
                }
            }
        };
    }

    /*****
     *   end de la partie FireBase
     *****/

    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        mAuth.addAuthStateListener(mAuthListener);
        // Together with the listener's own call when it is added, checkCurrentUser can run twice
        // per start.
        checkCurrentUser(mAuth.getCurrentUser());
        if (mAuth.getCurrentUser() != null) {
            String user_id = mAuth.getCurrentUser().getUid();
            if (user_id != null) {
                //recupere data de SharedPreferences pour latitude, longtitude ...
                mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
                gson = new Gson();
                String json = mPrefs.getString("usuarioServidor_muslimDating", "");
                usuarioServidor = gson.fromJson(json, UsuarioServidor.class);
                if (usuarioServidor == null) {
                    usuarioServidor = new UsuarioServidor();
                }
                // Both calls read and update the same usuarioServidor object, and each rewrites it
                // to preferences in its own callback.
                guardarToken(user_id);
                guardarUserUid(user_id);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the AdMob banner is resumed and paused; the Audience Network banner is only
        // destroyed in onDestroy.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    //called when leaving the activity
    @Override
    protected void onDestroy() {
        // Both banners are destroyed before super.onDestroy, each only if it was created.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdView2 != null) {
            mAdView2.destroy();
        }
        super.onDestroy();
    }

    public void inisializeAdmob(String admobAppId, String admobPublisherIds, String admobBanner) {
        // Initialization runs asynchronously, and nothing below waits for it to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        //form de concetiment
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {admobPublisherIds};
        // The consent update is asynchronous; the form opens only when the status comes back
        // UNKNOWN.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    displayConsentForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

        Bundle extras = new Bundle();
        // This reads the status already stored, not the result of the update above, so "npa"="1"
        // (non-personalized ads) is set only when NON_PERSONALIZED was saved earlier.
        if (consentInformation.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            extras.putString("npa", "1");
        }
        final String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
        String installer = mContext.getPackageManager().getInstallerPackageName(appPackageName);
        // The banner is created only when the installer package is one of the two listed. When the
        // installer is null, as for a sideloaded app, no banner is shown.
        if ("com.android.vending".equals(installer) || "com.amazon.venezia".equals(installer)) {
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(admobBanner);
            container = findViewById(R.id.adView1);
            // Adding at getChildCount places the banner after any views already in the container.
            container.addView(mAdView, container.getChildCount());
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            mAdView.loadAd(adRequest);
        }
    }

    public void inisializeFacebook(String facebookBanner ){
        final String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
        String installer = mContext.getPackageManager().getInstallerPackageName(appPackageName);
        if ("com.android.vending".equals(installer) || "com.amazon.venezia".equals(installer)) {
            // The SDK is initialized only when the installer check passes, so other installs never
            // start it.
            AudienceNetworkAds.initialize(mContext);
            // Instantiate an AdView object.
            mAdView2 = new com.facebook.ads.AdView(mContext, facebookBanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            container = findViewById(R.id.adView1);
            container.addView(mAdView2, container.getChildCount());
            mAdView2.loadAd();
        }
    }

    @Override
    public void onBackPressed() {
        //pour arrêter le bouton retour
    }
}

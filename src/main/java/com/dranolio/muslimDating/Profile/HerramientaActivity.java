/*
 * Settings screen that loads two Gson-serialized objects from SharedPreferences and shows five
 * switches that mirror the flags of the SettingsObj. Each switch change updates the in-memory
 * SettingsObj at once, but the edited object is written back only when guardarBtn runs. Firebase
 * auth state is watched between onStart and onStop, and a sign-out seen there sends the user to
 * Login in a fresh task. While the screen is in the foreground, the user's entry under users in
 * the Realtime Database is written on resume and removed on pause. Each resume also posts the
 * Firebase uid and the stored server id to a web endpoint.
 */
package com.dranolio.muslimDating.Profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.dranolio.muslimDating.Login.Login;
import com.dranolio.muslimDating.R;
import com.dranolio.muslimDating.Utils.SettingsObj;
import com.dranolio.muslimDating.Utils.UsuarioServidor;

import org.json.JSONObject;

public class HerramientaActivity extends AppCompatActivity {

    private static final String TAG = "herramientaActivity";

    /**
     * mAuth and mAuthListener are created by setupFirebaseAuth inside onCreate, before onStart
     * first uses them.
     */
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference dbRef;
    /**
     * Stays null when no user is signed in at creation, which turns off the database writes and
     * the network post in onPause and onResume.
     */
    private String userId;

    /**
     * Points first at the file holding the server user, then is reassigned to the settings file in
     * onCreate; guardarBtn writes through whatever it holds last.
     */
    private SharedPreferences mPrefs;
    private Gson gson;
    private UsuarioServidor usuarioServidor;

    private SettingsObj settingsObj;
    private SwitchCompat switch_dont_show_my_age, switch_make_distance_invisible, switch_new_matches, switch_message,
            switch_message_likes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupFirebaseAuth();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            userId = currentUser.getUid();
        }

        this.dbRef = FirebaseDatabase.getInstance().getReference();
        mPrefs = this.getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        // When nothing is stored, Gson returns null and a default object is used, so
        // usuarioServidor is non-null from here on.
        String json = mPrefs.getString("usuarioServidor_muslimDating", "");
        usuarioServidor = gson.fromJson(json, UsuarioServidor.class);
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }


        // This reassignment is what guardarBtn depends on: the save goes to this settings file
        // under the same key read just below, not to the file read above.
        mPrefs = this.getSharedPreferences("MySharedPrefSettingsObj", MODE_PRIVATE);
        gson = new Gson();
        String json2 = mPrefs.getString("settingsObj", "");
        settingsObj = gson.fromJson(json2, SettingsObj.class);
        if (settingsObj == null) {
            settingsObj = new SettingsObj();
        }


        TextView toolbartag = findViewById(R.id.toolbartag);
        toolbartag.setText(getString(R.string.settings_str));

        ImageButton imageBack = findViewById(R.id.back);

        switch_dont_show_my_age = findViewById(R.id.switch_dont_show_my_age);
        switch_make_distance_invisible = findViewById(R.id.switch_make_distance_invisible);
        switch_new_matches = findViewById(R.id.switch_new_matches);
        switch_message = findViewById(R.id.switch_message);
        switch_message_likes = findViewById(R.id.switch_message_likes);

        // Only true flags are applied, so a false flag leaves its switch in whatever state the
        // layout gives it; the listeners are attached afterwards, so restoring the state does not
        // run them.
        if (settingsObj.isDontShowMyAge()) {
            switch_dont_show_my_age.setChecked(true);
        }
        if (settingsObj.isMakeDistanceInvisible()) {
            switch_make_distance_invisible.setChecked(true);
        }
        if (settingsObj.isNewMatches()) {
            switch_new_matches.setChecked(true);
        }
        if (settingsObj.isMessage()) {
            switch_message.setChecked(true);
        }
        if (settingsObj.isMessageLikes()) {
            switch_message_likes.setChecked(true);
        }

        // Each listener copies the new state into settingsObj. Its setChecked call repeats the
        // state the switch already has, so it does not fire the listener again. Leaving without
        // calling guardarBtn discards the change.
        switch_dont_show_my_age.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    switch_dont_show_my_age.setChecked(true);
                    settingsObj.setDontShowMyAge(true);
                } else {
                    switch_dont_show_my_age.setChecked(false);
                    settingsObj.setDontShowMyAge(false);
                }
            }
        });

        switch_make_distance_invisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    switch_make_distance_invisible.setChecked(true);
                    settingsObj.setMakeDistanceInvisible(true);
                } else {
                    switch_make_distance_invisible.setChecked(false);
                    settingsObj.setMakeDistanceInvisible(false);
                }
            }
        });

        switch_new_matches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    switch_new_matches.setChecked(true);
                    settingsObj.setNewMatches(true);
                } else {
                    switch_new_matches.setChecked(false);
                    settingsObj.setNewMatches(false);
                }
            }
        });

        switch_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    switch_message.setChecked(true);
                    settingsObj.setMessage(true);
                } else {
                    switch_message.setChecked(false);
                    settingsObj.setMessage(false);
                }
            }
        });

        switch_message_likes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    switch_message_likes.setChecked(true);
                    settingsObj.setMessageLikes(true);
                } else {
                    switch_message_likes.setChecked(false);
                    settingsObj.setMessageLikes(false);
                }
            }
        });

        // The toolbar back button acts like the system back key, so it also leaves without saving.
        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Serializes settingsObj to JSON under the key read in onCreate; commit() writes
     * synchronously, so the data is stored before PerfilActivity starts. This activity is not
     * finished and stays on the back stack.
     */
    public void guardarBtn(View view) {

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("settingsObj", gson.toJson(settingsObj));
        editor.commit();
        startActivity(new Intent(HerramientaActivity.this, PerfilActivity.class));

    }

    /**
     * Signs out of Firebase and then finishes this activity.
     */
    public void Logout(View view) {
        mAuth.signOut();
        finish();
    }

    /**
     * These three handlers pass a fixed URI to ACTION_VIEW and let the system pick the app that
     * opens it: a browser for the two web pages, an email app for the mailto address.
     */
    public void PrivacyPolicy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://webhost.example/"));
        startActivity(i);
    }

    public void TermsService(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://webhost.example/TermsandConditions.html"));
        startActivity(i);
    }

    public void ContactUs(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("mailto:contact@webhost.example"));
        startActivity(i);
    }

    /**
     * Only creates the listener; onStart attaches it and onStop detaches it, so it reacts only
     * while the screen is started.
     */
    private void setupFirebaseAuth() {
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());
                } else {
                    Log.d(TAG, "onAuthStateChanged: signed_out");
                    Log.d(TAG, "onAuthStateChanged: navigating back to login screen.");
                    Intent intent = new Intent(HerramientaActivity.this, Login.class);
                    // NEW_TASK together with CLEAR_TASK empties the current task, so back cannot
                    // return to this screen or to earlier ones once the user is signed out.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Deletes users/<uid>; onResume writes it again, so this screen keeps the entry present while
     * it is in the foreground and removes it when it leaves.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAuthListener != null && userId != null) {
            dbRef.child("users").child(userId).removeValue();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAuthListener != null && userId != null) {
            // Writes the string value under users/<uid>; onPause removes it again.
            dbRef.child("users").child(userId).setValue("oui");

            // The networking library is initialized here, just before the request is built, and
            // this runs on every resume.
            AndroidNetworking.initialize(getApplicationContext());

            // Posts the Firebase uid and the server id read from preferences in onCreate. Both
            // callbacks are empty, so the response and any error have no effect on the screen.
            AndroidNetworking.post("https://webhost.example/muslimDating/insererdate.php")
                    .addBodyParameter("user_id", userId)
                    .addBodyParameter("id", usuarioServidor.getIdBd())
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }

                        @Override
                        public void onError(ANError error) {
                        }
                    });
        }
    }
}

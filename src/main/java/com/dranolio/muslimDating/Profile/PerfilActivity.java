/*
 * Shows the signed-in user's name, age and main photo, read from the cached profile on each
 * resume, and starts the editor or the settings screen from its buttons. onCreate only loads the
 * preferences and the top bar; the screen is filled in onResume.
 */
package com.dranolio.muslimDating.Profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.dranolio.muslimDating.R;
import com.dranolio.muslimDating.Utils.TopNavigationViewHelper;
import com.dranolio.muslimDating.Utils.UsuarioServidor;

/**
 * The signed-in user's own profile, read from the cached UsuarioServidor, with the ways to the
 * profile editor and the settings.
 */
public class PerfilActivity extends AppCompatActivity {

    /**
     * Index of this screen's item in the top bar, checked in setupTopNavigationView.
     */
    private static final int ACTIVITY_NUM = 0;

    private Context mContext = PerfilActivity.this;
    private SharedPreferences mPrefs;
    private Gson gson;
    private UsuarioServidor usuarioServidor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        setupTopNavigationView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // read again on each resume: the editor saves photos into the cache as they upload
        String json = mPrefs.getString("usuarioServidor_muslimDating", "");
        // An empty or missing cache gives null, so an empty profile is shown instead.
        usuarioServidor = gson.fromJson(json, UsuarioServidor.class);
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }
        TextView profile_name = findViewById(R.id.profile_name);
        // For example "name, 27". With an empty profile this shows just ", ".
        profile_name.setText(usuarioServidor.getUsername() + ", " + usuarioServidor.getAge());
        ImageView profile_image = findViewById(R.id.profile_image);
        // The cached photo is used if there is a URL. Otherwise a default picture is chosen by
        // sex, and anything other than "F", including an empty sex, gets the man picture.
        if (usuarioServidor.getProfileImageUrl().length() > 0) {
            Glide.with(mContext).load(usuarioServidor.getProfileImageUrl()).into(profile_image);
        } else if ("F".equals(usuarioServidor.getSex())) {
            Glide.with(mContext).load(R.drawable.default_woman).into(profile_image);
        } else {
            Glide.with(mContext).load(R.drawable.default_man).into(profile_image);
        }
    }

    public void editarBtn(View view) {
        startActivity(new Intent(mContext, EditarProfilActivity.class));
    }

    public void herramientaBtn(View view) {
        startActivity(new Intent(mContext, HerramientaActivity.class));
    }

    private void setupTopNavigationView() {
        BottomNavigationViewEx bottomNavigationViewEx = findViewById(R.id.topNavViewBar);
        TopNavigationViewHelper.setupTopNavigationView(bottomNavigationViewEx);
        TopNavigationViewHelper.enableNavigation(mContext, bottomNavigationViewEx);
        // Marks this screen's item as the current one, since the shared listener returns false and
        // so does not check items itself.
        MenuItem menuItem = bottomNavigationViewEx.getMenu().getItem(ACTIVITY_NUM);
        menuItem.setChecked(true);
    }
}

/*
 * Shows another user's profile: the user arrives as a Cartas in the launching intent, and the
 * remaining details are fetched from the server into text views and a photo carousel. onCreate
 * reads the Cartas, wires the chat button, and may insert one banner ad chosen from saved
 * preferences. It then restores the signed-in user from saved JSON and posts a request whose
 * response fills usuarioServidor and the views. The name and toolbar come from the Cartas at once,
 * before that response arrives. The options menu opens a confirmation dialog that posts a report,
 * sending the ids held in both UsuarioServidor objects.
 */
package com.dranolio.muslimDating.Matched;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.dranolio.muslimDating.Chat.ChatActivity;
import com.dranolio.muslimDating.R;
import com.dranolio.muslimDating.Utils.Cartas;
import com.dranolio.muslimDating.Utils.GPS;
import com.dranolio.muslimDating.Utils.UsuarioServidor;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilCheckinMatched extends AppCompatActivity {

    private static final String TAG = "PerfilCheckinMatched";
    /**
     * The user being viewed, taken from the launching intent's classUser extra. Its two ids key
     * the server fetch, and the same object is forwarded to the chat screen under the same extra
     * name.
     */
    private Cartas cartas;
    private Toolbar toolbar;
    private TextView userName;
    private Intent chatIntent;
    private TextView profile_description,profile_sex,profile_name,profile_preferSex,profile_dateOfBirth,profile_distance,
            profile_ville,profile_etat,profile_taille,profile_poids,profile_occupation,profile_niveau,profile_enfants,profile_fumer,
            profile_alcool,profile_pays;

    private CarouselView carouselView;
    /**
     * Photo URLs in carousel page order. The carousel page count is set from its size, and each
     * image listener reads it by page position.
     */
    private ArrayList<String> sampleImages = new ArrayList<>();

    /**
     * usuarioServidor is the viewed user as filled from the server response.
     * usuarioServidorPrincipal is the signed-in user restored from saved JSON and supplies the
     * second point for the distance.
     */
    private UsuarioServidor usuarioServidor, usuarioServidorPrincipal;
    private Context mContext = this;
    private SharedPreferences mPrefs;
    private AdView ad_View;
    private AdView mAdView;
    private com.facebook.ads.AdView mAdView2;
    private LinearLayout container;
    private Gson gson;

    /**
     * Whole-number result of GPS.calculateDistance. The response handler shows it as-is below 1000
     * and in thousands with one decimal from 1000 up.
     */
    private int distance;
    private GPS gps;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_checkin_matched);



        // The intent must carry a Cartas under classUser, because it is dereferenced on the next
        // line and again for the request parameters and the toolbar name.
        cartas = (Cartas) getIntent().getSerializableExtra("classUser");
        Log.d(TAG, "onCreate: cartas name is" + cartas.getName() );


        // Built once here. The Cartas extra is attached only when the button is tapped, so each
        // tap starts the chat screen with the current cartas.
        chatIntent = new Intent(this, ChatActivity.class);


        FloatingActionButton fabChat = findViewById(R.id.fab);

        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                chatIntent.putExtra("classUser", cartas);
                startActivity(chatIntent);

            }
        });


        profile_description = findViewById(R.id.profile_description);
        profile_sex = findViewById(R.id.profile_sex);
        profile_preferSex = findViewById(R.id.profile_preferSex);
        profile_dateOfBirth = findViewById(R.id.profile_dateOfBirth);
        profile_ville = findViewById(R.id.profile_ville);
        profile_etat = findViewById(R.id.profile_etat);
        profile_taille = findViewById(R.id.profile_taille);
        profile_poids = findViewById(R.id.profile_poids);
        profile_occupation = findViewById(R.id.profile_occupation);
        profile_niveau = findViewById(R.id.profile_niveau);
        profile_enfants = findViewById(R.id.profile_enfants);
        profile_fumer = findViewById(R.id.profile_fumer);
        profile_alcool = findViewById(R.id.profile_alcool);
        profile_pays = findViewById(R.id.profile_pays);
        profile_name = findViewById(R.id.profile_name);
        profile_distance = findViewById(R.id.profile_distance);



        //-----------------------------------------------------Carousel---------------

        carouselView = findViewById(R.id.carouselView);
        usuarioServidor = new UsuarioServidor();


        //-------------usuarioServidor


        mPrefs = getSharedPreferences("MySharedPrefAdmobAdsFacebook", Context.MODE_PRIVATE);
        // A missing key reads as an empty string, which the checks below treat as not configured
        // for that ad provider.
        String largeBannerAdmob = mPrefs.getString("admobLargeBanner","");
        String largeBannerFacebook = mPrefs.getString("facebookLargeBanner","");
        String admobOuFacebook = mPrefs.getString("admobOuFacebook","");

        String installerPackageName = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
        // A banner is added only when the chosen provider matches, its unit id is non-empty, and
        // the installer package is one of the two listed. Otherwise neither view is created, and
        // the ad fields stay null for the lifecycle methods.
        if("admob".equals(admobOuFacebook) && !"".equals(largeBannerAdmob) &&
                ("com.android.vending".equals(installerPackageName) || "com.amazon.venezia".equals(installerPackageName))) {
            //------------------------------------admobmAdView-------------

            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(largeBannerAdmob);
            container = findViewById(R.id.adView1);
            // Adding at getChildCount() appends the banner after any views the container already
            // holds.
            container.addView(mAdView, container.getChildCount());
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else if("facebook".equals(admobOuFacebook) && !"".equals(largeBannerFacebook) &&
                ("com.android.vending".equals(installerPackageName) || "com.amazon.venezia".equals(installerPackageName))) {
            // Only this second branch creates mAdView2, so at most one of the two ad views exists
            // for a given screen.
            mAdView2 = new com.facebook.ads.AdView(this, largeBannerFacebook, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            container = findViewById(R.id.adView1);
            container.addView(mAdView2, container.getChildCount());
            // Request an ad
            mAdView2.loadAd();
        }

        gps = new GPS(this);

        //-------------------- usuarioServidorPrincipal

        mPrefs = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        gson = new Gson();
        // When nothing is saved the default is an empty string. Gson returns null for empty input,
        // so the check below substitutes a blank UsuarioServidor instead of leaving the field
        // null.
        String json = mPrefs.getString("usuarioServidor_muslimDating", "");
        usuarioServidorPrincipal =  gson.fromJson(json, UsuarioServidor.class);
        if (usuarioServidorPrincipal == null){
            usuarioServidorPrincipal = new UsuarioServidor();
        }
        //---------fin usuarioServidorPrincipal-------






        AndroidNetworking.initialize(getApplicationContext());
        // Posts both of the viewed user's ids from the Cartas. The listener below runs later, so
        // everything after this chain in onCreate executes before any server data is shown.
        AndroidNetworking.post("https://app-backend.example/muslimDating/getUserById.php")
                .addBodyParameter("user_id", cartas.getuI())
                .addBodyParameter("userIdBd", cartas.getIdBd())
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONArray userSrever = response.getJSONArray("userSrever");

                            // Only the first element of userSrever is read. An empty array throws
                            // JSONException, which skips every view update and the carousel setup.
                            JSONObject jsonObject = userSrever.getJSONObject(0);
                            // getString throws if a key is missing. That aborts the fill at that
                            // point, before any view is touched, leaving the fields set so far on
                            // usuarioServidor.
                            usuarioServidor.setIdBd(jsonObject.getString("ID"));
                            usuarioServidor.setUser_id(jsonObject.getString("user_id"));
                            usuarioServidor.setEmail(jsonObject.getString("email"));
                            usuarioServidor.setUsername(jsonObject.getString("username"));


                            usuarioServidor.setDescription(jsonObject.getString("description"));
                            usuarioServidor.setSex(jsonObject.getString("sex"));
                            usuarioServidor.setPreferSex(jsonObject.getString("preferSex"));
                            usuarioServidor.setAge(jsonObject.getString("age"));

                            usuarioServidor.setProfileImageUrl(jsonObject.getString("profileImageUrl"));
                            usuarioServidor.setProfileImageUrl2(jsonObject.getString("profileImageUrl2"));
                            usuarioServidor.setProfileImageUrl3(jsonObject.getString("profileImageUrl3"));
                            usuarioServidor.setProfileImageUrl4(jsonObject.getString("profileImageUrl4"));
                            usuarioServidor.setProfileImageUrl5(jsonObject.getString("profileImageUrl5"));
                            usuarioServidor.setProfileImageUrl6(jsonObject.getString("profileImageUrl6"));
                            usuarioServidor.setLatitude(jsonObject.getString("latitude"));
                            usuarioServidor.setLongtitude(jsonObject.getString("longtitude"));
                            usuarioServidor.setVille(jsonObject.getString("ville"));
                            usuarioServidor.setEtat(jsonObject.getString("etat"));
                            usuarioServidor.setTaille(jsonObject.getString("taille"));
                            usuarioServidor.setPoids(jsonObject.getString("poids"));
                            usuarioServidor.setOccupation(jsonObject.getString("occupation"));
                            usuarioServidor.setNiveau(jsonObject.getString("niveau"));
                            usuarioServidor.setEnfants(jsonObject.getString("enfants"));
                            usuarioServidor.setFumer(jsonObject.getString("fumer"));
                            usuarioServidor.setAlcool(jsonObject.getString("alcool"));
                            // Stored upper-cased, so a value of "xy" is kept as "XY". That form is
                            // what the resource lookup further down uses.
                            usuarioServidor.setPaysCode(jsonObject.getString("paysCode").toUpperCase(Locale.ROOT));


                            profile_description.setText(usuarioServidor.getDescription());
                            // "F" and "H" map to the two sex labels. Any other value leaves the
                            // view's text as the layout defined it. The same rule applies to
                            // preferSex below.
                            if ("F".equals(usuarioServidor.getSex())) {
                                profile_sex.setText(getString(R.string.mujer));
                            }
                            if ("H".equals(usuarioServidor.getSex())) {
                                profile_sex.setText(getString(R.string.hombre));
                            }
                            if ("F".equals(usuarioServidor.getPreferSex())) {
                                profile_preferSex.setText(getString(R.string.mujer));
                            }
                            if ("H".equals(usuarioServidor.getPreferSex())) {
                                profile_preferSex.setText(getString(R.string.hombre));
                            }

                            // Each server value is the name of a string resource. An empty or
                            // unknown name shows as an empty field.
                            profile_etat.setText(textoDe(usuarioServidor.getEtat()));
                            profile_niveau.setText(textoDe(usuarioServidor.getNiveau()));
                            profile_enfants.setText(textoDe(usuarioServidor.getEnfants()));
                            profile_fumer.setText(textoDe(usuarioServidor.getFumer()));
                            profile_alcool.setText(textoDe(usuarioServidor.getAlcool()));
                            profile_occupation.setText(usuarioServidor.getOccupation());

                            profile_dateOfBirth.setText(usuarioServidor.getAge());
                            profile_ville.setText(usuarioServidor.getVille());
                            profile_taille.setText(usuarioServidor.getTaille());
                            profile_poids.setText(usuarioServidor.getPoids());
                            // The resource lookup runs only for a non-empty code. An empty code
                            // leaves profile_pays unchanged rather than set to an empty string.
                            if (usuarioServidor.getPaysCode().length() >0) {
                                profile_pays.setText(textoDe(usuarioServidor.getPaysCode().toUpperCase(Locale.ROOT)));
                            }

                            Double latitudeUserTmp;
                            Double longtitudeUserTmp;
                            Double latitudePrincipalUserTmp;
                            Double longtitudePrincipalUserTmp;

                            //---- determiner la location

                            if ("".equals(usuarioServidor.getLatitude())){
                                latitudeUserTmp = 0.00;
                            }else {
                                latitudeUserTmp = Double.parseDouble(usuarioServidor.getLatitude());
                            }
                            if ("".equals(usuarioServidor.getLongtitude())){
                                longtitudeUserTmp = 0.00;
                            }else {
                                longtitudeUserTmp = Double.parseDouble(usuarioServidor.getLongtitude());
                            }

                            if ("".equals(usuarioServidorPrincipal.getLatitude())){
                                latitudePrincipalUserTmp = 0.00;
                            }else {
                                latitudePrincipalUserTmp = Double.parseDouble(usuarioServidorPrincipal.getLatitude());
                            }
                            if ("".equals(usuarioServidorPrincipal.getLongtitude())){
                                longtitudePrincipalUserTmp = 0.00;
                            }else {
                                longtitudePrincipalUserTmp = Double.parseDouble(usuarioServidorPrincipal.getLongtitude());
                            }

                            // Arguments go viewed user first, signed-in user second. The int
                            // result is stored in the distance field for the formatting below.
                            distance = gps.calculateDistance(latitudeUserTmp,longtitudeUserTmp,latitudePrincipalUserTmp,longtitudePrincipalUserTmp);

                            // Below 1000 the raw number is shown, e.g. 742 gives "742 ". At 2345
                            // the else branch computes 2345/1000.0 = 2.345, times 10 = 23.45,
                            // rounded to 23, divided by 10 = 2.3, giving "2.3K " before the label.
                            if (distance <1000){
                                profile_distance.setText(distance + " " + mContext.getString(R.string.mile_away));
                            }else {
                                profile_distance.setText((Math.round((distance/1000.0)*10.0)/10.0)+ "K " + mContext.getString(R.string.mile_away));
                            }


                            // Each non-empty URL is appended in slot order 1 to 6, so empty slots
                            // leave no gap in the carousel pages.
                            if (usuarioServidor.getProfileImageUrl().length() > 0) {
                                sampleImages.add(usuarioServidor.getProfileImageUrl());
                            }
                            if (usuarioServidor.getProfileImageUrl2().length() > 0) {
                                sampleImages.add(usuarioServidor.getProfileImageUrl2());
                            }
                            if (usuarioServidor.getProfileImageUrl3().length() > 0) {
                                sampleImages.add(usuarioServidor.getProfileImageUrl3());
                            }
                            if (usuarioServidor.getProfileImageUrl4().length() > 0) {
                                sampleImages.add(usuarioServidor.getProfileImageUrl4());
                            }
                            if (usuarioServidor.getProfileImageUrl5().length() > 0) {
                                sampleImages.add(usuarioServidor.getProfileImageUrl5());
                            }
                            if (usuarioServidor.getProfileImageUrl6().length() > 0) {
                                sampleImages.add(usuarioServidor.getProfileImageUrl6());
                            }

                            // The listener must be chosen before setPageCount below. With photos,
                            // pages load those URLs; with none, the placeholder list entry gives
                            // exactly one page drawn by imageListenerVide.
                            if (sampleImages.size() > 0) {
                                carouselView.setImageListener(imageListener);

                            } else {
                                // no photo: one placeholder page with the default picture
                                sampleImages.add("");
                                carouselView.setImageListener(imageListenerVide);
                            }

                            // Page count equals the list size after the branch above, so it is at
                            // least 1 whenever the response was parsed this far.
                            carouselView.setPageCount(sampleImages.size());

                        }catch (JSONException e) {
                            // On a JSON failure the views keep their layout text and the carousel
                            // gets neither a listener nor a page count.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });

        // Filled from the Cartas immediately, independent of the server response, so the name
        // shows even if the fetch fails.
        profile_name.setText(cartas.getName() + ", " + cartas.getAge());
        toolbar = findViewById(R.id.profile_checkin_matched_toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's navigation icon closes this screen instead of going through
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Custom view on, title off, so the bar shows only the inflated layout holding the user's
        // name.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View action_bar_view = inflater.inflate(R.layout.custom_profile_checkin_bar, null);


        // The custom view must be attached before the findViewById call below, or
        // custom_profile_name would not be in the window's hierarchy and the lookup would not find
        // it.
        actionBar.setCustomView(action_bar_view);
        userName = findViewById(R.id.custom_profile_name);
        userName.setText(cartas.getName());


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_perfil_checkin_matched, menu);
        return true;
    }

    /**
     * Only action_reportar is handled here, and it consumes the event by returning true. Every
     * other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.action_reportar:
                reportarBloquearContacto("r");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a confirmation dialog and, on the positive button, posts rb as reportar_bloquear
     * together with both users' ids. "r" selects the report wording; any other value selects the
     * block wording.
     */
    private void reportarBloquearContacto(final String rb) {

        AlertDialog.Builder dialogo = new AlertDialog.Builder(PerfilCheckinMatched.this);

        String ouiBouton = "";

        // Only the title and positive-button text differ by rb. The request sent on confirmation
        // is identical apart from the rb value itself.
        if ("r".equals(rb)){
            dialogo.setTitle(R.string.estas_seguro_de_reportar_contacto);
            ouiBouton = getResources().getString(R.string.ok_reportar);
        }else {
            dialogo.setTitle(R.string.estas_seguro_de_bloquear_contacto);
            ouiBouton = getResources().getString(R.string.ok_bloquear);
        }

        final EditText input = new EditText(this);


        dialogo.setPositiveButton(ouiBouton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                //-------lancer l'enreg ici update enreg service)

                AndroidNetworking.initialize(getApplicationContext());
                // The viewed user's ids come from usuarioServidor, so they are only populated once
                // the profile response has been handled. Both the success and error callbacks do
                // nothing.
                AndroidNetworking.post("https://app-backend.example/muslimDating/insert_reportar_bloquear_contacto.php")
                        .addBodyParameter("currentUID", usuarioServidorPrincipal.getUser_id())
                        .addBodyParameter("currentUIDBd", usuarioServidorPrincipal.getIdBd())
                        .addBodyParameter("userId", usuarioServidor.getUser_id())
                        .addBodyParameter("userIdBd", usuarioServidor.getIdBd())
                        .addBodyParameter("reportar_bloquear", rb)
                        .setTag("test")
                        .setPriority(Priority.LOW)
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
        });

        // A null listener means the negative button just closes the dialog without sending
        // anything.
        dialogo.setNegativeButton(getResources().getString(R.string.cancelar), null);

        dialogo.create().show();
    }

    /** The string resource of that name, or "" when there is none. */
    private String textoDe(String nombre) {
        // getIdentifier returns 0 when no string resource has that name, which this maps to an
        // empty string instead of calling getString.
        int id = getResources().getIdentifier(nombre, "string", getPackageName());
        return id == 0 ? "" : getString(id);
    }

    //---------carousel------------
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            // The page index matches the order of sampleImages, since the page count was set from
            // that list's size.
            Glide.with(getApplicationContext()).load(sampleImages.get(position)).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }
    };

    ImageListener imageListenerVide = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {

            // Only "F" picks the woman default image. Any other or unset sex falls to the man
            // default.
            if ("F".equals(usuarioServidor.getSex())) {
                sampleImages.add(usuarioServidor.getProfileImageUrl6());
                Glide.with(getApplicationContext()).load(R.drawable.default_woman).into(imageView);

            } else {
                Glide.with(getApplicationContext()).load(R.drawable.default_man).into(imageView);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    };

    //----------------------ADMOB-------------------------

    @Override
    protected void onResume() {
        // Only the AdMob banner is resumed here and paused below; the other banner is handled only
        // in onDestroy.
        super.onResume();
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

    @Override
    protected void onDestroy() {
        // Both banners are destroyed before super.onDestroy(). The null checks cover screens where
        // the matching ad branch in onCreate was not taken.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdView2 != null) {
            mAdView2.destroy();
        }
        super.onDestroy();
    }

}

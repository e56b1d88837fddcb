/*
 * Lets the signed-in user edit their profile. A profile object is read from shared preferences as
 * Gson JSON, each field is shown in a label, and each field's dialog writes the new value into
 * that object and its label. Six photo slots each take a camera thumbnail or a gallery picture,
 * held in memory until saving. Saving uploads every changed photo to Firebase Storage, then caches
 * the whole profile again and posts it as form fields to a remote endpoint; each finished upload
 * stores its download URL and repeats that save. A Firebase auth listener sends a signed-out user
 * to the login screen, and resume and pause set and remove a per-user node in Realtime Database.
 */
package com.dranolio.muslimDating.Profile;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.dranolio.muslimDating.Login.Login;
import com.dranolio.muslimDating.R;
import com.dranolio.muslimDating.Utils.AutoCompletePaisAdapter;
import com.dranolio.muslimDating.Utils.Pais;
import com.dranolio.muslimDating.Utils.UsuarioServidor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Keeps one mutable profile object, usuarioServidor, for the life of the screen. Every dialog
 * handler changes that object and the matching label, and nothing is written to preferences or
 * sent to the server until saveAndBack runs. Leaving by the back button therefore drops the edits,
 * because they were only held in memory.
 */
public class EditarProfilActivity extends AppCompatActivity {

    private static final String TAG = "EditarProfilActivity";
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Request code for a return from the system settings screen; onActivityResult reopens the
     * photo source dialog for it once camera permission is granted.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Request codes for the two photo sources. onActivityResult tells gallery and camera results
     * apart only by these values, so the two must stay distinct and must differ from
     * REQUEST_PERMISSION_SETTING.
     */
    private int SELECT_FILE = 1;
    private int REQUEST_CAMERA = 0;
    /**
     * imageView is the slot chosen by the most recent tap. Both result handlers draw into it, so
     * each slot's click handler sets it before any photo intent is launched.
     */
    private ImageView imageView, imageView1, imageView2, imageView3, imageView4, imageView5, imageView6;
    /**
     * Number of the last tapped slot, 1 to 6. It picks the bitmap field in the result handlers;
     * saveUserPhoto uses the same numbering for the storage name and the URL setter. It stays 0
     * until a slot is tapped.
     */
    private int numeroImage = 0;
    private SharedPreferences permissionStatus;
    /**
     * Element 0 is the camera permission, and it is the only one the code checks before reopening
     * the photo dialog.
     */
    private String[] permissionsRequired = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Captured when the activity object is built; used only to read the chooser title from
     * resources.
     */
    private Context mContext = this;
    /**
     * When true, onPostResume reopens the photo dialog if camera permission has since been
     * granted.
     */
    private boolean sentToSettings = false;
    private AutoCompletePaisAdapter autoCompletePaisAdapter;
    private AppCompatAutoCompleteTextView autoCompleteTextView;
    /**
     * Country entries for the autocomplete field; each holds a flag drawable, a localized name and
     * the code that is stored in the profile.
     */
    private ArrayList<Pais> countryArrayList;
    private ImageButton back, cancelButton;
    /**
     * The two sex switches; their listeners keep exactly one of them on and write "H" or "F" into
     * the profile.
     */
    private SwitchCompat man, woman;
    /**
     * Labels that show the current value of each field. The image_textView_N captions sit over the
     * photo slots and are cleared once a slot shows a stored picture.
     */
    private TextView birthday, username, city, height, weight, job, description, children, school, situation, smoking, drinking,
            image_textView_1, image_textView_2, image_textView_3, image_textView_4, image_textView_5, image_textView_6;
    /**
     * New pictures picked in this session, one per slot. A null entry means the slot keeps its
     * stored image, and saveUserPhoto skips it.
     */
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6;
    /**
     * Preferences file that holds the cached profile as JSON under one key; the same key is read
     * in onCreate and written in saveDataEnServeurYSharedPreferences.
     */
    private SharedPreferences mPrefs;
    private Gson gson;
    private UsuarioServidor usuarioServidor;
    /**
     * Index of the current choice in each single-choice dialog. onCreate derives them from the
     * stored codes, and each dialog updates its own, so reopening preselects the last pick. The
     * numbering must match the order of the option arrays in the *Btn methods and the switch cases
     * in onCreate.
     */
    private int checkedItemChildren = 0, checkedItemSchool = 0, checkedItemSmoking = 0, checkedItemDrinking = 0, checkedItemSituation = 0;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Root reference of the Realtime Database; onResume and onPause write under users/<uid> from
     * it.
     */
    private DatabaseReference dbRef;
    /**
     * UID of the Firebase user signed in when the screen was created, or null when none was. It is
     * used as a path segment for the photo uploads and for the presence node.
     */
    private String userId;

    /**
     * Builds the screen in a fixed order: title and views, the auth listener, the cached profile,
     * the country picker, then field labels and dialog indexes, the stored photos, and last the
     * switch and slot listeners. The profile must be loaded before any label is filled, since
     * every label reads from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        TextView tool_bar_tv1 = findViewById(R.id.toolbartag);
        tool_bar_tv1.setText(getString(R.string.mi_perfil));

        // userId stays null when nobody is signed in; onPause and onResume check that before
        // touching the database.
        FirebaseUser usuario = FirebaseAuth.getInstance().getCurrentUser();
        if (usuario != null) {
            userId = usuario.getUid();
        }
        dbRef = FirebaseDatabase.getInstance().getReference();
        // Opens a separate preferences file; only the field is set here.
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        imageView1 = findViewById(R.id.image_view_1);
        imageView2 = findViewById(R.id.image_view_2);
        imageView3 = findViewById(R.id.image_view_3);
        imageView4 = findViewById(R.id.image_view_4);
        imageView5 = findViewById(R.id.image_view_5);
        imageView6 = findViewById(R.id.image_view_6);

        // Only creates the listener; it is registered in onStart and removed in onStop.
        setupFirebaseAuth();

        mPrefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        gson = new Gson();
        // With nothing cached, the empty default makes Gson return null, which the check below
        // handles.
        String json = mPrefs.getString("usuarioServidor_muslimDating", "");
        usuarioServidor = gson.fromJson(json, UsuarioServidor.class);

        // Falls back to a new profile object so the rest of the screen has something to read and
        // write.
        if (usuarioServidor == null) {
            usuarioServidor = new UsuarioServidor();
        }

        back = findViewById(R.id.back);
        // The back arrow uses the normal back behaviour and saves nothing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Entries are added in a fixed order, and the adapter gets the list in that order. Each
        // line pairs a flag drawable, a localized name resource and the code stored as paysCode.
        // Adding a country needs its drawable, its string resource and one line here.
        countryArrayList = new ArrayList<>();
        countryArrayList.add(new Pais(R.drawable.af, getString(R.string.AF), "AF"));
        countryArrayList.add(new Pais(R.drawable.ax, getString(R.string.AX), "AX"));
        countryArrayList.add(new Pais(R.drawable.al, getString(R.string.AL), "AL"));
        countryArrayList.add(new Pais(R.drawable.dz, getString(R.string.DZ), "DZ"));
        countryArrayList.add(new Pais(R.drawable.as, getString(R.string.AS), "AS"));
        countryArrayList.add(new Pais(R.drawable.ad, getString(R.string.AD), "AD"));
        countryArrayList.add(new Pais(R.drawable.ao, getString(R.string.AO), "AO"));
        countryArrayList.add(new Pais(R.drawable.ai, getString(R.string.AI), "AI"));
        countryArrayList.add(new Pais(R.drawable.aq, getString(R.string.AQ), "AQ"));
        countryArrayList.add(new Pais(R.drawable.ag, getString(R.string.AG), "AG"));
        countryArrayList.add(new Pais(R.drawable.ar, getString(R.string.AR), "AR"));
        countryArrayList.add(new Pais(R.drawable.am, getString(R.string.AM), "AM"));
        countryArrayList.add(new Pais(R.drawable.aw, getString(R.string.AW), "AW"));
        countryArrayList.add(new Pais(R.drawable.au, getString(R.string.AU), "AU"));
        countryArrayList.add(new Pais(R.drawable.at, getString(R.string.AT), "AT"));
        countryArrayList.add(new Pais(R.drawable.az, getString(R.string.AZ), "AZ"));
        countryArrayList.add(new Pais(R.drawable.bs, getString(R.string.BS), "BS"));
        countryArrayList.add(new Pais(R.drawable.bh, getString(R.string.BH), "BH"));
        countryArrayList.add(new Pais(R.drawable.bd, getString(R.string.BD), "BD"));
        countryArrayList.add(new Pais(R.drawable.bb, getString(R.string.BB), "BB"));
        countryArrayList.add(new Pais(R.drawable.by, getString(R.string.BY), "BY"));
        countryArrayList.add(new Pais(R.drawable.be, getString(R.string.BE), "BE"));
        countryArrayList.add(new Pais(R.drawable.bz, getString(R.string.BZ), "BZ"));
        countryArrayList.add(new Pais(R.drawable.bj, getString(R.string.BJ), "BJ"));
        countryArrayList.add(new Pais(R.drawable.bm, getString(R.string.BM), "BM"));
        countryArrayList.add(new Pais(R.drawable.bt, getString(R.string.BT), "BT"));
        countryArrayList.add(new Pais(R.drawable.bo, getString(R.string.BO), "BO"));
        countryArrayList.add(new Pais(R.drawable.bq, getString(R.string.BQ), "BQ"));
        countryArrayList.add(new Pais(R.drawable.ba, getString(R.string.BA), "BA"));
        countryArrayList.add(new Pais(R.drawable.bw, getString(R.string.BW), "BW"));
        countryArrayList.add(new Pais(R.drawable.bv, getString(R.string.BV), "BV"));
        countryArrayList.add(new Pais(R.drawable.br, getString(R.string.BR), "BR"));
        countryArrayList.add(new Pais(R.drawable.io, getString(R.string.IO), "IO"));
        countryArrayList.add(new Pais(R.drawable.bn, getString(R.string.BN), "BN"));
        countryArrayList.add(new Pais(R.drawable.bg, getString(R.string.BG), "BG"));
        countryArrayList.add(new Pais(R.drawable.bf, getString(R.string.BF), "BF"));
        countryArrayList.add(new Pais(R.drawable.bi, getString(R.string.BI), "BI"));
        countryArrayList.add(new Pais(R.drawable.cv, getString(R.string.CV), "CV"));
        countryArrayList.add(new Pais(R.drawable.kh, getString(R.string.KH), "KH"));
        countryArrayList.add(new Pais(R.drawable.cm, getString(R.string.CM), "CM"));
        countryArrayList.add(new Pais(R.drawable.ca, getString(R.string.CA), "CA"));
        countryArrayList.add(new Pais(R.drawable.ky, getString(R.string.KY), "KY"));
        countryArrayList.add(new Pais(R.drawable.cf, getString(R.string.CF), "CF"));
        countryArrayList.add(new Pais(R.drawable.td, getString(R.string.TD), "TD"));
        countryArrayList.add(new Pais(R.drawable.cl, getString(R.string.CL), "CL"));
        countryArrayList.add(new Pais(R.drawable.cn, getString(R.string.CN), "CN"));
        countryArrayList.add(new Pais(R.drawable.cx, getString(R.string.CX), "CX"));
        countryArrayList.add(new Pais(R.drawable.cc, getString(R.string.CC), "CC"));
        countryArrayList.add(new Pais(R.drawable.co, getString(R.string.CO), "CO"));
        countryArrayList.add(new Pais(R.drawable.km, getString(R.string.KM), "KM"));
        countryArrayList.add(new Pais(R.drawable.cg, getString(R.string.CG), "CG"));
        countryArrayList.add(new Pais(R.drawable.cd, getString(R.string.CD), "CD"));
        countryArrayList.add(new Pais(R.drawable.ck, getString(R.string.CK), "CK"));
        countryArrayList.add(new Pais(R.drawable.cr, getString(R.string.CR), "CR"));
        countryArrayList.add(new Pais(R.drawable.ci, getString(R.string.CI), "CI"));
        countryArrayList.add(new Pais(R.drawable.hr, getString(R.string.HR), "HR"));
        countryArrayList.add(new Pais(R.drawable.cu, getString(R.string.CU), "CU"));
        countryArrayList.add(new Pais(R.drawable.cw, getString(R.string.CW), "CW"));
        countryArrayList.add(new Pais(R.drawable.cy, getString(R.string.CY), "CY"));
        countryArrayList.add(new Pais(R.drawable.cz, getString(R.string.CZ), "CZ"));
        countryArrayList.add(new Pais(R.drawable.dk, getString(R.string.DK), "DK"));
        countryArrayList.add(new Pais(R.drawable.dj, getString(R.string.DJ), "DJ"));
        countryArrayList.add(new Pais(R.drawable.dm, getString(R.string.DM), "DM"));
        countryArrayList.add(new Pais(R.drawable.dob, getString(R.string.DO), "DO"));
        countryArrayList.add(new Pais(R.drawable.ec, getString(R.string.EC), "EC"));
        countryArrayList.add(new Pais(R.drawable.eg, getString(R.string.EG), "EG"));
        countryArrayList.add(new Pais(R.drawable.sv, getString(R.string.SV), "SV"));
        countryArrayList.add(new Pais(R.drawable.gq, getString(R.string.GQ), "GQ"));
        countryArrayList.add(new Pais(R.drawable.er, getString(R.string.ER), "ER"));
        countryArrayList.add(new Pais(R.drawable.ee, getString(R.string.EE), "EE"));
        countryArrayList.add(new Pais(R.drawable.sz, getString(R.string.SZ), "SZ"));
        countryArrayList.add(new Pais(R.drawable.et, getString(R.string.ET), "ET"));
        countryArrayList.add(new Pais(R.drawable.fk, getString(R.string.FK), "FK"));
        countryArrayList.add(new Pais(R.drawable.fo, getString(R.string.FO), "FO"));
        countryArrayList.add(new Pais(R.drawable.fj, getString(R.string.FJ), "FJ"));
        countryArrayList.add(new Pais(R.drawable.fi, getString(R.string.FI), "FI"));
        countryArrayList.add(new Pais(R.drawable.fr, getString(R.string.FR), "FR"));
        countryArrayList.add(new Pais(R.drawable.gf, getString(R.string.GF), "GF"));
        countryArrayList.add(new Pais(R.drawable.pf, getString(R.string.PF), "PF"));
        countryArrayList.add(new Pais(R.drawable.tf, getString(R.string.TF), "TF"));
        countryArrayList.add(new Pais(R.drawable.ga, getString(R.string.GA), "GA"));
        countryArrayList.add(new Pais(R.drawable.gm, getString(R.string.GM), "GM"));
        countryArrayList.add(new Pais(R.drawable.ge, getString(R.string.GE), "GE"));
        countryArrayList.add(new Pais(R.drawable.de, getString(R.string.DE), "DE"));
        countryArrayList.add(new Pais(R.drawable.gh, getString(R.string.GH), "GH"));
        countryArrayList.add(new Pais(R.drawable.gi, getString(R.string.GI), "GI"));
        countryArrayList.add(new Pais(R.drawable.gr, getString(R.string.GR), "GR"));
        countryArrayList.add(new Pais(R.drawable.gl, getString(R.string.GL), "GL"));
        countryArrayList.add(new Pais(R.drawable.gd, getString(R.string.GD), "GD"));
        countryArrayList.add(new Pais(R.drawable.gp, getString(R.string.GP), "GP"));
        countryArrayList.add(new Pais(R.drawable.gu, getString(R.string.GU), "GU"));
        countryArrayList.add(new Pais(R.drawable.gt, getString(R.string.GT), "GT"));
        countryArrayList.add(new Pais(R.drawable.gg, getString(R.string.GG), "GG"));
        countryArrayList.add(new Pais(R.drawable.gn, getString(R.string.GN), "GN"));
        countryArrayList.add(new Pais(R.drawable.gw, getString(R.string.GW), "GW"));
        countryArrayList.add(new Pais(R.drawable.gy, getString(R.string.GY), "GY"));
        countryArrayList.add(new Pais(R.drawable.ht, getString(R.string.HT), "HT"));
        countryArrayList.add(new Pais(R.drawable.hm, getString(R.string.HM), "HM"));
        countryArrayList.add(new Pais(R.drawable.va, getString(R.string.VA), "VA"));
        countryArrayList.add(new Pais(R.drawable.hn, getString(R.string.HN), "HN"));
        countryArrayList.add(new Pais(R.drawable.hk, getString(R.string.HK), "HK"));
        countryArrayList.add(new Pais(R.drawable.hu, getString(R.string.HU), "HU"));
        countryArrayList.add(new Pais(R.drawable.is, getString(R.string.IS), "IS"));
        countryArrayList.add(new Pais(R.drawable.in, getString(R.string.IN), "IN"));
        countryArrayList.add(new Pais(R.drawable.id, getString(R.string.ID), "ID"));
        countryArrayList.add(new Pais(R.drawable.ir, getString(R.string.IR), "IR"));
        countryArrayList.add(new Pais(R.drawable.iq, getString(R.string.IQ), "IQ"));
        countryArrayList.add(new Pais(R.drawable.ie, getString(R.string.IE), "IE"));
        countryArrayList.add(new Pais(R.drawable.im, getString(R.string.IM), "IM"));
        countryArrayList.add(new Pais(R.drawable.il, getString(R.string.IL), "IL"));
        countryArrayList.add(new Pais(R.drawable.it, getString(R.string.IT), "IT"));
        countryArrayList.add(new Pais(R.drawable.jm, getString(R.string.JM), "JM"));
        countryArrayList.add(new Pais(R.drawable.jp, getString(R.string.JP), "JP"));
        countryArrayList.add(new Pais(R.drawable.je, getString(R.string.JE), "JE"));
        countryArrayList.add(new Pais(R.drawable.jo, getString(R.string.JO), "JO"));
        countryArrayList.add(new Pais(R.drawable.kz, getString(R.string.KZ), "KZ"));
        countryArrayList.add(new Pais(R.drawable.ke, getString(R.string.KE), "KE"));
        countryArrayList.add(new Pais(R.drawable.ki, getString(R.string.KI), "KI"));
        countryArrayList.add(new Pais(R.drawable.kp, getString(R.string.KP), "KP"));
        countryArrayList.add(new Pais(R.drawable.kr, getString(R.string.KR), "KR"));
        countryArrayList.add(new Pais(R.drawable.kw, getString(R.string.KW), "KW"));
        countryArrayList.add(new Pais(R.drawable.kg, getString(R.string.KG), "KG"));
        countryArrayList.add(new Pais(R.drawable.la, getString(R.string.LA), "LA"));
        countryArrayList.add(new Pais(R.drawable.lv, getString(R.string.LV), "LV"));
        countryArrayList.add(new Pais(R.drawable.lb, getString(R.string.LB), "LB"));
        countryArrayList.add(new Pais(R.drawable.ls, getString(R.string.LS), "LS"));
        countryArrayList.add(new Pais(R.drawable.lr, getString(R.string.LR), "LR"));
        countryArrayList.add(new Pais(R.drawable.ly, getString(R.string.LY), "LY"));
        countryArrayList.add(new Pais(R.drawable.li, getString(R.string.LI), "LI"));
        countryArrayList.add(new Pais(R.drawable.lt, getString(R.string.LT), "LT"));
        countryArrayList.add(new Pais(R.drawable.lu, getString(R.string.LU), "LU"));
        countryArrayList.add(new Pais(R.drawable.mo, getString(R.string.MO), "MO"));
        countryArrayList.add(new Pais(R.drawable.mg, getString(R.string.MG), "MG"));
        countryArrayList.add(new Pais(R.drawable.mw, getString(R.string.MW), "MW"));
        countryArrayList.add(new Pais(R.drawable.my, getString(R.string.MY), "MY"));
        countryArrayList.add(new Pais(R.drawable.mv, getString(R.string.MV), "MV"));
        countryArrayList.add(new Pais(R.drawable.ml, getString(R.string.ML), "ML"));
        countryArrayList.add(new Pais(R.drawable.mt, getString(R.string.MT), "MT"));
        countryArrayList.add(new Pais(R.drawable.mh, getString(R.string.MH), "MH"));
        countryArrayList.add(new Pais(R.drawable.mq, getString(R.string.MQ), "MQ"));
        countryArrayList.add(new Pais(R.drawable.mr, getString(R.string.MR), "MR"));
        countryArrayList.add(new Pais(R.drawable.mu, getString(R.string.MU), "MU"));
        countryArrayList.add(new Pais(R.drawable.yt, getString(R.string.YT), "YT"));
        countryArrayList.add(new Pais(R.drawable.mx, getString(R.string.MX), "MX"));
        countryArrayList.add(new Pais(R.drawable.fm, getString(R.string.FM), "FM"));
        countryArrayList.add(new Pais(R.drawable.md, getString(R.string.MD), "MD"));
        countryArrayList.add(new Pais(R.drawable.mc, getString(R.string.MC), "MC"));
        countryArrayList.add(new Pais(R.drawable.mn, getString(R.string.MN), "MN"));
        countryArrayList.add(new Pais(R.drawable.me, getString(R.string.ME), "ME"));
        countryArrayList.add(new Pais(R.drawable.ms, getString(R.string.MS), "MS"));
        countryArrayList.add(new Pais(R.drawable.ma, getString(R.string.MA), "MA"));
        countryArrayList.add(new Pais(R.drawable.mz, getString(R.string.MZ), "MZ"));
        countryArrayList.add(new Pais(R.drawable.mm, getString(R.string.MM), "MM"));
        countryArrayList.add(new Pais(R.drawable.na, getString(R.string.NA), "NA"));
        countryArrayList.add(new Pais(R.drawable.nr, getString(R.string.NR), "NR"));
        countryArrayList.add(new Pais(R.drawable.np, getString(R.string.NP), "NP"));
        countryArrayList.add(new Pais(R.drawable.nl, getString(R.string.NL), "NL"));
        countryArrayList.add(new Pais(R.drawable.nc, getString(R.string.NC), "NC"));
        countryArrayList.add(new Pais(R.drawable.nz, getString(R.string.NZ), "NZ"));
        countryArrayList.add(new Pais(R.drawable.ni, getString(R.string.NI), "NI"));
        countryArrayList.add(new Pais(R.drawable.ne, getString(R.string.NE), "NE"));
        countryArrayList.add(new Pais(R.drawable.ng, getString(R.string.NG), "NG"));
        countryArrayList.add(new Pais(R.drawable.nu, getString(R.string.NU), "NU"));
        countryArrayList.add(new Pais(R.drawable.nf, getString(R.string.NF), "NF"));
        countryArrayList.add(new Pais(R.drawable.mk, getString(R.string.MK), "MK"));
        countryArrayList.add(new Pais(R.drawable.mp, getString(R.string.MP), "MP"));
        countryArrayList.add(new Pais(R.drawable.no, getString(R.string.NO), "NO"));
        countryArrayList.add(new Pais(R.drawable.om, getString(R.string.OM), "OM"));
        countryArrayList.add(new Pais(R.drawable.pk, getString(R.string.PK), "PK"));
        countryArrayList.add(new Pais(R.drawable.pw, getString(R.string.PW), "PW"));
        countryArrayList.add(new Pais(R.drawable.ps, getString(R.string.PS), "PS"));
        countryArrayList.add(new Pais(R.drawable.pa, getString(R.string.PA), "PA"));
        countryArrayList.add(new Pais(R.drawable.pg, getString(R.string.PG), "PG"));
        countryArrayList.add(new Pais(R.drawable.py, getString(R.string.PY), "PY"));
        countryArrayList.add(new Pais(R.drawable.pe, getString(R.string.PE), "PE"));
        countryArrayList.add(new Pais(R.drawable.ph, getString(R.string.PH), "PH"));
        countryArrayList.add(new Pais(R.drawable.pn, getString(R.string.PN), "PN"));
        countryArrayList.add(new Pais(R.drawable.pl, getString(R.string.PL), "PL"));
        countryArrayList.add(new Pais(R.drawable.pt, getString(R.string.PT), "PT"));
        countryArrayList.add(new Pais(R.drawable.pr, getString(R.string.PR), "PR"));
        countryArrayList.add(new Pais(R.drawable.qa, getString(R.string.QA), "QA"));
        countryArrayList.add(new Pais(R.drawable.re, getString(R.string.RE), "RE"));
        countryArrayList.add(new Pais(R.drawable.ro, getString(R.string.RO), "RO"));
        countryArrayList.add(new Pais(R.drawable.ru, getString(R.string.RU), "RU"));
        countryArrayList.add(new Pais(R.drawable.rw, getString(R.string.RW), "RW"));
        countryArrayList.add(new Pais(R.drawable.bl, getString(R.string.BL), "BL"));
        countryArrayList.add(new Pais(R.drawable.sh, getString(R.string.SH), "SH"));
        countryArrayList.add(new Pais(R.drawable.kn, getString(R.string.KN), "KN"));
        countryArrayList.add(new Pais(R.drawable.lc, getString(R.string.LC), "LC"));
        countryArrayList.add(new Pais(R.drawable.mf, getString(R.string.MF), "MF"));
        countryArrayList.add(new Pais(R.drawable.pm, getString(R.string.PM), "PM"));
        countryArrayList.add(new Pais(R.drawable.vc, getString(R.string.VC), "VC"));
        countryArrayList.add(new Pais(R.drawable.ws, getString(R.string.WS), "WS"));
        countryArrayList.add(new Pais(R.drawable.sm, getString(R.string.SM), "SM"));
        countryArrayList.add(new Pais(R.drawable.st, getString(R.string.ST), "ST"));
        countryArrayList.add(new Pais(R.drawable.sa, getString(R.string.SA), "SA"));
        countryArrayList.add(new Pais(R.drawable.sn, getString(R.string.SN), "SN"));
        countryArrayList.add(new Pais(R.drawable.rs, getString(R.string.RS), "RS"));
        countryArrayList.add(new Pais(R.drawable.sc, getString(R.string.SC), "SC"));
        countryArrayList.add(new Pais(R.drawable.sl, getString(R.string.SL), "SL"));
        countryArrayList.add(new Pais(R.drawable.sg, getString(R.string.SG), "SG"));
        countryArrayList.add(new Pais(R.drawable.sx, getString(R.string.SX), "SX"));
        countryArrayList.add(new Pais(R.drawable.sk, getString(R.string.SK), "SK"));
        countryArrayList.add(new Pais(R.drawable.si, getString(R.string.SI), "SI"));
        countryArrayList.add(new Pais(R.drawable.sb, getString(R.string.SB), "SB"));
        countryArrayList.add(new Pais(R.drawable.so, getString(R.string.SO), "SO"));
        countryArrayList.add(new Pais(R.drawable.za, getString(R.string.ZA), "ZA"));
        countryArrayList.add(new Pais(R.drawable.gs, getString(R.string.GS), "GS"));
        countryArrayList.add(new Pais(R.drawable.ss, getString(R.string.SS), "SS"));
        countryArrayList.add(new Pais(R.drawable.es, getString(R.string.ES), "ES"));
        countryArrayList.add(new Pais(R.drawable.lk, getString(R.string.LK), "LK"));
        countryArrayList.add(new Pais(R.drawable.sd, getString(R.string.SD), "SD"));
        countryArrayList.add(new Pais(R.drawable.sr, getString(R.string.SR), "SR"));
        countryArrayList.add(new Pais(R.drawable.sj, getString(R.string.SJ), "SJ"));
        countryArrayList.add(new Pais(R.drawable.se, getString(R.string.SE), "SE"));
        countryArrayList.add(new Pais(R.drawable.ch, getString(R.string.CH), "CH"));
        countryArrayList.add(new Pais(R.drawable.sy, getString(R.string.SY), "SY"));
        countryArrayList.add(new Pais(R.drawable.tw, getString(R.string.TW), "TW"));
        countryArrayList.add(new Pais(R.drawable.tj, getString(R.string.TJ), "TJ"));
        countryArrayList.add(new Pais(R.drawable.tz, getString(R.string.TZ), "TZ"));
        countryArrayList.add(new Pais(R.drawable.th, getString(R.string.TH), "TH"));
        countryArrayList.add(new Pais(R.drawable.tl, getString(R.string.TL), "TL"));
        countryArrayList.add(new Pais(R.drawable.tg, getString(R.string.TG), "TG"));
        countryArrayList.add(new Pais(R.drawable.tk, getString(R.string.TK), "TK"));
        countryArrayList.add(new Pais(R.drawable.to, getString(R.string.TO), "TO"));
        countryArrayList.add(new Pais(R.drawable.tt, getString(R.string.TT), "TT"));
        countryArrayList.add(new Pais(R.drawable.tn, getString(R.string.TN), "TN"));
        countryArrayList.add(new Pais(R.drawable.tr, getString(R.string.TR), "TR"));
        countryArrayList.add(new Pais(R.drawable.tm, getString(R.string.TM), "TM"));
        countryArrayList.add(new Pais(R.drawable.tc, getString(R.string.TC), "TC"));
        countryArrayList.add(new Pais(R.drawable.tv, getString(R.string.TV), "TV"));
        countryArrayList.add(new Pais(R.drawable.ug, getString(R.string.UG), "UG"));
        countryArrayList.add(new Pais(R.drawable.ua, getString(R.string.UA), "UA"));
        countryArrayList.add(new Pais(R.drawable.ae, getString(R.string.AE), "AE"));
        countryArrayList.add(new Pais(R.drawable.gb, getString(R.string.GB), "GB"));
        countryArrayList.add(new Pais(R.drawable.us, getString(R.string.US), "US"));
        countryArrayList.add(new Pais(R.drawable.um, getString(R.string.UM), "UM"));
        countryArrayList.add(new Pais(R.drawable.uy, getString(R.string.UY), "UY"));
        countryArrayList.add(new Pais(R.drawable.uz, getString(R.string.UZ), "UZ"));
        countryArrayList.add(new Pais(R.drawable.vu, getString(R.string.VU), "VU"));
        countryArrayList.add(new Pais(R.drawable.ve, getString(R.string.VE), "VE"));
        countryArrayList.add(new Pais(R.drawable.vn, getString(R.string.VN), "VN"));
        countryArrayList.add(new Pais(R.drawable.vg, getString(R.string.VG), "VG"));
        countryArrayList.add(new Pais(R.drawable.vi, getString(R.string.VI), "VI"));
        countryArrayList.add(new Pais(R.drawable.wf, getString(R.string.WF), "WF"));
        countryArrayList.add(new Pais(R.drawable.eh, getString(R.string.EH), "EH"));
        countryArrayList.add(new Pais(R.drawable.ye, getString(R.string.YE), "YE"));
        countryArrayList.add(new Pais(R.drawable.zm, getString(R.string.ZM), "ZM"));
        countryArrayList.add(new Pais(R.drawable.zw, getString(R.string.ZW), "ZW"));

        // The adapter filters countryArrayList and renders each suggestion with the
        // country_autocomplete_row layout.
        autoCompletePaisAdapter = new AutoCompletePaisAdapter(EditarProfilActivity.this, R.layout.country_autocomplete_row, countryArrayList);
        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        // Suggestions appear only once at least three characters have been typed.
        autoCompleteTextView.setThreshold(3);
        autoCompleteTextView.setAdapter(autoCompletePaisAdapter);
        cancelButton = findViewById(R.id.cancelButton);

        // Picking a suggestion stores its code and its display name in the profile and locks the
        // field until the clear button is pressed.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pais country = (Pais) parent.getItemAtPosition(position);
                usuarioServidor.setPaysCode(country.getCode());
                String temp = country.getName();
                // Names longer than 27 characters are cut to 27 and given an ellipsis, so a
                // 35-character name becomes 27 + 3 = 30 characters. The shortened text, not the
                // full name, is what gets stored as paysName.
                if (temp.length() > 27) {
                    temp = temp.substring(0, 27);
                    temp += "...";
                }
                autoCompleteTextView.setText(temp);
                usuarioServidor.setPaysName(temp);
                // With the field disabled, the only way to change country is cancelButton, which
                // clears and re-enables it.
                autoCompleteTextView.setEnabled(false);
                cancelButton.setVisibility(View.VISIBLE);
            }

        });
        // Clearing sets both code and name to empty strings, which the check in onCreate reads as
        // no country chosen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteTextView.setText("");
                usuarioServidor.setPaysCode("");
                usuarioServidor.setPaysName("");
                autoCompleteTextView.setEnabled(true);
                cancelButton.setVisibility(View.INVISIBLE);
            }
        });

        man = findViewById(R.id.switch_man);
        woman = findViewById(R.id.switch_woman);
        birthday = findViewById(R.id.birthday);
        username = findViewById(R.id.username);
        city = findViewById(R.id.city);
        height = findViewById(R.id.height);
        weight = findViewById(R.id.weight);
        job = findViewById(R.id.job);
        description = findViewById(R.id.description);
        children = findViewById(R.id.children);
        school = findViewById(R.id.school);
        situation = findViewById(R.id.situation);
        smoking = findViewById(R.id.smoking);
        drinking = findViewById(R.id.drinking);
        image_textView_1 = findViewById(R.id.image_textView_1);
        image_textView_2 = findViewById(R.id.image_textView_2);
        image_textView_3 = findViewById(R.id.image_textView_3);
        image_textView_4 = findViewById(R.id.image_textView_4);
        image_textView_5 = findViewById(R.id.image_textView_5);
        image_textView_6 = findViewById(R.id.image_textView_6);


        // These switches are set before their listeners are attached further down, so this
        // starting state writes nothing back to the profile. Any value other than "H" turns the
        // woman switch on.
        if ("H".equals(usuarioServidor.getSex())) {
            man.setChecked(true);
        } else {
            woman.setChecked(true);
        }
        // A country counts as chosen only when both the code and the name are non-empty. In that
        // case the field starts locked with the clear button shown, the same state as right after
        // a pick.
        if (usuarioServidor.getPaysCode().length() > 0 && usuarioServidor.getPaysName().length() != 0) {
            autoCompleteTextView.setText(usuarioServidor.getPaysName());
            autoCompleteTextView.setEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            autoCompleteTextView.setEnabled(true);
            cancelButton.setVisibility(View.INVISIBLE);
        }
        // Text fields are copied straight from the profile; the dialogs later prefill their inputs
        // from the profile as well, not from these labels.
        birthday.setText(usuarioServidor.getDateOfBirth());
        username.setText(usuarioServidor.getUsername());
        city.setText(usuarioServidor.getVille());
        // Height and weight are stored as bare numbers, and the units are added only for display,
        // e.g. stored "175" shows as "175 cm".
        height.setText(usuarioServidor.getTaille() + " cm");
        weight.setText(usuarioServidor.getPoids() + " kg");
        job.setText(usuarioServidor.getOccupation());
        description.setText(usuarioServidor.getDescription());
        // Each switch turns a stored code into its localized label and into the index its dialog
        // preselects. A code that matches no case leaves the layout's text and keeps the index at
        // 0.
        switch (usuarioServidor.getEnfants()) {
            case "no_tengo_hijos":
                children.setText(R.string.no_tengo_hijos);
                checkedItemChildren = 0;
                break;
            case "si_pero_no_viven_conmigo":
                children.setText(R.string.si_pero_no_viven_conmigo);
                checkedItemChildren = 1;
                break;
            case "si_viven_conmigo":
                children.setText(R.string.si_viven_conmigo);
                checkedItemChildren = 2;
                break;
        }
        // Seven education codes, numbered 0 to 6 in the same order as the list built in
        // formationBtn.
        switch (usuarioServidor.getNiveau()) {
            case "ninguna":
                school.setText(R.string.ninguna);
                checkedItemSchool = 0;
                break;
            case "educacion_primaria":
                school.setText(R.string.educacion_primaria);
                checkedItemSchool = 1;
                break;
            case "secundaria":
                school.setText(R.string.secundaria);
                checkedItemSchool = 2;
                break;
            case "bachiller":
                school.setText(R.string.bachiller);
                checkedItemSchool = 3;
                break;
            case "escuela_profesional":
                school.setText(R.string.escuela_profesional);
                checkedItemSchool = 4;
                break;
            case "universidad":
                school.setText(R.string.universidad);
                checkedItemSchool = 5;
                break;
            case "graduado_academico":
                school.setText(R.string.graduado_academico);
                checkedItemSchool = 6;
                break;
        }
        // Smoking and drinking share the same three codes and labels, each numbered 0 to 2.
        switch (usuarioServidor.getFumer()) {
            case "nunca":
                smoking.setText(R.string.nunca);
                checkedItemSmoking = 0;
                break;
            case "a_veces":
                smoking.setText(R.string.a_veces);
                checkedItemSmoking = 1;
                break;
            case "con_frecuencia":
                smoking.setText(R.string.con_frecuencia);
                checkedItemSmoking = 2;
                break;
        }
        switch (usuarioServidor.getAlcool()) {
            case "nunca":
                drinking.setText(R.string.nunca);
                checkedItemDrinking = 0;
                break;
            case "a_veces":
                drinking.setText(R.string.a_veces);
                checkedItemDrinking = 1;
                break;
            case "con_frecuencia":
                drinking.setText(R.string.con_frecuencia);
                checkedItemDrinking = 2;
                break;
        }
        // Marital status codes numbered 0 to 2 in the order used by situationBtn.
        switch (usuarioServidor.getEtat()) {
            case "celibataire":
                situation.setText(R.string.celibataire);
                checkedItemSituation = 0;
                break;
            case "divorce":
                situation.setText(R.string.divorce);
                checkedItemSituation = 1;
                break;
            case "veuf":
                situation.setText(R.string.veuf);
                checkedItemSituation = 2;
                break;
        }


        // Only slots with a stored URL are loaded, and their caption is cleared so it does not
        // cover the picture. Glide is bound to the application context, so the load is not tied to
        // this activity's lifecycle.
        if (!"".equals(usuarioServidor.getProfileImageUrl())) {
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl()).into(imageView1);
            image_textView_1.setText("");
        }
        if (!"".equals(usuarioServidor.getProfileImageUrl2())) {
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl2()).into(imageView2);
            image_textView_2.setText("");
        }
        if (!"".equals(usuarioServidor.getProfileImageUrl3())) {
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl3()).into(imageView3);
            image_textView_3.setText("");
        }
        if (!"".equals(usuarioServidor.getProfileImageUrl4())) {
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl4()).into(imageView4);
            image_textView_4.setText("");
        }
        if (!"".equals(usuarioServidor.getProfileImageUrl5())) {
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl5()).into(imageView5);
            image_textView_5.setText("");
        }
        if (!"".equals(usuarioServidor.getProfileImageUrl6())) {
            Glide.with(getApplication()).load(usuarioServidor.getProfileImageUrl6()).into(imageView6);
            image_textView_6.setText("");
        }

        // Checking or unchecking this switch forces the other one to the opposite state and
        // records the sex. setChecked on a compound button only notifies when the state really
        // changes, so the two listeners bounce once and stop. Example: turning man on sets woman
        // off, whose listener sets man on (already on, no callback) and writes "H", and this
        // listener then writes "H" again.
        man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    man.setChecked(true);
                    woman.setChecked(false);
                    usuarioServidor.setSex("H");
                } else {
                    man.setChecked(false);
                    woman.setChecked(true);
                    usuarioServidor.setSex("F");
                }
            }
        });
        // Mirror of the man listener, so the profile always ends with "F" when woman is on and "H"
        // when it is off.
        woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    woman.setChecked(true);
                    man.setChecked(false);
                    usuarioServidor.setSex("F");
                } else {
                    woman.setChecked(false);
                    man.setChecked(true);
                    usuarioServidor.setSex("H");
                }
            }
        });


        // Each slot records itself in imageView and numeroImage before opening the source dialog.
        // The result handlers rely on these two fields to know where the new picture goes.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView = imageView1;
                numeroImage = 1;
                proceedAfterPermission();
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView = imageView2;
                numeroImage = 2;
                proceedAfterPermission();
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView = imageView3;
                numeroImage = 3;
                proceedAfterPermission();
            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView = imageView4;
                numeroImage = 4;
                proceedAfterPermission();
            }
        });
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView = imageView5;
                numeroImage = 5;
                proceedAfterPermission();
            }
        });
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView = imageView6;
                numeroImage = 6;
                proceedAfterPermission();
            }
        });

    }


    /**
     * Shows a single-choice list from R.array.photo_item with nothing preselected (-1). Index 0
     * launches a camera capture, index 1 a chooser for any image content, and any other index only
     * closes the dialog. The picture comes back through onActivityResult with REQUEST_CAMERA or
     * SELECT_FILE.
     */
    private void proceedAfterPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.select_option);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.photo_item), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // No output location is passed to the camera, so the result carries only a
                    // small bitmap in the "data" extra, which onCaptureImageResult reads.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (which == 1) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Wrapping the intent in a chooser lets the user pick which app supplies the
                    // image; the title comes from resources.
                    startActivityForResult(Intent.createChooser(intent, mContext.getResources().getString(R.string.select_file)), SELECT_FILE);
                }
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog; imageView and numeroImage keep the tapped slot.
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Handles every returning request. The settings code reopens the photo dialog if camera
     * permission is now granted. Photo results are handled only on RESULT_OK, so a cancelled
     * camera or gallery leaves the slot unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    /**
     * Takes the bitmap the camera returns in the "data" extra and writes a JPEG copy at quality 90
     * to the root of external storage. It then shows the bitmap in the tapped slot and keeps it
     * for upload. A failure to write the file is only logged; the slot is updated either way.
     */
    private void onCaptureImageResult(Intent data) {
        // Expects the result intent to carry extras with a Bitmap under "data".
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file name is the current time in milliseconds plus ".jpg", so each capture gets its
        // own file; nothing in this class reads the file back.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The slot shows the camera bitmap itself, not the JPEG written above.
        imageView.setImageBitmap(thumbnail);

        // set the correct bitmap to edit later
        switch (numeroImage) {
            case 1:
                bitmap1 = thumbnail;
                break;
            case 2:
                bitmap2 = thumbnail;
                break;
            case 3:
                bitmap3 = thumbnail;
                break;
            case 4:
                bitmap4 = thumbnail;
                break;
            case 5:
                bitmap5 = thumbnail;
                break;
            case 6:
                bitmap6 = thumbnail;
                break;
        }
    }

    /**
     * The deprecation warning is silenced for MediaStore.Images.Media.getBitmap, which decodes the
     * picture behind the returned content URI.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                // Unlike the camera path, this keeps the full decoded picture, and it writes no
                // copy to a file.
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),
                        data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // a picture that could not be read leaves the slot as it was
        if (bm == null) {
            return;
        }

        imageView.setImageBitmap(bm);

        // set the correct bitmap to edit later
        switch (numeroImage) {
            case 1:
                bitmap1 = bm;
                break;
            case 2:
                bitmap2 = bm;
                break;
            case 3:
                bitmap3 = bm;
                break;
            case 4:
                bitmap4 = bm;
                break;
            case 5:
                bitmap5 = bm;
                break;
            case 6:
                bitmap6 = bm;
                break;
        }
    }

    /**
     * Runs after every resume. When sentToSettings is set and camera permission is granted, the
     * photo dialog opens again for the slot last tapped.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    /**
     * Uploads one slot's new picture and records its download URL. A null bitmap means the slot
     * was not changed, and nothing happens. The upload, the URL lookup and the follow-up save all
     * run in callbacks after this method has returned, so several calls from saveAndBack proceed
     * at the same time and finish in any order.
     */
    private void saveUserPhoto(Bitmap bitmap, final int numero) {
        if (bitmap != null) {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            // The object path is a fixed folder, then the user's UID, then the slot number as
            // text. A new picture for a slot therefore replaces the earlier object at that path,
            // and userId must be set.
            StorageReference storageReference = storage.getReference().child("profiImagmuslimDating").child(userId).child(numero + "");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Upload JPEGs use quality 20, much lower than the 90 used for the local camera copy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            byte[] data = baos.toByteArray();

            UploadTask uploadTask = storageReference.putBytes(data);
            // A failed upload calls finish() on this activity, and no URL is stored for that slot.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    finish();
                }
            });

            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The download URL is requested only when the snapshot has metadata with a
                    // reference; otherwise the slot's URL is left as it was.
                    if (taskSnapshot.getMetadata() != null) {
                        if (taskSnapshot.getMetadata().getReference() != null) {
                            Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                            result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String imageUrl = uri.toString();
                                    // numero picks the URL field and matches the storage name used
                                    // for the path above.
                                    switch (numero) {
                                        case 1:
                                            usuarioServidor.setProfileImageUrl(imageUrl);
                                            break;
                                        case 2:
                                            usuarioServidor.setProfileImageUrl2(imageUrl);
                                            break;
                                        case 3:
                                            usuarioServidor.setProfileImageUrl3(imageUrl);
                                            break;
                                        case 4:
                                            usuarioServidor.setProfileImageUrl4(imageUrl);
                                            break;
                                        case 5:
                                            usuarioServidor.setProfileImageUrl5(imageUrl);
                                            break;
                                        case 6:
                                            usuarioServidor.setProfileImageUrl6(imageUrl);
                                            break;
                                    }
                                    // Each finished upload saves the whole profile again, so the
                                    // cache and the server get the new URL. With n new photos the
                                    // profile is saved n + 1 times counting the save in
                                    // saveAndBack; for two photos: one save right away, then one
                                    // as each URL arrives.
                                    saveDataEnServeurYSharedPreferences();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes the current profile to preferences, then posts every field to the server. It always
     * sends the whole object, so whichever call runs last decides what the server holds. Both
     * saveAndBack and every finished upload call it.
     */
    private void saveDataEnServeurYSharedPreferences() {
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        String json = gson.toJson(usuarioServidor);
        prefsEditor.putString("usuarioServidor_muslimDating", json);
        // commit writes synchronously, so the cached JSON is on disk before the request is built
        // and before the next screen starts.
        prefsEditor.commit();

        // The networking library is initialized on every call, with the application context so the
        // activity is not held.
        AndroidNetworking.initialize(this.getApplicationContext());
        // Sends every profile field as a form body parameter, including all six photo URLs and the
        // coordinates turned into text. The keys, such as "longtitude", are written exactly as
        // they appear and must match what the endpoint expects.
        AndroidNetworking.post("https://app-server.example/muslimDating/update.php")
                .addBodyParameter("user_id", usuarioServidor.getUser_id())
                .addBodyParameter("id", usuarioServidor.getIdBd())
                .addBodyParameter("description", usuarioServidor.getDescription())
                .addBodyParameter("username", usuarioServidor.getUsername())
                .addBodyParameter("sex", usuarioServidor.getSex())
                .addBodyParameter("dateOfBirth", usuarioServidor.getDateOfBirth())
                .addBodyParameter("profileImageUrl", usuarioServidor.getProfileImageUrl())
                .addBodyParameter("profileImageUrl2", usuarioServidor.getProfileImageUrl2())
                .addBodyParameter("profileImageUrl3", usuarioServidor.getProfileImageUrl3())
                .addBodyParameter("profileImageUrl4", usuarioServidor.getProfileImageUrl4())
                .addBodyParameter("profileImageUrl5", usuarioServidor.getProfileImageUrl5())
                .addBodyParameter("profileImageUrl6", usuarioServidor.getProfileImageUrl6())
                .addBodyParameter("latitude", String.valueOf(usuarioServidor.getLatitude()))
                .addBodyParameter("longtitude", String.valueOf(usuarioServidor.getLongtitude()))
                .addBodyParameter("ville", usuarioServidor.getVille())
                .addBodyParameter("etat", usuarioServidor.getEtat())
                .addBodyParameter("taille", usuarioServidor.getTaille())
                .addBodyParameter("poids", usuarioServidor.getPoids())
                .addBodyParameter("occupation", usuarioServidor.getOccupation())
                .addBodyParameter("niveau", usuarioServidor.getNiveau())
                .addBodyParameter("enfants", usuarioServidor.getEnfants())
                .addBodyParameter("fumer", usuarioServidor.getFumer())
                .addBodyParameter("alcool", usuarioServidor.getAlcool())
                .addBodyParameter("paysCode", usuarioServidor.getPaysCode())
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // Neither callback acts on the result, so the cached copy written above is
                    // kept whether or not the request succeeds.
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * Has the public, View-taking signature Android needs for a layout onClick handler. It opens a
     * two-line text dialog prefilled with the current username. OK stores the raw text, including
     * an empty string, in the profile and the label; Cancel drops it.
     */
    public void usernameBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.usernam);
        // The input starts two lines tall and grows to at most three, with text anchored at the
        // top left and no horizontal scrolling.
        final EditText input = new EditText(EditarProfilActivity.this);
        input.setText(usuarioServidor.getUsername());
        input.setSingleLine(false);
        input.setLines(2);
        input.setMaxLines(3);
        input.setGravity(Gravity.LEFT | Gravity.TOP);
        input.setHorizontalScrollBarEnabled(false);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String username = input.getText().toString();
                usuarioServidor.setUsername(username);
                EditarProfilActivity.this.username.setText(username);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Same text dialog pattern as usernameBtn, for the city field (ville); OK stores the raw text
     * in the profile and the label.
     */
    public void cityBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.ville);
        final EditText input = new EditText(EditarProfilActivity.this);
        input.setText(usuarioServidor.getVille());
        input.setSingleLine(false);
        input.setLines(2);
        input.setMaxLines(3);
        input.setGravity(Gravity.LEFT | Gravity.TOP);
        input.setHorizontalScrollBarEnabled(false);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String ville = input.getText().toString();
                usuarioServidor.setVille(ville);
                EditarProfilActivity.this.city.setText(ville);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Height dialog: a number picker limited to 100 to 220, starting at the stored height. Only OK
     * changes the profile.
     */
    public void heightBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);

        builder.setTitle(R.string.pickerHeight);
        builder.setView(dialogView);

        final NumberPicker numberPicker = dialogView.findViewById(R.id.dialog_number_picker);
        //SET NUMBER PICKER'S MAX AND MIN VALUES.
        numberPicker.setMaxValue(220);
        numberPicker.setMinValue(100);
        // The stored height must be plain integer text, since parseInt throws
        // NumberFormatException on anything else, such as an empty string.
        numberPicker.setValue(Integer.parseInt(usuarioServidor.getTaille()));
        //NOT ALLOW TO CYCLE FROM MIN AND MAX VALUES
        numberPicker.setWrapSelectorWheel(false);

        //NUMBER PICKER LISTENER!!

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker1, int i, int i1) {
                // The change listener only logs; the value is read from the picker when OK is
                // pressed.
                Log.d(TAG, "onValueChange: ");
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //GET THE VALUE ON POSITIVE BUTTON CLICK
                String value = String.valueOf(numberPicker.getValue());
                // Stored as the bare number and shown with " cm" added, matching the format
                // onCreate uses.
                usuarioServidor.setTaille(value);
                EditarProfilActivity.this.height.setText(value + " cm");
            }
        });
        // Cancel does nothing, so the picker value is discarded.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Weight dialog: same picker layout as heightBtn, limited to 40 to 220, and shown with " kg".
     */
    public void weightBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);

        builder.setTitle(R.string.pickerWeight);
        builder.setView(dialogView);

        final NumberPicker numberPicker = dialogView.findViewById(R.id.dialog_number_picker);
        //SET NUMBER PICKER'S MAX AND MIN VALUES.
        numberPicker.setMaxValue(220);
        numberPicker.setMinValue(40);
        // As with height, the stored weight must parse as an integer.
        numberPicker.setValue(Integer.parseInt(usuarioServidor.getPoids()));
        //NOT ALLOW TO CYCLE FROM MIN AND MAX VALUES
        numberPicker.setWrapSelectorWheel(false);

        //NUMBER PICKER LISTENER!!

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker1, int i, int i1) {
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //GET THE VALUE ON POSITIVE BUTTON CLICK
                String poids = String.valueOf(numberPicker.getValue());
                // Stored as bare digits, e.g. picking 72 stores "72" and shows "72 kg".
                usuarioServidor.setPoids(poids);
                EditarProfilActivity.this.weight.setText(poids + " kg");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    /**
     * Birthday dialog. The date picker always starts at year 2000, month index 0, day 1, not at
     * the stored birthday. OK formats the picked date as yyyy-MM-dd and writes it to the profile
     * and the label.
     */
    public void birthdayBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.date_picker_dialog, null);

        builder.setTitle(R.string.birthday);
        builder.setView(dialogView);

        final DatePicker ageSelectionPicker = dialogView.findViewById(R.id.dialog_date_picker);
        // No change listener is passed; the date is read only when OK is pressed.
        ageSelectionPicker.init(2000, 0, 1, null);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //GET THE VALUE ON POSITIVE BUTTON CLICK
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, ageSelectionPicker.getYear());
                // Calendar and DatePicker both number months from 0, so the value is passed
                // through unchanged; month index 4 is formatted as "05".
                cal.set(Calendar.MONTH, ageSelectionPicker.getMonth());
                cal.set(Calendar.DATE, ageSelectionPicker.getDayOfMonth());
                Date date = cal.getTime();
                // The pattern has no locale argument, so the default locale's digits are used in
                // the formatted text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = sdf.format(date);
                usuarioServidor.setDateOfBirth(dateString);
                EditarProfilActivity.this.birthday.setText(dateString);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    /**
     * Same text dialog pattern as usernameBtn, for the occupation field.
     */
    public void jobBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.occupation);
        final EditText input = new EditText(EditarProfilActivity.this);
        input.setText(usuarioServidor.getOccupation());
        input.setSingleLine(false);
        input.setLines(2);
        input.setMaxLines(3);
        input.setGravity(Gravity.LEFT | Gravity.TOP);
        input.setHorizontalScrollBarEnabled(false);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String occupation = input.getText().toString();
                usuarioServidor.setOccupation(occupation);
                EditarProfilActivity.this.job.setText(occupation);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Education dialog built from seven localized labels, preselecting checkedItemSchool. A tap
     * stores the matching code, updates the label and closes the dialog at once, with no OK
     * button. The array order must stay in line with the codes in the cases below and with the
     * numbering in onCreate.
     */
    public void formationBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.select_option);
        // Local array that shares its name with the school label field; the label is reached
        // through EditarProfilActivity.this.school inside the callback.
        final String[] school = {getResources().getString(R.string.ninguna), getResources().getString(R.string.educacion_primaria), getResources().getString(R.string.secundaria), getResources().getString(R.string.bachiller), getResources().getString(R.string.escuela_profesional), getResources().getString(R.string.universidad), getResources().getString(R.string.graduado_academico)};
        builder.setSingleChoiceItems(school, checkedItemSchool, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        usuarioServidor.setNiveau("ninguna");
                        EditarProfilActivity.this.school.setText(R.string.ninguna);
                        break;
                    case 1:
                        usuarioServidor.setNiveau("educacion_primaria");
                        EditarProfilActivity.this.school.setText(R.string.educacion_primaria);
                        break;
                    case 2:
                        usuarioServidor.setNiveau("secundaria");
                        EditarProfilActivity.this.school.setText(R.string.secundaria);
                        break;
                    case 3:
                        usuarioServidor.setNiveau("bachiller");
                        EditarProfilActivity.this.school.setText(R.string.bachiller);
                        break;
                    case 4:
                        usuarioServidor.setNiveau("escuela_profesional");
                        EditarProfilActivity.this.school.setText(R.string.escuela_profesional);
                        break;
                    case 5:
                        usuarioServidor.setNiveau("universidad");
                        EditarProfilActivity.this.school.setText(R.string.universidad);
                        break;
                    case 6:
                        usuarioServidor.setNiveau("graduado_academico");
                        EditarProfilActivity.this.school.setText(R.string.graduado_academico);
                        break;
                    // Any index outside 0 to 6 falls back to the primary-education code and label.
                    default:
                        usuarioServidor.setNiveau("educacion_primaria");
                        EditarProfilActivity.this.school.setText(R.string.educacion_primaria);
                        break;
                }
                // The index is stored as it came in, so the next opening preselects this pick.
                checkedItemSchool = which;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Drinking dialog with three options; the tap stores the code, updates the label and closes.
     * It has no default case, so an index outside 0 to 2 would change only checkedItemDrinking.
     */
    public void drinkingBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.select_option);
        final String[] drinking = {getResources().getString(R.string.nunca), getResources().getString(R.string.a_veces), getResources().getString(R.string.con_frecuencia)};
        builder.setSingleChoiceItems(drinking, checkedItemDrinking, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        usuarioServidor.setAlcool("nunca");
                        EditarProfilActivity.this.drinking.setText(R.string.nunca);
                        break;
                    case 1:
                        usuarioServidor.setAlcool("a_veces");
                        EditarProfilActivity.this.drinking.setText(R.string.a_veces);
                        break;
                    case 2:
                        usuarioServidor.setAlcool("con_frecuencia");
                        EditarProfilActivity.this.drinking.setText(R.string.con_frecuencia);
                        break;
                }
                checkedItemDrinking = which;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Smoking dialog, built the same way as drinkingBtn with the same three codes, but stored
     * through setFumer.
     */
    public void smokingBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.select_option);
        final String[] smoking = {getResources().getString(R.string.nunca), getResources().getString(R.string.a_veces), getResources().getString(R.string.con_frecuencia)};
        builder.setSingleChoiceItems(smoking, checkedItemSmoking, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        usuarioServidor.setFumer("nunca");
                        EditarProfilActivity.this.smoking.setText(R.string.nunca);
                        break;
                    case 1:
                        usuarioServidor.setFumer("a_veces");
                        EditarProfilActivity.this.smoking.setText(R.string.a_veces);
                        break;
                    case 2:
                        usuarioServidor.setFumer("con_frecuencia");
                        EditarProfilActivity.this.smoking.setText(R.string.con_frecuencia);
                        break;
                }
                checkedItemSmoking = which;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Marital status dialog with three options, mapped to the codes that onCreate reads back in
     * the same order.
     */
    public void situationBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.select_option);
        final String[] situation = {getResources().getString(R.string.celibataire), getResources().getString(R.string.divorce), getResources().getString(R.string.veuf)};
        builder.setSingleChoiceItems(situation, checkedItemSituation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        usuarioServidor.setEtat("celibataire");
                        EditarProfilActivity.this.situation.setText(R.string.celibataire);
                        break;
                    case 1:
                        usuarioServidor.setEtat("divorce");
                        EditarProfilActivity.this.situation.setText(R.string.divorce);
                        break;
                    case 2:
                        usuarioServidor.setEtat("veuf");
                        EditarProfilActivity.this.situation.setText(R.string.veuf);
                        break;
                }
                checkedItemSituation = which;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Children dialog with three options; unlike the drinking and smoking dialogs, unknown indexes
     * fall back to the first code.
     */
    public void childrenBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.select_option);
        final String[] children = {getResources().getString(R.string.no_tengo_hijos), getResources().getString(R.string.si_pero_no_viven_conmigo), getResources().getString(R.string.si_viven_conmigo)};
        builder.setSingleChoiceItems(children, checkedItemChildren, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        usuarioServidor.setEnfants("no_tengo_hijos");
                        EditarProfilActivity.this.children.setText(R.string.no_tengo_hijos);
                        break;
                    case 1:
                        usuarioServidor.setEnfants("si_pero_no_viven_conmigo");
                        EditarProfilActivity.this.children.setText(R.string.si_pero_no_viven_conmigo);
                        break;
                    case 2:
                        usuarioServidor.setEnfants("si_viven_conmigo");
                        EditarProfilActivity.this.children.setText(R.string.si_viven_conmigo);
                        break;
                    // Any index outside 0 to 2 stores the "no children" code and label.
                    default:
                        usuarioServidor.setEnfants("no_tengo_hijos");
                        EditarProfilActivity.this.children.setText(R.string.no_tengo_hijos);
                        break;
                }
                checkedItemChildren = which;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();


    }

    /**
     * Description dialog: the same text pattern as usernameBtn but taller, six lines growing to at
     * most seven, for longer free text.
     */
    public void descriptionBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarProfilActivity.this);
        builder.setTitle(R.string.description);
        final EditText input = new EditText(EditarProfilActivity.this);
        input.setText(usuarioServidor.getDescription());
        input.setSingleLine(false);
        input.setLines(6);
        input.setMaxLines(7);
        input.setGravity(Gravity.LEFT | Gravity.TOP);
        input.setHorizontalScrollBarEnabled(false);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String description = input.getText().toString();
                usuarioServidor.setDescription(description);
                EditarProfilActivity.this.description.setText(description);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();

    }


    /**
     * Save button handler. It starts one upload for each slot holding a new picture, saves the
     * profile right away with the URLs it already has, and opens the profile screen. New URLs
     * reach the cache and the server only later, as each upload's callback saves again.
     */
    public void saveAndBack(View view) {
        saveUserPhoto(bitmap1, 1);
        saveUserPhoto(bitmap2, 2);
        saveUserPhoto(bitmap3, 3);
        saveUserPhoto(bitmap4, 4);
        saveUserPhoto(bitmap5, 5);
        saveUserPhoto(bitmap6, 6);
        // This save runs before any upload has finished, so it carries the other edited fields at
        // once; the photo URLs follow in later saves.
        saveDataEnServeurYSharedPreferences();

        // The profile screen is started on top, and this activity is not finished here, so its
        // upload callbacks can still run.
        Intent i = new Intent(EditarProfilActivity.this, PerfilActivity.class);
        startActivity(i);
    }

    /**
     * Creates the auth listener. A signed-in user is only logged. When nobody is signed in, the
     * login screen opens in a fresh task.
     */
    private void setupFirebaseAuth() {
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged: signed_in:" + user.getUid());

                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged: signed_out");
                    Log.d(TAG, "onAuthStateChanged: navigating back to login screen.");
                    // NEW_TASK together with CLEAR_TASK clears the whole back stack, so back from
                    // the login screen cannot return to this screen.
                    Intent intent = new Intent(EditarProfilActivity.this, Login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

        };
    }

    /**
     * Registers the auth listener while the screen is visible; Firebase also calls it once on
     * registration with the current state, so a signed-out user is redirected right away.
     */
    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * Removes the listener again so no redirect happens while the screen is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Deletes the users/<uid> node when the screen leaves the foreground; it pairs with the write
     * in onResume, so the node exists only while this screen is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAuthListener != null && userId != null) {
            dbRef.child("users").child(userId).removeValue();
        }
    }

    /**
     * On each resume, when a user id is known, writes a fixed string under users/<uid> and posts
     * the user id and profile id to a second endpoint. Both run again every time the screen
     * returns to the foreground, for example after a photo intent comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAuthListener != null && userId != null) {
            dbRef.child("users").child(userId).setValue("oui");
            AndroidNetworking.initialize(this.getApplicationContext());
            // Only user_id and id are sent, and the response is not used, so this request does not
            // change the local profile.
            AndroidNetworking.post("https://app-server.example/muslimDating/insererdate.php")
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

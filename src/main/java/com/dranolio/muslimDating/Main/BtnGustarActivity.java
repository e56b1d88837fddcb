package com.dranolio.muslimDating.Main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dranolio.muslimDating.R;

/**
 * Shows the liked card's photo ("imageUrl" extra, or the default picture for "sexe") under the
 * like mark; a tap closes it. BtnDegustarActivity is the same screen with the dislike mark.
 */
public class BtnGustarActivity extends AppCompatActivity {

    /**
     * Subclasses replace this before onCreate runs.
     */
    protected int marca = R.drawable.ic_like;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btn_gustar);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        ImageView image = findViewById(R.id.image);
        // A null or empty URL falls back to a default picture; any "sexe" other than "F",
        // including none, gives default_man.
        if (imageUrl != null && imageUrl.length() > 0) {
            Glide.with(this).load(imageUrl).into(image);
        } else if ("F".equals(getIntent().getStringExtra("sexe"))) {
            Glide.with(this).load(R.drawable.default_woman).into(image);
        } else {
            Glide.with(this).load(R.drawable.default_man).into(image);
        }
        ImageView marcaImage = findViewById(R.id.marca);
        marcaImage.setImageResource(marca);
    }

    /**
     * Click handler for the whole screen.
     */
    public void cerrar(View view) {
        finish();
    }
}

package com.dranolio.muslimDating.Main;

import com.dranolio.muslimDating.R;

/**
 * BtnGustarActivity's screen with the dislike mark.
 */
public class BtnDegustarActivity extends BtnGustarActivity {

    public BtnDegustarActivity() {
        // Set in the constructor, so it is in place before BtnGustarActivity.onCreate shows it.
        marca = R.drawable.ic_dislike;
    }
}

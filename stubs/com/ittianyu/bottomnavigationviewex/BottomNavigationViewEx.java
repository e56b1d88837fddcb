// Stand-in for BottomNavigationViewEx: the Material BottomNavigationView under the name layouts inflate.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Adds none of the library's extra setters.
 */
public class BottomNavigationViewEx extends BottomNavigationView {
    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Holds an int title together with a Fragment; the constructor sets both public fields.
 */
package com.dalteza.activity;

import android.support.v4.app.Fragment;

public class FragmentModel {
     public int mTitle;
    /**
     * fragment
     */
     public Fragment mFragment;

    public FragmentModel(int title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }
}

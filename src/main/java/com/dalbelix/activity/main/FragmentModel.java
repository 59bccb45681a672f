/*
 * Pairs an int title with a fragment so MainActivity can switch tabs by model.
 */
package com.dalbelix.activity.main;

import android.support.v4.app.Fragment;

public class FragmentModel {
    public int mTitle;
    public Fragment mFragment;
    public FragmentModel(int title,Fragment fragment) {
        this.mTitle = title;
        this.mFragment = fragment;
    }
}

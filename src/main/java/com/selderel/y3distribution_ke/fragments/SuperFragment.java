package com.selderel.y3distribution_ke.fragments;

import android.support.v4.app.Fragment;

/*
 * The fragment that the app's screens extend.
 */
public class SuperFragment extends Fragment {
}

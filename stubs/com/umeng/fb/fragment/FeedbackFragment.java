/*
 * Stand-in for Umeng feedback's com.umeng.fb.fragment.FeedbackFragment (not served). The app only
 * declares a field of this type and never shows it, so it is an empty support Fragment.
 */
package com.umeng.fb.fragment;

import android.support.v4.app.Fragment;

public class FeedbackFragment extends Fragment {
}

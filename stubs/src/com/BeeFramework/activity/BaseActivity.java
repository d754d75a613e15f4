/*
 * Stand-in for the BeeFramework's activity base: a support-library FragmentActivity, so screens
 * can host support Fragments.
 */
package com.BeeFramework.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}

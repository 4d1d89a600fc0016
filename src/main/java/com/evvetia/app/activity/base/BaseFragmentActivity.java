package com.evvetia.app.activity.base;

import android.support.v7.app.AppCompatActivity;

/** The app's screens: AppCompat activities, with the support action bar and fragments. */
public class BaseFragmentActivity extends AppCompatActivity {
}

package com.google.android.gms.common.api;

import android.app.Activity;

/** The activity that runs a failure's resolution intent. */
public class GoogleApiActivity extends Activity {
}

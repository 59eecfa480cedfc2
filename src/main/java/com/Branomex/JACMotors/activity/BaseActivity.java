package com.Branomex.JACMotors.activity;

import android.app.Activity;

/**
 * The screen that the camera's setting screens extend.
 */
public class BaseActivity extends Activity {
}

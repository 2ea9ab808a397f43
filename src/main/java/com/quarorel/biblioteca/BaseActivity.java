package com.quarorel.biblioteca;

import android.app.Activity;

/**
 * Base das telas da biblioteca (NavbarActivity): uma Activity do Android.
 */
public class BaseActivity extends Activity {
}

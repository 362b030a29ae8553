package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the screens that hold a rich-text editor.
 */
public abstract class RTEditorBaseActivity extends Activity {

    protected String getStringExtra(Intent intent, String key) {
        return intent.getStringExtra(key);
    }
}

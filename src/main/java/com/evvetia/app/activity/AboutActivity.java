/*
 * Shows the about layout with the version name filled into a formatted string. If the package info
 * cannot be read, the name is empty.
 */
package com.evvetia.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brarofen.base.utils.SystemUtil;
import com.evvetia.app.R;
import com.evvetia.app.activity.base.BaseFragmentActivity;

/** The app's name and version. */
public class AboutActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the version view.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.version))
                .setText(getString(R.string.about_version, SystemUtil.getVersionName(this)));
    }
}

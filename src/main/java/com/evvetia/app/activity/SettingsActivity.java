package com.evvetia.app.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.evvetia.app.activity.base.BaseFragmentActivity;
import com.evvetia.app.adapters.SettingsAdapter;

/** The settings: a list whose rows turn the notification and the update check on and off. */
public class SettingsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new SettingsAdapter(this));
        setContentView(listView);
    }
}

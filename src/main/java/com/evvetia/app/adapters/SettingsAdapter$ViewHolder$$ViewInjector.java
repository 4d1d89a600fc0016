/*
 * Binds the title, summary and icon views of one settings row onto a SettingsAdapter.ViewHolder by
 * resource id, and reset sets those three fields back to null.
 */
package com.evvetia.app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvetia.app.R;

public class SettingsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.evvetia.app.adapters.SettingsAdapter.ViewHolder target, Object source) {
    // Each lookup is required, so the layout passed as source must contain all three ids.
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.summary = (TextView) finder.findRequiredView(source, R.id.summary, "field 'summary'");
    target.icon = (ImageView) finder.findRequiredView(source, R.id.icon, "field 'icon'");
  }

  public static void reset(com.evvetia.app.adapters.SettingsAdapter.ViewHolder target) {
    target.title = null;
    target.summary = null;
    target.icon = null;
  }
}

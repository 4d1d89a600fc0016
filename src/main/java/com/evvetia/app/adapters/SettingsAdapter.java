/*
 * Supplies a fixed two-row settings list whose rows show a title and an on/off icon backed by
 * Preferences. getView reuses a row's ViewHolder through the view's plain tag and fills the row
 * for its position. It also stores that position in a second tag so the shared click listener
 * knows which preference to flip. After a click the adapter calls notifyDataSetChanged, so the
 * list calls getView again and rereads each preference.
 */
package com.evvetia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.evvetia.app.R;
import com.evvetia.app.common.prefs.Preferences;

public class SettingsAdapter extends BaseAdapter {
    /**
     * Row count; getView and the click handler only handle positions 0 and 1.
     */
    private static final int TOTAL_SETTING = 2;

    private static final int[] IMAGE_STATE_ACTIVATED = {R.attr.setting_activated};
    /**
     * An empty state set leaves out the activated attribute, so the icon shows its non-activated
     * drawable state.
     */
    private static final int[] IMAGE_STATE_INACTIVATED = {};

    private final Context context;
    private LayoutInflater layoutInflater;

    public SettingsAdapter(final Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TOTAL_SETTING;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing objects, so the position itself serves as both item and id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        @InjectView(R.id.title)
        TextView title;

        @InjectView(R.id.summary)
        TextView summary;

        @InjectView(R.id.icon)
        ImageView icon;

        ViewHolder(final View view) {
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in the plain tag, set when it was first
        // inflated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.item_setting, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        switch (position) {
            case 0:
                viewHolder.title.setText(R.string.show_notification);
                // Passing true merges this state with the view's own drawable state instead of
                // replacing it.
                viewHolder.icon.setImageState(Preferences.getShowNotification() ? IMAGE_STATE_ACTIVATED : IMAGE_STATE_INACTIVATED, true);
                break;
            case 1:
                viewHolder.title.setText(R.string.check_update_on_starting);
                viewHolder.icon.setImageState(Preferences.getCheckUpdateOnStarting() ? IMAGE_STATE_ACTIVATED : IMAGE_STATE_INACTIVATED, true);
            default:
                break;
        }
        // Rewritten on every bind because a recycled view may now show a different position than
        // the one it was inflated for.
        convertView.setTag(R.id.tag_setting_position, position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(R.id.tag_setting_position);
                switch (position) {
                    case 0:
                        // A click writes the preference, then the list is redrawn with the new icon.
                        Preferences.setShowNotification(!Preferences.getShowNotification());
                        break;
                    case 1:
                        Preferences.setCheckUpdateOnStarting(!Preferences.getCheckUpdateOnStarting());
                        break;
                    default:
                        break;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}

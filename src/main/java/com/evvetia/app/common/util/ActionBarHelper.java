package com.evvetia.app.common.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Builds a screen whose header scrolls with its list: the header layout becomes the header view of
 * the content layout's list (android.R.id.list). As the header scrolls away the action bar's
 * background turns opaque, and with parallax the header's content moves at half the speed.
 */
public class ActionBarHelper {
    private static final int BACKGROUND = 0xff006064;

    private int headerLayout;
    private int contentLayout;
    private ActionBar actionBar;
    private boolean parallax;
    private final ColorDrawable background = new ColorDrawable(BACKGROUND);
    private ViewGroup header;

    public ActionBarHelper headerLayout(int layout) {
        headerLayout = layout;
        return this;
    }

    public ActionBarHelper contentLayout(int layout) {
        contentLayout = layout;
        return this;
    }

    public ActionBarHelper actionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        return this;
    }

    public ActionBarHelper parallax(boolean parallax) {
        this.parallax = parallax;
        return this;
    }

    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(contentLayout, null);
        ListView listView = (ListView) content.findViewById(android.R.id.list);
        header = (ViewGroup) inflater.inflate(headerLayout, listView, false);
        listView.addHeaderView(header, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                View top = view.getChildAt(0);
                scrolled(first == 0 && top != null ? -top.getTop() : header.getHeight());
            }
        });
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
        reset();
        return content;
    }

    /** Shows the header and the action bar as they are with the list at its top. */
    public void reset() {
        scrolled(0);
    }

    private void scrolled(int pixels) {
        int height = header.getHeight();
        float ratio = height == 0 ? 0 : Math.min(1f, (float) pixels / height);
        // from a translucent bar over the header to an opaque one
        background.setAlpha((int) (102 + 153 * ratio));
        if (parallax && header.getChildCount() > 0) {
            header.getChildAt(0).setTranslationY(pixels / 2f);
        }
    }
}

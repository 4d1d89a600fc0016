/*
 * Binds the seven view fields of OneClickFragment from a layout source and attaches click
 * listeners to three of them, which call startConnect, reconnect and cancelOrDisconnect. reset
 * sets the same seven fields back to null so the fragment stops holding its views. inject has to
 * run before any fragment code reads these fields.
 */
package com.evvetia.app.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvetia.app.R;

public class OneClickFragment$$ViewInjector {
  /**
   * Each view is looked up with findRequiredView, so a missing id makes injection fail with the
   * given field and method description instead of leaving the field null.
   */
  public static void inject(ButterKnife.Finder finder, final OneClickFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.onekey_connect, "field 'oneKeyConnectButton' and method 'startConnect'");
    target.oneKeyConnectButton = (TextView) view;
    // The listener captures the final target and ignores the clicked View, so a click always calls
    // the fragment method.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.startConnect();
        }
      });
    view = finder.findRequiredView(source, R.id.reconnect, "field 'reconnectButton' and method 'reconnect'");
    target.reconnectButton = (FrameLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.reconnect();
        }
      });
    view = finder.findRequiredView(source, R.id.dialog_cancel_button, "field 'cancelButton' and method 'cancelOrDisconnect'");
    target.cancelButton = (FrameLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.cancelOrDisconnect();
        }
      });
    // These four views are only bound to fields and get no click handling.
    target.cancelText = (TextView) finder.findRequiredView(source, R.id.dialog_cancel_button_text, "field 'cancelText'");
    target.titleTextView = (TextView) finder.findRequiredView(source, R.id.title, "field 'titleTextView'");
    target.descriptionTextView = (TextView) finder.findRequiredView(source, R.id.description, "field 'descriptionTextView'");
    target.remainingTextView = (TextView) finder.findRequiredView(source, R.id.time_remaining, "field 'remainingTextView'");
  }

  /**
   * Clears every field that inject set, so none of them keeps the old view after it is torn down.
   */
  public static void reset(OneClickFragment target) {
    target.oneKeyConnectButton = null;
    target.reconnectButton = null;
    target.cancelButton = null;
    target.cancelText = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
    target.remainingTextView = null;
  }
}

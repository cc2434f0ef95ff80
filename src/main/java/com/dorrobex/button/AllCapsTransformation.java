/*
 * Shows a view's text in capitals by returning an upper-cased copy, and passes null text through
 * unchanged.
 */
package com.dorrobex.button;

import android.view.View;

public final class AllCapsTransformation extends NoLineBreakTransformation {

  @Override
  public CharSequence getTransformation(CharSequence source, View view) {
    return (source != null ? source.toString().toUpperCase() : source);
  }

}

/*
 * A LinearLayout subclass that only forwards its two constructors; the AttributeSet one lets
 * layouts inflate it from XML.
 */
package com.weldavel.jokerswild;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyAdView extends LinearLayout {

  public MyAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public MyAdView(Context context) {
  	super(context);
  }
}

/*
 * Title-less dialog in the TransparentBackground style with a fixed wait text. CallSettingActivity
 * shows it while a test blink runs.
 */
package com.fenronex.flash.blink.alerts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.TextView;

public class CustomizeDialog extends Dialog {

   TextView displaytitle;
   Typeface tftitleg;

   public CustomizeDialog(Context context) {

      super(context, R.style.TransparentBackground);

      // Must come before setContentView, because window features cannot be requested once content
      // is set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      setContentView(R.layout.customizedialogbox);
      displaytitle = (TextView) findViewById(R.id.customdialogboxtxt);
      displaytitle.setText("Testing, please wait...");
   }
}

/*
 * Stand-in for the MaterialDesign library's Button, which no registry here serves: a plain Android
 * button, made from XML, that shows its android:text.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

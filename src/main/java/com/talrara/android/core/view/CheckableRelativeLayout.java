/*
 * Relative layout that keeps no checked state of its own. It reports, sets and toggles checked
 * state through its child CheckedTextView, so a single-choice list can check a row through its
 * container.
 */
package com.talrara.android.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.talrara.android.core.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable{

	private CheckedTextView mCheckedText;
	
	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// Every Checkable method depends on this lookup, so the layout must be inflated from XML
		// that has a colorText child.
		mCheckedText = (CheckedTextView)findViewById(R.id.colorText);
	}

	@Override
	public boolean isChecked() {
		return mCheckedText.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		mCheckedText.setChecked(checked);
	}

	@Override
	public void toggle() {
		mCheckedText.toggle();
	}
	
}

/*
 * Dialog that lists named images from a map in a single-choice list, with the entry matching an
 * initial name pre-checked. The constructor builds an in-memory cursor from the map. onCreate
 * binds the cursor to the list and marks the dialog open. A click then posts a task that reads the
 * checked row's name back from the cursor, stores it and dismisses.
 */
package com.talrara.android.core.view;

import android.app.Dialog;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talrara.android.core.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

 public class ImagePickerDialog extends Dialog{
	
	private static final String TEXT = "text";
	private static final String IMAGE = "image";
	private static final String[] mDisplayColumns = {
		IMAGE, TEXT };
	private static final int[] mDisplayViews = { R.id.colorImage, R.id.colorText };
	private static final String ID = "_id";
	private static final String[] mColumns = { ID, IMAGE, TEXT};
	
	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Clicks that arrive before onCreate finishes, or after a choice has been made, are
			// ignored.
			if(!mOpened){
				return;
			}
			// The selection is handled on a later pass of this thread's message loop, not inside
			// the click callback.
			new Handler().post(new PostClicked());
		}
	};

	private MatrixCursor mCursor;
	private boolean mOpened = false;
	private ListView mListView;
	private int mSelectedPos;
	private String mSelected;
	/**
	 * Maps each display name to a drawable resource; names become row text and values become row
	 * images.
	 */
	private HashMap<String,Integer> mColorMap;
	private String mTitle;
	
	public ImagePickerDialog(Context context, String title, HashMap<String,Integer> colorMap, String selectedItem){
		super(context);
		mTitle = title;
		mColorMap = colorMap;
		mSelected = selectedItem;
		initCursor();		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.color_picker);
		setTitle(mTitle);
		
		mListView = (ListView) findViewById(R.id.colorPickerListView);

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
				R.layout.color_checked_text, mCursor, mDisplayColumns,
				mDisplayViews);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(mListener);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setItemsCanFocus(true);

		mListView.setItemChecked(mSelectedPos, true);

		mOpened = true;

	}
			
	private void initCursor(){
		// Row ids follow the map's iteration order, so cursor position i is list row i. For
		// example, with three keys and the selected one iterated second, mSelectedPos becomes 1.
		// If no key matches, mSelectedPos stays 0 and the first row is checked.
		if(mCursor == null){
			mCursor = new MatrixCursor(mColumns);
			Set<String> keySet = mColorMap.keySet();
			Iterator<String> itr = keySet.iterator();
			int i=0;
			while(itr.hasNext()){
				String key = itr.next();
				if(key.equals(mSelected)){
					mSelectedPos = i;
				}
				Integer drawable = mColorMap.get(key);
				mCursor.addRow(new Object[] {i, drawable, key });
				i++;
			}
		}
	}
	
	public String getSelected(){
		// Requires onCreate to have run; the list's checked position indexes the cursor directly.
		int pos = mListView.getCheckedItemPosition();
		mCursor.moveToPosition(pos);
		return mCursor.getString(mCursor.getColumnIndex(TEXT));
	}
	
	private class PostClicked implements Runnable{
		@Override
		public void run(){
			selectAndDismiss();
		}
	}
	
	private void selectAndDismiss(){
		// The chosen name is kept in mSelected, and clearing mOpened drops any further clicks.
		mSelected = getSelected();
		mOpened = false;
		this.dismiss();
	}
}

/*
 * Shows an ImagePickerDialog over the launched main screen with three named drawables and Night
 * preselected. It then checks that each list row pairs a name with its own drawable and that only
 * the preselected row is checked. Finally it checks that tapping a row records it, checks it and
 * dismisses the dialog.
 */
package com.talrara.android.core.view;

import static com.talrara.sunrisesunset.android.LaunchTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrara.android.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerDialogTest {

	@Test
	public void listsEachNameWithItsImageAndTheFirstTapChoosesAndCloses() throws Exception {
		HashMap<String, Integer> images = new HashMap<String, Integer>();
		images.put("Day", R.drawable.day);
		images.put("Night", R.drawable.night);
		images.put("Golden hour", R.drawable.golden_hour);
		ImagePickerDialog picker = new ImagePickerDialog(launch(), "Background", images, "Night");
		picker.show();
		// Runs the work posted by show, so the list rows exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Background", shadowOf(picker).getTitle().toString());
		ListView list = (ListView) picker.findViewById(R.id.colorPickerListView);
		assertEquals(3, list.getChildCount());
		// HashMap order is not fixed, so the row holding Day is found by its text rather than
		// assumed.
		int day = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckableRelativeLayout row = (CheckableRelativeLayout) list.getChildAt(i);
			String name = ((TextView) row.findViewById(R.id.colorText)).getText().toString();
			ImageView image = (ImageView) row.findViewById(R.id.colorImage);
			assertEquals(images.get(name).intValue(), shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals(name.equals("Night"), row.isChecked());
			if (name.equals("Day")) {
				day = i;
			}
		}

		// Taps by list position, which is why the loop above recorded where Day landed.
		shadowOf(list).performItemClick(day);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(picker.isShowing());
		assertEquals("Day", picker.getSelected());
		assertTrue(((CheckableRelativeLayout) list.getChildAt(day)).isChecked());
	}
}

/*
 * Inflates every layout listed in R.layout and collects each failure as the layout's name with its
 * exception. Comparing that list with an empty one reports all broken layouts in a single run
 * instead of stopping at the first.
 */
package com.quamevio.dejiaassistant.walk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout of the app inflates: the views it names exist, with the resources they use. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		// A started activity supplies the context for the inflater, so layouts that refer to theme
		// attributes resolve against the app's theme.
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> broken = new ArrayList<String>();
		for (Field layout : R.layout.class.getFields()) {
			try {
				// A fresh parent with attachToRoot false lets the root's layout params be resolved
				// without adding the view anywhere.
				inflater.inflate(layout.getInt(null), new FrameLayout(activity), false);
			} catch (RuntimeException e) {
				broken.add(layout.getName() + ": " + e);
			}
		}
		assertEquals(new ArrayList<String>(), broken);
	}
}

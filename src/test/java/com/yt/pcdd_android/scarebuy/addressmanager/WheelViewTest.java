/*
 * Checks that WheelView keeps its current item inside the adapter's range and tells its changing
 * listeners once for each real change, never for a call that leaves the item where it was.
 */
package com.yt.pcdd_android.scarebuy.addressmanager;

import static org.junit.Assert.assertEquals;

import com.yt.pcdd_android.scarebuy.addressmanager.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	@Test
	public void currentItemChangesAreClampedAndToldOnce() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		// Each notice is recorded as "old>new", so the whole sequence of changes can be compared
		// as one string.
		final List<String> told = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				told.add(oldValue + ">" + newValue);
			}
		});
		wheel.setCurrentItem(2); // no adapter yet: nothing to select
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(),
				new String[] { "a", "b", "c", "d" }));
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(99);
		wheel.setCurrentItem(-5);
		// Traced: with no adapter the first call selects nothing; 2 moves 0 to 2; a second 2 is no
		// change and is not told; 99 is clamped to the last index 3; -5 is clamped to 0.
		assertEquals("[0>2, 2>3, 3>0]", told.toString());
		assertEquals(0, wheel.getCurrentItem());
	}
}

/*
 * Checks the app list screen against the filter saved in the shared preferences. Packages are
 * registered with Robolectric's package manager, the activity is built through its full start-up
 * so its adapter lists them, and a row's checkbox is toggled to see what the adapter writes under
 * "size" and "valueOfPackageName" plus an index. Rows are found by package name, so the tests do
 * not depend on list order.
 */
package com.fenronex.flash.blink.alerts;

import static com.fenronex.flash.blink.alerts.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllAppsListActivityTest {

	/**
	 * Adds a minimal package to the shadow package manager, so getInstalledApplications returns it
	 * under this package name.
	 */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Builds the view of the first item whose package matches, with no recycled view or parent;
	 * fails the test if the package is not listed.
	 */
	static android.view.View row(ListAdapter adapter, String packageName) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (packageName.equals(((ApplicationInfo) adapter.getItem(i)).packageName))
				return adapter.getView(i, null, null);
		throw new AssertionError(packageName + " is not listed");
	}

	@Test
	public void checkingAnInstalledAppSavesItAsTheFilter() {
		install("com.example.chat");
		ListAdapter apps = Robolectric.buildActivity(AllAppsListActivity.class).setup().get().getListAdapter();
		android.view.View chat = row(apps, "com.example.chat");
		assertEquals("com.example.chat", ((TextView) chat.findViewById(R.id.app_paackage)).getText().toString());
		((CheckBox) chat.findViewById(R.id.cb_app)).setChecked(true);
		assertEquals(1, prefs().getInt("size", 0));
		assertEquals("com.example.chat", prefs().getString("valueOfPackageName0", null));
	}

	@Test
	public void aChosenAppStartsCheckedAndUncheckingRemovesIt() {
		install("com.example.chat");
		install("com.example.mail");
		// Saves two chosen packages at indexes 0 and 1 before the activity starts, so the adapter
		// sees them while building its rows.
		prefs().edit().putInt("size", 2).putString("valueOfPackageName0", "com.example.chat")
				.putString("valueOfPackageName1", "com.example.mail").commit();
		ListAdapter apps = Robolectric.buildActivity(AllAppsListActivity.class).setup().get().getListAdapter();
		CheckBox chat = (CheckBox) row(apps, "com.example.chat").findViewById(R.id.cb_app);
		assertTrue(chat.isChecked());
		// The test app's own package is listed too but was never chosen, so its box starts
		// unchecked.
		assertFalse(((CheckBox) row(apps, getOwnPackage()).findViewById(R.id.cb_app)).isChecked());
		chat.setChecked(false);
		// Removing index 0 of two leaves one entry, and the mail package moves down to index 0
		// rather than leaving a gap.
		assertEquals(1, prefs().getInt("size", 0));
		assertEquals("com.example.mail", prefs().getString("valueOfPackageName0", null));
	}

	static String getOwnPackage() {
		return RuntimeEnvironment.getApplication().getPackageName();
	}
}

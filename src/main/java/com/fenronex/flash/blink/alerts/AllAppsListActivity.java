package com.fenronex.flash.blink.alerts;

import android.app.ListActivity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Lists the installed applications with a checkbox each; the adapter saves the checked packages as
 * the filter that AccessibilityDetectorActivity reads.
 */
public class AllAppsListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ApplicationAdapterActivity(this, R.layout.snippet_list_row,
				getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)));
	}
}

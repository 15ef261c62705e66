/*
 * Lists installed apps, each with a checkbox, and saves the checked package names to the shared
 * preferences that the accessibility service reads. The constructor loads the saved names (the
 * count under "size", entry i under "valueOfPackageName" plus i) and builds checkList, one flag
 * per app in appsList order. getView fills a row and attaches a listener. On each toggle, the
 * listener updates checkList and the in-memory list, removes duplicates and rewrites every entry
 * plus the count.
 */
package com.fenronex.flash.blink.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ApplicationAdapterActivity extends ArrayAdapter<ApplicationInfo> {

	SharedPreferences settings;

	public static final String PREFS_NAME = "flash_alert_pref";
	SharedPreferences.Editor editor;
	/**
	 * Package names as saved so far; changed in memory by each checkbox toggle, then written back
	 * whole.
	 */
	ArrayList<String> appFilter;
	public static final String KEY_p_id = "flash_alert";

	private List<ApplicationInfo> appsList = null;
	/**
	 * One flag per entry of appsList at the same index; getView reads it to restore each row's
	 * box, since row views are reused.
	 */
	private ArrayList<Boolean> checkList;
	private Context context;
	private PackageManager packageManager;

	public ApplicationAdapterActivity(Context context, int textViewResourceId,
			List<ApplicationInfo> appsList) {
		super(context, textViewResourceId, appsList);
		checkList = new ArrayList<Boolean>();
		this.context = context;
		this.appsList = appsList;
		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		packageManager = context.getPackageManager();
		appFilter = new ArrayList<String>();
		int size = settings.getInt("size", 0);
		if (size > 0) {
			for (int j = 0; j < size; j++) {
				appFilter.add(settings.getString("valueOfPackageName" + j,
						"abc"));
				Log.i("*appFilter*__", appFilter.get(j));
			}
		}
		// Both branches add exactly one flag per app, which keeps checkList aligned with appsList.
		if (size > 0) {
			for (int i = 0; i < appsList.size(); i++) {
				String app_pkg_name = appsList.get(i).packageName;
				if (appFilter.contains(app_pkg_name)) {
					checkList.add(i, true);
					Log.i("*abcd*__", app_pkg_name);
				} else {
					checkList.add(i, false);
				}

			}
		} else {
			for (int i = 0; i < appsList.size(); i++) {
				checkList.add(i, false);

			}
		}
	}

	@Override
	public int getCount() {
		return ((appsList != null) ? appsList.size() : 0);
	}

	@Override
	public ApplicationInfo getItem(int position) {
		return ((appsList != null) ? appsList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A reused row keeps its old contents and listener, so every view in it is set again
		// below.
		if (null == view) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.snippet_list_row, null);

		}

		final ApplicationInfo data = appsList.get(position);
		if (null != data) {
			TextView appName = (TextView) view.findViewById(R.id.app_name);
			TextView packageName = (TextView) view
					.findViewById(R.id.app_paackage);
			ImageView iconview = (ImageView) view.findViewById(R.id.app_icon);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_app);
			checkBox.setTag(position);
			// Replaces the listener left on a reused box, so each toggle acts on the app now shown
			// in this row.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String packagename = data.packageName;
					int position1 = (Integer) buttonView.getTag();
					if (buttonView.isChecked()) {
						checkList.set(position, true);
						appFilter.add(packagename);
						Log.i("__@aaa@@__", packagename);

					} else {
						// Unchecking a package that is not in the list leaves both the list and
						// checkList unchanged.
						if (appFilter.contains(packagename)) {
							appFilter.remove(packagename);
							checkList.set(position1, false);

							Log.i("__@bbb@@__", packagename);
						}
					}
					settings = context.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);
					editor = settings.edit();
					// Remove Duplicates
					HashSet<String> hs = new HashSet<String>();
					hs.addAll(appFilter);
					appFilter.clear();
					appFilter.addAll(hs);
					// store the selected package names
					for (int i = 0; i < appFilter.size(); i++) {
						editor.putString("valueOfPackageName" + i,
								appFilter.get(i));
					}

					editor.putInt("size", appFilter.size());

					editor.commit();

				}

			});

			// The listener is attached first, so if this flips a reused box, it fires and saves
			// this row's stored state again.
			checkBox.setChecked(checkList.get(position));

			appName.setText(data.loadLabel(packageManager));
			packageName.setText(data.packageName);
			iconview.setImageDrawable(data.loadIcon(packageManager));

		}
		return view;
	}

}

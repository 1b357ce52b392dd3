/*
 * Hosts the manager connect flow. The first screen is the publication list when a stored session
 * ID exists, and the login fragment otherwise. The session state lives in Preferences under
 * "manager_session_id". That key also decides whether the logout menu item is visible, and logout
 * removes it. A back stack listener refreshes the menu whenever fragments change, and onDestroy
 * removes that listener.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.commons.preferences.Preferences;

public class PurpleManagerConnectActivity extends PurpleBaseActivity implements FragmentManager.OnBackStackChangedListener {
	/**
	 * Set when the base class calls setComponent, which injects this activity. That must happen
	 * before onCreate reads the field.
	 */
	Preferences preferences;

	@Override
	protected void setComponent(PurpleActivityComponent component) {
		component.inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When updateSkipLifecycle returns true, no layout, fragment or listener is set up.
		if (!updateSkipLifecycle()) {
			setContentView(R.layout.activity_purple_manager_connect);
			// Only on the first creation; after recreation the fragment manager restores the
			// existing fragment, so adding another would duplicate it.
			if (savedInstanceState == null) {
				if (hasManagerSession()) {
					// The "" fallback applies only if the key disappears between the contains
					// check and this read.
					String sessionId = this.preferences.getString("manager_session_id", "");
					getSupportFragmentManager().beginTransaction().add(R.id.container, ManagerPublicationsFragment.newInstance(sessionId)).commit();
				} else {
					getSupportFragmentManager().beginTransaction().add(R.id.container, LoginFragment.newInstance()).commit();
				}
			}
			getSupportFragmentManager().addOnBackStackChangedListener(this);
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.manager_connect_actionbar_title_android);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.purple_manager_logo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_preview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Handles logout here; every other item, including Up, goes to the base class.
		if (item.getItemId() == R.id.action_logout) {
			logout();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Recomputed each time the menu is prepared, so the item hides once the session key is
		// removed.
		menu.findItem(R.id.action_logout).setVisible(hasManagerSession());
		return true;
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the fragment manager's listeners, so a destroyed activity
		// receives no more back stack callbacks.
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void onBackStackChanged() {
		// Forces onPrepareOptionsMenu to run again, so logout visibility follows the current
		// session state.
		supportInvalidateOptionsMenu();
	}

	private boolean hasManagerSession() {
		return this.preferences.contains("manager_session_id");
	}

	/**
	 * Clears the stored session and email, then closes the activity. The next launch therefore
	 * starts at the login fragment.
	 */
	public void logout() {
		this.preferences.remove("manager_session_id");
		this.preferences.remove("manager_email");
		finish();
	}
}

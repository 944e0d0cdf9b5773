package net.valdelor.cricket2015;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import net.valdelor.cricket2015.database.Sync;

/**
 * This is the main activity which does literally everything for our 
 * application except databases. Databases are filled by calling Sync Class
 * 
 */

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * ID's for the navigation menu
	 */
	public static final int GROUP_STAGE_START = 0;
	/**
	 * Drawer positions 0 to 1 are group sections, 2 to 5 final stage sections, and 6 is today.
	 */
	public static final int GROUP_STAGE_END = 1;
	public static final int FINAL_STAGE_START = 2;
	public static final int FINAL_STAGE_END = 5;
	/**
	 * Favourites and now playing use large IDs so they can never equal a drawer position.
	 */
	public static final int FAV_CONST = 88889;
	public static final int NOW_PLAYING_CONST = 88777;
	public static final int TODAY_PLAYING_CONST = 6;
	public static final int SETTINGS_REQUEST_CODE = 2;

	/**
	 * Start time of the first match in the tournament, in milliseconds.
	 */
	private static final long first_match_date = 1423864800000L;

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private MenuItem menuItem;

	/**
	 * Fullscreen status (on or off)
	 */
	private boolean fullscreen;

	/**
	 * Used to determine exit with 2 times back-end
	 */
	private long lastPress;

	/**
	 * Used to store title of current Fragment
	 */
	private CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// Sync automatically only once the first match has started
		if (System.currentTimeMillis() > first_match_date) {
			// Before the first match no automatic sync runs. The refresh button still syncs on
			// demand.
			Sync mSync = new Sync(this, mNavigationDrawerFragment);
			mSync.getAll();
		}

		fullscreen = false;

		Button toggle_fs = (Button) findViewById(R.id.full_screen);

		toggle_fs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFullscreen();
				// Read after toggleFullscreen has flipped the flag, so the icon matches the new
				// state.
				if (fullscreen) {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.ic_fullscreen_exit_grey600_48dp));
				} else {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.ic_fullscreen_grey600_48dp));
				}

			}
		});
	}

	/**
	 * This function is called whenever new Fragment (item in navigation drawer
	 * menu) is selected
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {

		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Positions outside these ranges leave the current fragment in place.
		if ((position >= GROUP_STAGE_START && position <= FINAL_STAGE_END)
				|| position == FAV_CONST || position == NOW_PLAYING_CONST
				|| position == TODAY_PLAYING_CONST) {
			// Unlike commit, this does not throw if the state has already been saved, but that
			// change may be lost on restore.
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, GroupFragment.newInstance(position))
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Switches the refresh icon in the action bar to a progress bar and back
	 * 
	 * @param on
	 *            true - on, false - off
	 */
	public void switchLoadingIcon(boolean on) {
		// menuItem stays null until the menu has been inflated, and the menu is not inflated while
		// the drawer is open.
		if ((menuItem != null) && (!mNavigationDrawerFragment.isDrawerOpen())) {
			if (on) {
				MenuItemCompat.setActionView(menuItem, R.layout.progressbar);
				MenuItemCompat.expandActionView(menuItem);
			} else {
				MenuItemCompat.collapseActionView(menuItem);
				MenuItemCompat.setActionView(menuItem, null);
			}
		}
	}

	public String onSectionAttached(int number) {
		if (number == FAV_CONST) {
			mTitle = getResources().getString(R.string.favorites);
		} else if (number == NOW_PLAYING_CONST) {
			mTitle = getResources().getString(R.string.now_playing);
		} else if (number == TODAY_PLAYING_CONST) {
			mTitle = getResources().getString(R.string.today_playing);
		} else {
			// Any other number indexes drawer_items directly, so the array must have an entry for
			// every drawer section ID.
			mTitle = getResources().getStringArray(R.array.drawer_items)[number];
		}
		return mTitle.toString();
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			menuItem = menu.findItem(R.id.action_refresh);

			// The menu can be rebuilt during a sync, so the spinner is restored from the shared
			// Sync flag.
			switchLoadingIcon(Sync.isWorking);

			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch (id) {
		// Handle refresh button
		case R.id.action_refresh:
			// Each press starts a new Sync. Any guard against overlapping syncs would be inside
			// Sync.
			Sync mSync = new Sync(this, mNavigationDrawerFragment);
			mSync.getAll();
			break;

		case R.id.action_fav:
			mTitle = getResources().getString(R.string.favorites);
			getSupportActionBar().setTitle(mTitle);
			// Sets the title now, because the fragment for this ID will set the same title again
			// when it attaches.
			mNavigationDrawerFragment.selectItem(FAV_CONST);
			break;
		case R.id.action_now_playing:
			mTitle = getResources().getString(R.string.now_playing);
			getSupportActionBar().setTitle(mTitle);
			mNavigationDrawerFragment.selectItem(NOW_PLAYING_CONST);
			break;

		// Show settings
		case R.id.action_settings:
			Intent i = new Intent(this, SettingsActivity.class);
			startActivityForResult(i, SETTINGS_REQUEST_CODE);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void toggleFullscreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// The window flag and the action bar are changed together, so both stay in the same state.
		if (!fullscreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getSupportActionBar().hide();
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getSupportActionBar().show();
		}
		getWindow().setAttributes(attrs);
		// Flipped only after the window is updated, so fullscreen always describes the current
		// window.
		fullscreen = !fullscreen;
	}

	@Override
	public void onBackPressed() {
		// The first back press opens the drawer. Exiting is only possible from the open drawer.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.openDrawer();
		} else {
			// Exit twice
			long t = System.currentTimeMillis();
			// lastPress starts at 0, so the first press always shows the hint. A second press
			// within 5000 ms exits.
			if (t - lastPress > 5000) {
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.exit_info),
						Toast.LENGTH_LONG).show();
				lastPress = t;
			} else {
				super.onBackPressed();
			}
		}
	}
}

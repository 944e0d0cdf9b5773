package net.valdelor.cricket2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.valdelor.cricket2015.database.MyDataSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Test helper: starts the app as the launcher does and reads what it shows. */
class Screen {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity of the manifest's MAIN/LAUNCHER entry and waits for the launch sync. */
	static MainActivity start() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		MainActivity activity = (MainActivity) Robolectric.buildActivity(type, launch).setup().get();
		settle();
		return activity;
	}

	/** Waits for the background tasks started so far, then runs what they posted. */
	static void settle() throws Exception {
		FutureTask<Void> barrier = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(barrier);
		barrier.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs SQL on the app's database, values passed as parameters. */
	static void sql(String sql, Object... args) {
		MyDataSource data = new MyDataSource(app());
		data.open();
		data.getDatabase().execSQL(sql, args);
		data.close();
	}

	/** Runs a second of frames, so the drawer's slide finishes. */
	static void frames(Activity activity) {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.findViewById(R.id.drawer_layout).computeScroll();
		}
	}

	static ListView matches(Activity activity) {
		return (ListView) activity.findViewById(R.id.matches);
	}

	static View row(Activity activity, int position) {
		ListView list = matches(activity);
		return list.getAdapter().getView(position, null, list);
	}

	static void click(Activity activity, int position) {
		ListView list = matches(activity);
		list.performItemClick(row(activity, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

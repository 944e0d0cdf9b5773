/*
 * Turns each Match into a list row showing the date, both teams with flags and points, and a star
 * that is filled or outlined depending on whether the match id is in the favourites list.
 * GroupFragment reads data and fav straight from this adapter and changes fav, so the next redraw
 * shows its changes.
 */
package net.valdelor.cricket2015;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.valdelor.cricket2015.database.Match;

public class MyListAdapter extends ArrayAdapter<Match> {
	Context context;
	int layoutResourceId;
	/**
	 * Read directly by GroupFragment to find the tapped Match by its position.
	 */
	List<Match> data = null;
	/**
	 * Favourite match ids as Integer values, checked against ids cast to int.
	 */
	List<Integer> fav = null;

	public MyListAdapter(Context context, int layoutResourceId,
			List<Match> data, List<Integer> fav) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.fav = fav;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ItemHolder holder = null;

		// A new row has its child views looked up once and cached in an ItemHolder on its tag; a
		// recycled row reuses that holder.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ItemHolder();
			holder.item_date = (TextView) row.findViewById(R.id.item_date);
			holder.item_team_a = (TextView) row.findViewById(R.id.item_team_a);
			holder.item_team_b = (TextView) row.findViewById(R.id.item_team_b);
			holder.item_points_a = (TextView) row
					.findViewById(R.id.item_points_a);
			holder.item_points_b = (TextView) row
					.findViewById(R.id.item_points_b);
			holder.item_flag_a = (ImageView) row
					.findViewById(R.id.item_flag_a);
			holder.item_flag_b = (ImageView) row
					.findViewById(R.id.item_flag_b);
			holder.item_fav = (ImageView) row.findViewById(R.id.item_fav);
			row.setTag(holder);
		} else {
			holder = (ItemHolder) row.getTag();
		}

		Match mMatch = data.get(position);

		// Change format date if you need different view, timezone is taken from
		// your system
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getDefault());

		// date holds seconds, and multiplying by 1000L gives milliseconds in long arithmetic, so
		// 60 becomes 60000.
		holder.item_date.setText(sdf.format(new Date(mMatch.date * 1000L)));
		holder.item_team_a.setText(mMatch.team_a.name);
		holder.item_team_b.setText(mMatch.team_b.name);

		holder.item_points_a.setText(String.valueOf(mMatch.points_a));
		holder.item_points_b.setText(String.valueOf(mMatch.points_b));
		// The cast matters, because contains on an Integer list finds nothing for a boxed Long.
		if (fav.contains((int)mMatch.id)) {
			holder.item_fav.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_star_black_16dp));
		} else {
			holder.item_fav
					.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ic_star_outline_black_16dp));
		}

		// Each team's flag value is an index into this array, which is obtained and recycled once
		// per row.
		TypedArray flags = context.getResources().obtainTypedArray(R.array.flags);
		
		holder.item_flag_a.setImageDrawable(flags.getDrawable(mMatch.team_a.flag));
		holder.item_flag_b.setImageDrawable(flags.getDrawable(mMatch.team_b.flag));
		
		flags.recycle();

		return row;
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	static class ItemHolder {
		TextView item_date;
		TextView item_team_a;
		TextView item_team_b;
		TextView item_points_a;
		TextView item_points_b;
		ImageView item_flag_a;
		ImageView item_flag_b;
		ImageView item_fav;
	}
}

/*
 * Builds the view for one navigation section: group-stage sections fill a table with each team's
 * name, flag, won/drawn/lost record and points and then list that group's matches, while final
 * stage, favourites, now playing and today show only a match list. Matches come from MyDataSource,
 * which is opened and closed within each callback, and reach the screen through MyListAdapter
 * along with the list of favourite match ids. Tapping a match toggles it as a favourite, both in
 * the database and in the adapter's own list, so the list redraws without a reload. onAttach runs
 * before onCreateView and supplies the title shown above the group table.
 */
package net.valdelor.cricket2015;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import net.valdelor.cricket2015.database.Match;
import net.valdelor.cricket2015.database.MyDataSource;
import net.valdelor.cricket2015.database.Team;

/**
 * Shows either a group table with its matches or a plain list of matches,
 * depending on the section number.
 */

public class GroupFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Set in onAttach from MainActivity.onSectionAttached and used as the group table heading in
	 * onCreateView.
	 */
	private String mTitle;
	/**
	 * Copied from the arguments in onCreateView; onItemClick reads it to tell whether the
	 * favourites list is on screen.
	 */
	private int sectionNumber;
	private TableLayout group_table;
	private ListView matches;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static GroupFragment newInstance(int sectionNumber) {
		GroupFragment fragment = new GroupFragment();
		// The section number travels in the arguments bundle, which onCreateView and onAttach both
		// read back.
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Opened once here and closed only after every query and the adapter are done.
		MyDataSource data = new MyDataSource(getActivity()
				.getApplicationContext());
		data.open();

		// A placeholder that either branch below replaces with an inflated layout.
		View rootView = new View(getActivity().getApplicationContext());
		sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
		// Group Stage
		if (sectionNumber >= MainActivity.GROUP_STAGE_START
				&& sectionNumber <= MainActivity.GROUP_STAGE_END) {
			rootView = inflater.inflate(R.layout.fragment_group, container,
					false);

			((TextView) rootView.findViewById(R.id.group)).setText(mTitle);

			// Each team's flag value is an index into this array; it is recycled once the loop
			// ends.
			TypedArray flags = getResources().obtainTypedArray(R.array.flags);

			group_table = (TableLayout) rootView.findViewById(R.id.group_table);
			List<Team> mTeams = data.getGroup(sectionNumber);
			// Record cells read won/drawn/lost, so 3 wins, 1 draw and 2 losses show as "3/1/2".
			for (int i = 0; i < mTeams.size(); i++) {
				Team mTeam = mTeams.get(i);
				// Row 0 is not filled here, so team i goes into row i + 1; the layout needs at
				// least one more row than getGroup returns.
				TableRow mRow = (TableRow) group_table.getChildAt(i + 1);
				
				// The first cell holds the flag image at child 1 and the team name at child 2.
				LinearLayout mLin = (LinearLayout) mRow.getChildAt(0);

				((TextView) mLin.getChildAt(2)).setText(mTeam.name);
				((ImageView) mLin.getChildAt(1))
						.setImageDrawable(flags.getDrawable(mTeam.flag));

				((TextView) mRow.getChildAt(1)).setText(String.valueOf(mTeam.won) + "/" + String.valueOf(mTeam.drawn) + "/" + String.valueOf(mTeam.lost));
				((TextView) mRow.getChildAt(2)).setText(String.valueOf(mTeam.points));
				
			}
			
			flags.recycle();
		}
		// Final stage, favorites, now playing or today
		else if ((sectionNumber >= MainActivity.FINAL_STAGE_START
				&& sectionNumber <= MainActivity.FINAL_STAGE_END)
				|| sectionNumber == MainActivity.FAV_CONST
				|| sectionNumber == MainActivity.NOW_PLAYING_CONST
				|| sectionNumber == MainActivity.TODAY_PLAYING_CONST) {
			rootView = inflater.inflate(R.layout.fragment_match, container,
					false);
		}

		matches = (ListView) rootView.findViewById(R.id.matches);
		// Fetched for every section: it selects the favourites section's matches and lets the
		// adapter mark favourites.
		List<Integer> fav = data.getFavourites();
		List<Match> values;
		if (sectionNumber == MainActivity.FAV_CONST) {
			values = data.getMatches(fav);
			Log.d("section", "not today fav");
		} else if (sectionNumber == MainActivity.NOW_PLAYING_CONST) {
			values = data.getNowPlaying();
			Log.d("section", "not today now " + String.valueOf(sectionNumber));
		} else if (sectionNumber == MainActivity.TODAY_PLAYING_CONST) {
			values = data.getToday();
			Log.d("section", "today");
		} else {
			values = data.getMatches(sectionNumber);
			Log.d("section", "not today section " + String.valueOf(sectionNumber));
		}
		
		// An empty result hides the list and shows the no_matches view; the group layout otherwise
		// keeps its own default visibility.
		if (values.size() == 0){
			rootView.findViewById(R.id.matches).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_matches).setVisibility(View.VISIBLE);
		} else if ((sectionNumber >= MainActivity.FINAL_STAGE_START && sectionNumber <= MainActivity.FINAL_STAGE_END)
				|| sectionNumber == MainActivity.FAV_CONST
				|| sectionNumber == MainActivity.NOW_PLAYING_CONST
				|| sectionNumber == MainActivity.TODAY_PLAYING_CONST) {
			rootView.findViewById(R.id.matches).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.no_matches).setVisibility(View.GONE);
		}

		// The adapter holds this same fav list, which onItemClick then edits in place.
		MyListAdapter mListAdapter = new MyListAdapter(getActivity()
				.getApplicationContext(), R.layout.item_match, values, fav);

		matches.setAdapter(mListAdapter);
		matches.setOnItemClickListener(this);

		data.close();

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {

		MyListAdapter mAdapter = (MyListAdapter) parent.getAdapter();

		// Cast to int so that contains and indexOf on the Integer list compare like values; a
		// boxed Long never equals an Integer.
		int id = (int) mAdapter.data.get(position).id;
		// The match date is stored with the favourite.
		long date = mAdapter.data.get(position).date;

		MyDataSource data_source = new MyDataSource(getActivity().getBaseContext());
		data_source.open();
		
		if (mAdapter.fav.contains(id)) {
			data_source.deleteFavourite(id);
			// The index form of remove is used, because remove(id) with an int would remove by
			// position, not by value.
			mAdapter.fav.remove(mAdapter.fav.indexOf(id));
			// In the favourites section an unfavourited match also leaves the list.
			if (sectionNumber == MainActivity.FAV_CONST) {
				mAdapter.remove(mAdapter.data.get(position));
			}
			mAdapter.notifyDataSetChanged();
		} else {
			data_source.addFavourite(id, date);
			mAdapter.fav.add(id);
			mAdapter.notifyDataSetChanged();
			parent.invalidate();
		}
		
		data_source.close();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be MainActivity for this cast to succeed.
		mTitle = ((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

}

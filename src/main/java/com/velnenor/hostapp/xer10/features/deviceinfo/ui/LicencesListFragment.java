/*
 * Lists licences for the bundled software components, pairing each title in
 * R.array.licences_titles with the string resource ID at the same index in R.array.licences. The
 * list is built in onAttach, and a tap starts LicenceActivity with that ID under LICENCE_EXTRA,
 * where LicenceFragment reads it back.
 */
package com.velnenor.hostapp.xer10.features.deviceinfo.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows a list of all the licences for the software components that are used in XER
 */
public class LicencesListFragment extends ListFragment {

    private LicencesAdapter mLicencesAdapter;

    /**
     * Intent and argument key shared with LicenceFragment, which reads the licence resource ID
     * under it.
     */
    public static final String LICENCE_EXTRA = "LICENCE_EXTRA";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Set before the list view exists; ListFragment keeps the adapter and attaches it once the
        // view is created.
        mLicencesAdapter = new LicencesAdapter(activity);
        setListAdapter(mLicencesAdapter);

        // Runs after super.onAttach, so getActivity already returns the activity that loadLicences
        // needs.
        loadLicences();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadLicences() {
        List<LicenceItem> licenceItems = new ArrayList<>();
        // The two arrays are index-aligned and the loop runs over the titles' length, so each
        // title needs a licence entry at the same index; a licence entry that is not a resource
        // yields ID 0.
        TypedArray licenceTitles = getActivity().getResources()
                .obtainTypedArray(R.array.licences_titles);
        TypedArray licences = getActivity().getResources().obtainTypedArray(R.array.licences);
        for (int i = 0; i < licenceTitles.length(); i++) {
            licenceItems.add(new LicenceItem(licenceTitles.getString(i),
                                             licences.getResourceId(i, 0)));
        }
        // TypedArrays are returned to the pool once read, as the API requires.
        licenceTitles.recycle();
        licences.recycle();
        // Clearing first means a repeated attach replaces the rows instead of duplicating them.
        mLicencesAdapter.clear();
        mLicencesAdapter.addAll(licenceItems);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Reads from getListView, which is the same list passed in as l.
        LicenceItem item = (LicenceItem) getListView().getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), LicenceActivity.class);
        // Passes the string resource ID, not the text; the licence screen resolves it.
        intent.putExtra(LICENCE_EXTRA, item.getId());
        getActivity().startActivity(intent);
    }

    private class LicencesAdapter extends ArrayAdapter<LicenceItem> {
        private LayoutInflater mLayoutInflater;

        public LicencesAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            View view;

            // Make use of the convertView to re-use older inflated views. Need to check if it is
            // null or not.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Every row uses one layout, so no view-type handling is needed and only the title
                // is set.
                view = mLayoutInflater
                        .inflate(R.layout.xer10_custom_single_line_preference, parent, false);
                viewHolder.title = (TextView) view.findViewById(android.R.id.title);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            LicenceItem item = getItem(position);

            viewHolder.title.setText(item.getTitle());

            return view;
        }
    }

    /**
     * Caches a row's title view in the view tag; this adapter fills in only title.
     */
    private static class ViewHolder {
        public TextView title;

        public TextView summary;

        public CheckBox checkBox;
    }

    /**
     * Pairs a display title with the string resource ID of that licence's text.
     */
    private static class LicenceItem {
        private final String mTitle;
        private final int mLicenceId;

        public LicenceItem(String title, int id) {
            mTitle = title;
            mLicenceId = id;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getId() {
            return mLicenceId;
        }

    }

}

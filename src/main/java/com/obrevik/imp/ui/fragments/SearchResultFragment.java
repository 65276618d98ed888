/*
 * Shows search results grouped as programs, people and venues in an expandable list, and opens the
 * detail screen of a tapped entry. setSearchModel may be called before the view exists: it always
 * stores the model, builds the groups only while the fragment is attached, and onResume builds
 * them again from the stored model. The group order in searchData is what onChildClick uses to map
 * a group index back to its list. A tap at or past the per-group display limit opens the whole
 * group in SimpleSearchResultFragment, handed over through the SearchActivity host.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.venue.VenueContentModel;
import com.obrevik.imp.ui.activities.SearchActivity;
import com.obrevik.imp.ui.list.ExpandableListAdapterForSearchResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchResultFragment extends Fragment implements ExpandableListView.OnChildClickListener{
    private SearchModel searchModel;
    private ExpandableListView expListView;
    /**
     * Maps each group header to its items in insertion order; rebuilt on every setSearchModel
     * call.
     */
    private HashMap<String, List> searchData;
    private TextView tvNoResult;

    public SearchResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());

        expListView = (ExpandableListView) rootView.findViewById(R.id.expandable_result);
        expListView.setOnChildClickListener(this);
        tvNoResult = (TextView) rootView.findViewById(R.id.tv_no_result);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setSearchModel(searchModel);
    }

    public void setSearchModel(SearchModel searchModel) {
        this.searchModel = searchModel;

        if(isAdded() && searchModel != null) {
            // A LinkedHashMap keeps the groups in the order they are added, which must match the
            // order the list shows them, because onChildClick looks up groups by index. Empty or
            // missing sections are skipped, so the indices shift: with no programs, group 0 is
            // people.
            searchData = new LinkedHashMap<>();

            if(searchModel.getProgram() != null && searchModel.getProgram().getItems().size() > 0) {
                searchData.put(getString(R.string.header_programs).toUpperCase(), searchModel.getProgram().getItems());
            }

            if(searchModel.getPerson() != null && searchModel.getPerson().items.size() > 0) {
                searchData.put(getActivity().getResources().getString(R.string.header_people).toUpperCase(), searchModel.getPerson().items);
            }

            if(searchModel.getVenue() != null && searchModel.getVenue().getItems().size() > 0) {
                searchData.put(getString(R.string.header_venues).toUpperCase(), searchModel.getVenue().getItems());
            }

            // The adapter gets the per-group limit from IMPApplication.getMaxSearchItem, the same
            // limit that onChildClick uses.
            ExpandableListAdapterForSearchResult listAdapter = new ExpandableListAdapterForSearchResult(getActivity(), searchData, IMPApplication.getMaxSearchItem());
            expListView.setAdapter(listAdapter);
            expListView.requestLayout();

            // A count above 0 means at least one non-empty group. Only the first group is
            // expanded; with no groups the no-result text shows instead.
            if(expListView.getAdapter().getCount() > 0) {
                expListView.expandGroup(0);
                tvNoResult.setVisibility(View.GONE);
            } else {
                tvNoResult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hands the full list to the next screen through the host's searchResultData field, so the
     * host must be a SearchActivity. The replace is added to the back stack, so Back returns to
     * these grouped results, and the second animation pair plays on that return.
     */
    private void showAllItems(List list) {
        ((SearchActivity)getActivity()).searchResultData = list;
        FragmentManager fm = getFragmentManager();
        SimpleSearchResultFragment simpleSearchResultFragment = new SimpleSearchResultFragment();
        fm.beginTransaction().
                setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
                        R.animator.slide_in_right, R.animator.slide_out_left)
                .replace(R.id.content_frame,simpleSearchResultFragment)
                .addToBackStack(simpleSearchResultFragment.getClass().getName())
                .commit();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // keySet order follows insertion, so groupPosition 1 with programs and people both present
        // maps to the people list.
        String key = (String) searchData.keySet().toArray()[ groupPosition ];
        List list = searchData.get(key);

        if(list.get(childPosition) instanceof PersonModel) {
            // Rows below the limit open the item, and a row at or past it lists the whole group.
            // Example with a limit of 5: positions 0 to 4 open a detail screen, and position 5
            // opens the full list.
            if(childPosition < IMPApplication.getMaxSearchItem()) {
                PersonModel actorModel = (PersonModel) list.get(childPosition);
                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
                intent.putExtra("actorId", actorModel.getActorId());
                startActivity(intent);
            } else {
                showAllItems(list);
            }
        } else if(list.get(childPosition) instanceof EventModel) {
            if(childPosition < IMPApplication.getMaxSearchItem()) {
                EventModel eventModel = (EventModel) list.get(childPosition);
                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
                intent.putExtra("programId", eventModel.getNetProgramId());
                startActivity(intent);
            } else {
                showAllItems(list);
            }
        } else if(list.get(childPosition) instanceof VenueContentModel) {
            if(childPosition < IMPApplication.getMaxSearchItem()) {
                VenueContentModel venueModel = (VenueContentModel) list.get(childPosition);
                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                intent.putExtra("venueId", venueModel.getServerName());
                startActivity(intent);
            } else {
                showAllItems(list);
            }
        }

        // Returning false leaves the click unconsumed, so the list's default handling still runs.
        return false;
    }
}

/*
 * Builds an event search form in which spinners for city, venue, category and subcategory, plus
 * two date fields, narrow an event query, and the Find button shows how many events match. On
 * resume it requests the city, venue and category lists. Each reply fills a spinner through
 * setupSpinner, using a SpinnerDataSourceParser that says how to read names and order numbers from
 * that model type. Every selection or date change writes into the single-slot selected lists or
 * the date fields and then calls getEventsCount, so the button's count follows the current
 * filters. Choosing a city re-requests venues, and choosing a category builds the subcategory
 * spinner from that category's own map. Find sends the same filters to the event list request and
 * passes the results, the program flag and the venues to another activity through
 * ObjectTransferManager.
 */
package com.obrevik.imp.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.LocationManager;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.IRefreshCallback;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.category.CategoryContainerModel;
import com.obrevik.imp.datamodels.category.CategoryModel;
import com.obrevik.imp.datamodels.category.CategoryParamModel;
import com.obrevik.imp.datamodels.category.SubCategoryModel;
import com.obrevik.imp.datamodels.city.CityContainerModel;
import com.obrevik.imp.datamodels.city.CityModel;
import com.obrevik.imp.datamodels.city.CityParamModel;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.venue.VenueModel;
import com.obrevik.imp.datamodels.venue.VenueParamModel;
import com.obrevik.imp.managers.ApiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the listener for all four spinners, both buttons and both date fields, and tells them
 * apart by view id in onItemSelected, onClick and onFocusChange.
 */
public class FindFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,
        View.OnFocusChangeListener {

    private static final String TAG = "FindFragment";
    /**
     * Index of the prompt row, which showPrompt inserts at the front of a spinner list; the select
     * methods treat this row as clearing the filter, and clearViews moves the spinners back to it.
     */
    private static final short PROMPT_ITEM = 0;
    /**
     * PAGE and PER_PAGE are passed as the last two arguments of the count request; getEvents
     * passes eventCount and PAGE in those two places instead.
     */
    private static final short PAGE = 1;
    private static final short PER_PAGE = 1;

    /**
     * The chosen start and end days, set by checkDate only when a pick passes its checks and reset
     * by clearViews; each check compares a new pick against the other bound. from is static, so
     * its value is shared by every instance of the class and outlives a recreated fragment within
     * the same process.
     */
    private static Calendar from;
    private Calendar to;

    /**
     * True when both date fields are empty; it is recomputed before every count and list request
     * and sent with the results to the next screen.
     */
    private boolean isProgram;

    /**
     * Text of the last accepted row for each spinner, used to ignore a repeated report of the same
     * row; reset to null when the prompt row is chosen.
     */
    private String lastVenue;
    private String lastCity;
    private String lastCategory;

    private Spinner spCategory;
    private Spinner spSubCategory;
    private Spinner spCity;
    private Spinner spVenue;
    private EditText etToDate;
    private EditText etFromDate;
    private Button btnFind;

    /**
     * Whether each spinner was built with a prompt, set when its list arrives; when true, row 0
     * means no filter and real entries start at row 1.
     */
    private boolean hasPromptCities = false;
    private boolean hasPromptVenues = false;
    private boolean hasPromptCategories = false;
    private boolean hasPromptSubcategories = false;

    /**
     * Each list holds exactly one slot, created as null in initArrays and replaced through set(0,
     * ...), so the same list objects go into every EventParamModel. The city and venue slots hold
     * the row's display name, while the category and subcategory slots hold the model id; null
     * means no filter.
     */
    private List<String> selectedCategory;
    private List<String> selectedSubCategory;
    private List<String> selectedCity;
    private List<String> selectedVenue;

    /**
     * Model lists copied from the latest replies and used to map a chosen row's name back to its
     * model. Each stays null until its request succeeds, and subCategoryList stays null until a
     * category is chosen.
     */
    private List<CategoryModel>    categoryList;
    private List<SubCategoryModel> subCategoryList;
    private List<VenueModel>       venueList;
    /**
     * Rebuilt for each Find reply and handed to the results screen.
     */
    private List<EventModel>       eventList;

    /**
     * Clears focus from both date fields when a date dialog is cancelled, so the next tap on a
     * field gives it focus again and reopens the dialog.
     */
    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * Used only as a busy indicator: initSwipeRefresh disables it, and the request callbacks
     * switch it on and off.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Latest count from the count request; it is -1 until the first reply arrives, and
     * showEventsCount leaves the button text alone while it is -1. getEvents sends this value with
     * the list request, so pressing Find before any count arrives sends -1.
     */
    private int eventCount = -1;

    /**
     * Wrapper around the subcategory spinner, shown when a category with a model is chosen and
     * hidden when the category prompt is chosen.
     */
    private LinearLayout llSubcategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before inflating so the inflated layout's strings follow the language that
        // UIManager holds.
        IMPApplication.changeLanguage(UIManager.getLanguage());

        View rootView = inflater.inflate(R.layout.fragment_find, container, false);

        initListener();
        initSwipeRefresh(rootView);
        initArrays();
        initViews(rootView);

        return rootView;
    }

    private void initListener() {
        onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                etFromDate.clearFocus();
                etToDate.clearFocus();
            }
        };
    }

    /**
     * Requests fresh city, venue and category lists and the current count each time the fragment
     * comes back to the front, refilling what onPause emptied.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupViews();
        getEventsCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A list that is still null raises an exception here that the catch swallows; the clearing
        // stops at that list and leaves any later list as it was.
        try {
            categoryList.clear();
            subCategoryList.clear();
            venueList.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Gives each selected list its single slot, starting at null so the first count request
     * carries no filters.
     */
    private void initArrays() {
        selectedCategory = new ArrayList<>(1);
        selectedCategory.add(null);

        selectedCity = new ArrayList<>(1);
        selectedCity.add(null);

        selectedVenue = new ArrayList<>(1);
        selectedVenue.add(null);

        selectedSubCategory = new ArrayList<>(1);
        selectedSubCategory.add(null);
    }

    private void initViews(View rootView) {
        spCity = (Spinner) rootView.findViewById(R.id.spnCity);
        spVenue = (Spinner) rootView.findViewById(R.id.spnVenue);
        spCategory = (Spinner) rootView.findViewById(R.id.spnCategory);
        spSubCategory = (Spinner) rootView.findViewById(R.id.spnSubCategory);
        etFromDate = (EditText) rootView.findViewById(R.id.etFromDate);
        etToDate = (EditText) rootView.findViewById(R.id.etToDate);

        llSubcategory = (LinearLayout) rootView.findViewById(R.id.llFindSubcategory);

        // Without a key listener the date fields take no typed input, so a date only enters
        // through the picker and checkDate.
        etToDate.setKeyListener(null);
        etFromDate.setKeyListener(null);

        LinearLayout llVenue = (LinearLayout) rootView.findViewById(R.id.ll_find_venue);
        LinearLayout llCity = (LinearLayout) rootView.findViewById(R.id.ll_find_city);
        LinearLayout llCategory = (LinearLayout) rootView.findViewById(R.id.ll_find_category);
        LinearLayout llDate = (LinearLayout) rootView.findViewById(R.id.ll_find_date);

        btnFind = (Button) rootView.findViewById(R.id.btnFind);
        btnFind.setOnClickListener(this);

        Button btnClear = (Button) rootView.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);

        // Stays disabled until a category with a matching model is chosen.
        spSubCategory.setEnabled(false);

        spCity.setOnItemSelectedListener(this);
        spVenue.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spSubCategory.setOnItemSelectedListener(this);

        etFromDate.setOnFocusChangeListener(this);
        etToDate.setOnFocusChangeListener(this);

        // Each filter row is hidden when the application does not allow that filter; only the
        // visibility of the row changes, and its spinner keeps its listener.
        if (!IMPApplication.isFindCityAllowed()) {
            llCity.setVisibility(View.GONE);
        }
        if (!IMPApplication.isFindVenuesAllowed()) {
            llVenue.setVisibility(View.GONE);
        }
        if (!IMPApplication.isFindCategoryAllowed()) {
            llCategory.setVisibility(View.GONE);
        }
        if (!IMPApplication.isFindSubcategoryAllowed()) {
            llSubcategory.setVisibility(View.GONE);
        }
        if (!IMPApplication.isFindDateAllowed()) {
            llDate.setVisibility(View.GONE);
        }
    }

    /**
     * All three requests use the same prompt text, so each spinner gets a prompt row at index 0
     * when that text is non-empty.
     */
    private void setupViews() {
        getCities(getResources().getString(R.string.hint_choose));
        getVenues(getResources().getString(R.string.hint_choose));
        getCategories(getResources().getString(R.string.hint_choose));
    }

    /**
     * Disabled so the user cannot pull to refresh; the request callbacks enable it only while they
     * show progress.
     */
    private void initSwipeRefresh(View v){
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_find_swipe_refresh_layout);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
    }

    /**
     * Fetches all cities. On success it rebuilds the spinner and, if the device's current city is
     * among them, selects it. isAdded() skips replies that arrive after the fragment has left its
     * activity.
     */
    private void getCities(final String cityPrompt) {
        ApiManager.getObreVikApi().get_city_list(new CityParamModel(), new CallbackBase<CityContainerModel>(
                                getActivity(), getTargetFragment(), new IRefreshCallback() {
                            @Override
                            public void setRefreshing(boolean isEnabled) {
                                mSwipeRefreshLayout.setEnabled(isEnabled);
                                mSwipeRefreshLayout.setRefreshing(isEnabled);
                            }
                        }) {
                    @Override
                    public void onSuccess(CityContainerModel cityContainerModel) {
                        if (isAdded()) {
                            hasPromptCities = hasPrompt(cityPrompt);
                            setupCitySpinner(cityContainerModel, cityPrompt);
                            setCityFromLocation(cityContainerModel);
                        }
                    }
                });
    }

    /**
     * Fetches venues for the city in selectedCity's slot, or with null when no city is chosen.
     * While the request runs, Find loses its click listener and is dimmed; setupVenueSpinner
     * restores both, so Find stays inactive until a venue reply succeeds.
     */
    private void getVenues(final String venuePrompt) {
        ApiManager.getObreVikApi().get_venue_list(
                new VenueParamModel(selectedCity.get(0), true, 0),
                new CallbackBase<VenueContainerModel>(
                        getActivity(), getTargetFragment(), new IRefreshCallback() {
                    @Override
                    public void setRefreshing(boolean isEnabled) {
                        mSwipeRefreshLayout.setEnabled(isEnabled);
                        mSwipeRefreshLayout.setRefreshing(isEnabled);
                    }
                }) {
            @Override
            public void onPreExecute() throws Exception {
                super.onPreExecute();
                btnFind.setOnClickListener(null);
                btnFind.setAlpha(0.6f);
            }

            @Override
            public void onSuccess(VenueContainerModel venueContainerModel) {
                if (isAdded()) {
                    hasPromptVenues = hasPrompt(venuePrompt);
                    // The venue models sit in the reply's "venue_list" map, and the same map feeds
                    // the spinner.
                    venueList = new ArrayList<>(venueContainerModel.get("venue_list").values());
                    setupVenueSpinner(venueContainerModel, venuePrompt);
                }
            }
        });
    }

    /**
     * Fetches all categories; categoryList keeps the models so that selectCategoryFromSpinner can
     * find the one behind a chosen name.
     */
    private void getCategories(final String categoryPrompt) {
        ApiManager.getObreVikApi().get_categories(
                new CategoryParamModel(),
                new CallbackBase<CategoryContainerModel>(getActivity(),
                        getTargetFragment(), new IRefreshCallback() {
                    @Override
                    public void setRefreshing(boolean isEnabled) {
                        mSwipeRefreshLayout.setEnabled(isEnabled);
                        mSwipeRefreshLayout.setRefreshing(isEnabled);
                    }
                }) {
            @Override
            public void onSuccess(CategoryContainerModel categoryContainerModel) {
                if (isAdded()) {
                    hasPromptCategories = hasPrompt(categoryPrompt);
                    categoryList = new ArrayList<>(categoryContainerModel.values());
                    setupCategorySpinner(categoryContainerModel, categoryPrompt);
                }
            }
        });
    }

    /**
     * Builds the subcategory spinner from the chosen category's own map, without a request.
     * subCategoryList holds every subcategory, including ones the spinner leaves out, for the name
     * lookup in selectSubcategoryFromSpinner.
     */
    private void getSubCategories(CategoryModel categoryModel, final String subcategoryPrompt) {
        hasPromptSubcategories = hasPrompt(subcategoryPrompt);
        subCategoryList = new ArrayList<>();
        subCategoryList.addAll(categoryModel.getSubcategories().values());

        // Sorted by sort order, as the spinner rows are.
        Collections.sort(subCategoryList, new Comparator<SubCategoryModel>() {
            @Override
            public int compare(SubCategoryModel lhs, SubCategoryModel rhs) {
                return (lhs.getSortOrder() > rhs.getSortOrder()) ? 1 : -1;
            }
        });

        setupSubCatSpinner(categoryModel, subcategoryPrompt);
    }

    /**
     * Reacts to a city row. A real city stores its name, reloads venues for it and refreshes the
     * count; reporting the current city again returns before any of this. The prompt row clears
     * the city, puts the venue spinner back on its prompt and reloads venues with no city. Example
     * with a prompt: position 0 takes the clearing branch, and position 2 stores the name of the
     * second city row.
     */
    private void selectCityFromSpinner(AdapterView<?> parent, int position) {

        // Equivalent to: no prompt, or any row after the prompt.
        if ((hasPromptCities && position > PROMPT_ITEM)
                      || (!hasPromptCities)) {
            Log.d(TAG, "onitemselected city: " + parent.getItemAtPosition(position).toString());
            // The comparison uses display text, so two cities with the same name count as one.
            if (parent.getItemAtPosition(position).toString().equals(lastCity)) {
                return;
            }
            lastCity = parent.getItemAtPosition(position).toString();
            selectedCity.set(0, parent.getItemAtPosition(position).toString());
            getVenues(getResources().getString(R.string.hint_choose));
        } else {
            lastCity = null;
            spVenue.setSelection(PROMPT_ITEM);
            selectedCity.set(0, null);
            getVenues(getResources().getString(R.string.hint_choose));
        }

        getEventsCount();

    }

    /**
     * Handles a venue row like a city row but with no follow-up request: a venue name goes into
     * the slot, the prompt clears it, and a repeat of the current venue returns without refreshing
     * the count.
     */
    private void selectVenueFromSpinner(AdapterView<?> parent, int position) {

        if ((hasPromptVenues && position > PROMPT_ITEM)
                      || (!hasPromptVenues)) {
            Log.d(TAG, "onitemselected venue: " + parent.getItemAtPosition(position).toString());
            if (parent.getItemAtPosition(position).toString().equals(lastVenue)) {
                return;
            }
            lastVenue = parent.getItemAtPosition(position).toString();
            selectedVenue.set(0, parent.getItemAtPosition(position).toString());
        } else {
            lastVenue = null;
            selectedVenue.set(0, null);
        }

        getEventsCount();
    }

    /**
     * Maps the chosen name to a CategoryModel by scanning categoryList, keeping the last match.
     * Only when a model is found does it store the category id, enable and rebuild the subcategory
     * spinner and show its row. If none matches, for example after onPause emptied the list, the
     * filters stay as they were and only the count is refreshed. The prompt clears both the
     * category and subcategory slots and hides the subcategory row.
     */
    private void selectCategoryFromSpinner(AdapterView<?> parent, int position) {

        if ((hasPromptCategories && position > PROMPT_ITEM)
                      || (!hasPromptCategories)) {
            CategoryModel categoryModel = null;
            for (int i = 0; i < categoryList.size(); i++) {
                if (spCategory.getSelectedItem().toString().equals(categoryList.get(i).getName())) {
                    categoryModel = categoryList.get(i);
                }
            }
            if (categoryModel != null) {
                Log.d(TAG, "onitemselected category: " + parent.getItemAtPosition(position).toString());
                // The repeat check comes after the lookup, so a repeated name still scans the list
                // but returns before the count refresh.
                if (parent.getItemAtPosition(position).toString().equals(lastCategory)) {
                    return;
                }
                lastCategory = parent.getItemAtPosition(position).toString();
                selectedCategory.set(0, categoryModel.getId());
                spSubCategory.setEnabled(true);
                getSubCategories(categoryModel, getResources().getString(R.string.hint_choose));
                llSubcategory.setVisibility(View.VISIBLE);
            }
        } else {
            lastCategory = null;
            llSubcategory.setVisibility(View.GONE);
            selectedCategory.set(0, null);
            selectedSubCategory.set(0, null);
        }

        getEventsCount();
    }

    /**
     * Stores the id of the subcategory whose name matches the row, and the prompt clears the slot.
     * Every call refreshes the count, even when no name matched and the slot kept its old id.
     */
    private void selectSubcategoryFromSpinner(int position) {

        if ((hasPromptSubcategories && position > PROMPT_ITEM)
                      || (!hasPromptSubcategories)) {
            // The spinner lists only subcategories with a sort order, so the model is found by the
            // row's name.
            for (SubCategoryModel model : subCategoryList) {
                if (model.getName().equals(spSubCategory.getItemAtPosition(position).toString())) {
                    selectedSubCategory.set(0, model.getId());
                }
            }
        } else {
            selectedSubCategory.set(0, null);
        }
        getEventsCount();
    }

    /**
     * Routes by the spinner's view id; any other id is ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.spnCity:
                selectCityFromSpinner(parent, position);
                break;
            case R.id.spnVenue:
                selectVenueFromSpinner(parent, position);
                break;
            case R.id.spnCategory:
                selectCategoryFromSpinner(parent, position);
                break;
            case R.id.spnSubCategory:
                selectSubcategoryFromSpinner(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Clear resets every filter and Find runs the list request; Find only has this listener while
     * no venue request is pending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClear:
                clearViews();
                break;
            case R.id.btnFind:
                getEvents();
                break;
        }
    }

    /**
     * Sends the same filters as getEventsCount, except that eventCount and PAGE take the place of
     * PAGE and PER_PAGE. Empty date fields go out as empty strings. A from day is widened to its
     * start and a to day to its end, so yyyy-MM-dd becomes yyyy-MM-dd 00:00:00 and yyyy-MM-dd
     * 23:59:59.
     */
    private void getEvents() {

        isProgram = (etToDate.getText().toString().equals("") &&
                           etFromDate.getText().toString().equals(""));

        ApiManager.getObreVikApi().get_event_list(
                new EventParamModel(
                        selectedCategory,
                        selectedSubCategory,
                        selectedCity,
                        selectedVenue,
                        isProgram,
                        false,
                        IMPApplication.hasForeignfilter(),
                        (etFromDate.getText().toString().equals("") ? "" : etFromDate.getText().toString() + " 00:00:00"),
                        (etToDate.getText().toString().equals("") ? "" : etToDate.getText().toString() + " 23:59:59"),
                        eventCount,
                        PAGE),
                new CallbackBase<EventContainerModel>(getActivity(), getTargetFragment(), new IRefreshCallback() {
                    @Override
                    public void setRefreshing(boolean isEnabled) {
                        mSwipeRefreshLayout.setEnabled(isEnabled);
                        mSwipeRefreshLayout.setRefreshing(isEnabled);
                    }
                }) {
                    @Override
                    public void onSuccess(EventContainerModel eventContainerModel) {
                        if (isAdded()) {
                            // A fresh list for each reply, so results from an earlier search are
                            // not carried over.
                            eventList = new ArrayList<>();
                            showFindList(eventContainerModel);
                        }
                    }
                });

    }

    /**
     * The slots are cleared before the spinners move to their prompts, so the count request at the
     * end goes out without filters even before the spinner listeners run. The date fields and both
     * bounds are emptied too, so the next picks are checked only against today.
     */
    private void clearViews() {
        selectedCategory.set(0, null);
        selectedSubCategory.set(0, null);
        selectedVenue.set(0, null);
        selectedCity.set(0, null);
        spCity.setSelection(PROMPT_ITEM);
        spVenue.setSelection(PROMPT_ITEM);
        spCategory.setSelection(PROMPT_ITEM);
        etToDate.setText("");
        etFromDate.setText("");
        from = null;
        to = null;
        getEventsCount();
    }

    /**
     * With no events it shows a short message and starts nothing. Otherwise it stores the events,
     * the program flag and a copy of the venue list in ObjectTransferManager under the keys shown,
     * then starts the activity for the FIND action.
     */
    private void showFindList(EventContainerModel eventContainerModel) {
        if (eventContainerModel.getEvents().size() == 0) {
            Toast.makeText(getActivity(), R.string.alert_message_no_result, Toast.LENGTH_SHORT).show();
        } else {
            if (eventContainerModel.getEvents() != null && eventContainerModel.getEvents().size() > 0) {
                eventList.addAll(eventContainerModel.getEvents());
            } else if (eventContainerModel.getNearbys() != null && eventContainerModel.getNearbys().size() > 0) {
                eventList.addAll(eventContainerModel.getNearbys());
            }

            Intent intent = UIManager.getIntentForActivity("com.obrevik.intent.action.FIND");
            ObjectTransferManager.putObject("isProgram", isProgram);
            ObjectTransferManager.putObject(getString(R.string.header_events), eventList);
            // A copy: onPause clears venueList before the results screen reads it.
            ObjectTransferManager.putObject("venue_list", new ArrayList<>(venueList));

            // FLAG_ACTIVITY_SINGLE_TOP reuses that activity instead of stacking a new copy when it
            // is already at the top of the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Opens a date picker set to today whenever a date field gains focus, and does nothing when
     * focus is lost. The dialog opens again on the next tap only because the set path and the
     * cancel path both clear the field's focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
            case R.id.etFromDate:
                if (hasFocus) {
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(
                            getActivity(),
                            createListener(etFromDate),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setOnCancelListener(onCancelListener);
                    dialog.show();
                }
                break;
            case R.id.etToDate:
                if (hasFocus) {
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(
                            getActivity(),
                            createListener(etToDate),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setOnCancelListener(onCancelListener);
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Each field gets its own listener bound to it, so checkDate knows which bound the pick is
     * for. The count is refreshed even when checkDate rejected the pick, and focus is cleared so
     * the field can open the dialog again.
     */
    private DatePickerDialog.OnDateSetListener createListener(final EditText etDate) {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                checkDate(etDate, year, monthOfYear, dayOfMonth);
                getEventsCount();
                etDate.clearFocus();
            }
        };
    }

    /**
     * Builds the picked day at the current time of day, compares it with now, and stores it only
     * when it is not in the past and fits the other bound; otherwise a toast appears and the field
     * keeps its old text. Both calendars share the same time of day, so picking today compares as
     * equal and is accepted.
     */
    private void checkDate(EditText editText, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        Calendar present = (Calendar) calendar.clone();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        switch (editText.getId()) {
            case R.id.etFromDate:
                // A from day is accepted when it is today or later and, if a to day exists, not
                // after it. Example: a to pick made at 10:15 is stored as 23:15 on that day, so a
                // same-day from pick made at 11:00 is earlier and passes.
                if (calendar.compareTo(present) >= 0
                                && (to == null || to.compareTo(calendar) >= 0)) {
                    from = calendar;
                    setDate(editText, from);
                } else {
                    Toast.makeText(getActivity(), R.string.alert_wrong_date,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.etToDate:
                // A to day must be today or later and strictly after from. from keeps the time of
                // day at which it was picked: a from stored at 10:15 today lets a same-day to pick
                // made at 10:20 pass, and that to is then stored with hour 23.
                if (calendar.compareTo(present) >= 0
                                && (from == null || from.compareTo(calendar) < 0)) {
                    to = calendar;
                    to.set(Calendar.HOUR_OF_DAY, 23);
                    setDate(editText, to);
                } else {
                    Toast.makeText(getActivity(), R.string.alert_wrong_date,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Writes the day as yyyy-MM-dd, the form that getEvents and getEventsCount extend with a time
     * before sending.
     */
    private void setDate(EditText editText, Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Sends the current filters with PAGE and PER_PAGE and stores the returned count for the Find
     * button. Its refresh callback only shows or hides the progress indicator, whereas the other
     * callbacks also enable the swipe layout.
     */
    private void  getEventsCount() {
        isProgram = (etToDate   .getText().toString().equals("") &&
                           etFromDate.getText().toString().equals(""));

        ApiManager.getObreVikApi().get_event_list_count(
                new EventParamModel(
                        selectedCategory,
                        selectedSubCategory,
                        selectedCity,
                        selectedVenue,
                        isProgram,
                        false,
                        IMPApplication.hasForeignfilter(),
                        (etFromDate.getText().toString().equals("") ? "" : etFromDate.getText().toString() + " 00:00:00"),
                        (etToDate.getText().toString().equals("") ? "" : etToDate.getText().toString() + " 23:59:59"),
                        PAGE,
                        PER_PAGE),
                new CallbackBase<EventContainerModel>(getActivity(), getTargetFragment(), new IRefreshCallback() {
                    @Override
                    public void setRefreshing(boolean isEnabled) {
                        mSwipeRefreshLayout.setRefreshing(isEnabled);
                    }
                }) {
                    @Override
                    public void onSuccess(EventContainerModel eventContainerModel) {
                        if (isAdded()) {
                            eventCount = eventContainerModel.getEventCount();
                            showEventsCount();
                        }
                    }
                });
    }

    /**
     * The count is passed as a String, so the placeholder in the button_find string has to accept
     * a string argument.
     */
    private void showEventsCount() {
        if (eventCount != -1) {
            btnFind.setText(String.format(getResources().getString(R.string.button_find),
                                          Integer.toString(eventCount)));
        }
    }

    /**
     * Reads the current city from LocationManager and, when the reply has a city with exactly that
     * name, moves the city spinner to its row; a change of row reaches selectCityFromSpinner
     * through the spinner's listener. A null or empty name, or no match, leaves the spinner as it
     * was.
     */
    private void setCityFromLocation(CityContainerModel cityContainerModel) {
        String savedCity = LocationManager.getCurrentCity();
        if (savedCity != null && !savedCity.equals("")) {
            for (int i = 0; i < cityContainerModel.size(); i++) {
                // Keys are read by index from a new array of the key set each time, which follows
                // the map's own iteration order.
                String key = (String) cityContainerModel.keySet().toArray()[i];
                String cityName = cityContainerModel.get(key).getName();
                if (cityName.equals(savedCity)) {
                    ArrayAdapter arrayAdapter = (ArrayAdapter) spCity.getAdapter();
                    spCity.setSelection(arrayAdapter.getPosition(savedCity));
                    return;
                }
            }
        }
    }

    /**
     * Builds the rows of a spinner. Entries with a non-zero fixed-order number come first,
     * ascending by that number. When isSortedData() is true, every entry's name is then appended
     * alphabetically, including those already listed. A non-empty prompt goes in front. Example: A
     * (fixed 2), B (fixed 0), C (fixed 1) with prompt P gives [P, C, A, A, B, C]. With
     * isSortedData() false only non-zero entries are listed, so B would not appear.
     */
    private void setupSpinner(Map map, Spinner spinner, String promptText,
                              SpinnerDataSourceParser spinnerDataSourceParser) {
        // numbers holds the non-zero fixed order numbers in ascending order, sortedData holds the
        // rows in display order, and toSort holds the names for the alphabetic tail.
        List<String> toSort = new ArrayList<>();
        List<String> sortedData    = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();

        sortFixedOrderData(map, spinnerDataSourceParser, numbers);
        addFixedOrderDataToSpinner(map, spinnerDataSourceParser, sortedData, numbers);

        if (spinnerDataSourceParser.isSortedData()) {
            sortOtherData(map, spinnerDataSourceParser, toSort);
            addOtherDataToSpinner(toSort, sortedData);
        }

        // The prompt is added last at index 0, so it ends up in front of all rows.
        showPrompt(promptText, sortedData);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_dropdown_item,
                sortedData);

        // Setting a new adapter replaces the earlier rows and selection.
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Treats any non-null prompt text as a prompt.
     */
    private boolean hasPrompt(String promptText) {
        boolean result = false;
        if (promptText != null) {
            result = true;
        }
        return result;
    }

    private void showPrompt(String promptText, List<String> sortedData) {
        if (promptText != null && !promptText.equals("")) {
            sortedData.add(PROMPT_ITEM, promptText);
        }
    }

    /**
     * Collects every non-zero fixed order number from the map and sorts them in ascending order;
     * entries with 0 get no fixed place. Example: the numbers 2, 0 and 1 become [1, 2].
     */
    private void sortFixedOrderData(final Map map, SpinnerDataSourceParser dataSourceParser, List<Integer> numbers) {
        for (int i = 0; i < map.size(); i++) {
            String key = (String) map.keySet().toArray()[i];
            int number =  dataSourceParser.getFixedOrderNumber(map.get(key));
            if (number != 0) {
                numbers.add(number);
            }
        }
        Collections.sort(numbers);
    }

    /**
     * Reads every entry's name, whatever its order number, and sorts the names in String order,
     * which puts upper-case letters before lower-case ones.
     */
    private void sortOtherData(final Map map, SpinnerDataSourceParser dataSourceParser, List<String> toSort) {
        for (int i = 0; i < map.size(); i++) {
            String key = (String) map.keySet().toArray()[i];
            String value = dataSourceParser.parseData(map.get(key));
            toSort.add(value);
        }
        Collections.sort(toSort);
    }

    /**
     * Appends the alphabetic names after the fixed-order rows.
     */
    private void addOtherDataToSpinner(List<String> toSort, List<String> sortedList) {
        sortedList.addAll(toSort);
    }

    /**
     * City rows take their fixed places from getSortOrderFixed and have the full alphabetic list
     * appended after them.
     */
    private void setupCitySpinner(CityContainerModel cityContainerModel, final String cityPrompt) {

        setupSpinner(cityContainerModel, spCity, cityPrompt, new SpinnerDataSourceParser() {
            @Override
            public String parseData(Object objectModel) {
                CityModel model = (CityModel) objectModel;
                return model.getName();
            }

            @Override
            public Integer getFixedOrderNumber(Object objectModel) {
                CityModel model = (CityModel) objectModel;
                return model.getSortOrderFixed();
            }

            // Returns the name of the last entry, in map order, whose fixed number equals the
            // given one, or null when no entry has it.
            @Override
            public String featuredOrderedNames(Map objectMap, Integer number) {
                String result = null;
                for (int i = 0; i < objectMap.size(); i++) {
                    String key = (String) objectMap.keySet().toArray()[i];
                    CityModel mod = (CityModel) objectMap.get(key);
                    if (mod.getSortOrderFixed() == number.intValue()) {
                        result = mod.getName();
                    }
                }
                return result;
            }

            @Override
            public boolean isSortedData() {
                return true;
            }
        });
    }

    /**
     * Runs when a venue reply succeeds. It gives Find back its click listener and full opacity,
     * undoing getVenues' onPreExecute, and then fills the venue spinner from the "venue_list" map.
     */
    private void setupVenueSpinner(VenueContainerModel model, final String venuePrompt) {
        btnFind.setOnClickListener(this);
        btnFind.setAlpha(1);

        setupSpinner(model.get("venue_list"), spVenue, venuePrompt, new SpinnerDataSourceParser() {
            @Override
            public String parseData(Object objectModel) {
                VenueModel model = (VenueModel) objectModel;
                return model.getName();
            }

            @Override
            public Integer getFixedOrderNumber(Object objectModel) {
                VenueModel model = (VenueModel) objectModel;
                return model.getSortOrderFixed();
            }

            @Override
            public String featuredOrderedNames(Map objectMap, Integer number) {
                String result = null;
                for (int i = 0; i < objectMap.size(); i++) {
                    String key = (String) objectMap.keySet().toArray()[i];
                    VenueModel mod = (VenueModel) objectMap.get(key);
                    if (mod.getSortOrderFixed() == number.intValue()) {
                        result = mod.getName();
                    }
                }
                return result;
            }

            @Override
            public boolean isSortedData() {
                return true;
            }
        });
    }

    /**
     * Looks up one name for each sorted number, so the rows follow ascending fixed order.
     */
    private static void addFixedOrderDataToSpinner(Map map, SpinnerDataSourceParser dataSourceParser, List<String> sortedData, List<Integer> numbers) {
        for (int i = 0; i < numbers.size(); i++) {
            sortedData.add(dataSourceParser.featuredOrderedNames(map, numbers.get(i)));
        }
    }

    /**
     * Lets setupSpinner read any model type: parseData gives the display name, getFixedOrderNumber
     * gives the fixed place with 0 for none, featuredOrderedNames gives the name behind a number,
     * and isSortedData says whether all names are appended alphabetically after the fixed rows.
     */
    private interface SpinnerDataSourceParser {
        String  parseData(Object object);
        Integer getFixedOrderNumber(Object object);
        String  featuredOrderedNames(Map objectMap, Integer intNumber);
        boolean isSortedData();
    }

    /**
     * Categories use getSortOrder and have no alphabetic tail, so a category whose sort order is 0
     * gets no row and cannot be chosen.
     */
    private void setupCategorySpinner(CategoryContainerModel categoryContainerModel, final String categoryPrompt) {
        setupSpinner(categoryContainerModel, spCategory, categoryPrompt, new SpinnerDataSourceParser() {
            @Override
            public String parseData(Object object) {
                CategoryModel model = (CategoryModel) object;
                return model.getName();
            }

            @Override
            public Integer getFixedOrderNumber(Object object) {
                CategoryModel model = (CategoryModel) object;
                return model.getSortOrder();
            }

            @Override
            public String featuredOrderedNames(Map objectMap, Integer number) {
                String result = null;
                for (int i = 0; i < objectMap.size(); i++) {
                    String key = (String) objectMap.keySet().toArray()[i];
                    CategoryModel mod = (CategoryModel) objectMap.get(key);
                    if (mod.getSortOrder() == number.intValue()) {
                        result = mod.getName();
                    }
                }
                return result;
            }

            @Override
            public boolean isSortedData() {
                return false;
            }
        });
    }


    /**
     * Built from the category's subcategory map under the same rules as categories: rows are
     * ordered by getSortOrder, and entries with 0 are left out.
     */
    private void setupSubCatSpinner(CategoryModel model, String subcategoryPrompt) {

        setupSpinner(model.getSubcategories(), spSubCategory, subcategoryPrompt, new SpinnerDataSourceParser() {
            @Override
            public String parseData(Object object) {
                SubCategoryModel model = (SubCategoryModel) object;
                return model.getName();
            }

            @Override
            public Integer getFixedOrderNumber(Object object) {
                SubCategoryModel model = (SubCategoryModel) object;
                return model.getSortOrder();
            }

            @Override
            public String featuredOrderedNames(Map objectMap, Integer number) {
                String result = null;
                for (int i = 0; i < objectMap.size(); i++) {
                    String key = (String) objectMap.keySet().toArray()[i];
                    SubCategoryModel mod = (SubCategoryModel) objectMap.get(key);
                    if (mod.getSortOrder() == number.intValue()) {
                        result = mod.getName();
                    }
                }
                return result;
            }

            @Override
            public boolean isSortedData() {
                return false;
            }
        });
    }
}

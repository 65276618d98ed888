/*
 * Shows the signed-in user's ticket events dated later than now as a swipe-to-refresh list, one
 * row per event, with a button that opens a prefilled calendar entry. On every resume it loads
 * tickets: online through the ticket API callback, offline from JSON saved under the current user
 * name. Both paths end in initArray, which rebuilds the shared programs list and the empty label;
 * the adapter then draws rows from that same list by position. A successful online load also
 * writes the full response to storage, and tapping a row hands the event and currency to the QR
 * screen.
 */
package com.obrevik.imp.ui.fragments;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.IRefreshCallback;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.ApiErrorCodes;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.datamodels.ticket.CurrencyInfo;
import com.obrevik.imp.datamodels.ticket.TicketEvents;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyFutureTicketsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt by initArray on every load; adapter positions and click listeners index straight
     * into it, so its order is the order of the response events.
     */
    private List<TicketEvents> programs = new ArrayList<>();
    /**
     * Taken from the last response that had events and passed to the QR screen on row click; a
     * response with no events leaves the earlier value in place.
     */
    private CurrencyInfo currencyInfo;
    private Gson gson = new Gson();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomListAdapter<TicketEvents> listAdapter;
    private ListView lvTickets;
    private TextView tvNoTickets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ticket, container, false);

        IMPApplication.changeLanguage(UIManager.getLanguage());

        initView(view);
        initSwipeRefresh(view);
        // The adapter must exist before onResume starts the first load, because initArray calls
        // notifyDataSetChanged on it.
        setTicketListAdapter();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listAdapter != null) {
            listAdapter.clear();
        }
    }

    private void initView(View view) {
        lvTickets = (ListView) view.findViewById(R.id.list_ticket);
        tvNoTickets = (TextView) view.findViewById(R.id.tv_no_tickets);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on each resume without forcing a refresh, so the date filter is run again
        // against the current time.
        getTickets(false);

    }

    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_favorites_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once; getTickets then takes its stored-data
                // branch, which stops it again.
                if (!ApiManager.checkNetwork()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                getTickets(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
    }

    private void setTicketListAdapter() {
        listAdapter = new CustomListAdapter<TicketEvents>(getActivity(), programs, R.layout.listitem_ticket) {
            @Override
            protected Object initViewHolder(View view) {

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivTicketImage = (ImageView) view.findViewById(R.id.iv_ticket_image);
                viewHolder.tvVenue = (TextView) view.findViewById(R.id.tvVenue_name);
                viewHolder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                viewHolder.tvProgramName = (TextView) view.findViewById(R.id.tvProgramName);
                viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                viewHolder.tvTicketCount = (TextView) view.findViewById(R.id.tv_ticket_count);
                viewHolder.ivAddToCalendar = (ImageView) view.findViewById(R.id.iv_add_to_calendar);

                return viewHolder;
            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, final int position, View v) {

                TicketEvents program = programs.get(position);

                ViewHolder vh = (ViewHolder) viewHolder;
                // Image height is derived from screen width, e.g. a 1080 px wide screen gives
                // (int)(1080 / 1.69) = 639 px.
                vh.ivTicketImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getScreenRes(getActivity()).x / 1.69)));
                // Every field in the row comes from the first ticket, so each event needs at least
                // one ticket. An empty image string loads the placeholder resource; otherwise the
                // screen width is appended to the image address.
                if (!program.getTickets().get(0).getImage().equals("")) {
                    PictureManager.getUIL().displayImage(program.getTickets().get(0).getImage() + UIManager.getScreenSizeWidth(), vh.ivTicketImage, PictureManager.getDIO());
                } else {
                    PictureManager.getUIL().displayImage("drawable://" + R.drawable.placeholder, vh.ivTicketImage, PictureManager.getDIO());
                }
                vh.tvProgramName.setText(program.getTickets().get(0).getProgramName());
                vh.tvVenue.setText(program.getTickets().get(0).getVenueName());
                vh.tvAddress.setText(program.getTickets().get(0).getAuditName());
                // Number of tickets in the event, e.g. an event holding 3 tickets shows "3".
                vh.tvTicketCount.setText(Integer.toString(program.getTickets().size()));

                // A date starting with "0" counts as no date: the text is blanked and the click
                // listener removed, because a recycled row may still hold a listener for another
                // position.
                if (program.getTickets().get(0).getEventDate().startsWith("0")) {
                    vh.tvDate.setText("");
                    vh.ivAddToCalendar.setOnClickListener(null);
                } else {
                    // The same string is parsed twice, once for the locale date format and once
                    // for the locale time format, joined by a space.
                    vh.tvDate.setText(DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(program.getTickets().get(0).getEventDate())) + " " +
                            DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(program.getTickets().get(0).getEventDate())));

                    vh.ivAddToCalendar.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.add_to_calendar), getResources().getColor(R.color.font_color)));
                    // Rebinds the icon on every bind so the listener always points at the row's
                    // current position.
                    calendarButtonClick(vh.ivAddToCalendar, position);
                }

            }
        };

        lvTickets.setAdapter(listAdapter);
        lvTickets.setOnItemClickListener(this);
    }


    /**
     * Replaces any listener already on the icon; the captured position is looked up in programs
     * only when the icon is tapped.
     */
    public void calendarButtonClick(ImageView ivAddToCalendar, final int position) {
        ivAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCalendar(position);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The QR screen receives the event and currency through ObjectTransferManager under the
        // keys "ticket" and "currency", not as intent extras.
        ObjectTransferManager.putObject("ticket", programs.get(position));
        ObjectTransferManager.putObject("currency", currencyInfo);
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.QR");
        startActivity(intent);
    }


    /**
     * Holds the row views found once in initViewHolder, so binding a recycled row needs no further
     * lookups.
     */
    private static class ViewHolder {
        public ImageView ivTicketImage;
        public TextView tvVenue;
        public TextView tvAddress;
        public TextView tvProgramName;
        public TextView tvDate;
        public TextView tvTicketCount;
        public ImageView ivAddToCalendar;

    }

    /**
     * The stored file is keyed by the user name, so each user sees only their own saved tickets
     * when offline.
     */
    private void getTickets(boolean forceRefresh) {
        if (ApiManager.checkNetwork()) {
            getTicketsApiCall(forceRefresh);
        } else {
            // Offline: fall back to the tickets cached for the current user
            ClientTicketModel clientTicketModel = gson.fromJson(Utils.readFromInternalStorage(getActivity(), ApiManager.getUserName()), ClientTicketModel.class);
            // A null model, e.g. when nothing has been saved for this user, makes initArray show
            // the empty label.
            initArray(clientTicketModel);
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    private void getTicketsApiCall(boolean forceRefresh) {
        if (forceRefresh) {
            // Set before the request is issued so that this one request is marked for forced
            // refresh in the cache configuration.
            ApiManager.getCacheConfiguration().setForceRefresh("get_client_tickets");
        }
        ApiManager.getObreVikApi().get_client_tickets(new ClientTicketParamModel(), new CallbackBase<ClientTicketModel>(getActivity(), getTargetFragment(), new IRefreshCallback() {
            @Override
            public void setRefreshing(boolean isRefreshing) {
                mSwipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }) {
            @Override
            public void onSuccess(ClientTicketModel clientTicketModel) {

                // Filters the list first, then saves the whole unfiltered response, past events
                // included; the past-tickets list reads this same stored entry when offline.
                initArray(clientTicketModel);

                Utils.writeToInternalStorage(getActivity(), ApiManager.getUserName(), gson.toJson(clientTicketModel), getResources().getString(R.string.alert_save_ticket_exception));

            }

            @Override
            public void onFailed(int error_code, List error_data) {
                // Only NO_TICKETS changes the screen; other error codes leave the current list and
                // label as they were.
                if (error_code == ApiErrorCodes.NO_TICKETS) {
                    tvNoTickets.setVisibility(TextView.VISIBLE);
                }
            }
        });
    }

    private void initArray(ClientTicketModel clientTicketModel) {

        // Cleared first so a reload replaces the rows instead of appending duplicates.
        programs.clear();

        if (clientTicketModel != null && clientTicketModel.getEvents().size() != 0) {
            for (TicketEvents eventModel : clientTicketModel.getEvents()) {
                // Keeps events whose first ticket is strictly after now, e.g. tomorrow at 20:00
                // stays and yesterday is dropped; an event at exactly now is left out here and
                // also from the past list, which uses before().
                if (Utils.stringToDate(eventModel.getTickets().get(0).getEventDate()).after(Calendar.getInstance().getTime())) {
                    programs.add(eventModel);
                }
            }
            listAdapter.notifyDataSetChanged();
            tvNoTickets.setVisibility(programs.isEmpty() ? TextView.VISIBLE : TextView.GONE);
            currencyInfo = clientTicketModel.getCurrencyInfo();
        } else {
            // Covers a null model and an empty event list; the list was already cleared above, so
            // notifying shows no rows.
            listAdapter.notifyDataSetChanged();
            tvNoTickets.setVisibility(TextView.VISIBLE);
        }
    }

    private void addToCalendar(int position) {

        // The request does not block, so the insert intent below is started whatever answer the
        // user gives.
        checkCalendarPermission();

        // Begin time in epoch milliseconds, taken from the first ticket's date string.
        long startTime = Utils.stringToCalendar(programs.get(position).getTickets().get(0).getEventDate()).getTimeInMillis();

        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        calIntent.putExtra(CalendarContract.Events.TITLE, programs.get(position).getTickets().get(0).getProgramName());
        // Location is joined as "venue - audit name", e.g. "City Hall - Room 2".
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, programs.get(position).getTickets().get(0).getVenueName() + " - " +programs.get(position).getTickets().get(0).getAuditName());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        // An ACTION_INSERT on the events URI opens the calendar's new-event editor with these
        // fields filled in; nothing is written until the user saves there.
        startActivity(calIntent);


    }

    private void checkCalendarPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 identifies this permission request to the activity's result callback.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_CALENDAR},
                    0);
        }
    }
}

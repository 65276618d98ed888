/*
 * Shows the signed-in user's ticket events dated before now as a swipe-to-refresh list, one row
 * per event, and opens the QR screen for a tapped row. On every resume it loads tickets: online
 * through the ticket API callback, offline from JSON stored under the current user name. Both
 * paths end in initArray, which rebuilds the shared programs list and the empty label, and the
 * adapter draws rows from that list by position. This class only reads the stored data; a
 * successful online load here does not save it.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.datamodels.ticket.CurrencyInfo;
import com.obrevik.imp.datamodels.ticket.TicketEvents;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyPastTicketFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt by initArray on every load; adapter positions and the item click handler index
     * straight into it.
     */
    private List<TicketEvents> programs = new ArrayList<>();
    /**
     * Set only from a response that had events; a load with no events keeps the earlier value.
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
        // Created before onResume runs getTickets, since initArray notifies this adapter.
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

        // Each resume reloads without forcing a refresh and filters against the current time
        // again, so an event that has started since the last load moves into this list.
        getTickets(false);

    }

    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_favorites_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped here and again in the stored-data branch of
                // getTickets.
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

                return viewHolder;
            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, final int position, View v) {

                TicketEvents program = programs.get(position);

                ViewHolder vh = (ViewHolder) viewHolder;
                // Height from screen width, e.g. a 720 px wide screen gives (int)(720 / 1.69) =
                // 426 px.
                vh.ivTicketImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getScreenRes(getActivity()).x / 1.69)));
                // Each field in the row comes from the first ticket, so every event needs at least
                // one. An empty image string loads the placeholder; otherwise the screen width is
                // appended to the address.
                if (!program.getTickets().get(0).getImage().equals("")) {
                    PictureManager.getUIL().displayImage(program.getTickets().get(0).getImage() + UIManager.getScreenSizeWidth(), vh.ivTicketImage, PictureManager.getDIO());
                } else {
                    PictureManager.getUIL().displayImage("drawable://" + R.drawable.placeholder, vh.ivTicketImage, PictureManager.getDIO());
                }
                vh.tvProgramName.setText(program.getTickets().get(0).getProgramName());
                vh.tvVenue.setText(program.getTickets().get(0).getVenueName());
                vh.tvAddress.setText(program.getTickets().get(0).getAuditName());
                vh.tvTicketCount.setText(Integer.toString(program.getTickets().size()));

                // A date starting with "0" counts as no date and shows blank; this row has no
                // calendar button to reset.
                if (program.getTickets().get(0).getEventDate().startsWith("0")) {
                    vh.tvDate.setText("");
                } else {


                    // The one date string is parsed twice, for the locale date and time formats,
                    // joined by a space.
                    vh.tvDate.setText(DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(program.getTickets().get(0).getEventDate())) + " "
                            + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(program.getTickets().get(0).getEventDate())));

                }

            }
        };

        lvTickets.setAdapter(listAdapter);
        lvTickets.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the event and currency to the QR screen through ObjectTransferManager under the
        // keys "ticket" and "currency".
        ObjectTransferManager.putObject("ticket", programs.get(position));
        ObjectTransferManager.putObject("currency", currencyInfo);
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.QR");
        startActivity(intent);
    }


    /**
     * Keeps the row views found in initViewHolder for reuse when a row is bound again.
     */
    private static class ViewHolder {
        public ImageView ivTicketImage;
        public TextView tvVenue;
        public TextView tvAddress;
        public TextView tvProgramName;
        public TextView tvDate;
        public TextView tvTicketCount;
    }

    private void getTickets(boolean forceRefresh) {
        if (ApiManager.checkNetwork()) {
            // Fetches the API before the force flag is set, but the flag is still set before the
            // request is made, so the request is marked.
            IObreVikApi api = ApiManager.getObreVikApi();
            if (forceRefresh) {
                ApiManager.getCacheConfiguration().setForceRefresh("get_client_tickets");
            }
            api.get_client_tickets(new ClientTicketParamModel(), new CallbackBase<ClientTicketModel>(getActivity(), getTargetFragment(), new IRefreshCallback() {
                @Override
                public void setRefreshing(boolean isRefreshing) {
                    mSwipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }) {
                            @Override
                            public void onSuccess(ClientTicketModel clientTicketModel) {
                                // Only filters the result; nothing is written to storage here, so
                                // offline this list shows whatever the future-tickets screen last
                                // saved.
                                initArray(clientTicketModel);
                            }

                            @Override
                            public void onFailed(int error_code, List error_data) {
                                // Only NO_TICKETS changes the screen; other error codes leave the
                                // list as it was.
                                if (error_code == ApiErrorCodes.NO_TICKETS) {
                                    tvNoTickets.setVisibility(TextView.VISIBLE);
                                }
                            }
                        }

            );
        } else {
            // Offline: fall back to the tickets cached for the current user
            ClientTicketModel clientTicketModel = gson.fromJson(Utils.readFromInternalStorage(getActivity(), ApiManager.getUserName()), ClientTicketModel.class);
            // A null model, e.g. when nothing has been saved for this user yet, makes initArray
            // show the empty label.
            initArray(clientTicketModel);
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    private void initArray(ClientTicketModel clientTicketModel) {

        // Cleared first so a reload replaces rows instead of duplicating them.
        programs.clear();

        if (clientTicketModel != null && clientTicketModel.getEvents().size() != 0) {
            for (TicketEvents programModel : clientTicketModel.getEvents()) {
                // Keeps events whose first ticket is strictly before now, e.g. yesterday's stays
                // and tomorrow's goes to the future list; one at exactly now is left out of both
                // lists.
                if (Utils.stringToDate(programModel.getTickets().get(0).getEventDate()).before(Calendar.getInstance().getTime())) {
                    programs.add(programModel);
                }
            }
            listAdapter.notifyDataSetChanged();
            tvNoTickets.setVisibility(programs.isEmpty() ? TextView.VISIBLE : TextView.GONE);
            // Currency is updated only when the response had events.
            currencyInfo = clientTicketModel.getCurrencyInfo();
        } else {
            // Null model or no events: the list is already empty, so the label is shown.
            listAdapter.notifyDataSetChanged();
            tvNoTickets.setVisibility(TextView.VISIBLE);
        }


    }

}

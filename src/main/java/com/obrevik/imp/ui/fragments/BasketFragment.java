/*
 * Shows the user's basket as an expandable list of events with their tickets, and runs the
 * checkout-side actions: removing tickets, picking discount rates, adding and deleting coupon
 * codes, and going on to payment. Every change follows one path. An API request is sent, the
 * basket session data from the response is stored in BasketManager, and getBasket() reloads the
 * whole basket. getBasket() then rebuilds dataSource and the adapter and restarts the countdown.
 * onResume() picks one of three screen states from BasketManager: no basket, a transaction in
 * progress, or a normal basket. The countdown listener, the broadcast receiver and pull-to-refresh
 * all go back through onResume() or getBasket().
 */
package com.obrevik.imp.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.coupon.AddCouponResultModel;
import com.obrevik.imp.datamodels.coupon.CouponParamModel;
import com.obrevik.imp.datamodels.coupon.DeleteCouponResultModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramEventParamModel;
import com.obrevik.imp.datamodels.purchase.BasketArrayModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemParamModel;
import com.obrevik.imp.datamodels.purchase.GetBasketEvent;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.GetBasketParamModel;
import com.obrevik.imp.datamodels.purchase.RateModel;
import com.obrevik.imp.datamodels.rate.InsertRateModel;
import com.obrevik.imp.datamodels.rate.InsertRateToBasketParamModel;
import com.obrevik.imp.datamodels.ticket.BasketTicket;
import com.obrevik.imp.datamodels.transaction.GetTransactionInProgressParamModel;
import com.obrevik.imp.datamodels.transaction.TransactionInProgressModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Gets countdown ticks and the timer-stop signal from BasketManager. It also handles group clicks
 * on the basket list, clicks on the coupon buttons, the Enter key in the coupon field, and
 * pull-to-refresh.
 */
public class BasketFragment extends Fragment implements BasketManager.TimeRemaining, BasketManager.TimeStop, ExpandableListView.OnGroupClickListener, View.OnClickListener, View.OnKeyListener, SwipeRefreshLayout.OnRefreshListener {
    private ExpandableListView lvBasket;
    private TextView tvCountDowner;
    private TextView tvCountDownerInfo;
    private TextView tvPrice;
    private TextView tvTransactionInProgress;
    private TextView tvEmptyBasket;
    private Button btBuyTickets;
    /**
     * Holds the last successful getBasket response. Group headers, the buy button and the coupon
     * dialog read from it, so it is null until the first load succeeds.
     */
    private GetBasketModel basketModel;
    private ExpListAdapter<GetBasketEvent, BasketTicket> expListAdapter;
    private CustomListAdapter couponAdapter;
    /**
     * Group order in the list follows insertion order, because this is a LinkedHashMap filled by
     * getTicketFromModel. The adapter is built on this same instance, so clearing or refilling it
     * changes what the list shows.
     */
    private final Map<GetBasketEvent, List<BasketTicket>> dataSource = new LinkedHashMap<>();
    private EditText etCouponCode;
    private LinearLayout llCoupon;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the fragment, not only while its view exists.
        getActivity().registerReceiver(transactionReceiver, new IntentFilter("hu.obrevik.imp.ui"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_basket,
                container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null basket id means there is no basket at all. Otherwise the in-progress flag decides
        // whether to poll the transaction or load the basket. Each branch sets all three views, so
        // the previous state never stays visible.
        if (BasketManager.getBasketId() != null) {
            if (BasketManager.isTransactionInProgress()) {
                getTransaction();
                tvEmptyBasket.setVisibility(View.GONE);
                lvBasket.setVisibility(View.GONE);
                tvTransactionInProgress.setVisibility(View.VISIBLE);
            } else {
                getBasket();
                tvEmptyBasket.setVisibility(View.GONE);
                lvBasket.setVisibility(View.VISIBLE);
                tvTransactionInProgress.setVisibility(View.GONE);
            }
        } else {
            tvEmptyBasket.setVisibility(View.VISIBLE);
            lvBasket.setVisibility(View.GONE);
            tvTransactionInProgress.setVisibility(View.GONE);
        }
        // These are static hooks on BasketManager, so the instance resumed most recently gets the
        // countdown ticks and the stop callback.
        BasketManager.timeElapse = this;
        BasketManager.timeStop = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(transactionReceiver);
        // Dropping the event-to-ticket map releases the basket objects it holds.
        dataSource.clear();
    }

    private void initViews(View view) {
        lvBasket = (ExpandableListView) view.findViewById(R.id.lvBasket);
        initSwipeRefresh(view);
        llCoupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
        ImageView btnCoupon = (ImageView) view.findViewById(R.id.btn_coupon);
        ImageView btnCouponListOpener = (ImageView) view.findViewById(R.id.btn_coupon_list_opener);
        etCouponCode = (EditText) view.findViewById(R.id.et_coupon);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        btBuyTickets = (Button) view.findViewById(R.id.btBuyTickets);
        tvCountDowner = (TextView) view.findViewById(R.id.tvCountDowner);
        btBuyTickets.setText(getResources().getString(R.string.button_next));
        tvCountDownerInfo = (TextView) view.findViewById(R.id.tvCountDownerInfo);
        tvTransactionInProgress = (TextView) view.findViewById(R.id.tv_transaction_in_progress);
        tvEmptyBasket = (TextView) view.findViewById(R.id.empty);
        // Starts hidden. onResume() and getTransaction() decide whether it is shown.
        tvTransactionInProgress.setVisibility(View.GONE);

        // Both coupon icons are tinted with the font colour through ImageHelper, so they match the
        // text theme.
        btnCoupon.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.check_mark_icon), getResources().getColor(R.color.font_color)));
        btnCouponListOpener.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.coupon_list_opener), getResources().getColor(R.color.font_color)));

        // The key listener lets Enter in the coupon field submit the code, just as the check-mark
        // button does.
        etCouponCode.setOnKeyListener(this);
        btnCoupon.setOnClickListener(this);
        btnCouponListOpener.setOnClickListener(this);
    }

    private void initSwipeRefresh(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_basket_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Základ adapter lekérdező
     *
     * @param getBasketModel a paraméter a getBasket response model
     */
    private void setBasketListAdapter(GetBasketModel getBasketModel) {
        getTicketFromModel(getBasketModel);
        setExpListAdapter();
    }

    /**
     * Builds a new adapter over dataSource on every basket load and attaches it, instead of
     * updating an existing adapter in place.
     */
    private void setExpListAdapter() {
        if (dataSource != null || dataSource.size() > 0) {
            expListAdapter = new ExpListAdapter<GetBasketEvent, BasketTicket>(getActivity(), dataSource, R.layout.listgroup_basket, R.layout.listchild_basket) {
                @Override
                protected Object initGroupViewHolder(View view) {
                    ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();
                    viewHolderGroup.tvGroupTitle = (TextView) view.findViewById(R.id.tvBasketGroupTitle);
                    viewHolderGroup.tvGroupVenue = (TextView) view.findViewById(R.id.tvBasketGroupVenue);
                    viewHolderGroup.tvGroupDate = (TextView) view.findViewById(R.id.tvBasketGroupDate);
                    viewHolderGroup.ivGroupRemove = (ImageView) view.findViewById(R.id.ivBasketGroupRemove);
                    viewHolderGroup.ivGroupRemove.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.remove_from_list), getResources().getColor(R.color.text_color_on_section_header)));
                    return viewHolderGroup;
                }

                @Override
                protected Object initChildViewHolder(View view) {
                    ViewHolder.Child viewHolderChild = new ViewHolder().new Child();
                    viewHolderChild.tvChildSector = (TextView) view.findViewById(R.id.tvBasketChildSector);
                    viewHolderChild.tvChildRate = (TextView) view.findViewById(R.id.tvBasketChildRate);
                    viewHolderChild.tvChildPrice = (TextView) view.findViewById(R.id.tvBasketChildPrice);
                    viewHolderChild.tvChildFee = (TextView) view.findViewById(R.id.tvBasketChildFee);
                    viewHolderChild.ivChildRemove = (ImageView) view.findViewById(R.id.ivBasketChildRemove);
                    viewHolderChild.ivChildRate = (ImageView) view.findViewById(R.id.ivBasketChildRate);
                    viewHolderChild.ivChildRemove.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.remove_from_list), getResources().getColor(R.color.brand_color_dark)));
                    viewHolderChild.ivChildRate.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.list_icon_ticketrate), getResources().getColor(R.color.brand_color_dark)));
                    // Hidden by default. setupChildViewsInViewHolder shows it only for tickets
                    // that have selectable rates.
                    viewHolderChild.ivChildRate.setVisibility(View.GONE);
                    return viewHolderChild;
                }

                @Override
                protected void setupGroupViewsInViewHolder(Object viewHolder, GetBasketEvent group, int groupPosition) {
                    if (group != null) {
                        BasketArrayModel basketArrayModel = null;
                        // Scans every basket item to find the one whose event list contains this
                        // group. The matching basket item id is written onto the group, and that
                        // item's name becomes the header title. If several items contain the
                        // event, the last match wins. If none does, basketArrayModel stays null.
                        for (int i = 0; i < basketModel.getBasketArray().keySet().size(); i++) {
                            Integer basketItemId = (Integer) basketModel.getBasketArray().keySet().toArray()[i];
                            if (basketModel.getBasketArray().get(basketItemId).getEvents().contains(group)) {
                                expListAdapter.getGroup(groupPosition).setBasketItemId(basketItemId);
                                basketArrayModel = basketModel.getBasketArray().get(basketItemId);
                            }
                        }

                        String subtitle;
                        // The subtitle comes from the first ticket of the event, so every event
                        // needs at least one ticket. If the venue flag is on and the audit name
                        // does not contain the venue name (case-insensitive), both are shown.
                        // Venue "Arena" with audit "Hall B" gives "Arena - Hall B". Audit "Arena
                        // Hall B" shows just "Arena Hall B".
                        if (!(((BasketTicket) (group.getTickets().values().toArray())[0]).getAuditName().toLowerCase().contains(((BasketTicket) (group.getTickets().values().toArray())[0]).getEventVenueName().toLowerCase())) && IMPApplication.isShowVenueName()) {
                            subtitle = ((BasketTicket) (group.getTickets().values().toArray())[0]).getEventVenueName() + " - " + ((BasketTicket) (group.getTickets().values().toArray())[0]).getAuditName();
                        } else {
                            subtitle = ((BasketTicket) (group.getTickets().values().toArray())[0]).getAuditName();
                        }
                        ((ViewHolder.Group) viewHolder).tvGroupTitle.setText(basketArrayModel.getName());
                        ((ViewHolder.Group) viewHolder).tvGroupVenue.setText(subtitle);
                        // An event date string starting with "0" is shown as a blank date. Any
                        // other value is parsed with Utils.stringToDate and formatted with the
                        // device's date and time formats.
                        if (((BasketTicket) (group.getTickets().values().toArray())[0]).getEventDate().startsWith("0")) {
                            ((ViewHolder.Group) viewHolder).tvGroupDate.setText("");
                        } else {
                            ((ViewHolder.Group) viewHolder).tvGroupDate.setText(DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(((BasketTicket) group.getTickets().values().toArray()[0]).getEventDate())) + " " + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(((BasketTicket) group.getTickets().values().toArray()[0]).getEventDate())));
                        }
                        // Collects the basket item id of every ticket in the event.
                        // getTicketFromModel has already set each ticket's id to its map key, so
                        // these match the keys.
                        List<Integer> ticketIdList = new ArrayList<Integer>();
                        for (int i = 0; i < group.getTickets().size(); i++) {
                            Integer basketItemId = (Integer) group.getTickets().keySet().toArray()[i];
                            ticketIdList.add(group.getTickets().get(basketItemId).getBasketItemId());
                        }
                        // The group remove button deletes all of the event's tickets in one
                        // request. The child button deletes a single ticket.
                        clickRemoveButton(((ViewHolder.Group) viewHolder).ivGroupRemove, ticketIdList, "event");
                    }
                }

                @Override
                protected void setupChildViewsInViewHolder(Object viewHolder, BasketTicket child, final int groupPosition, int childPosition) {
                    ViewHolder.Child vh = ((ViewHolder.Child) viewHolder);
                    vh.tvChildSector.setText(child.getTitle());
                    // A rate id of 0 means no rate is chosen. Otherwise the rate map is searched
                    // for the entry with that id, and its name is shown.
                    if (child.getRateId() != 0) {
                        vh.tvChildRate.setVisibility(View.VISIBLE);
                        for (int i = 0; i < child.getRates().size(); i++) {
                            String key = (String) child.getRates().keySet().toArray()[i];
                            if (child.getRates().get(key).getId() == child.getRateId()) {
                                vh.tvChildRate.setText(child.getRates().get(key).getName());
                            }
                        }
                    }
                    vh.tvChildPrice.setText(String.format(getResources().getString(R.string.label_price_with_currency), child.getPrice()));
                    vh.tvChildFee.setText(String.format(getResources().getString(R.string.label_fee), child.getServiceCharge()));
                    List<Integer> ticketIdList = new ArrayList<>();
                    ticketIdList.add(child.getBasketItemId());
                    // The rate picker icon is shown only when the ticket has rates and rates are
                    // not disabled for it.
                    if (child.getRates().size() != 0 && !child.isRatesDisabled()) {
                        vh.ivChildRate.setVisibility(View.VISIBLE);
                    } else {
                        vh.ivChildRate.setVisibility(View.GONE);
                    }
                    clickRateButton(vh.ivChildRate, child.getNetEventId(), child.getVenueId(), child.getBasketItemId(), child.getRateId(), child.getRates());
                    clickRemoveButton(vh.ivChildRemove, ticketIdList, "ticket");
                }

                // Children never take a selection. Taps act only through the remove and rate
                // icons.
                @Override
                public boolean isChildSelectable(int groupPosition, int childPosition) {

                    return false;
                }
            };
            lvBasket.setAdapter(expListAdapter);
            lvBasket.setOnGroupClickListener(this);
            // Groups are expanded right after the adapter is set, because the list has no other
            // way to open them.
            expandAllGroup();
        }
    }

    /**
     * The dialog lists the ticket's rates and then a full-price entry appended last. The same list
     * goes to getRateAdapter, so the clicked position indexes the same entry. venue_id must be a
     * numeric string, because it is parsed with Integer.parseInt.
     */
    private void clickRateButton(ImageView ivChildRate, final int netevent_id, final String venue_id, final int basketItemId, final int rate_id, final Map<String, RateModel> rates) {
        ivChildRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
                builderSingle.setCustomTitle(getDialogHeaderView(R.string.alert_title_discounts));
                final RateModel defaultRate = new RateModel(getString(R.string.alert_full_price));
                final List<RateModel> list = new ArrayList<>(rates.values());
                list.add(defaultRate);

                builderSingle.setNegativeButton(getResources().getString(R.string.alert_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builderSingle.setAdapter(getRateAdapter(list, rate_id),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                InsertRateToBasketParamModel insertRateModel = new InsertRateToBasketParamModel(netevent_id, Integer.parseInt(venue_id), BasketManager.getBasketId(), basketItemId, list.get(position).getId(), BasketManager.getSessionData());
                                ApiManager.getObreVikApi().insert_rate_to_basket(insertRateModel, new CallbackBase<InsertRateModel>(getActivity(), null, "", false) {
                                    @Override
                                    public void onSuccess(InsertRateModel insertRateModel) {
                                        // The session data returned by each call replaces the
                                        // stored value before the basket is reloaded. Later
                                        // requests send this newest value.
                                        BasketManager.setSessionData(insertRateModel.getBasketSessionData());
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_message_rate_applied), Toast.LENGTH_SHORT).show();
                                        getBasket();
                                    }
                                });

                            }
                        });

                builderSingle.show();

            }
        });
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Stores the group's first ticket under "intent_basket" for the next screen, then fetches
        // the event. Returning false leaves normal group-click handling in place, and the collapse
        // listener in expandAllGroup undoes any collapse.
        ObjectTransferManager.putObject("intent_basket", expListAdapter.getChild(groupPosition, 0));

        ProgramEventParamModel paramModel = new ProgramEventParamModel(expListAdapter.getChild(groupPosition, 0).getNetEventId());

        ApiManager.getObreVikApi().get_event(paramModel, new CallbackBase<ProgramEventModel>(getActivity(), this, "", false) {
            @Override
            public void onSuccess(ProgramEventModel programEventModel) {

                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");
                ObjectTransferManager.putObject("programGetEvent", programEventModel);

                // An arrival order of "0" opens the screen with extra "1" set to "audit". Any
                // other value sets "arrival". Both use the same intent action.
                if (programEventModel.getArrivalOrder().equals("0")) {

                    showAuditorium(intent);

                } else {

                    startTicketChooser(intent);

                }
            }
        });

        return false;
    }

    private void startTicketChooser(Intent intent) {
        intent.putExtra("1", "arrival");
        startActivity(intent);
    }

    private void showAuditorium(Intent intent) {
        intent.putExtra("1", "audit");
        startActivity(intent);
    }

    /**
     * Expands every group, removes the expand/collapse indicator, and re-expands any group the
     * user collapses, so the list always stays fully open.
     */
    private void expandAllGroup() {
        for (int i = 0; i < dataSource.size(); i++) {
            lvBasket.expandGroup(i);
        }

        lvBasket.setGroupIndicator(null);

        lvBasket.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                lvBasket.expandGroup(groupPosition);
            }
        });
    }

    /**
     * Flattens the nested basket response into dataSource, mapping each event to a list of its
     * tickets. Each map key is copied into the basketItemId of its model. For example, basketArray
     * {12: [E1]} with E1 tickets {301, 302} becomes {E1: [ticket 301, ticket 302]}. A null model
     * leaves dataSource empty. That is how onFailed clears the list.
     */
    private void getTicketFromModel(GetBasketModel getBasketModel) {
        dataSource.clear();
        if (getBasketModel != null) {
            for (int i = 0; i < getBasketModel.getBasketArray().keySet().size(); i++) {
                Integer basketItemId = (Integer) getBasketModel.getBasketArray().keySet().toArray()[i];
                BasketArrayModel basketArrayModel = getBasketModel.getBasketArray().get(basketItemId);
                basketArrayModel.setBasketItemId(basketItemId);

                for (int k = 0; k < basketArrayModel.getEvents().size(); k++) {
                    GetBasketEvent getBasketEvent = getBasketModel.getBasketArray().get(basketItemId).getEvents().get(k);

                    ArrayList<BasketTicket> tickets = new ArrayList<>();
                    for (int j = 0; j < basketArrayModel.getEvents().get(k).getTickets().keySet().size(); j++) {
                        Integer basketTicketItemId = (Integer) basketArrayModel.getEvents().get(k).getTickets().keySet().toArray()[j];
                        BasketTicket ticket = basketArrayModel.getEvents().get(k).getTickets().get(basketTicketItemId);
                        ticket.setBasketItemId(basketTicketItemId);
                        tickets.add(ticket);
                    }
                    dataSource.put(getBasketEvent, tickets);
                }
            }
        }
    }

    /**
     * The click listener is attached only after a successful load, and onFailed removes it. The
     * button therefore acts only on a basket that is present. It saves the total and the model for
     * the payment screen.
     */
    private void buyTickets() {
        btBuyTickets.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BasketManager.setBasketSum(basketModel.getPriceTotalSum());
                ObjectTransferManager.putObject("basket", basketModel);
                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PAY");
                startActivity(intent);

            }
        });
    }


    /**
     * The type string selects the dialog wording. "ticket" is for one ticket and "event" is for
     * all tickets of an event. Any other value does nothing.
     */
    private void clickRemoveButton(ImageView ivDeleteButton, final List basketItemId, final String type) {
        ivDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("ticket")) {
                    deleteDialog(basketItemId, R.string.alert_title_delete_ticket, R.string.alert_delete_ticket);
                } else if (type.equals("event")) {
                    deleteDialog(basketItemId, R.string.alert_title_delete_tickets, R.string.alert_delete_tickets);
                }
            }
        });
    }

    /**
     * The deletion request is sent only from the positive button. The negative button just closes
     * the dialog.
     */
    public void deleteDialog(final List basketItemId, int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteBasketItem(basketItemId);
            }
        });
        builder.setNegativeButton(R.string.alert_button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    /**
     * The refresh callback from Utils is tied to the swipe layout. The isAdded check skips the
     * reload when the response arrives after the fragment has been detached.
     */
    private void deleteBasketItem(final List basketItemId) {

        DeleteBasketItemParamModel paramModel = new DeleteBasketItemParamModel(BasketManager.getBasketId(), basketItemId, BasketManager.getSessionData());

        ApiManager.getObreVikApi().delete_basket_item(paramModel, new CallbackBase<DeleteBasketItemModel>(getActivity(), Utils.getRefreshCallback(swipeRefreshLayout)) {
            @Override
            public void onSuccess(DeleteBasketItemModel deleteBasketItemModel) {
                if (isAdded()) {
                    BasketManager.setSessionData(deleteBasketItemModel.getBasketSessionData());
                    getBasket();
                }
            }
        });
    }

    /**
     * Returns without a request when the fragment is not attached, because the callbacks touch its
     * views and resources.
     */
    private void getBasket() {
        if (isAdded()) {

            ApiManager.getObreVikApi().getBasket(new GetBasketParamModel(BasketManager.getBasketId(), true, true, null, null, BasketManager.getSessionData()), new CallbackBase<GetBasketModel>(getActivity(), getTargetFragment(), Utils.getRefreshCallback(swipeRefreshLayout)) {


                @Override
                public void onFailed(int errorCode, List params) {
                    super.onFailed(errorCode, params);
                    if (isAdded()) {
                        BasketManager.setBasketId("");
                        if (BasketManager.getTimer() != null) {
                            BasketManager.stopCountdown();
                        }
                        llCoupon.setVisibility(View.GONE);
                        tvEmptyBasket.setVisibility(View.VISIBLE);
                        btBuyTickets.setOnClickListener(null);
                        tvPrice.setText(String.format(getResources().getString(R.string.label_price_with_currency), CurrencyManager.priceToString(0f)));
                        btBuyTickets.setAlpha(0.6f);
                        setBasketListAdapter(null);
                    }
                }

                @Override
                public void onSuccess(GetBasketModel getBasketModel) {
                    if (isAdded()) {
                        BasketManager.setSessionData(getBasketModel.getBasketSessionData());
                        if (BasketManager.getTimer() != null) {
                            // The old timer is cancelled before startCountdown, so only one
                            // countdown runs after repeated reloads.
                            BasketManager.getTimer().cancel();
                        }
                        if (getBasketModel.isVanCodeEnabled()) {
                            llCoupon.setVisibility(View.VISIBLE);
                        } else {
                            llCoupon.setVisibility(View.GONE);
                        }
                        tvEmptyBasket.setVisibility(View.GONE);
                        tvCountDowner.setVisibility(View.VISIBLE);
                        tvCountDownerInfo.setVisibility(View.VISIBLE);
                        BasketManager.startCountdown(getBasketModel.getBasketTime());
                        basketModel = getBasketModel;
                        // On success the total is shown as the server's string. On failure it is
                        // built from a zero price with the currency label.
                        tvPrice.setText(getBasketModel.getPriceTotalSum());
                        btBuyTickets.setAlpha(1f);
                        setBasketListAdapter(getBasketModel);
                        buyTickets();
                    }
                }

            });
        }
    }

    /**
     * Both setChecked branches are needed because row views can be reused. Only the rate whose id
     * equals rate_id is checked. For example, with rate_id 5 only the row with id 5 is checked.
     */
    public CustomListAdapter getRateAdapter(final List<RateModel> list, final int rate_id) {


        return new CustomListAdapter<RateModel>(getActivity(), list, R.layout.listitem_rate_row) {
            @Override
            protected Object initViewHolder(View view) {
                ViewHolder.Rate vh = new ViewHolder().new Rate();
                vh.tvChildRateName = (TextView) view.findViewById(R.id.text);
                vh.cbChildRate = (RadioButton) view.findViewById(R.id.checkBox);
                return vh;

            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                ViewHolder.Rate vh = ((ViewHolder.Rate) viewHolder);
                vh.tvChildRateName.setText(list.get(position).getName());
                if (list.get(position).getId() == rate_id) {
                    vh.cbChildRate.setChecked(true);
                } else {
                    vh.cbChildRate.setChecked(false);
                }
            }
        };
    }

    /**
     * The delete icon on each row sends the code at that position. On success the code is removed
     * from the same list that basketModel holds, the dialog is refreshed through the couponAdapter
     * field, and the basket is reloaded.
     */
    public CustomListAdapter getCouponAdapter(final List<String> list) {

        return new CustomListAdapter<String>(getActivity(), list, R.layout.listitem_coupon_row) {
            @Override
            protected Object initViewHolder(View view) {
                ViewHolder.Coupon vh = new ViewHolder().new Coupon();
                vh.tvCouponCode = (TextView) view.findViewById(R.id.tv_coupon_code);
                vh.ivDelete = (ImageView) view.findViewById(R.id.iv_remove_coupon);
                return vh;
            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, final int position, View view) {
                ViewHolder.Coupon vh = ((ViewHolder.Coupon) viewHolder);
                notifyDataSetChanged();
                vh.tvCouponCode.setText(list.get(position));
                vh.ivDelete.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.remove_coupon), getResources().getColor(R.color.font_color)));
                vh.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiManager.getObreVikApi().delete_coupon_code(new CouponParamModel(BasketManager.getBasketId(), list.get(position), BasketManager.getSessionData()), new CallbackBase<DeleteCouponResultModel>(null, null, "", false) {
                            @Override
                            public void onSuccess(DeleteCouponResultModel deleteCouponResultModel) {
                                BasketManager.setSessionData(deleteCouponResultModel.getBasketSessionData());
                                if (deleteCouponResultModel.isSuccess()) {
                                    list.remove(position);
                                    couponAdapter.notifyDataSetChanged();
                                    getBasket();
                                }
                            }
                        });
                    }
                });

            }
        };
    }

    /**
     * Status "1" keeps the in-progress view. Any other numeric status clears the flag and runs
     * onResume(), which then loads the basket. A null status changes nothing, and a non-numeric
     * status makes parseInt throw.
     */
    public void getTransaction() {

        ApiManager.getObreVikApi().get_transaction_in_progress(new GetTransactionInProgressParamModel(BasketManager.getBasketId(), false, BasketManager.getSessionData()), new CallbackBase<TransactionInProgressModel>(getActivity(), getTargetFragment(), Utils.getRefreshCallback(swipeRefreshLayout)) {
            @Override
            public void onSuccess(TransactionInProgressModel transactionInProgressModel) {
                BasketManager.setSessionData(transactionInProgressModel.getBasketSessionData());
                if (transactionInProgressModel.getStatus() != null) {
                    if (Integer.parseInt(transactionInProgressModel.getStatus()) == 1) {
                        BasketManager.setIsTransactionInProgress(true);
                        tvEmptyBasket.setVisibility(View.GONE);
                        lvBasket.setVisibility(View.GONE);
                        tvTransactionInProgress.setVisibility(View.VISIBLE);


                    } else {
                        BasketManager.setIsTransactionInProgress(false);
                        onResume();
                    }
                }
            }
        });
    }

    /**
     * Clears the in-progress flag when the broadcast arrives. It shows a failure or success dialog
     * based on the "status" extra, and the extra must be numeric. OK switches MainActivity's pager
     * to its first page. The trailing onResume() reloads the basket state without waiting for the
     * dialog.
     */
    protected BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BasketManager.setIsTransactionInProgress(false);
            String title;
            String text;
            // status 2 means the payment failed
            if (Integer.parseInt(intent.getStringExtra("status")) == 2) {
                title = getActivity().getResources().getString(R.string.notification_title);
                text = getActivity().getResources().getString(R.string.notification_message_fail);
            } else {
                title = getActivity().getResources().getString(R.string.alert_title_successful_transaction);
                text = getActivity().getResources().getString(R.string.alert_message_successful_transaction);
            }
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(getActivity().getResources().getString(R.string.alert_button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getActivity()).viewPager.setCurrentItem(0);
                        }
                    })
                    .show();
            onResume();
        }
    };

    /**
     * Splits a count of seconds into minutes and seconds, zero-padded. For example, 125 seconds
     * gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
     */
    @Override
    public void secondRemaining(Long time) {
        if (tvCountDowner != null && tvCountDownerInfo != null) {
            long remainingMinute = TimeUnit.SECONDS.toMinutes(time);
            long remainingSec = TimeUnit.SECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(remainingMinute);
            if (isAdded()) {
                tvCountDowner.setText(String.format("%1$02d:%2$02d", remainingMinute, remainingSec));

            }
        }
    }

    /**
     * When the countdown ends, the timer views are hidden and the basket is reloaded. If that load
     * fails, onFailed switches the screen to the empty state.
     */
    @Override
    public void stopping() {
        tvCountDowner.setVisibility(View.GONE);
        tvCountDownerInfo.setVisibility(View.GONE);
        getBasket();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_coupon:
                addCouponCode();
                break;
            case R.id.btn_coupon_list_opener:
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
                // With no coupons in use, a one-item placeholder list is stored into basketModel,
                // so the dialog always has at least one row. This needs basketModel to be loaded.
                if (basketModel.getVanCodeInUse() == null) {
                    basketModel.setVanCodeInUse(new ArrayList<String>() {{
                        add("Még nincsenek kuponjaid");

                    }});
                }
                final List<String> list = basketModel.getVanCodeInUse();
                couponAdapter = getCouponAdapter(list);
                builderSingle.setCustomTitle(getDialogHeaderView(R.string.alert_title_coupon_codes));
                builderSingle.setIcon(R.drawable.list_icon_ticketrate);

                builderSingle.setNegativeButton(getResources().getString(R.string.alert_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // The adapter is given no click listener, so tapping a row does nothing. Only each
                // row's delete icon acts.
                builderSingle.setAdapter(couponAdapter, null);

                builderSingle.show();
                break;
        }
    }

    /**
     * Inflates the shared dialog header layout used by the rate and coupon dialogs, with the given
     * string resource as its title.
     */
    private View getDialogHeaderView(int titleId) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_title_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(titleId);

        return view;
    }

    private void addCouponCode() {
        // The typed code is upper-cased before sending. A valid code clears the field and reloads
        // the basket so the new prices show. An invalid code only shows a toast.
        ApiManager.getObreVikApi().add_coupon_code(new CouponParamModel(BasketManager.getBasketId(), etCouponCode.getText().toString().toUpperCase(), BasketManager.getSessionData()), new CallbackBase<AddCouponResultModel>(getActivity(), this, getString(R.string.add_coupon), true) {
            @Override
            public void onSuccess(AddCouponResultModel addCouponResultModel) {
                BasketManager.setSessionData(addCouponResultModel.getBasketSessionData());
                if (addCouponResultModel.isValid()) {
                    showToast(getString(R.string.add_coupon_successful));
                    etCouponCode.setText("");
                    getBasket();
                } else {
                    showToast("érvénytelen kupon");
                }
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (v.getId()) {
            case R.id.et_coupon:
                // Only Enter on key-down submits, so one press sends one request. Returning false
                // lets the field still handle the key itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    addCouponCode();
                }
                break;
        }
        return false;
    }

    /**
     * The holders are inner classes, so they are created as new ViewHolder().new Group() and so
     * on. Each adapter casts its Object holder back to the matching subclass.
     */
    private static class ViewHolder {
        class Group extends ViewHolder {
            TextView tvGroupTitle;
            TextView tvGroupVenue;
            TextView tvGroupDate;
            ImageView ivGroupRemove;
        }

        class Child extends ViewHolder {
            TextView tvChildSector;
            TextView tvChildRate;
            TextView tvChildPrice;
            TextView tvChildFee;
            ImageView ivChildRemove;
            ImageView ivChildRate;
        }

        class Rate extends ViewHolder {
            TextView tvChildRateName;
            RadioButton cbChildRate;
        }

        class Coupon extends ViewHolder {
            TextView tvCouponCode;
            ImageView ivDelete;
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped here, because no request callback would stop
        // it. Otherwise the refresh callbacks passed to the requests stop it. Both cases rerun
        // onResume().
        if (!ApiManager.checkNetwork()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        onResume();
    }
}

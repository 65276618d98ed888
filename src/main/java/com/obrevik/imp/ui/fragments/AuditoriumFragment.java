/*
 * Shows a venue seat map for one event and lets the user add or remove seats, or buy arrival-order
 * tickets by quantity, through the ticket API. onCreateView reads the event from
 * ObjectTransferManager, then starts the sector-price and free-ticket requests. The free-ticket
 * reply triggers the audit request, which then starts the basket request and the map download side
 * by side. The map and basket replies can arrive in either order, so both end in checkInBasket.
 * Seat taps open a confirm dialog whose OK sends an add or remove call, and the fragment keeps the
 * reserved seats and running price total in step with each reply.
 */
package com.obrevik.imp.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.AnalyticsManager;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.core.common.constant.ITPConstants;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.audit.FreeTicketsModel;
import com.obrevik.imp.datamodels.audit.FreeTicketsParamModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.purchase.AuditModel;
import com.obrevik.imp.datamodels.purchase.AuditParamModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketParamModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.GetBasketParamModel;
import com.obrevik.imp.datamodels.purchase.PricesModel;
import com.obrevik.imp.datamodels.purchase.SectorModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesParamModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.datamodels.ticket.BasketTicket;
import com.obrevik.imp.datamodels.ticket.TicketArray;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.view.AuditView;
import com.obrevik.imp.ui.view.Utils;
import com.obrevik.imp.ui.view.audit.AuditoriumObject;
import com.obrevik.imp.ui.view.audit.SelectionParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives taps on the header and buy button as a click listener, and map taps as the audit view's
 * selection listener.
 */
public class AuditoriumFragment extends Fragment implements View.OnClickListener, AuditView.IAuditViewSelectionListener
{

    private IObreVikApi api = ApiManager.getObreVikApi();

    private LinearLayout llDelete;

    private TextView tvPrice;

    private TextView tvProgramName;
    private TextView tvVenueName;
    private TextView tvProgramDate;

    private int venueId;
    private String eventDate;
    private String venueName;
    private String programName;

    private SectorPricesModel sectorPricesModel;

    private int programId;
    private int netEventId;

    private FreeTicketsModel ticketsModel;
    private AuditModel auditModel;

    /**
     * Index into sectorPricesModel's price list for the last sector opened in the picker; -1 until
     * a sector's price has been found.
     */
    int selectedPriceIndex = -1;

    private AuditView auditView;

    private FrameLayout auditorium;

    /**
     * ADD or REMOVE; set just before a confirm dialog opens and read again when the server reply
     * arrives, so it describes the most recent dialog.
     */
    private String action;

    private static final String REMOVE = "remove";
    private static final String ADD = "add";
    /**
     * Seat state string from the audit view that marks a seat as already taken by this user, so a
     * tap on it means removal.
     */
    private static final String RESERVED = "RESERVED";

    /**
     * Seat ids added during this screen's life, re-marked as in the basket each time a map
     * finishes downloading.
     */
    private List<Integer> reservedSeats = new ArrayList<>();

    /**
     * Stays null until the basket reply arrives; it is reset to null when the audit reloads, so
     * stale basket data is never drawn on a new map.
     */
    private GetBasketModel basketModel;

    /**
     * Row, seat, sector and price of the ticket in the pending dialog; they fill the dialog text
     * and price is applied to priceSum when the reply comes.
     */
    private String row;
    private String seat;
    private String sector;
    private float price;

    /**
     * Running total shown in tvPrice: basket prices for this event on first load, plus or minus
     * each confirmed seat change. For example 1500 from the basket, add a 2000 seat, giving 3500;
     * removing it gives 1500 again.
     */
    private float priceSum;

    /**
     * True while the pending removal came from a basket ticket; it makes the reply refetch free
     * tickets instead of editing reservedSeats.
     */
    private boolean deleteFromBasket = false;
    /**
     * Lets only the first basket reply add basket prices to priceSum; later reloads would
     * otherwise count them again.
     */
    private boolean firstStart = true;
    /**
     * Set when the tapped seat matched a free ticket, so the basket lookup for the same tap is
     * skipped.
     */
    private boolean deleteFromAudit = false;
    /**
     * Becomes true after the first successful map download, so checkInBasket only marks seats once
     * a map exists.
     */
    private boolean auditLoaded = false;

    private int netAuditId;
    /**
     * Numeric string parsed in getBasketAndAudit; values below 8 allow the full seat map when no
     * sector is arrival-order.
     */
    private String enableAuditViewMethods;

    /**
     * Sector id meaning "load the whole map" rather than seats for one sector.
     */
    private static final int EMPTY_AUDIT = -1;

    /**
     * Builds the view only if the event data can be read; otherwise it goes back at once and
     * returns the inflated but unused layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_auditorium, container, false);
        // Applies the saved UI language before any text is set.
        IMPApplication.changeLanguage(UIManager.getLanguage());

        if (!getModel ())
            getActivity ().onBackPressed ();
        else
        {
            AnalyticsManager.send (AnalyticsManager.getTracker (AnalyticsManager.TrackerName.APP_TRACKER),
                    "N\u00e9z\u0151t\u00e9r", programName);

            // Views must be bound before setViews writes to them and starts the network requests.
            initViews (fragmentView);
            setViews();
            // The audit view is given this fragment as its listener, so map taps reach
            // onAuditObjectSelected.
            auditView = new AuditView(getActivity(), this);
            auditorium.addView(auditView.getView());
        }
        return  fragmentView;
    }

    /**
     * Fills the event fields from one of three transfer keys: "programData" with a program event,
     * "intent_basket" with a basket ticket plus the program event, or an EventModel under
     * "programGetEvent". Returns true only when a source was read; the id strings go through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException.
     */
    private boolean getModel()
    {
        boolean returnValue = false;

        if (ObjectTransferManager.containsKey ("programData"))
        {
            ProgramModel programModel = (ProgramModel) ObjectTransferManager.getTypedObject ("programData");
            ProgramEventModel programEventModel = (ProgramEventModel) ObjectTransferManager.getTypedObject ("programGetEvent");

            // A missing program event leaves returnValue false, so the screen closes.
            if (programEventModel != null)
            {
                netEventId = programEventModel.getNetEventId ();
                programName = programModel.getName ();
                venueName = programModel.getVenueName ();
                venueId = programModel.getVenueId ();
                programId = programModel.getNetProgramId ();

                // A date string starting with "0" yields an empty date label; any other is
                // formatted as the device's local date, a space, then its local time.
                if (programEventModel.getEventDate ().startsWith ("0"))
                    eventDate = "";
                else
                    eventDate = DateFormat.getDateFormat (getActivity ()).format (Utils.stringToDate(programEventModel.getEventDate ())) +
                            " " + DateFormat.getTimeFormat (getActivity ()).format (Utils.stringToDate (programEventModel.getEventDate ()));

                netAuditId = Integer.parseInt (programEventModel.getNetAuditId ());
                enableAuditViewMethods = programEventModel.getEnabledAuditViewMethods ();

                returnValue = true;
            }
        }
        else if (ObjectTransferManager.containsKey ("intent_basket"))
        {
            // This branch does not null-check the program event, so it must be stored under
            // "programGetEvent" whenever "intent_basket" is set.
            ProgramEventModel programEventModel = (ProgramEventModel) ObjectTransferManager.getTypedObject ("programGetEvent");

            BasketTicket basketTicket = (BasketTicket) ObjectTransferManager.getTypedObject ("intent_basket");

            netEventId = programEventModel.getNetEventId ();
            programName = basketTicket.getServerProgramName ();
            venueName = basketTicket.getEventVenueName ();
            venueId = Integer.parseInt (basketTicket.getVenueId ());
            programId = basketTicket.getNetProgramId ();

            if (programEventModel.getEventDate ().startsWith ("0"))
                eventDate = "";
            else
                eventDate = DateFormat.getDateFormat (getActivity ()).format(Utils.stringToDate(programEventModel.getEventDate ())) +
                        " " + DateFormat.getTimeFormat (getActivity ()).format (Utils.stringToDate (programEventModel.getEventDate ()));

            netAuditId = Integer.parseInt (programEventModel.getNetAuditId ());
            enableAuditViewMethods = programEventModel.getEnabledAuditViewMethods ();

            returnValue = true;
        }
        else
        {
            // The fallback reads the same key as an EventModel, whose ids are strings and are
            // parsed here.
            EventModel eventModel = (EventModel) ObjectTransferManager.getTypedObject ("programGetEvent");
            if (eventModel != null)
            {
                netEventId = Integer.parseInt (eventModel.getNetEventId ());
                programName = eventModel.getProgramName ();
                venueName = eventModel.getVenueName ();
                venueId = Integer.parseInt (eventModel.getVenueId ());
                programId = Integer.parseInt (eventModel.getNetProgramId ());

                if (eventModel.getEventDate ().startsWith ("0"))
                    eventDate = "";
                else
                    eventDate = DateFormat.getDateFormat (getActivity ()).format(Utils.stringToDate(eventModel.getEventDate ()))
                            + " " + DateFormat.getTimeFormat (getActivity ()).format(Utils.stringToDate(eventModel.getEventDate ()));

                netAuditId = Integer.parseInt (eventModel.getNetAuditId ());
                enableAuditViewMethods = eventModel.getEnabledAuditViewMethods ();

                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Binds the header, labels, remove bar and map container, and routes header and buy-button
     * clicks to onClick.
     */
    private void initViews(View view)
    {
        Button btnTickets = (Button) view.findViewById (R.id.btBuyTickets);
        LinearLayout header = (LinearLayout) view.findViewById (R.id.header);
        header.setOnClickListener (this);

        tvPrice = (TextView) view.findViewById (R.id.tvPrice);
        tvProgramName = (TextView) view.findViewById (R.id.tvBasketGroupTitle);
        tvProgramName.setTextColor (getActivity ().getResources ().getColor(R.color.font_color));
        tvVenueName = (TextView) view.findViewById (R.id.tvBasketGroupVenue);
        tvVenueName.setTextColor (getActivity ().getResources ().getColor(R.color.font_color));
        tvProgramDate = (TextView) view.findViewById (R.id.tvBasketGroupDate);
        tvProgramDate.setTextColor (getActivity ().getResources ().getColor(R.color.font_color));

        llDelete = (LinearLayout) view.findViewById (R.id.llremove);
        auditorium = (FrameLayout) view.findViewById (R.id.lvArrivalTickets);

        btnTickets.setOnClickListener (this);
    }

    /**
     * Shows a zero price and the event labels, hides the remove bar, then starts the two data
     * requests.
     */
    private void setViews()
    {
        tvPrice.setText(String.format (getResources ().getString (R.string.label_price_with_currency), CurrencyManager.priceToString(0)));
        tvVenueName.setText (venueName);
        tvProgramName.setText (programName);
        tvProgramDate.setText (eventDate);

        llDelete.setVisibility (View.GONE);

        // The sector prices are needed only by showPicker; free tickets start the chain that loads
        // the audit, basket and map.
        getSectors();
        getFreeTickets();
    }

    /**
     * Switches to the UI thread because selections may come from the map's own thread, and every
     * branch updates views or opens dialogs.
     */
    @Override
    public void onAuditObjectSelected (final SelectionParams params, AuditView currentView)
    {
        getActivity ().runOnUiThread (new Runnable ()
        {
            @Override
            public void run ()
            {
                if (params.getAuditObjectType () == AuditoriumObject.Type.SECTOR)
                    drawSectorToSeatMap (params);
                else if (params.getAuditObjectType () == AuditoriumObject.Type.SEAT)
                {
                    // Runs first; it sets deleteFromAudit when the seat is a free ticket, which
                    // decides whether the basket is searched next.
                    actionFromAudit (params);

                    // A seat that is not a free ticket may be one of this user's basket tickets,
                    // offered for removal.
                    if (basketModel != null && !deleteFromAudit)
                        freeFromBasket (params);
                }
            }
        });
    }

    /**
     * Downloads map data from fileURL and, on success, either sets the whole map or adds seats
     * inside one sector, then reapplies free sectors, free seats and reserved seats. Any exception
     * while applying it is shown as an internal error.
     */
    private void downloadAudit (String fileURL, final int targetSectorId)
    {
        api.download_auditorium (fileURL,
                new CallbackBase<String> (getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), true)
                {
                    @Override
                    public void onSuccess(String data)
                    {
                        try
                        {
                            // EMPTY_AUDIT loads the base map; any other id fills seats into that
                            // sector after a sector tap.
                            if (targetSectorId != EMPTY_AUDIT)
                                auditView.addSeatsToSector (data, targetSectorId);
                            else
                                auditView.setAuditStaticData (data);

                            // Only sectors with at least one available ticket are marked free.
                            for (int i = 0; i < auditModel.getSectors ().size(); i++)
                            {
                                if (auditModel.getSectors ().get (i).getAvailableTicket () > 0)
                                    auditView.setSectorFree (auditModel.getSectors ().get (i).getSectorId ());
                            }

                            auditView.setSeatsFree (ticketsModel.getTickets ());

                            // Seats added earlier on this screen are re-marked so a reloaded map
                            // keeps them as in the basket.
                            for (int i = 0; i < reservedSeats.size(); i++)
                                auditView.putSeatToBasket (reservedSeats.get (i));

                            auditLoaded = true;
                            // Covers the case where the basket reply arrived before the map.
                            checkInBasket ();

                        }
                        catch (Exception e)
                        {
                            UIManager.showErrorMessage(getActivity(), ITPConstants.INTERNAL_ERROR, Arrays.asList(e.toString()));
                        }
                    }
                });
    }

    /**
     * The header opens the program screen for this program id, passed as a string; the buy button
     * goes to the basket.
     */
    @Override
    public void onClick (View v)
    {
        switch (v.getId ())
        {
            case R.id.header:
                Intent intent = UIManager.getIntentForSingleTopActivity ("com.obrevik.intent.action.PROGRAM");
                intent.putExtra ("programId", Integer.toString (programId));
                startActivity (intent);
                break;
            case R.id.btBuyTickets:
                stepToBasket ();
                break;
        }

    }

    /**
     * Sends one seat add or remove using the current action, basket id and session data. The
     * reply's session data and basket id replace the stored ones, and the seat map, reservedSeats
     * and price total are updated to match.
     */
    private void addTicketToBasket (final int seatId, final int ticketId)
    {
        AuditTicketInBasketParamModel param = new AuditTicketInBasketParamModel (
                BasketManager.getBasketId (), netEventId, seatId, ticketId, action, BasketManager.getSessionData ());
        api.audit_ticket_in_basket (param,
                new CallbackBase<AuditTicketInBasketModel> (getActivity (), getTargetFragment (), getResources ()
                        .getString (
                                R.string.alert_message_loading), true)
                {
                    @Override
                    public void onSuccess (AuditTicketInBasketModel auditTicketInBasketModel)
                    {


                        BasketManager.setSessionData (auditTicketInBasketModel.getBasketSessionData ());

                        // For ADD the seat is stored and marked, and its price is added to the
                        // total.
                        if (action.equals (ADD))
                        {
                            reservedSeats.add (seatId);
                            auditView.putSeatToBasket (seatId);
                            priceSum = priceSum + price;
                        }
                        else
                        {
                            // A basket removal refetches free tickets, which reloads the map;
                            // otherwise the seat leaves reservedSeats, and the cast picks
                            // List.remove(Object) so the seat id is not taken as an index.
                            if (deleteFromBasket)
                                getFreeTickets ();
                            else
                                reservedSeats.remove ((Integer) seatId);

                            auditView.setSeatFree (seatId);
                            // The same price field set when the dialog opened is subtracted, so
                            // the total drops by that ticket's price.
                            priceSum = priceSum - price;
                        }

                        // actionFromAudit also clears this flag at each seat tap.
                        deleteFromAudit = false;
                        tvPrice.setText (String.format (getResources ().getString (R.string.label_price_with_currency),
                                CurrencyManager.priceToString(priceSum)));

                        // The reply may return a new basket id, which later calls must use.
                        BasketManager.setBasketId (auditTicketInBasketModel.getBasketId ());
                    }
                });
    }

    /**
     * Asks the user to confirm adding or removing the pending seat, showing sector, row, seat and
     * formatted price; only OK sends the request, and Cancel does nothing.
     */
    private void createDialog(final int seatId, final int ticketId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder (new ContextThemeWrapper(getActivity (),
                R.style.AppTheme));

        builder.setTitle (R.string.button_go_to_basket);

        // The message string is chosen by action, so action must be set before this call.
        if (action.equals (ADD))
            builder.setMessage (getResources ().getString (R.string.alert_message_to_basket, sector, row,
                     seat, String.format (getResources ().getString (R.string.label_price_with_currency), CurrencyManager.priceToString(price))));
        else
            builder.setMessage (getResources ().getString (R.string.alert_message_from_basket, sector, row,
                    seat, String.format (getResources ().getString (R.string.label_price_with_currency), CurrencyManager.priceToString(price))));

        builder.setPositiveButton (getActivity ().getString (R.string.alert_button_ok)
                        .toUpperCase (),
                new DialogInterface.OnClickListener ()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int id)
                    {
                        addTicketToBasket (seatId, ticketId);
                    }
                });

        builder.setNegativeButton (R.string.alert_button_cancel, new DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick (DialogInterface dialog, int id)
            {
            }
        });

        AlertDialog alert = builder.create ();
        alert.show ();
    }


    /**
     * Brings the main activity forward instead of stacking a new one and tells it to open the
     * basket fragment by its menu label.
     */
    private void stepToBasket()
    {
        Intent intent = UIManager.getIntentForSingleTopActivity ("com.obrevik.intent.action.MAIN");
        intent.setFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra ("fragment", getActivity ().getString (R.string.menuitem_basket));
        startActivity (intent);
    }


    /**
     * Scans every basket group and ticket for one of this event whose seat id equals the tapped
     * object, loads its details, and offers to remove it using the ticket's product id. A match in
     * more than one group opens a dialog for each.
     */
    private void freeFromBasket(SelectionParams params)
    {
        for (Integer basketItem : basketModel.getBasketArray ().keySet ())
        {
            for (Integer ticketItem : basketModel.getBasketArray ().get (basketItem).getTickets ().keySet ())
            {
                // Tickets of other events are skipped, since seat ids are only compared within
                // this event.
                if (netEventId == basketModel.getBasketArray ().get (basketItem).getTickets ().get (ticketItem).getNetEventId ())
                {
                    if (params.getAuditObjectId () == basketModel.getBasketArray ().get (basketItem).getTickets ()
                            .get (ticketItem).getSeatId ())
                    {
                        deleteFromBasket = true;
                        row = basketModel.getBasketArray ().get (basketItem).getTickets ().get (ticketItem).getRowName ();
                        seat = basketModel.getBasketArray ().get (basketItem).getTickets ().get (ticketItem).getSeatName ();
                        sector = basketModel.getBasketArray ().get (basketItem).getTickets ().get (ticketItem).getSectorName ();
                        price = basketModel.getBasketArray ().get (basketItem).getTickets ().get (ticketItem).getPriceNum ();
                        action = REMOVE;
                        // The product id string is parsed to the ticket id the basket call needs.
                        createDialog (params.getAuditObjectId (), Integer.parseInt (basketModel.getBasketArray ().get (basketItem)
                                        .getTickets ().get (ticketItem).getProductId ()));
                    }
                }
            }
        }
    }

    /**
     * Looks up the tapped seat among the free tickets and opens an add or remove dialog for it.
     * When no ticket matches, deleteFromAudit stays false.
     */
    private void actionFromAudit(SelectionParams params)
    {
        // Cleared at each tap so a previous seat's match does not block the basket lookup.
        deleteFromAudit = false;
        for (int i = 0; i < ticketsModel.getTickets ().size (); i++)
        {
            if (ticketsModel.getTickets ().get (i).getSeatId () == params.getAuditObjectId ())
            {
                row = ticketsModel.getTickets ().get (i).getRowNameText ();
                seat = ticketsModel.getTickets ().get (i).getNameText ();
                price = ticketsModel.getTickets ().get (i).getPrice ();

                // Takes the sector name from the audit sector whose id matches the ticket's sector
                // id; with no match the previous name stays.
                for (SectorModel sector : auditModel.getSectors ())
                    if (ticketsModel.getTickets ().get (i).getSectorId () == sector.getSectorId ())
                        this.sector = sector.getSectorName ();

                deleteFromAudit = true;
                // A removal from this path edits reservedSeats rather than refetching free
                // tickets.
                deleteFromBasket = false;

                // A seat already reserved here becomes a remove; any other state becomes an add.
                if (auditView.getSeatState (params.getAuditObjectId ()).equals (RESERVED))
                    action = REMOVE;
                else
                    action = ADD;

                createDialog (params.getAuditObjectId (), ticketsModel.getTickets ().get (i).getTicketId ());
            }
        }
    }

    /**
     * On a sector tap, finds the sector by id and either opens the quantity picker for
     * arrival-order sectors or downloads that sector's seat map into it; the first match ends the
     * search.
     */
    private void drawSectorToSeatMap(SelectionParams params)
    {
        for (int i = 0; i < auditModel.getSectors ().size (); i++)
        {
            if (auditModel.getSectors ().get (i).getSectorId () == params.getAuditObjectId ())
            {
                if (auditModel.getSectors ().get (i).isArrivalOrder ())
                    showPicker (auditModel.getSectors ().get (i).getSectorId (), auditModel.getSectors ().get (i).getSectorName ());
                else
                    downloadAudit (auditModel.getSectors ().get (i).getSeatMapUrl (), params.getAuditObjectId ());

                break;
            }
        }
    }

    /**
     * Shows a quantity picker for an arrival-order sector, titled with the sector's price, and on
     * Buy adds that many tickets of the matched price, then opens the basket.
     */
    private void showPicker(int sectorId, String sectorName)
    {
        final int TICKET_QUANTITY_MAX = 10;
        final int TICKET_QUANTITY_MIN = 1;
        // For example, prices for sectors 3 and 7 with sectorId 7 give index 1 and that entry's
        // price.
        int ticketPrice = 0;

        // If no price entry matches the sector, ticketPrice stays 0 and selectedPriceIndex keeps its
        // previous value. That is -1 only until a first match.
        for (int i = 0; i < sectorPricesModel.getPrices ().size (); i++)
        {
            if (sectorId == sectorPricesModel.getPrices ().get (i).getSectorId ())
            {
                selectedPriceIndex = i;
                ticketPrice = sectorPricesModel.getPrices ().get (i).getPrice ();
                break;
            }
        }

        // A plain Dialog with the app's style hosts the custom picker layout.
        final Dialog dialog = new Dialog (getActivity (), R.style.IMP_ProgressBar);
        dialog.setContentView (R.layout.dialog_number_picker);

        Button btnBuy = (Button) dialog.findViewById (R.id.btn_dialog_buy);
        Button btnCancel = (Button) dialog.findViewById (R.id.btn_dialog_cancel);
        TextView title = (TextView) dialog.findViewById (R.id.tv_dialog_name);
        title.setText (sectorName + " - " + CurrencyManager.priceToString(ticketPrice));

        final NumberPicker np = (NumberPicker) dialog.findViewById (R.id.numberPicker1);
        setDividerColor(np);
        setNumberPickerTextColor(np, getActivity().getResources().getColor(R.color.font_color));
        // Quantities run from 1 to 10, and with wrapping off, scrolling stops at the ends.
        np.setMaxValue (TICKET_QUANTITY_MAX);
        np.setMinValue (TICKET_QUANTITY_MIN);
        np.setWrapSelectorWheel (false);

        btnBuy.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                List<TicketArray> ticketList = new ArrayList<> ();
                // With no price found for any sector yet, Buy only closes the dialog.
                if (selectedPriceIndex != -1)
                {
                    PricesModel currentSector = sectorPricesModel.getPrices ().get (selectedPriceIndex);
                    TicketArray ticket = new TicketArray (currentSector);
                    // The picker's value becomes the ticket count, for example 3 to request three
                    // tickets of that price.
                    ticket.setQuantity (np.getValue ());
                    ticketList.add (ticket);

                    api.add_ticket_to_basket (new TicketToBasketParamModel (BasketManager.getBasketId (), venueId,
                                    programId, netEventId, ticketList, BasketManager.getSessionData ()),
                            new CallbackBase<TicketToBasketModel> (getActivity (), getTargetFragment (), getResources ()
                                    .getString (
                                            R.string.alert_message_loading), true)
                            {
                                @Override
                                public void onSuccess (TicketToBasketModel ticketToBasketModel)
                                {
                                    BasketManager.setSessionData (ticketToBasketModel.getBasketSessionData ());

                                    BasketManager.setBasketId (ticketToBasketModel.getBasketId ());
                                    // Opens the basket only after the server has accepted the
                                    // tickets and the ids are stored.
                                    stepToBasket ();
                                }
                            });
                }
                // The dialog closes at once, while the add request is still running.
                dialog.dismiss ();
            }
        });
        btnCancel.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                dialog.dismiss ();
            }
        });
        dialog.show ();

    }

    /**
     * Colors the picker's wheel text through its private selector paint field and the input text
     * of its EditText child. Returns true after the first EditText is colored; reflection failures
     * are ignored and the loop moves on, so false means no child was colored.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField;
                    selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    // The field is private, so access must be opened before reading its Paint.
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    // Redraws so the new paint color shows at once.
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                }
                catch(IllegalAccessException e){
                }
                catch(IllegalArgumentException e){
                }
            }
        }
        return false;
    }

    /**
     * Replaces the picker's private selection-divider drawable by reflection; if the field name is
     * absent nothing changes.
     */
    private void setDividerColor(NumberPicker picker) {

        java.lang.reflect.Field[] fields = NumberPicker.class.getDeclaredFields();

        for (Field field : fields)
        {
            // Field names are compared on NumberPicker's own declared fields, not on subclasses.
            if (field.getName ().equals ("mSelectionDivider"))
            {
                field.setAccessible (true);
                try
                {
                    // An access failure is only printed, leaving the default divider.
                    field.set (picker, getResources ().getDrawable (R.drawable.spinner_divider));
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace ();
                }
                break;
            }
        }
    }


    /**
     * On the first basket load (firstStart true), this adds the prices of this event's basket
     * tickets to priceSum and the label. Once a map has loaded, it marks those seats as in the
     * basket, whether the basket or the map arrives first. If the basket has not arrived yet
     * (basketModel null), nothing happens.
     */
    private void checkInBasket()
    {
        // Each ticket of this event is handled twice in principle: once for the total, once for
        // the map.
        if (basketModel != null)
        {
            for (Integer basketItem : basketModel.getBasketArray ().keySet ())
            {
                for (Integer ticketItem : basketModel.getBasketArray ().get (basketItem).getTickets ().keySet ())
                {
                    if (netEventId == basketModel.getBasketArray ().get (basketItem).getTickets ().get (ticketItem)
                            .getNetEventId ())
                    {
                        // firstStart is cleared by the basket reply right after this call, so
                        // later calls skip the total.
                        if (firstStart)
                        {
                            priceSum = priceSum + basketModel.getBasketArray ().get (basketItem)
                                    .getTickets ()
                                    .get (ticketItem).getPriceNum ();

                            tvPrice.setText (String.format (getResources ().getString (R.string.label_price_with_currency), CurrencyManager.priceToString(priceSum)));
                        }
                        // Without a loaded map, seats are marked later by downloadAudit's own
                        // call.
                        if (auditLoaded)
                        {
                            auditView.putSeatToBasket (
                                    basketModel.getBasketArray ().get (basketItem).getTickets ().get (ticketItem)
                                            .getSeatId
                                                    ());
                        }
                    }
                }
            }
        }
    }


    /**
     * Loads sector prices for this event into sectorPricesModel, which showPicker reads when an
     * arrival-order sector is tapped.
     */
    private void getSectors()
    {
        api.get_sector_prices (new SectorPricesParamModel (netEventId),
                new CallbackBase<SectorPricesModel> (getActivity (), getTargetFragment (), getResources ().getString
                        (R.string.alert_message_loading), false)
                {
                    @Override
                    public void onSuccess(SectorPricesModel sectorPrices)
                    {
                        sectorPricesModel = sectorPrices;
                    }
                });
    }

    /**
     * Loads the free tickets for this event, stores them, and starts the audit and basket reload;
     * after a basket removal it also frees the returned seats on the map and clears
     * deleteFromBasket.
     */
    private void getFreeTickets()
    {
        api.get_audit_free_tickets(new FreeTicketsParamModel(netEventId),
                new CallbackBase<FreeTicketsModel>(getActivity(), getTargetFragment(),
                        getResources().getString(R.string.alert_message_loading), true)
                {
                    @Override
                    public void onSuccess(FreeTicketsModel freeTicketsModel)
                    {
                        // Must be stored before the map download, which reads ticketsModel to mark
                        // free seats.
                        ticketsModel = freeTicketsModel;

                        getBasketAndAudit();

                        if (deleteFromBasket)
                        {
                            auditView.setSeatsFree (freeTicketsModel.getTickets ());
                            deleteFromBasket = false;
                        }
                    }
                });
    }

    /**
     * Loads the audit layout, then starts the basket request and the map download side by side;
     * either may finish first.
     */
    private void getBasketAndAudit()
    {
        api.get_audit_opengl(new AuditParamModel(netEventId, netAuditId), new CallbackBase<AuditModel>(getActivity(), getTargetFragment(), getResources ().getString(R.string.alert_message_loading), true)
        {
            @Override
            public void onSuccess(AuditModel audit)
            {
                // A map that loads before the new basket must not mark seats from the old one.
                basketModel = null;
                api.getBasket(new GetBasketParamModel(BasketManager.getBasketId(), BasketManager.getSessionData()),
                        new CallbackBase<GetBasketModel>(getActivity(), getTargetFragment(),
                                getResources().getString(R.string.alert_message_loading), false)
                        {
                            @Override
                            public void onSuccess(GetBasketModel getBasketModel)
                            {
                                BasketManager.setSessionData(getBasketModel.getBasketSessionData());

                                // Stored before checkInBasket so the basket's seats and prices can
                                // be applied.
                                basketModel = getBasketModel;

                                checkInBasket();

                                firstStart = false;

                            }
                        });

                // Set after starting the basket request but before the download, which reads the
                // sectors when its reply arrives.
                auditModel = audit;

                // One arrival-order sector is enough to force the sector map.
                boolean isArrivalOrder = false;

                for (SectorModel sector : auditModel.getSectors ())
                {
                    if (sector.isArrivalOrder ())
                    {
                        isArrivalOrder = true;
                        break;
                    }
                }

                // For example, a value of "5" with no arrival-order sector loads the detailed seat
                // map, while "8", or any arrival-order sector, loads the sector map.
                if (Integer.parseInt (enableAuditViewMethods) < 8 && !isArrivalOrder)
                    downloadAudit (auditModel.getSeatMapURL(), EMPTY_AUDIT);
                else
                    downloadAudit (auditModel.getSectorMapURL(), EMPTY_AUDIT);

            }
        });
    }
}

/*
 * Shows the ticket categories and prices for one event, lets the user pick a count per category,
 * and adds the chosen tickets to the server-side basket. onCreateView first loads event, program
 * and venue data from ObjectTransferManager in getModel. If that works, it binds the views and
 * asks the API for the event's sector prices. The returned price list is both the adapter data and
 * the place where each row's quantity is kept, while sum and ticketNumber hold the running total
 * price and ticket count across all rows. The plus and minus listeners update all three together,
 * and the add-to-basket button works only while ticketNumber is above zero.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.AnalyticsManager;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.ApiErrorCodes;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.purchase.PricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesParamModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.datamodels.ticket.BasketTicket;
import com.obrevik.imp.datamodels.ticket.TicketArray;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrivalTicketsFragment extends Fragment {

	private static final String TAG = "ArrivalTicketsFragment";
	private   ListView lvTicketChooser ;
	/**
	 * Server price rows; the plus and minus buttons change each row's quantity in place, and the
	 * basket request reads it back.
	 */
	private List<PricesModel> sectorPricesModelList;
	private String venueName , programName, eventDate;
	/**
	 * lastAvailableTicket caps the total ticket count over all rows, not the count of any single
	 * row.
	 */
	private int netEventId, netProgramId, lastAvailableTicket, venueId;
	private Button addToCart;

	private TextView tvProgramName;
	private TextView tvVenueName;
	private TextView tvEventTime;
	private TextView tvSum;

	/**
	 * Running total price of all selected tickets, changed by one row price per plus or minus
	 * click.
	 */
	private int sum = 0;
	/**
	 * Total number of tickets selected over all rows; the add-to-basket button is enabled while
	 * this is above zero.
	 */
	private int ticketNumber = 0;

	private CustomListAdapter adapter;
	private List<TicketArray> ticketList;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_arrival_tickets_chooser, container, false);
		IMPApplication.changeLanguage(UIManager.getLanguage());

		// If no usable event data was handed over, the screen is left at once; the inflated view
		// is still returned but its widgets are never set up.
		if(getModel() == false){
			getActivity().onBackPressed();
		}else{
			initViews(rootView);
			setViews();
			// Sends an analytics hit for this screen, tagged with the program name.
			AnalyticsManager.send(AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER),
					"Nézőtér", programName);

		}
		return rootView;
	}

	/**
	 * Fills the event, program and venue fields from objects left in ObjectTransferManager and
	 * returns true when they were found. Three sources are tried in order: a ProgramModel under
	 * "programData" with its ProgramEventModel, then a BasketTicket under "intent_basket" with its
	 * ProgramEventModel, then an EventModel under "programGetEvent". The EventModel's ids and
	 * ticket limit are strings parsed with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException. The first and last sources return false when the event object is
	 * null.
	 */
	private boolean getModel() {
		boolean result = false;
		if(ObjectTransferManager.containsKey("programData")){
			ProgramModel programData = (ProgramModel) ObjectTransferManager.getTypedObject("programData");
			ProgramEventModel eventGet = (ProgramEventModel)ObjectTransferManager.getTypedObject("programGetEvent");

			if(eventGet != null){
				netEventId = eventGet.getNetEventId();
				programName = programData.getName();
				netProgramId = programData.getNetProgramId();
				venueName = programData.getVenueName();
				venueId = programData.getVenueId();
				// A date string starting with "0" is shown as empty text; otherwise the parsed
				// date is formatted with the device's locale date format and time format, joined
				// by a space.
				if(eventGet.getEventDate().startsWith("0")){
					eventDate = "";
				}else{
					eventDate = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(eventGet.getEventDate())) + " " + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(eventGet.getEventDate()));
				}
				lastAvailableTicket = eventGet.getLastAvailableTickets();
				result = true;
			}

		}else if(ObjectTransferManager.containsKey("intent_basket")){

			ProgramEventModel eventGet = (ProgramEventModel)ObjectTransferManager.getTypedObject("programGetEvent");
			// In this branch the program name, venue and program id come from the basket ticket,
			// while the event id, date and ticket limit come from the event object; the venue id
			// arrives as a string and is parsed.
			BasketTicket ticket = (BasketTicket) ObjectTransferManager.getTypedObject("intent_basket");
			netEventId = eventGet.getNetEventId();
			programName = ticket.getServerProgramName();
			venueName = ticket.getEventVenueName();
			venueId = Integer.parseInt(ticket.getVenueId());
			netProgramId = ticket.getNetProgramId();
			if(eventGet.getEventDate().startsWith("0")){
				eventDate = "";
			}else{
				eventDate = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(eventGet.getEventDate())) + " " + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(eventGet.getEventDate()));
			}
			lastAvailableTicket = eventGet.getLastAvailableTickets();
			result = true;
		}else{
			EventModel eventModel = (EventModel) ObjectTransferManager.getTypedObject("programGetEvent");
			if(eventModel != null){
				netEventId = Integer.parseInt(eventModel.getNetEventId());
				programName = eventModel.getProgramName();
				venueName = eventModel.getVenueName();
				venueId = Integer.parseInt(eventModel.getVenueId());
				netProgramId = Integer.parseInt(eventModel.getNetProgramId());
				if(eventModel.getEventDate().startsWith("0")){
					eventDate = "";
				}else{
					eventDate = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(eventModel.getEventDate())) + " " + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(eventModel.getEventDate()));
				}
				lastAvailableTicket = Integer.parseInt(eventModel.getLastAvailableTickets());
				result = true;
			}


		}
		return result;
	}

	private void initViews(View rootView) {
		lvTicketChooser = (ListView) rootView.findViewById(R.id.lvArrivalTickets);
		tvProgramName = (TextView) rootView.findViewById(R.id.tvBasketGroupTitle);
		tvProgramName.setTextColor(getActivity().getResources().getColor(R.color.font_color));
		tvVenueName = (TextView) rootView.findViewById(R.id.tvBasketGroupVenue);
		tvVenueName.setTextColor(getActivity().getResources().getColor(R.color.font_color));
		tvEventTime = (TextView) rootView.findViewById(R.id.tvBasketGroupDate);
		tvEventTime.setTextColor(getActivity().getResources().getColor(R.color.font_color));
		tvSum = (TextView) rootView.findViewById(R.id.tvPrice);
		addToCart = (Button) rootView.findViewById(R.id.btBuyTickets);
		addToCart.setText(R.string.button_add_to_basket);
		// The button starts dimmed and with no click listener; setPlusButton attaches one once a
		// ticket is chosen.
		addToCart.setAlpha(0.6f);
		// The llremove section of the shared layout is hidden on this screen.
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.llremove);
		ll.setVisibility(View.GONE);


	}

	/**
	 * Shows the zero total, then requests sector prices for netEventId; the headers and the list
	 * are filled only in the success callback, after the call returns.
	 */
	private void setViews() {
		tvSum.setText(CurrencyManager.priceToString(sum));

		IObreVikApi api = ApiManager.getObreVikApi();
		SectorPricesParamModel param = new SectorPricesParamModel(netEventId);

		api.get_sector_prices(param, new CallbackBase<SectorPricesModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), true) {
			@Override
			public void onSuccess(SectorPricesModel o) {
				sectorPricesModelList = o.getPrices();
				setTicketListView();
				tvProgramName.setText(programName);
				tvVenueName.setText(venueName);
				tvEventTime.setText(eventDate);

			}
		});
	}



	/**
	 * Builds the list only when the server returned at least one price row; with a null or empty
	 * list nothing is bound to the ListView.
	 */
	private void setTicketListView(){

		if(sectorPricesModelList != null && sectorPricesModelList.size() > 0){

			adapter = new CustomListAdapter<PricesModel>(getActivity(), sectorPricesModelList, R.layout.listitem_arrival_tickets) {
				@Override
				protected Object initViewHolder(View convertView) {
					ViewHolder vh = new ViewHolder();
					vh.tvName = (TextView) convertView.findViewById(R.id.tvArrivalName);
					vh.tvPrice= (TextView) convertView.findViewById(R.id.tvArrivalPrice);

					vh.ivMinus = (ImageView) convertView.findViewById(R.id.ivArrivalMinus);
					vh.ivPlus = (ImageView) convertView.findViewById(R.id.ivArrivalPlus);
					vh.tvCounter= (TextView)convertView.findViewById(R.id.tvArrivalCounter);

					return vh;
				}

				@Override
				protected void setupViewsInViewHolder(Object viewHolder, int position, View convertView) {
					// Reads the row from the fragment's own list, the same list the adapter was
					// built on, so positions line up.
					PricesModel item = sectorPricesModelList.get(position);
					ViewHolder vh = (ViewHolder) viewHolder;

					vh.ivMinus.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.minus_remove), getResources().getColor(R.color.font_color)));
					vh.ivPlus.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.plus_add), getResources().getColor(R.color.font_color)));

					vh.tvName.setText(item.getName());
					int priceItem = item.getPrice();
					vh.tvPrice.setText(String.format(getResources().getString(R.string.label_price_with_currency), item.getPriceString()));
					// The counter shows the stored quantity, so a recycled row view displays the
					// right count for its new position.
					vh.tvCounter.setText(Integer.toString(item.getQuantity()));

					// Listeners are reattached on every bind so a recycled row's buttons act on
					// its current position and price.
					setMinusButton(vh, priceItem, position);
					setPlusButton(vh, priceItem, position);

				}
			};
			lvTicketChooser.setAdapter(adapter);
		}
	}

	/**
	 * Removes one ticket of the row's category when its counter is above zero, keeping the counter
	 * text, the row quantity, sum and ticketNumber in step.
	 */
	private void setMinusButton(final ViewHolder vh, final int priceItem, final int position) {

		vh.ivMinus.setOnClickListener(new View.OnClickListener() {
			@Override
						public void onClick(View v) {

							// The current count is read back from the counter text, which
							// setupViewsInViewHolder keeps equal to the row's quantity.
							int current = Integer.parseInt(vh.tvCounter.getText().toString());

							if (current > 0) {
								current--;
								sectorPricesModelList.get(position).setQuantity(sectorPricesModelList.get(position).getQuantity() - 1);
								vh.tvCounter.setText(String.valueOf(current));
								// Example: with two tickets at a row price of 1500 selected, sum
								// goes from 3000 to 1500.
								sum = sum - priceItem;
								tvSum.setText(String.format(getResources().getString(R.string.label_price_with_currency), CurrencyManager.priceToString(sum)));
								ticketNumber--;
							}

							// When the last ticket over all rows is removed, the button is dimmed
							// and its listener cleared, so it does nothing until the next plus
							// click.
							if(ticketNumber == 0){
								addToCart.setAlpha(0.6f);
								addToCart.setOnClickListener(null);
							}
						}

					});

	}

	/**
	 * Adds one ticket of the row's category unless the overall limit would be exceeded, then
	 * enables the add-to-basket button.
	 */
	private void setPlusButton(final ViewHolder vh, final int priceItem, final int position) {
		vh.ivPlus.setOnClickListener(new View.OnClickListener() {
						@Override
						 public void onClick(View v) {


						// Example: with lastAvailableTicket 4 and four tickets already chosen
						// across any rows, 5 <= 4 fails and only the no-ticket toast is shown.
						int current = Integer.parseInt(vh.tvCounter.getText().toString());

							// The limit is checked against ticketNumber across all rows.
							if (ticketNumber + 1 <= lastAvailableTicket) {
								current++;
								sectorPricesModelList.get(position).setQuantity(sectorPricesModelList.get(position).getQuantity() + 1);
								vh.tvCounter.setText(String.valueOf(current));
								sum = sum + priceItem;
								tvSum.setText(String.format(getResources().getString(R.string.label_price_with_currency), CurrencyManager.priceToString(sum)));
								ticketNumber++;
							}else {
								Toast.makeText(getActivity(), getString(R.string.alert_no_ticket), Toast.LENGTH_LONG).show();
							}
							// Runs after both outcomes; each click installs a fresh listener in
							// place of the previous one, and that listener reads the rows only
							// when pressed.
							if(ticketNumber > 0) {
								addToCart.setAlpha(1f);
								setAddToCartButton();
							}
						}

					});
	}

	/**
	 * Installs the click handler that turns every row with a quantity above zero into a
	 * TicketArray. It sends them in one add_ticket_to_basket request, together with the basket id
	 * and session data from BasketManager and the venue, program and event ids.
	 */
	private void setAddToCartButton() {
			addToCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ticketList = new ArrayList<TicketArray>();
					int ticketArraySize = adapter.getCount();
					if(ticketArraySize > 0 ){
						for(int i = 0;i < ticketArraySize;i++){
							PricesModel item = sectorPricesModelList.get(i);
							// Rows left at zero are not sent.
							if(item.getQuantity() > 0){
								ticketList.add(new TicketArray(item));
							}
						}

						IObreVikApi api = ApiManager.getObreVikApi();
						TicketToBasketParamModel param = new TicketToBasketParamModel(BasketManager.getBasketId(), venueId, netProgramId,netEventId, ticketList, BasketManager.getSessionData());
						api.add_ticket_to_basket(param, new CallbackBase<TicketToBasketModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_adding), true) {
							@Override
							public void onSuccess(TicketToBasketModel o) {
								// The returned session data and basket id replace the stored ones
								// before the result is checked, so later requests use the server's
								// values either way.
								BasketManager.setSessionData(o.getBasketSessionData());
								BasketManager.setBasketId(o.getBasketId());

								// When the basket id is unchanged, the main activity is brought to
								// the front with the basket menu item as its fragment extra. When
								// it changed, the lost-basket error with message E1003 is shown
								// instead and the user stays here.
								if(!o.isBasketIdChanged()) {
									Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra("fragment",getActivity().getString(R.string.menuitem_basket));
									startActivity(intent);
								}
								else{
									UIManager.showErrorMessage(getActivity(), ApiErrorCodes.LOST_BASKET, Collections.singletonList(getString(R.string.E1003)));
								}
							}
						});

					}
				}
			});



	}


	/**
	 * Holds the row widgets found in initViewHolder for use in setupViewsInViewHolder.
	 */
	private static class ViewHolder {

		public TextView tvCounter;
		public TextView tvName;
		public TextView tvPrice;
		public ImageView ivMinus;
		public ImageView ivPlus;

	}
}

package com.obrevik.imp.datamodels.audit;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ticket.CurrencyInfo;

import java.util.List;

/**
 * Getters return the deserialized objects as they are; they are null if the response omits a key.
 */
public class FreeTicketsModel {

	/**
	 * All the free Seat information.
	 */
	@JsonProperty("Tickets")
	List<SeatModel> tickets;

	/**
	 * Includes the Currency information.
	 */
	@JsonProperty("CurrencyInfo")
	CurrencyInfo currencyInfo;

	/**
	 * 
	 * @return All the free Seat information.
	 */
	public List<SeatModel> getTickets() {
		return tickets;
	}

	/**
	 * 
	 * @return Includes the Currency information.
	 */
	public CurrencyInfo getCurrencyInfo() {
		return currencyInfo;
	}

}

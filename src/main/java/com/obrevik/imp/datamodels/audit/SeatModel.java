package com.obrevik.imp.datamodels.audit;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson fills these package-private fields through their JsonProperty names. Those strings, not
 * the field names, must match the server keys.
 */
public class SeatModel {

	/**
	 * Represent the Ticket id.
	 */
	@JsonProperty("Ticket_Id")
	int ticketId;

	/**
	 * Represent the Seat id.
	 */
	@JsonProperty("Seat_Id")
	int seatId;

	/**
	 * Represent the Row id.
	 */
	@JsonProperty("Row_Id")
	int rowId;

	/**
	 * Represent the Sector id.
	 */
	@JsonProperty("Sector_Id")
	int sectorId;

	/**
	 * Represent the Status id.
	 */
	@JsonProperty("Status_Id")
	int statusId;

	/**
	 * Represent the Price of the Ticket.
	 */
	@JsonProperty("Price")
	float price;

	/**
	 * The layout fields from here on have no unit or range stated here; the getters pass them
	 * through unchanged.
	 */
	@JsonProperty("AbsPosX")
	int absPosX;

	@JsonProperty("AbsPosY")
	int absPosY;

	@JsonProperty("Direction")
	int direction;

	@JsonProperty("Shape")
	int shape;

	@JsonProperty("Angle")
	int angle;

	@JsonProperty("RowNameText")
	String rowNameText;

	@JsonProperty("NameText")
	String nameText;

	/**
	 * Colour arrives as three separate int components rather than one packed value.
	 */
	@JsonProperty("ColorR")
	int colorR;

	@JsonProperty("ColorG")
	int colorG;

	@JsonProperty("ColorB")
	int colorB;

	/**
	 * 
	 * @return the Ticket id.
	 */
	public int getTicketId() {
		return ticketId;
	}

	/**
	 * 
	 * @return the Seat id.
	 */
	public int getSeatId() {
		return seatId;
	}

	/**
	 * 
	 * @return the Row id.
	 */
	public int getRowId() {
		return rowId;
	}

	/**
	 * 
	 * @return Represent the Sector id.
	 */
	public int getSectorId() {
		return sectorId;
	}

	/**
	 * 
	 * @return Represent the Status id.
	 */
	public int getStatusId() {
		return statusId;
	}

	/**
	 * 
	 * @return Represent the Price of the Ticket.
	 */
	public float getPrice() {
		return price;
	}

	public int getAbsPosX() {
		return absPosX;
	}

	public int getAbsPosY() {
		return absPosY;
	}

	public int getDirection() {
		return direction;
	}

	public int getShape() {
		return shape;
	}

	public int getAngle() {
		return angle;
	}

	public int getColorR() {
		return colorR;
	}

	public int getColorG() {
		return colorG;
	}

	public int getColorB() {
		return colorB;
	}

	public String getNameText() {
		return nameText;
	}

	public String getRowNameText() {
		return rowNameText;
	}

}

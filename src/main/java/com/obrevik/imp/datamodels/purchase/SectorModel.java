/*
 * Describes one sector of an event as read from JSON: id, name, a seating-mode flag, a remaining
 * ticket count and a seat map address. All fields are package-private and exposed only through
 * getters.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SectorModel
{
    public int getSectorId()
    {
        return sectorId;
    }

    @JsonProperty("Sector_Id")
    int sectorId;

    public String getSectorName()
    {
        return sectorName;
    }

    @JsonProperty("SectorName")
    String sectorName;

    public boolean isArrivalOrder()
    {
        return arrivalOrder;
    }

    @JsonProperty("ArrivalOrder")
    boolean arrivalOrder;

    public int getAvailableTicket()
    {
        return availableTicket;
    }

    @JsonProperty("AvailableTicket")
    int availableTicket;

    public String getSeatMapUrl()
    {
        return seatMapUrl;
    }

    /**
     * The key is spelled "SeatMapURL" while the field and getter use Url; renaming the key string
     * breaks binding.
     */
    @JsonProperty("SeatMapURL")
    String seatMapUrl;
}

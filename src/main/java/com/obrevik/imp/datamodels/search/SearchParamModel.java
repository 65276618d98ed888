/*
 * Request parameters for a search, serialized by Jackson under the keys q, type, perpage and
 * ticketissuer_id. The type constants name the category values, and the two short constructors
 * fill in defaults through the four-argument one.
 */
package com.obrevik.imp.datamodels.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class SearchParamModel extends ObreVikParamModelBase {


    public static final String TYPE_ALL     = "all";
    public  static final String TYPE_PROGRAM = "program";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_VENUE = "venue";
    public static final String TYPE_PERSON  = "person";
    /**
     * Sent as perpage when every match is wanted; both short constructors use it.
     */
    public static final int PERPAGE_ALL  = - 1;

    @JsonProperty("q")
    public String query;

    @JsonProperty("type")
    public String type;

    @JsonProperty("perpage")
    public int perPage;

    @JsonProperty("ticketissuer_id")
    public int ticketIssuerId;



    public SearchParamModel(String query, String type, int perpage,int ticketissuer) {
        this.query = query;
        this.type = type;
        this.perPage = perpage;
        this.ticketIssuerId = ticketissuer;
    }

    /**
     * It will build search param for only given string query.
     * It will be used for type all and perpage all.
     * @param query Search text.
     */
    public SearchParamModel(String query) {
        // The ticket issuer defaults to 0 for a plain text search.
        this(query, TYPE_ALL, PERPAGE_ALL, 0);
    }
    /**
     * Empty query, all types and all results per page, narrowed only by the given ticket issuer
     * id.
     */
    public SearchParamModel(int ticketissuer){this("",TYPE_ALL,PERPAGE_ALL,ticketissuer);}



    @Override
    public String toString() {
        // Joins query, type and perPage with '|' and leaves out ticketIssuerId, so new
        // SearchParamModel(5) yields "|all|-1".
        return query+"|"+type+"|"+perPage;
    }
}

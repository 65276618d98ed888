/*
 * Holds filter and paging values for an event query: list filters, three optional flags, a date
 * range, source, preset and page settings. Instances are built empty and filled field by field,
 * copied, or set mostly at once through the long constructor.
 */
package com.obrevik.imp.datamodels.event;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

import java.util.List;

/**
 * ObreVikParamModelBase sınıfından türetilmiştir.
 * ObreVik servislere ait parametrelere göre filtreleme yapılabilir.
 * Bu veriler buraya tanımlanır.
 */
public class EventParamModel extends ObreVikParamModelBase {

    public List<String> categories;
    public List<String> subcategories;

    public List<String> cities;
    public List<String> venues;

    /**
     * Boxed Boolean lets null mean unset; the no-argument constructor leaves all three null, while
     * the long constructor autoboxes primitives so they are never null there.
     */
    public Boolean group_by_program;
    public Boolean last_minute;
    public Boolean foreign;

    public String from_date;
    public String to_date;
    public String source_id;

    public int per_page;
    public int page;
    public String preset;

    public EventParamModel() {
    }

    /**
     * Makes a shallow copy of the thirteen fields declared here, so the four lists are shared with
     * p and a change through one object shows in the other; a null p throws NullPointerException.
     */
    public EventParamModel(EventParamModel p)
    {
        this.categories = p.categories;
        this.subcategories = p.subcategories;
        this.cities = p.cities;
        this.venues = p.venues;
        this.group_by_program = p.group_by_program;
        this.last_minute = p.last_minute;
        this.foreign = p.foreign;
        this.from_date = p.from_date;
        this.to_date = p.to_date;
        this.source_id = p.source_id;
        this.per_page = p.per_page;
        this.page = p.page;
        this.preset = p.preset;
    }

    /**
     * source_id and preset are not parameters and stay null.
     */
    public EventParamModel(List<String> categories, List<String> subcategories, List<String> cities, List<String> venues,
                           boolean group_by_program, boolean last_minute, boolean foreign, String from_date, String to_date,
                           int per_page, int page) {
        this.categories = categories;
        this.subcategories = subcategories;
        this.cities = cities;
        this.venues = venues;
        this.group_by_program = group_by_program;
        this.last_minute = last_minute;
        this.foreign = foreign;
        this.from_date = from_date;
        this.to_date = to_date;
        this.per_page = per_page;
        this.page = page;
    }

    /**
     * Takes a primitive, so it can set true or false but cannot return foreign to null.
     */
    public void setForeign(boolean foreign) {
        this.foreign = foreign;
    }

    public void setToDate(String to_date) {
        this.to_date = to_date;
    }

    public void setFromDate(String from_date) {
        this.from_date = from_date;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }
}

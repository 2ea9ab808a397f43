/*
 * Bundles the history filter choices: a day range, a type, the chosen vehicles and cities, plus
 * hasFilter. The fields are public and also have accessors, so both ways reach the same state.
 * Setting a part does not update hasFilter, which callers set themselves. Because the class is
 * Serializable, every non-null member must be Serializable too for Java serialization to succeed.
 */
package com.mitato.Digipare.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryFilterRequestModel implements Serializable {

    public FilterByDaysModel filterByDaysModel;
    public FilterByTypeModel filterByTypeModel;
    public ArrayList<GetUserVehicleResponseModel> filterVehicleModel;
    public ArrayList<GetCityResponseModel>  getCityResponseModel;
    /**
     * Starts false; nothing in the class derives it from the other fields.
     */
    public boolean  hasFilter=false;

    public FilterByDaysModel getFilterByDaysModel() {
        return filterByDaysModel;
    }

    public void setFilterByDaysModel(FilterByDaysModel filterByDaysModel) {
        this.filterByDaysModel = filterByDaysModel;
    }

    public FilterByTypeModel getFilterByTypeModel() {
        return filterByTypeModel;
    }

    public void setFilterByTypeModel(FilterByTypeModel filterByTypeModel) {
        this.filterByTypeModel = filterByTypeModel;
    }

    public ArrayList<GetUserVehicleResponseModel> getFilterVehicleModel() {
        return filterVehicleModel;
    }

    public void setFilterVehicleModel(ArrayList<GetUserVehicleResponseModel> filterVehicleModel) {
        this.filterVehicleModel = filterVehicleModel;
    }

    public ArrayList<GetCityResponseModel> getGetCityResponseModel() {
        return getCityResponseModel;
    }

    public void setGetCityResponseModel(ArrayList<GetCityResponseModel> getCityResponseModel) {
        this.getCityResponseModel = getCityResponseModel;
    }

    public boolean isHasFilter() {
        return hasFilter;
    }

    public void setHasFilter(boolean hasFilter) {
        this.hasFilter = hasFilter;
    }
}

/*
 * Same shape as FilterByDaysModel, but for a filter type: a label string plus a selected flag that
 * starts false. The setters assign values without checks, so null labels are accepted.
 */
package com.mitato.Digipare.model;

import java.io.Serializable;

public class FilterByTypeModel implements Serializable {
    private String filterType;
    private boolean isFilterTypeSelected;

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isFilterTypeSelected() {
        return isFilterTypeSelected;
    }

    public void setFilterTypeSelected(boolean filterTypeSelected) {
        isFilterTypeSelected = filterTypeSelected;
    }
}

/*
 * Serializable holder for a single recent city name, read and written through one getter and
 * setter pair.
 */
package com.mitato.Digipare.model;

import java.io.Serializable;

public class RecentCityListModel implements Serializable {

    private String recentCityName;

    public String getRecentCityName() {
        return recentCityName;
    }

    public void setRecentCityName(String recentCityName) {
        this.recentCityName = recentCityName;
    }
}

/*
 * Maps a web ticket's active flag and its URL.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WebTicketModel implements Serializable {

    @SerializedName("Active")
    private String _active;

    @SerializedName("Url")
    private String _url;

    /**
     * A missing "Active" key reads as "N", so this getter never returns null.
     */
    public String getActive() { return _active == null ? "N" : _active; }

    public String getUrl() { return _url; }
}

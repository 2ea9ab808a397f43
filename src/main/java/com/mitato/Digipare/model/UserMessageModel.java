/*
 * Maps a user message with its id, text and a date-time string returned unparsed, and adds a
 * selection flag kept only on the device.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserMessageModel implements Serializable {

    @SerializedName("MessageId")
    private int _messageId;

    @SerializedName("Message")
    private String _message;

    @SerializedName("DataHora")
    private String _dateTime;

    // estado local de seleção, não vem do servidor
    private boolean _selected;

    public int getMessageId() {
        return _messageId;
    }

    public String getMessage() {
        return _message;
    }

    public String getDateTime() {
        return _dateTime;
    }

    /**
     * Stays false until setSelected is called, because the JSON carries no value for it.
     */
    public boolean getSelected() { return _selected; }
    public void setSelected(boolean selected) { _selected = selected; }
}

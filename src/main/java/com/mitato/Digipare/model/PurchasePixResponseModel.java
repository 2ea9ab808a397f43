/*
 * A read-only Pix result with status, key, id, QR code text and a nested calendar object that
 * holds the creation time.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

/**
 * Status "ATIVA" means the Pix charge was created.
 */
public class PurchasePixResponseModel {

    @SerializedName("Status")
    private String status;

    @SerializedName("Key")
    private String key;

    @SerializedName("Id")
    private int id;

    @SerializedName("Qrcode")
    private String qrcode;

    /**
     * This is null when the response has no "Calendar" object, so check it before calling
     * getCreation.
     */
    @SerializedName("Calendar")
    private CalendarModel calendar;

    public String getStatus() {
        return status;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return id;
    }

    public String getQrcode() {
        return qrcode;
    }

    public CalendarModel getCalendar() {
        return calendar;
    }

    /**
     * The class is static, so Gson can create it through its own no-argument constructor without
     * an enclosing instance.
     */
    public static class CalendarModel {

        @SerializedName("Creation")
        private String creation;

        public String getCreation() {
            return creation;
        }
    }
}

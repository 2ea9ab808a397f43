/*
 * One entry of the profile list in LoginResponseModel. User id, user name and profile name are
 * read-only, and isSelected holds the mutable selection state.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfileModel implements Serializable {

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("UserProfileName")
    private String userProfileName;

    /**
     * Has no annotation, so Gson maps it by field name. It starts false for each deserialized
     * entry that lacks the key.
     */
    private boolean isSelected;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfileName() {
        return userProfileName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}

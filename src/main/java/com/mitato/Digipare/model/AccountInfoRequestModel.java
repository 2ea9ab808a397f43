/*
 * Request body with only setters: two string ids that Gson writes out under the keys UserId and
 * UserProfileId.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class AccountInfoRequestModel {

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserProfileId")
    private String userProfileId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserProfileId(String userProfileId) {
        this.userProfileId = userProfileId;
    }
}

/*
 * Gson wrapper that reads the JSON key "array" into a list of ExtendParkingRuleThreeResp entries;
 * the getter and setter hand over the list reference itself, so callers share one instance.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExtendParkingRuleThreeRespModel implements Serializable {
    @SerializedName("array")
    private ArrayList<ExtendParkingRuleThreeResp> extendParkingRuleThreeResp;

    public ArrayList<ExtendParkingRuleThreeResp> getExtendParkingRuleThreeResp() {
        return extendParkingRuleThreeResp;
    }

    public void setExtendParkingRuleThreeResp(ArrayList<ExtendParkingRuleThreeResp> extendParkingRuleThreeResp) {
        this.extendParkingRuleThreeResp = extendParkingRuleThreeResp;
    }
}

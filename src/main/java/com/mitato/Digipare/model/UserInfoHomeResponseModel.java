/*
 * Maps the home data for a user: an AccountBalanceModel, a list of the user's vehicles, a list of
 * current active parkings, and two counts. Every field has a getter and a setter, so the object
 * can also be built or changed locally. The counts are separate fields, and nothing here keeps
 * them equal to the sizes of the lists.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoHomeResponseModel implements Serializable {
    @SerializedName("AccountBalanceModel")
    private AccountBalanceModel accountBalanceModel;
    /**
     * Null rather than empty when "UsersVehicle" is missing from the JSON, so check before
     * iterating.
     */
    @SerializedName("UsersVehicle")
    private ArrayList<GetUserVehicleResponseModel> userVehicleResponseModels;
    @SerializedName("UsersCurrentActiveParkings")
    private ArrayList<HomeActiveParkingModel> homeActiveParkingModels;
    /**
     * Read from "VehicleCount", not computed from the list, so a server sending 3 with two
     * vehicles listed keeps 3; a missing key gives 0.
     */
    @SerializedName("VehicleCount")
    private int vehicleCount;
    /**
     * Like vehicleCount, this comes straight from "ActiveParkingCount" and is not derived from
     * homeActiveParkingModels.
     */
    @SerializedName("ActiveParkingCount")
    private int activeParkingCount;

    public UserInfoHomeResponseModel() {
    }

    public AccountBalanceModel getAccountBalanceModel() {
        return accountBalanceModel;
    }

    public void setAccountBalanceModel(AccountBalanceModel accountBalanceModel) {
        this.accountBalanceModel = accountBalanceModel;
    }

    public ArrayList<GetUserVehicleResponseModel> getUserVehicleResponseModels() {
        return userVehicleResponseModels;
    }

    public void setUserVehicleResponseModels(ArrayList<GetUserVehicleResponseModel> userVehicleResponseModels) {
        this.userVehicleResponseModels = userVehicleResponseModels;
    }

    public ArrayList<HomeActiveParkingModel> getHomeActiveParkingModels() {
        return homeActiveParkingModels;
    }

    public void setHomeActiveParkingModels(ArrayList<HomeActiveParkingModel> homeActiveParkingModels) {
        this.homeActiveParkingModels = homeActiveParkingModels;
    }

    public int getVehicleCount() {
        return vehicleCount;
    }

    public void setVehicleCount(int vehicleCount) {
        this.vehicleCount = vehicleCount;
    }

    public int getActiveParkingCount() {
        return activeParkingCount;
    }

    public void setActiveParkingCount(int activeParkingCount) {
        this.activeParkingCount = activeParkingCount;
    }
}

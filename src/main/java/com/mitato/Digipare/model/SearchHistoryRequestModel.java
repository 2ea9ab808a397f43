/*
 * Builds the JSON body of a history search. Gson writes the annotated fields under their keys,
 * covering the user, locale, a day window, booking type, vehicle and city filters as nested
 * objects, and paging by record count and page number. Unlike most of the response models here, it
 * is not Serializable.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchHistoryRequestModel {
    @SerializedName("UserId")
    private String userId;

    @SerializedName("Country")
    private String country;

    @SerializedName("Language")
    private String language;

    /**
     * numberOfDays, numberOfRecord and pageNumber are ints, so any that are never set still go out
     * as 0.
     */
    @SerializedName("NumberOfDays")
    private int numberOfDays;

    @SerializedName("BookingType")
    private String bookingType;

    /**
     * Each FilterVehicleModel and GetCityResponseModel in these lists is written as a nested JSON
     * object using that class's own field mapping. A default Gson instance omits a null list but
     * writes an empty one as [].
     */
    @SerializedName("LicensePlates")
    private ArrayList<FilterVehicleModel> filterVehicleModelArrayList;

    @SerializedName("Cities")
    private ArrayList<GetCityResponseModel> selectCityModelArrayList;

    @SerializedName("NumberOfRecord")
    private int numberOfRecord;

    /**
     * PageNumber pairs with NumberOfRecord for paging, and nothing here keeps either value
     * positive.
     */
    @SerializedName("PageNumber")
    private int pageNumber;

    /**
     * userProfileId is a String here, whereas SearchHistoryResponseModel reads ProfileID as an
     * int.
     */
    @SerializedName("UserProfileId")
    private String userProfileId;

    private ArrayList<String> stringVehicleArrayList;
    private ArrayList<String> stringCityArrayList;
    private ArrayList<String> filterNumberOfDaysList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    public void setNumberOfDays(int numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public ArrayList<FilterVehicleModel> getFilterVehicleModelArrayList() {
        return filterVehicleModelArrayList;
    }

    public void setFilterVehicleModelArrayList(ArrayList<FilterVehicleModel> filterVehicleModelArrayList) {
        this.filterVehicleModelArrayList = filterVehicleModelArrayList;
    }

    public ArrayList<GetCityResponseModel> getSelectCityModelArrayList() {
        return selectCityModelArrayList;
    }

    public void setSelectCityModelArrayList(ArrayList<GetCityResponseModel> selectCityModelArrayList) {
        this.selectCityModelArrayList = selectCityModelArrayList;
    }

    public ArrayList<String> getStringVehicleArrayList() {
        return stringVehicleArrayList;
    }

    public void setStringVehicleArrayList(ArrayList<String> stringVehicleArrayList) {
        this.stringVehicleArrayList = stringVehicleArrayList;
    }

    public ArrayList<String> getStringCityArrayList() {
        return stringCityArrayList;
    }

    public void setStringCityArrayList(ArrayList<String> stringCityArrayList) {
        this.stringCityArrayList = stringCityArrayList;
    }

    public ArrayList<String> getFilterNumberOfDaysList() {
        return filterNumberOfDaysList;
    }

    public void setFilterNumberOfDaysList(ArrayList<String> filterNumberOfDaysList) {
        this.filterNumberOfDaysList = filterNumberOfDaysList;
    }

    public int getNumberOfRecord() {
        return numberOfRecord;
    }

    public void setNumberOfRecord(int numberOfRecord) {
        this.numberOfRecord = numberOfRecord;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        this.userProfileId = userProfileId;
    }
}

/*
 * Carries a bonus request: Gson writes each field under its @SerializedName key, so Java names can
 * differ from wire names, as warningNumber goes out as ACT and vehicleNumber as LicensePlate.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BonusRequestModel implements Serializable {
	
	@SerializedName("UserId")
	private String userId;
	
	/**
	 * Renaming warningNumber is harmless; changing the ACT key changes what the server receives.
	 */
	@SerializedName("ACT")
	private String warningNumber;
	
	@SerializedName("LicensePlate")
	private String vehicleNumber;
	
	@SerializedName("CityId")
	private String cityId;
	
	/**
	 * Boxed Integer, so it can be left unset; with Gson's default settings a null field is left
	 * out of the JSON instead of sent as null.
	 */
	@SerializedName("ProfileID")
	private Integer profileId;
	
	@SerializedName("Country")
	private String country;
	
	@SerializedName("Language")
	private String language;
	
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getWarningNumber() {
		return warningNumber;
	}
	
	public void setWarningNumber(String warningNumber) {
		this.warningNumber = warningNumber;
	}
	
	public String getVehicleNumber() {
		return vehicleNumber;
	}
	
	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}
	
	public String getCityId() {
		return cityId;
	}
	
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
	public Integer getProfileId() {
		return profileId;
	}
	
	public void setProfileId(Integer profileId) {
		this.profileId = profileId;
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
	
}

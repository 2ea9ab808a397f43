/*
 * Wraps the list of active parkings that Gson reads from the JSON key "array"; when that key is
 * absent the list stays null, so callers must check before iterating.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ActiveParkingResponseModel implements Serializable {

	@SerializedName("array")
	ArrayList<ActiveParkingsModel> activeParkingsModels;

	public ArrayList<ActiveParkingsModel> getActiveParkingsModels() {
		return activeParkingsModels;
	}

	public void setActiveParkingsModels(
			ArrayList<ActiveParkingsModel> activeParkingsModels) {
		this.activeParkingsModels = activeParkingsModels;
	}

}

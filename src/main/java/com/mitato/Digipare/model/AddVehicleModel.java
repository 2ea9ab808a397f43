/*
 * Plain holder for a vehicle's name, type and number plus a selected flag and an integer view
 * type; it has no Gson annotations, so any JSON mapping would use the field names as they stand,
 * including vehicelNumber.
 */
package com.mitato.Digipare.model;

public class AddVehicleModel {
	
	private String vehicleName;
	private String vehicleType;
	private String vehicelNumber;
	private boolean isSelected;
	private int viewType;
	
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * The parameter shares the field's name, so this. is required or the field would never change.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public int getViewType() {
		return viewType;
	}
	
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	public String getVehicleName() {
		return vehicleName;
	}
	
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}
	
	public String getVehicelNumber() {
		return vehicelNumber;
	}
	
	public void setVehicelNumber(String vehicelNumber) {
		this.vehicelNumber = vehicelNumber;
	}
	
	public String getVehicleType() {
		return vehicleType;
	}
	
	public void setVehicleType(String vehicleType) {
		this. vehicleType = vehicleType;
	}
	
}

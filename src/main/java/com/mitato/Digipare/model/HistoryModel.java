/*
 * Holds one history entry in one of three layouts, each set by its own constructor together with
 * historyType, which is the only field every layout sets. Fields a constructor skips keep Java
 * defaults, null for strings and 0 for ints, and the getters return them as they are. Only six
 * string fields have setters, so the others are fixed once the object is built.
 */
package com.mitato.Digipare.model;

public class HistoryModel
{
 /**
  * imgQrCode and imgVehicleIcon are set only by the nine-argument constructor, and
  * imgAddedAmountType only by the second and third constructors.
  */
 private int imgQrCode,imgVehicleIcon,imgAddedAmountType,historyType;
 private String city;
 private String area;
 private String timeAndDate;
 private String amount;
 private String vehicleNumber;
 private String vehicleName;
 private String message;
 private String transactionId;
 private String addedAmount;
 private String whatIsRedeemed;
 private String amountType;

 /**
  * Vehicle layout: no image int is set, so all three stay 0, and message, transactionId and
  * whatIsRedeemed stay null.
  */
 public HistoryModel(String city, String area, String timeAndDate, String amount, String vehicleNumber, String vehicleName, int historyType) {
  this.city = city;
  this.area = area;
  this.timeAndDate = timeAndDate;
  this.amount = amount;
  this.vehicleNumber = vehicleNumber;
  this.vehicleName = vehicleName;
  this.historyType=historyType;
 }
 /**
  * Transaction layout: the money value goes to addedAmount, not amount, so getAmount returns null
  * for these entries.
  */
 public HistoryModel(String message,String transactionId,String timeAndDate,String addedAmount,int imgAddedAmountType, String amountType,int historyType) {
  this.message = message;
  this.transactionId = transactionId;
  this.timeAndDate = timeAndDate;
  this.addedAmount = addedAmount;
  this.imgAddedAmountType=imgAddedAmountType;
  this.amountType=amountType;
  this.historyType=historyType;
 }

 /**
  * Redeem layout: vehicleNumber and vehicleName stay null.
  */
 public HistoryModel(String whatIsRedeemed,String city, String area, String timeAndDate, String amount,int imgQrCode,int imgVehicleIcon,int imgAddedAmountType, int historyType) {
  this.whatIsRedeemed = whatIsRedeemed;
  this.city = city;
  this.area = area;
  this.timeAndDate = timeAndDate;
  this.amount = amount;
  this.imgQrCode=imgQrCode;
  this.imgVehicleIcon=imgVehicleIcon;
  this.imgAddedAmountType=imgAddedAmountType;
  this.historyType=historyType;
 }
 /**
  * historyType stays 0 here too, and fields without setters can't be filled later.
  */
 public HistoryModel(){

 }

 public String getCity() {
  return city;
 }

 public String getArea() {
  return area;
 }

 public String getTimeAndDate() {
  return timeAndDate;
 }

 public String getAmount() {
  return amount;
 }

 public String getVehicleNumber() {
  return vehicleNumber;
 }

 public String getVehicleName() {
  return vehicleName;
 }

 public String getMessage() {
  return message;
 }

 public String getTransactionId() {
  return transactionId;
 }

 public String getAddedAmount() {
  return addedAmount;
 }

 public int getHistoryType() {
  return historyType;
 }

 public int getImgAddedAmountType() {
  return imgAddedAmountType;
 }

 public String getAmountType() {
  return amountType;
 }

 public int getImgQrCode() {
  return imgQrCode;
 }

 public int getImgVehicleIcon() {
  return imgVehicleIcon;
 }

 public String getWhatIsRedeemed() {
  return whatIsRedeemed;
 }

 public void setCity(String city) {
  this.city = city;
 }
 public void setArea(String area) {
  this.area = area;
 }
 public void setTimeAndDate(String timeAndDate) {
  this.timeAndDate = timeAndDate;
 }
 public void setAmount(String amount) {
  this.amount = amount;
 }
 public void setVehicleNumber(String vehicleNumber) {
  this.vehicleNumber = vehicleNumber;
 }
 public void setVehicleName(String vehicleName) {
  this.vehicleName = vehicleName;
 }
}

/*
 * Request body that Gson writes out, filled only through setters; several JSON keys differ from
 * the field names, so the @SerializedName value, not the field name, is what goes over the wire.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class ActivateRegularizationRequestModel {

    @SerializedName("UserId")
    private String userId;

    /**
     * Sent as ProfileID with capital ID, unlike the UserProfileId key in several other request
     * bodies; a primitive, so it goes out as 0 if never set.
     */
    @SerializedName("ProfileID")
    private int profileId;

    @SerializedName("CityId")
    private String cityid;

    @SerializedName("Country")
    private String country;

    @SerializedName("Language")
    private String language;

    /**
     * Boxed, like codAproveita, contPesquisa, bonusValue and valueRegularization: these stay null
     * until set, and Gson's default settings drop null fields, while the primitive profileId and
     * minutes are always written, as 0 when unset.
     */
    @SerializedName("ID_Multa")
    private Integer idMulta;

    /**
     * The field is warningNumber but the key written is ACT.
     */
    @SerializedName("ACT")
    private String warningNumber;

    /**
     * The field is vehicleNumber but the key written is LicensePlate.
     */
    @SerializedName("LicensePlate")
    private String vehicleNumber;

    @SerializedName("VehicleType")
    private String vehicleType;

    @SerializedName("InfringementDate")
    private String infringementDate;

    @SerializedName("cod_aproveitamento")
    private Integer codAproveita;

    @SerializedName("cont_pesquisa")
    private Integer contPesquisa;

    @SerializedName("type_bonus")
    private String bonusType;

    @SerializedName("value_bonus")
    private Double bonusValue;

    @SerializedName("Minutes")
    private int minutes;

    @SerializedName("ValueRegularization")
    private Double valueRegularization;

    /**
     * Status, Type and TypeRegularization are plain strings; this class places no limit on their
     * values.
     */
    @SerializedName("Status")
    private String status;

    @SerializedName("Type")
    private String type;

    @SerializedName("TypeRegularization")
    private String typeRegularization;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setIdMulta(Integer idMulta) {
        this.idMulta = idMulta;
    }

    public void setWarningNumber(String warningNumber) {
        this.warningNumber = warningNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setInfringementDate(String infringementDate) {
        this.infringementDate = infringementDate;
    }

    public void setCodAproveita(Integer codAproveita) {
        this.codAproveita = codAproveita;
    }

    public void setContPesquisa(Integer contPesquisa) {
        this.contPesquisa = contPesquisa;
    }

    public void setBonusType(String bonusType) {
        this.bonusType = bonusType;
    }

    public void setBonusValue(Double bonusValue) {
        this.bonusValue = bonusValue;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setValueRegularization(Double valueRegularization) {
        this.valueRegularization = valueRegularization;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeRegularization(String typeRegularization) {
        this.typeRegularization = typeRegularization;
    }
}

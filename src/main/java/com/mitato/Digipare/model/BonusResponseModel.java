/*
 * Reads a bonus reply; BalanceBonus goes into a boxed Double, so a missing key gives null and
 * unboxing it without a check throws NullPointerException.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BonusResponseModel implements Serializable {
	
	@SerializedName("BalanceBonus")
	private Double balanceBonus;
	
	@SerializedName("message")
	private String message;
	
	public Double getBalanceBonus() {
		return balanceBonus;
	}
	
	public void setBalanceBonus(Double balanceBonus) {
		this.balanceBonus = balanceBonus;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
}

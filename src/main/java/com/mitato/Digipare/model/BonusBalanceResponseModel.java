/*
 * Carries the bonus balance Gson reads from the key SaldoBonus into a primitive double, so a
 * missing key yields 0.0, never null.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BonusBalanceResponseModel implements Serializable {
	
	@SerializedName("SaldoBonus")
	private double _bonusBalance;
	
	public double getBonusBalance ()
	{
		return _bonusBalance;
	}
	
	public void setBonusBalance (double bonusBalance)
	{
		this._bonusBalance = bonusBalance;
	}
	
}

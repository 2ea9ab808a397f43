/*
 * Holds a balance response that Gson fills from the JSON keys WalletBalance, CADS and
 * ValorUnitCad; a key absent from the JSON leaves its field at zero.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAcoountBalanceResponseModelV2 implements Serializable {

	@SerializedName("WalletBalance")
	private double _cashBalance;

	@SerializedName("CADS")
	private int _cadBalance;

	@SerializedName("ValorUnitCad")
	private double _valorUnitCad;

	public double getWalletBalance() {
		return _cashBalance;
	}

	public void setWalletBalance(double walletBalance) {
		_cashBalance = walletBalance;
	}

	public int getCADBalance() {
		return _cadBalance;
	}

	/**
	 * Despite its name, this writes the same CADS count that getCADBalance reads.
	 */
	public void setmCADS(int cadBalance) {
		_cadBalance = cadBalance;
	}

	public double getCADValue() {
		return _valorUnitCad;
	}

	public void setCADValue(double cadValue) {
		_valorUnitCad = cadValue;
	}

}

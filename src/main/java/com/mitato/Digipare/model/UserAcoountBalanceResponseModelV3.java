/*
 * Read-only balance response: with no setters, only Gson's reflective decoding sets these fields,
 * and a key missing from the JSON leaves zero.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAcoountBalanceResponseModelV3 implements Serializable {

	/**
	 * The FAD unit value comes from ValorUnitFad here, whereas V4 reads it from FADValue.
	 */
	@SerializedName("ValorUnitFad")
	private double _valorUnitFad;

	@SerializedName("ValorUnitCad")
	private double _valorUnitCad;

	@SerializedName("WalletBalance")
	private double _cashBalance;

	@SerializedName("CADS")
	private int _cadBalance;

	public double getWalletBalance() {
		return _cashBalance;
	}

	public int getCADBalance() {
		return _cadBalance;
	}

	public double getCADValue() {
		return _valorUnitCad;
	}

	public double getFADValue() {
		return _valorUnitFad;
	}

}

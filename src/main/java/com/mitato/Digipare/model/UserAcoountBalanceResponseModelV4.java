/*
 * Widest read-only balance response: Gson maps wallet cash, CAD, FAD and RD counts and values, the
 * boleto and Pix minimums and the ValorCompraMaua amount onto fields exposed only through getters.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAcoountBalanceResponseModelV4 implements Serializable {

	@SerializedName("WalletBalance") 
	private double _cashBalance;

	@SerializedName("CADS") 
	private int _cadBalance;

	@SerializedName("FADBalance") 
	private int _fadBalance;

	@SerializedName("RDBalance") 
	private int _rdBalance;

	@SerializedName("RDBonus") 
	private int _rdBonus;

	@SerializedName("RDValue") 
	private double _rdValue;

	@SerializedName("ValorUnitCad") 
	private double _valorUnitCad;

	/**
	 * The FAD unit value comes from the FADValue key here, unlike ValorUnitFad in V3.
	 */
	@SerializedName("FADValue") 
	private double _valorUnitFad;

	/**
	 * The minimums are int, so a fractional JSON value such as 10.5 makes Gson reject the whole
	 * response.
	 */
	@SerializedName("ValorBoletoMin") 
	private int _amountMinBoleto;

	@SerializedName("ValorPixMin")
	private int _amountMinPix;

	@SerializedName("ValorCompraMaua")
	private double _valorCompraMaua;
	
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
	
	public int getFADBalance() {
		return _fadBalance;
	}
	
	public int getRDBalance() {
		return _rdBalance;
	}

	public int getRDBonus() {
		return _rdBonus;
	}

	public double getRDValue() {
		return _rdValue;
	}
	
	public int getAmountMinBoleto() {
		return _amountMinBoleto;
	}

	public int getAmountMinPix() {
		return _amountMinPix;
	}
	
	public double getMauaValue() {
		return _valorCompraMaua;
	}
	
	//Valor do SCS fixo.
	public double getSCSValue() {
		// No field or JSON key backs this value.
		return 5.00;
	}
	
}

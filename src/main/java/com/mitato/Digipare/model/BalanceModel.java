/*
 * Groups balance figures as public fields, read and written directly with no accessors or JSON key
 * mapping.
 */
package com.mitato.Digipare.model;

public class BalanceModel {
	public double cash;
	public int cad;
	public double cashMC;

	public int fad;
	public int rd;

	public int rdBonus;

	public double cadValue;
	public double fadValue;
	public double rdValue;
	public double mauaValue;
	public double scsValue;

	public int amountMinBoleto;
	public int amountMinPix;
}

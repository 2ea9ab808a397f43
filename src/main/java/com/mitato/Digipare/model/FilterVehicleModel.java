/*
 * Adds no members to LicensePlatesModel, so it serializes with exactly the same fields.
 */
package com.mitato.Digipare.model;

public class FilterVehicleModel extends LicensePlatesModel {
}

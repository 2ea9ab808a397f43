/*
 * Reply that adds nothing to GenericResponseModel, so it parses the same keys.
 */
package com.mitato.Digipare.model;

public class AddVehicleResponseModel extends GenericResponseModel {
}

/*
 * Adds no members, so it parses exactly the keys of GenericResponseModel.
 */
package com.mitato.Digipare.model;

public class SignupResponseModel extends GenericResponseModel {
}

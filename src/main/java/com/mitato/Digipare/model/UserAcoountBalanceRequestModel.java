/*
 * Adds no members, so it carries exactly the fields of AccountInfoRequestModel.
 */
package com.mitato.Digipare.model;

public class UserAcoountBalanceRequestModel extends AccountInfoRequestModel {
}

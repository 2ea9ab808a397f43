/*
 * Adds no members, so it parses the same keys as ResendBoletoResponseModel.
 */
package com.mitato.Digipare.model;

public class SendEmailResponse extends ResendBoletoResponseModel {
}

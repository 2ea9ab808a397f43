/*
 * Empty subclass of GenericResponseModel; it adds no fields or methods of its own.
 */
package com.mitato.Digipare.datamanager;

import com.mitato.Digipare.model.GenericResponseModel;

public class ForgotPasswordResponseModel extends GenericResponseModel {
}

/*
 * Registration response read from JSON as two flags, confirmation and activation; absent keys read
 * as false.
 */
package com.obrevik.imp.datamodels.client;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterModel {

	@JsonProperty("confirmation")
	boolean confirmation;

	@JsonProperty("activation")
	boolean activation;

	public boolean isConfirmation() {
		return confirmation;
	}

	public boolean isActivation() {
		return activation;
	}

}

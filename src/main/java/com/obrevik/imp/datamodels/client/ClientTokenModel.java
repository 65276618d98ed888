/*
 * Serializable client token read from JSON together with its integer lifetime, exposed through
 * read-only getters.
 */
package com.obrevik.imp.datamodels.client;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ClientTokenModel implements Serializable {

	@JsonProperty("token")
	private String token;
	@JsonProperty("token_life")
	int tokenLife;

	public String getToken() {
		return token;
	}

	public int getTokenLife() {
		return tokenLife;
	}

}

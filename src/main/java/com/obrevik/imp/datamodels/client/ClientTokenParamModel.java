/*
 * Request parameters carrying an e-mail and, optionally, a password. Jackson writes them under the
 * keys "email" and "password".
 */
package com.obrevik.imp.datamodels.client;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

/**
 * Credentials for get_token and register_client, or the e-mail alone for forgotten_password.
 */
public class ClientTokenParamModel extends ObreVikParamModelBase {

    @JsonProperty("email")
    String email;
    @JsonProperty("password")
    String password;

    public ClientTokenParamModel(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Leaves password null, so only the e-mail is set.
     */
    public ClientTokenParamModel(String email) {
        this.email = email;
    }
}

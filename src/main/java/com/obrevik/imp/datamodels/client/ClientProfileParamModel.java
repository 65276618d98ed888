/*
 * Request parameters for changing a client's password or profile; each constructor fills a
 * different subset of fields and leaves the rest null or false.
 */
package com.obrevik.imp.datamodels.client;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ClientProfileParamModel extends ObreVikParamModelBase {

	/**
	 * Password change: only the two password fields are set, every profile field stays null and
	 * newsletter stays false.
	 */
	public ClientProfileParamModel(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;

	}

	/**
	 * Full profile update without company, which stays null.
	 */
	public ClientProfileParamModel(String firstname, String lastname,
			String nickname, String phone, String remark, boolean newsletter,
			String city, String zip, String street, String country,
			String birthdate) {
		super();
		this.firstname = firstname;
		this.lastname = lastname;
		this.nickname = nickname;
		this.phone = phone;
		this.remark = remark;
		this.newsletter = newsletter;
		this.city = city;
		this.zip = zip;
		this.street = street;
		this.country = country;
		this.birthdate = birthdate;
	}

	/**
	 * Delegates to the eleven-argument constructor, then adds company.
	 */
	public ClientProfileParamModel(String firstname, String lastname,
			String nickname, String phone, String remark, boolean newsletter,
			String city, String zip, String street, String country,
			String birthdate, String company) {
		this(firstname, lastname, nickname, phone, remark, newsletter, city, zip, street, country, birthdate);
		this.company = company;
	}

	/**
	 * Short form for contact and address data; nickname, remark, birthdate and company stay null
	 * and newsletter stays false.
	 */
	public ClientProfileParamModel(String firstname, String lastname,
			String phone, String city, String zip, String street, String country) {
		super();
		this.firstname = firstname;
		this.lastname = lastname;
		this.phone = phone;
		this.city = city;
		this.zip = zip;
		this.street = street;
		this.country = country;
	}

	/**
	 * Leaves every field unset apart from what the base constructor fills.
	 */
	public ClientProfileParamModel() {
		super();
	}

	@JsonProperty("oldpassword")
	String oldPassword;

	@JsonProperty("newpassword")
	String newPassword;

	@JsonProperty("firstname")
	String firstname;

	@JsonProperty("lastname")
	String lastname;

	@JsonProperty("phone")
	String phone;

	@JsonProperty("city")
	String city;

	@JsonProperty("zip")
	String zip;

	@JsonProperty("street")
	String street;

	@JsonProperty("country")
	String country;

	@JsonProperty("nickname")
	String nickname;

	@JsonProperty("remark")
	String remark;

	@JsonProperty("newsletter")
	boolean newsletter;

	/**
	 * The birthdate is passed through as a string with no format check here.
	 */
	@JsonProperty("birthdate")
	String birthdate;

	@JsonProperty("company")
	String company;

}

/*
 * Mutable, serializable description of one device's pet: device code and name, breed ID, a float
 * weight, a sex code, a birthday string, two Boolean flags and a parasite-treatment string. Three
 * constructors fill none, two or all nine fields, and the setters can fill the rest later. The two
 * flags use the Boolean wrapper, so they can hold null as well as true and false.
 */
package com.dalbetra.bean;

import java.io.Serializable;

public class PetInfo implements Serializable{
	private String DeviceCode;
	private String DeviceName;
	private int BreedID;
	private float PetWeight;
	private int PetSex;
	private String PetBirthday;
	/**
	 * Null means not set; unboxing a null Boolean into a primitive boolean throws
	 * NullPointerException, so callers should test for null first.
	 */
	private Boolean IsVaccination;
	private Boolean IsSterilization;
	private String BodyExpellingParasite;
	public PetInfo() {
		super();
	}
	/**
	 * Sets only the device code and name; BreedID and PetSex stay 0, PetWeight 0.0f, and the
	 * Booleans and strings null.
	 */
	public PetInfo(String deviceCode, String deviceName) {
		super();
		DeviceCode = deviceCode;
		DeviceName = deviceName;
	}
	public PetInfo(String deviceCode, String deviceName, int breedID,
					float petWeight, int petSex, String petBirthday, Boolean isVaccination,
					Boolean isSterilization, String bodyExpellingParasite) {
		super();
		DeviceCode = deviceCode;
		DeviceName = deviceName;
		BreedID = breedID;
		PetWeight = petWeight;
		PetSex = petSex;
		PetBirthday = petBirthday;
		IsVaccination = isVaccination;
		IsSterilization = isSterilization;
		BodyExpellingParasite = bodyExpellingParasite;
	}

	/**
	 * Accessors for the flags drop the Is prefix, so the pairs are get/setVaccination and
	 * get/setSterilization even though the fields are IsVaccination and IsSterilization.
	 */
	public void setVaccination(Boolean vaccination) {
		IsVaccination = vaccination;
	}

	public void setSterilization(Boolean sterilization) {
		IsSterilization = sterilization;
	}

	public void setBodyExpellingParasite(String bodyExpellingParasite) {
		BodyExpellingParasite = bodyExpellingParasite;
	}

	public Boolean getVaccination() {
		return IsVaccination;
	}

	public Boolean getSterilization() {
		return IsSterilization;
	}

	public String getBodyExpellingParasite() {
		return BodyExpellingParasite;
	}

	public String getDeviceCode() {
		return DeviceCode;
	}
	public void setDeviceCode(String deviceCode) {
		DeviceCode = deviceCode;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	/**
	 * Returns a float, so a fractional weight such as 4.5 survives here, unlike the int weight
	 * field in MedicalHistory.
	 */
	public float getPetWeight() {
		return PetWeight;
	}
	public void setPetWeight(float petWeight) {
		PetWeight = petWeight;
	}
	public int getPetSex() {
		return PetSex;
	}
	public void setPetSex(int petSex) {
		PetSex = petSex;
	}
	public String getPetBirthday() {
		return PetBirthday;
	}
	public void setPetBirthday(String petBirthday) {
		PetBirthday = petBirthday;
	}
	
	public int getBreedID() {
		return BreedID;
	}
	public void setBreedID(int breedID) {
		BreedID = breedID;
	}
	/**
	 * Prints all nine fields, putting single quotes around the string ones; a null string shows as
	 * 'null' and a null flag as null.
	 */
	@Override
	public String toString() {
		return "PetInfo{" +
				"DeviceCode='" + DeviceCode + '\'' +
				", DeviceName='" + DeviceName + '\'' +
				", BreedID=" + BreedID +
				", PetWeight=" + PetWeight +
				", PetSex=" + PetSex +
				", PetBirthday='" + PetBirthday + '\'' +
				", IsVaccination=" + IsVaccination +
				", IsSterilization=" + IsSterilization +
				", BodyExpellingParasite='" + BodyExpellingParasite + '\'' +
				'}';
	}

}

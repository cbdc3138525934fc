/*
 * Carries the values for editing a pet record linked to a device: a token, an OpenID, a device
 * name, a breed ID, a weight, a sex code and a birthday string. It is filled by the seven-argument
 * constructor or through the setters, and toString prints every field.
 */
package com.dalbetra.bean;

/**
 * Title: EditPetInfo.java
 */
public class EditPetInfo {

	private String Token;
	private String OpenID;
	private String DeviceName;
	private int BreedID;
	/**
	 * A float, unlike the other numeric fields, which are ints.
	 */
	private float PetWeight;
	private int PetSex;
	private String PetBirthday;
	
	public EditPetInfo() {
		
	}
	
	/**
	 * @param token
	 * @param openID
	 * @param deviceName
	 * @param breedID
	 * @param petWeight
	 * @param petSex
	 * @param petBirthday
	 */
	public EditPetInfo(String token, String openID, String deviceName,
			int breedID, float petWeight, int petSex, String petBirthday) {
		super();
		Token = token;
		OpenID = openID;
		DeviceName = deviceName;
		BreedID = breedID;
		// Arguments are copied as given, so a weight of 0 or below and any breed ID or sex code
		// are kept unchanged.
		PetWeight = petWeight;
		PetSex = petSex;
		PetBirthday = petBirthday;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getOpenID() {
		return OpenID;
	}

	public void setOpenID(String openID) {
		OpenID = openID;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public int getBreedID() {
		return BreedID;
	}

	public void setBreedID(int breedID) {
		BreedID = breedID;
	}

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

	@Override
	public String toString() {
		return "EditPetInfo [Token=" + Token + ", OpenID=" + OpenID
				+ ", DeviceName=" + DeviceName + ", BreedID=" + BreedID
				+ ", PetWeight=" + PetWeight + ", PetSex=" + PetSex
				+ ", PetBirthday=" + PetBirthday + "]";
	}
	
}

/*
 * Pairs a numeric breed ID with its breed name; the no-argument constructor leaves the ID at 0 and
 * the name null.
 */
package com.dalbetra.bean;

public class PetBreedInfo {
	private int BreedID;//品种ID
	private String BreedName;//品种名称
	public PetBreedInfo() {
		super();
	}
	public PetBreedInfo(int breedID, String breedName) {
		super();
		BreedID = breedID;
		BreedName = breedName;
	}
	public int getBreedID() {
		return BreedID;
	}
	public void setBreedID(int breedID) {
		BreedID = breedID;
	}
	public String getBreedName() {
		return BreedName;
	}
	public void setBreedName(String breedName) {
		BreedName = breedName;
	}
	/**
	 * Prints both fields, so a default instance shows BreedID=0 and BreedName=null.
	 */
	@Override
	public String toString() {
		return "PetBreedInfo [BreedID=" + BreedID + ", BreedName=" + BreedName
				+ "]";
	}
	
}

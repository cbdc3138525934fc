/*
 * Holds the parameters of a registration: an address, a port, an IDCard string and an IMToken. The
 * four-argument constructor sets all of them together, while the empty one leaves them for the
 * setters.
 */
package com.dalbetra.bean;

public class registPara {
	private String Addr;
	/**
	 * An int with no range check here, and it reads 0 when unset.
	 */
	private int Port;
	private String IDCard;
	private String IMToken;

	public registPara() {

	}

	public registPara(String addr, int port, String IDCard, String IMToken) {
		super();
		Addr = addr;
		Port = port;
		this.IDCard = IDCard;
		this.IMToken = IMToken;
	}

	public String getAddr() {
		return Addr;
	}

	public void setAddr(String addr) {
		Addr = addr;
	}

	public int getPort() {
		return Port;
	}

	public void setPort(int port) {
		Port = port;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String iDCard) {
		IDCard = iDCard;
	}

	public String getIMToken() {
		return IMToken;
	}

	public void setIMToken(String iMToken) {
		IMToken = iMToken;
	}

	@Override
	public String toString() {
		// Prints IMToken in full after the address, port and IDCard.
		return "registPara [Addr=" + Addr + ", Port=" + Port + ", IDCard="
				+ IDCard + ", IMToken=" + IMToken + "]";
	}
}

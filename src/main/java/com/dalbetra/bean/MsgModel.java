/*
 * Serializable message with three string fields named SIC, RIC and C, an untyped payload V and a
 * string R. The fields are public, so callers can bypass the getters and setters, and nothing
 * checks any value.
 */
package com.dalbetra.bean;

import java.io.Serializable;

public class MsgModel implements Serializable{
	public String SIC;
	public String RIC;
	public String C;
	/**
	 * Typed as Object, so any payload fits, but Java serialization of the whole message fails with
	 * NotSerializableException if the object here is not serializable.
	 */
	public Object V;
	public String R;
	
	public MsgModel() {
	}

	public MsgModel(String sIC, String rIC, String c, Object v, String r) {
		super();
		SIC = sIC;
		RIC = rIC;
		C = c;
		V = v;
		R = r;
	}
	public String getSIC() {
		return SIC;
	}
	public void setSIC(String sIC) {
		SIC = sIC;
	}
	public String getRIC() {
		return RIC;
	}
	public void setRIC(String rIC) {
		RIC = rIC;
	}
	public String getC() {
		return C;
	}
	public void setC(String c) {
		C = c;
	}
	public Object getV() {
		return V;
	}
	public void setV(Object v) {
		V = v;
	}
	public String getR() {
		return R;
	}
	public void setR(String r) {
		R = r;
	}
	@Override
	public String toString() {
		return "MsgModel [SIC=" + SIC + ", RIC=" + RIC + ", C=" + C + ", V="
				+ V + ", R=" + R + "]";
	}
	
}

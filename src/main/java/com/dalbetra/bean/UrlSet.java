/*
 * Holds one Domain string, which callers can reach through the accessors or directly because the
 * field is public.
 */
package com.dalbetra.bean;

public class UrlSet {

	public String Domain;
	
	public UrlSet(){
		
	}

	public UrlSet(String domain) {
		super();
		Domain = domain;
	}

	public String getDomain() {
		return Domain;
	}

	public void setDomain(String domain) {
		Domain = domain;
	}

	@Override
	public String toString() {
		return "UrlSet [Domain=" + Domain + "]";
	}
	
}

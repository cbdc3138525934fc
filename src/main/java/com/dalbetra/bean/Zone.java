/*
 * Time zone entry with an ID and a display city; the no-argument constructor and the setters let
 * it be filled one field at a time.
 */
package com.dalbetra.bean;

/**
 * 时区：Name为时区ID（如Asia/Shanghai），CityName为显示的城市名
 */
public class Zone {
	private String Name;
	private String CityName;

	public Zone() {
		super();
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}
}

// Stand-in for the Baidu location SDK (com.baidu.location), a device service no registry here serves.
package com.baidu.location;

/**
 * One fix: coordinates and the address parts.
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;
	private String district;
	private String street;

	public BDLocation(double latitude, double longitude, String city, String district, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}

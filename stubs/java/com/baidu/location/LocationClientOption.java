// Stand-in for the Baidu location SDK (com.baidu.location), a device service no registry here serves.
package com.baidu.location;

/**
 * How a LocationClient should locate. The stand-in device keeps the settings only.
 */
public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}

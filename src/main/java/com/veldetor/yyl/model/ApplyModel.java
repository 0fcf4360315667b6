/*
 * Holds a field's ftype, var and value as three strings, with plain accessors and no checks or
 * conversions.
 */
package com.veldetor.yyl.model;

/**
 * One field of an ApplyIQ form.
 */
public class ApplyModel {

	private String ftype;
	private String var;
	private String value;

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

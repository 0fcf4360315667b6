/*
 * Prize record with six string fields, all readable and writable; it is Serializable, so it can be
 * passed between screens with a listen result.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * The prize of a listen result (prize); filled by Gson.
 */
public class HomePrizeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Price kept as text; parse it before any arithmetic.
	 */
	private String price;
	private String provider;
	private String pic;
	/**
	 * Code of the prize; ShakeResult uses a field of the same name to mark a prize result.
	 */
	private String prizeCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrizeCode() {
		return prizeCode;
	}

	public void setPrizeCode(String prizeCode) {
		this.prizeCode = prizeCode;
	}
}

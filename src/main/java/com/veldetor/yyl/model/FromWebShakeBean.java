/*
 * Carries one prize result: the prize's identity, price, picture, provider and contact details, a
 * redemption code, win flags, a remaining count and a coin amount. Each value is set and read
 * directly, and no field is derived from another.
 */
package com.veldetor.yyl.model;

public class FromWebShakeBean {
	private String name;
	private String prizeID;
	/**
	 * Price is kept as a String, so no numeric format or range is enforced here.
	 */
	private String price;
	private String pic;
	private String provider;
	private String desc;
	private String providerInfo;
	private String receiveMode;
	private String serviceTel;
	private String serviceEmail;
	private String prizeCode;
	/**
	 * The boolean accessors drop the "is" prefix in their names (isPrize/setPrize, isWin/setWin,
	 * isLast/setLast). JavaBeans introspection therefore sees properties named prize, win and
	 * last, while the fields keep the "is" prefix.
	 */
	private boolean isPrize;
	private boolean isWin;
	/**
	 * LeftNum and Coin are capitalised, unlike the parameters leftNum and coin. That is why their
	 * setters can assign without this.
	 */
	private int LeftNum;
	private boolean isLast;
	private String prizeExchangeId;
    /**
     * Reads 0 when never set, the same value as a zero-coin result.
     */
    private int Coin;
	public String getPrizeExchangeId() {
		return prizeExchangeId;
	}

	public void setPrizeExchangeId(String prizeExchangeId) {
		this.prizeExchangeId = prizeExchangeId;
	}

	public boolean isLast() {
		return isLast;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	public int getLeftNum() {
		return LeftNum;
	}

	public void setLeftNum(int leftNum) {
		LeftNum = leftNum;
	}

	public String getPrizeCode() {
		return prizeCode;
	}

	public void setPrizeCode(String prizeCode) {
		this.prizeCode = prizeCode;
	}

	public boolean isPrize() {
		return isPrize;
	}

	public void setPrize(boolean isPrize) {
		this.isPrize = isPrize;
	}

	public boolean isWin() {
		return isWin;
	}

	public void setWin(boolean isWin) {
		this.isWin = isWin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrizeID() {
		return prizeID;
	}

	public void setPrizeID(String prizeID) {
		this.prizeID = prizeID;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getProviderInfo() {
		return providerInfo;
	}

	public void setProviderInfo(String providerInfo) {
		this.providerInfo = providerInfo;
	}

	public String getReceiveMode() {
		return receiveMode;
	}

	public void setReceiveMode(String receiveMode) {
		this.receiveMode = receiveMode;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getServiceEmail() {
		return serviceEmail;
	}

	public void setServiceEmail(String serviceEmail) {
		this.serviceEmail = serviceEmail;
	}

	public int getCoin() {
		return Coin;
	}

	public void setCoin(int coin) {
		Coin = coin;
	}
}

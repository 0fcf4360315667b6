/*
 * One record covers every kind of shake outcome: a refusal, goods, coins, a prize or an activity.
 * The fields that are set tell which kind it is: returnCode for a refusal, goods fields with
 * coinNum at -1 for goods, prizeCode for a prize, and slidePic for an activity. Every field has a
 * setter because a parser fills the record by hand. Unset ints stay 0 and unset strings stay null,
 * so a result with nothing set reads as coinNum 0, which means no coins.
 */
package com.veldetor.yyl.model;

/**
 * The result of a shake, built by DataAnalysis.jsonShakeResult.
 */
public class ShakeResult {

	/**
	 * Set only for "411" (no more shakes), with returnDesc.
	 */
	private String returnCode;
	/**
	 * Text shown with returnCode.
	 */
	private String returnDesc;
	/**
	 * Id of the goods; 0 when the result is not goods.
	 */
	private int goodsId;
	private String goodsImg;
	private String goodsName;
	/**
	 * Count left for the goods.
	 */
	private int goodsLeft;
	/**
	 * Kept as text like price and xinshiPrice, so parse both before comparing them.
	 */
	private String marketPrice;
	private String price;
	/**
	 * 1 time-limited goods, 0 plain goods.
	 */
	private int isXianShi;
	/**
	 * Time-limited price, meaningful when isXianShi is 1; note that its spelling differs from
	 * isXianShi.
	 */
	private String xinshiPrice;
	private String url;
	/**
	 * Count as an int; stays 0 when unset.
	 */
	private int total;
	/**
	 * "0" when the goods have no phone.
	 */
	private String tel;
	/**
	 * Coins won; 0 when none, -1 for a goods result.
	 */
	private int coinNum;
	/**
	 * Provider of the prize or goods.
	 */
	private String provider;
	/**
	 * Non-null for a prize result.
	 */
	private String prizeCode;
	/**
	 * Id that accompanies prizeCode in a prize result.
	 */
	private String prizeExchangeId;
	private String content;
	/**
	 * A string flag, unlike the int isComment of WebGoPageInfo.
	 */
	private String isComment;
	/**
	 * Non-null for an activity result.
	 */
	private String slidePic;
	/**
	 * Picture that goes with slidePic in an activity result.
	 */
	private String listPic;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	public void setReturnDesc(String returnDesc) {
		this.returnDesc = returnDesc;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getGoodsLeft() {
		return goodsLeft;
	}

	public void setGoodsLeft(int goodsLeft) {
		this.goodsLeft = goodsLeft;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getIsXianShi() {
		return isXianShi;
	}

	public void setIsXianShi(int isXianShi) {
		this.isXianShi = isXianShi;
	}

	public String getXinshiPrice() {
		return xinshiPrice;
	}

	public void setXinshiPrice(String xinshiPrice) {
		this.xinshiPrice = xinshiPrice;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getPrizeCode() {
		return prizeCode;
	}

	public void setPrizeCode(String prizeCode) {
		this.prizeCode = prizeCode;
	}

	public String getPrizeExchangeId() {
		return prizeExchangeId;
	}

	public void setPrizeExchangeId(String prizeExchangeId) {
		this.prizeExchangeId = prizeExchangeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getSlidePic() {
		return slidePic;
	}

	public void setSlidePic(String slidePic) {
		this.slidePic = slidePic;
	}

	public String getListPic() {
		return listPic;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}
}

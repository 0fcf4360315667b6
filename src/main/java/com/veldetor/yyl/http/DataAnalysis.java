/*
 * Turns server replies into app model objects or simple results. Each reply is a JSONArray whose
 * first object holds returnCode, returnDesc and the payload. Many parsers first call
 * checkIsSuccess, which maps returnCode 100 to the string "100", and build their result only on
 * that value; otherwise they return null, false or 0, or do nothing. checkIsOK works the same way
 * but also opens the Login page for codes 301 to 310. A key missing from a payload being read
 * makes org.json throw JSONException to the caller, except in the two check methods and
 * UsetComment, which catch it.
 */
package com.veldetor.yyl.http;

import android.content.Context;
import android.util.Log;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.model.ContentList;
import com.veldetor.yyl.model.FromWebShakeBean;
import com.veldetor.yyl.model.InteractiveHistory;
import com.veldetor.yyl.model.LoadPic;
import com.veldetor.yyl.model.RecomendPic;
import com.veldetor.yyl.model.ShakeResult;
import com.veldetor.yyl.model.ShareGold;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.ui.Login;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAnalysis {


	/**
	 * Returns "100" when returnCode is 100 and otherwise the server's returnDesc; a JSONException
	 * is swallowed, so a missing returnCode leaves the code at 0 and returns "", while code 100
	 * with no returnDesc still returns "100".
	 */
	public static String checkIsSuccess(JSONArray ja) {
		String keyString = "";
		int returnCode = 0;
		try {
			returnCode = ja.getJSONObject(0).getInt("returnCode");
			keyString = ja.getJSONObject(0).getString("returnDesc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (returnCode == 100) {
			keyString = "100";
		}
		return keyString;
	}

	// 登录或注册
	public static UserInfo json2UserLogin(JSONArray result) throws JSONException {
		// No returnCode check is done here; every listed key must be present or JSONException
		// reaches the caller.
		JSONObject jo = result.getJSONObject(0);
		UserInfo user = new UserInfo();
		user.setUid(jo.getString("uid"));
		user.setToken(jo.getString("loginToken"));
		// Every user parsed at login is marked isUsed 1, a field json2UserUpdate never touches.
		user.setIsUsed(1);
		JSONObject userinfo = jo.getJSONObject("userInfo");
		user.setUserName(userinfo.getString("username"));
		user.setName(userinfo.getString("name"));
		user.setBirthday(userinfo.getString("birthday"));
		user.setMobile(userinfo.getString("mobile"));
		user.setAge(userinfo.getString("age"));
		user.setGender(userinfo.getInt("gender"));
		user.setAvatar(userinfo.getString("avatar"));
		user.setLocation(userinfo.getString("location"));
		user.setBgPic(userinfo.getString("bgPic"));
		return user;
	}

	// 更新用户信息
	public static UserInfo json2UserUpdate(UserInfo user, JSONArray result)
			throws JSONException {
		// Overwrites the profile fields of the passed user in place and returns that same object;
		// uid, token and isUsed keep whatever the caller had set.
		JSONObject userinfo = result.getJSONObject(0).getJSONObject("userInfo");
		user.setUserName(userinfo.getString("username"));
		user.setName(userinfo.getString("name"));
		user.setBirthday(userinfo.getString("birthday"));
		user.setMobile(userinfo.getString("mobile"));
		user.setAge(userinfo.getString("age"));
		user.setGender(userinfo.getInt("gender"));
		user.setAvatar(userinfo.getString("avatar"));
		user.setLocation(userinfo.getString("location"));
		user.setBgPic(userinfo.getString("bgPic"));
		return user;
	}

	// 获取用户上传图片 Url
	public static void json2UploadUrl(JSONArray result, Context context)
			throws JSONException {
		// Only on success is the shared MyApplication.uploadUrl replaced; on failure the previous
		// value stays and nothing is thrown.
		String keyString = checkIsSuccess(result);
		if (keyString.equals("100")) {
			MyApplication.uploadUrl = result.getJSONObject(0).getString("picUploadUrl");
			Log.e("qqqqq", "MyApplication.uploadUrl" + MyApplication.uploadUrl);
		}
	}

	/**
	 * Same lookup and swallowing as checkIsSuccess, plus one side effect: a returnCode from 301 to
	 * 310 inclusive, e.g. 305, opens the Login screen, and the description is still returned,
	 * while 300 does not.
	 */
	public static String checkIsOK(Context context, JSONArray ja) {
		String keyString = "";
		int returnCode = 0;
		try {
			returnCode = ja.getJSONObject(0).getInt("returnCode");
			keyString = ja.getJSONObject(0).getString("returnDesc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (returnCode == 100) {
			keyString = "100";
		} else if (returnCode > 300 && returnCode <= 310) {
			Utils.goOtherPage(context, Login.class);
		}

		return keyString;
	}

	/**
	 * 摇一摇
	 *
	 * @param result
	 * @throws JSONException
	 */
	public static ShakeResult jsonShakeResult(JSONArray result, Context context)
			throws JSONException {
		ShakeResult shakeResult = new ShakeResult();
		JSONObject jsa = result.getJSONObject(0);
		 // returnCode is read as a string and copied, with returnDesc, only when it is "411"; for
		 // any other code both stay unset and the blocks below are still parsed.
		 if (jsa.getString("returnCode").equals("411")) {
		shakeResult.setReturnCode(jsa.getString("returnCode"));
		 shakeResult.setReturnDesc(jsa.getString("returnDesc"));
		}

		// The blocks goods, prize, ad and activity are applied in this order to one object, so
		// when several are present a later one overwrites shared fields such as goodsId, goodsImg,
		// provider, url and content.
		if (!jsa.isNull("goods")) {
			JSONObject js = jsa.getJSONObject("goods");
			shakeResult.setGoodsId(js.getInt("id"));
			shakeResult.setGoodsImg(js.getString("goodsimage"));
			shakeResult.setGoodsName(js.getString("name"));
			shakeResult.setGoodsLeft(js.getInt("left"));
			shakeResult.setMarketPrice(js.getString("marketprice"));
			shakeResult.setPrice(js.getString("price"));
			shakeResult.setIsXianShi(js.getInt("isxianshi"));
			shakeResult.setXinshiPrice(js.getString("xianshiprice"));
			shakeResult.setUrl(js.getString("url"));
			shakeResult.setTotal(js.getInt("total"));
			shakeResult.setTel(js.getString("tel"));
			// coinNum -1 marks a goods result, but a score key read next replaces it, so goods
			// plus score yields the score.
			shakeResult.setCoinNum(-1);
		}
		if(!jsa.isNull("score")){
			shakeResult.setCoinNum(jsa.getInt("score"));
		}
		if (!jsa.isNull("prize")) {
			JSONObject js = jsa.getJSONObject("prize");
			shakeResult.setGoodsId(js.getInt("id"));
			shakeResult.setGoodsImg(js.getString("pic"));
			shakeResult.setGoodsName(js.getString("name"));
			shakeResult.setProvider(js.getString("provider"));
			shakeResult.setPrice(js.getString("price"));
			shakeResult.setPrizeCode(js.getString("prizeCode"));
			shakeResult.setPrizeExchangeId(js.getString("prizeExchangeId"));
		}
		if (!jsa.isNull("ad")) {
			JSONObject js = jsa.getJSONObject("ad");
			shakeResult.setGoodsImg(js.getString("pic"));
			shakeResult.setProvider(js.getString("advertisers"));
			shakeResult.setUrl(js.getString("url"));
			shakeResult.setContent(js.getString("content"));
		}
		if (!jsa.isNull("activity")) {
			JSONObject js = jsa.getJSONObject("activity");
			shakeResult.setGoodsId(js.getInt("id"));
			// An activity's title is stored in provider and its shortTitle in content, reusing
			// fields the other blocks fill.
			shakeResult.setProvider(js.getString("title"));
			shakeResult.setContent(js.getString("shortTitle"));
				shakeResult.setIsComment(js.getString("isComment"));
			shakeResult.setSlidePic(js.getString("slidePic"));
			shakeResult.setListPic(js.getString("listPic"));
			shakeResult.setUrl(js.getString("detailUrl"));
		}

		return shakeResult;
	}

	/**
	 * 摇到商品(商家)返回值 后进行解析
	 *
	 * @param result
	 * @return
	 */

	public static boolean jsonSendGoodId(JSONArray result, Context context) {
		// True only when checkIsSuccess yields "100"; no payload is read.
		String keyString = checkIsSuccess(result);
		return keyString.equals("100");
	}

	/**
	 * 解析促销信息列表
	 *
	 * @param ja
	 * @throws JSONException
	 */

	public static List<RecomendPic> jsonListenInfo(JSONArray ja, Context context)
			throws JSONException {
		// null means the reply was not a success, while an empty list means success with no items.
		List<RecomendPic> list = null;
		String keyString = checkIsSuccess(ja);
		if (keyString.equals("100")) {
			JSONArray recomendPicList = ja.getJSONObject(0).getJSONArray(
					"contentList");
			list = new ArrayList<RecomendPic>();
			for (int i = 0; i < recomendPicList.length(); i++) {
				RecomendPic recomendPic = new RecomendPic();
				recomendPic.setId(recomendPicList.getJSONObject(i).getInt("id"));
				recomendPic.setTitle(recomendPicList.getJSONObject(i)
						.getString("title"));
				recomendPic.setModel(recomendPicList.getJSONObject(i).getInt(
						"model"));
				recomendPic.setIsComment(recomendPicList.getJSONObject(i)
						.getString("isComment"));
				recomendPic.setSlidePic(recomendPicList.getJSONObject(i)
						.getString("slidePic"));
				recomendPic.setListPic(recomendPicList.getJSONObject(i)
						.getString("listPic"));
				recomendPic.setDetailUrl(recomendPicList.getJSONObject(i)
						.getString("detailUrl"));
				// Keys must match the server's spelling, e.g. "commnetNum"; likeNum is stored
				// through setIkeNum.
				recomendPic.setCommnetNum(recomendPicList.getJSONObject(i)
						.getString("commnetNum"));
				recomendPic.setIkeNum(recomendPicList.getJSONObject(i)
						.getString("likeNum"));
				recomendPic.setClickNum(recomendPicList.getJSONObject(i)
						.getString("clickNum"));
				// When publishInfo is absent or JSON null, videoUrl becomes "" rather than null;
				// otherwise it takes the "android" entry.
				if (!recomendPicList.getJSONObject(i).isNull("publishInfo")) {
					recomendPic.setVideoUrl(recomendPicList.getJSONObject(i)
							.getJSONObject("publishInfo").getString("android"));
				}else {
					recomendPic.setVideoUrl("");
				}
				
				list.add(recomendPic);
				
			}
		}
		return list;
	}

	/**
	 * Returns commentId only for returnCode 100 with a non-empty id, else null; commentId is read
	 * first, so a reply without it throws before the code is read, leaving 0 and giving null.
	 */
	public static String  UsetComment(JSONArray  ja){
	
		int returnCode = 0;
		String Commentid = null;
		try {
			Commentid=ja.getJSONObject(0).getString("commentId");
			returnCode = ja.getJSONObject(0).getInt("returnCode");
			ja.getJSONObject(0).getString("returnDesc");
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(returnCode==100&&Commentid!=null&&Commentid.length()>0){
			return Commentid;
		}else {
			return null;
		}
		
		
		
	}

	/**
	 * 解析分享
	 *
	 * @param ja
	 * @throws JSONException
	 */
	public static ShareGold jsonShare(JSONArray ja, Context context)
			throws JSONException {
		// Returns null on failure and also on success when sharePrize is missing or null; only
		// otherwise is a ShareGold built from prized and score.
		ShareGold gold = null;
		String keyString = checkIsSuccess(ja);
		if (keyString.equals("100")) {
			if (!ja.getJSONObject(0).isNull("sharePrize")) {
				JSONObject jsonObject = ja.getJSONObject(0).getJSONObject(
						"sharePrize");
				gold = new ShareGold();
				gold.setPrize(jsonObject.getInt("prized"));
				gold.setScore(jsonObject.getInt("score"));
			}

		}
		return gold;
	}

	/**
	 * 互动历史
	 *
	 * @param result
	 * @throws JSONException
	 */
	public static InteractiveHistory jsonInteractiveHistory(JSONArray result,
															Context context) throws JSONException {
		InteractiveHistory history = null;
		String keyString = checkIsSuccess(result);
		if (keyString.equals("100")) {
			JSONObject js = result.getJSONObject(0);
			history = new InteractiveHistory();
			history.setCurrentPage(js.getInt("currentPage"));
			history.setTotal(js.getInt("total"));
			// The server key is "totalPage" while the model setter is setTotalPages.
			history.setTotalPages(js.getInt("totalPage"));
			List<ContentList> contentLists = new ArrayList<ContentList>();
			JSONArray json = js.getJSONArray("contentList");
			for (int i = 0; i < json.length(); i++) {
				ContentList contentList = new ContentList();
				contentList.setId(json.getJSONObject(i).getInt("id"));
				contentList.setTitle(json.getJSONObject(i).getString("title"));
				// The item's modelName text is stored as its model.
				contentList.setModel(json.getJSONObject(i).getString("modelName"));
				contentList.setIsComment(json.getJSONObject(i).getInt("isComment"));
				contentList.setSlidePic(json.getJSONObject(i).getString("slidePic"));
				contentList.setListPic(json.getJSONObject(i).getString("listPic"));
				contentList.setDetailUrl(json.getJSONObject(i).getString("detailUrl"));
				contentList.setCoinNum(json.getJSONObject(i).getInt("coinNum"));
				contentList.setIsGetCoin(json.getJSONObject(i).getInt("isGetCoin"));
				contentList.setResult(json.getJSONObject(i).getInt("result"));
				contentLists.add(contentList);
			}

			history.setContentList(contentLists);

		}

		return history;

	}

	/**
	 * 获取加载图
	 *
	 * @param result
	 * @param context
	 * @return
	 * @throws JSONException
	 */
	public static LoadPic json2LoadPic(JSONArray result, Context context)
			throws JSONException {
		// Returns null on failure and also when loadingPic is missing; loginRequired comes from
		// the outer object, but is read only when loadingPic exists.
		LoadPic pic = null;
		String keyString = checkIsSuccess(result);
		if (keyString.equals("100")) {
			pic = new LoadPic();
			JSONObject jsonObject = result.getJSONObject(0);
			if (!jsonObject.isNull("loadingPic")) {
				JSONObject jsonObject2 = jsonObject.getJSONObject("loadingPic");
				// The picture path comes from the key literally named "640*960".
				pic.setImgPath(jsonObject2.getString("640*960"));
				pic.setUpdateTime(jsonObject2.getLong("updateTime"));
				pic.setLoginRequired(jsonObject.getInt("loginRequired"));
			} else {
				pic = null;
			}
		}
		return pic;
	}

	/**
	 * 判断是否签到
	 *
	 * @param ja
	 * @param context
	 * @return
	 */
	public static boolean jsonIsSign(JSONArray ja, Context context) {
		String keyString = checkIsSuccess(ja);
		return keyString.equals("100");
	}

	/**
	 * 用户金币
	 *
	 * @param result
	 * @throws JSONException
	 */
	public static int json2UserScore(JSONArray result) throws JSONException {
		// 0 is returned both on failure and for a real score of 0, so callers cannot tell the two
		// apart from this value.
		int score = 0;
		String keyString = checkIsSuccess(result);
		if (keyString.equals("100")) {
			score = result.getJSONObject(0).getInt("score");
		}
		return score;
	}

	/**
	 * 摇一摇输入码码摇结果.
	 *
	 * @param ja
	 * @param context
	 * @throws JSONException
	 */
	public static FromWebShakeBean jsonToFromWebShakeBean(JSONArray ja,
														  Context context) throws JSONException {
		FromWebShakeBean bean = null;
		String keyString = checkIsSuccess(ja);
		if (keyString.equals("100")) {
			JSONObject jsonObject = ja.getJSONObject(0);
			bean = new FromWebShakeBean();
			// On success, num always goes to leftNum; isWin 1 takes the winning branch, and any
			// other value takes the losing one.
			bean.setLeftNum(jsonObject.getInt("num"));
			if (jsonObject.getInt("isWin") == 1) {
				bean.setWin(true);

				// A coin key chooses a coin win over a prize win; setPrize runs only when type is
				// "coin" or, in the other branch, "prize", otherwise the bean keeps its default,
				// and that branch needs prizeInfo with all twelve keys read.
				if (!jsonObject.isNull("coin")) {
					bean.setCoin(jsonObject.getInt("coin"));
					if (jsonObject.getString("type").equals("coin")) {
						bean.setPrize(false);
					}
				} else {
					if (jsonObject.getString("type").equals("prize")) {
						bean.setPrize(true);
					}
					JSONObject jo = jsonObject.getJSONObject("prizeInfo");
					bean.setReceiveMode(jo.getString("receiveMode"));
					bean.setPrice(jo.getString("price"));
					bean.setPrizeCode(jo.getString("prizeCode"));
					bean.setDesc(jo.getString("description"));
					bean.setServiceEmail(jo.getString("serviceEmail"));
					bean.setName(jo.getString("name"));
					bean.setProvider(jo.getString("provider"));
					bean.setServiceTel(jo.getString("serviceTel"));
					bean.setPic(jo.getString("pic"));
					bean.setProviderInfo(jo.getString("providerInfo"));
					bean.setPrizeID(jo.getString("prizeId"));
					bean.setPrizeExchangeId(jo.getString("prizeExchangeId"));

				}

			} else {
				bean.setWin(false);
				// isLast is optional: only the value 1 sets last to true, and a missing key or any
				// other value gives false.
				if (jsonObject.has("isLast")) {
					if (jsonObject.getInt("isLast") == 1) {
						bean.setLast(true);
					} else {
						bean.setLast(false);
					}
				} else {
					bean.setLast(false);
				}
			}
		}
		return bean;
	}

}

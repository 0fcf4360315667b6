/*
 * Wraps each operation of one HTTP data service in a static method that returns the server's
 * reply. Every method builds a fresh MyReceiver for the same endpoint and drives it in one fixed
 * order: common parameters from the Context, the operation name, the operation's own fields, then
 * setPostParams, connectPost and getSource. No state is kept between calls, since each receiver is
 * local to its method. Most methods return the raw JSONArray, while others pass it to
 * DataAnalysis, which turns it into a model object, a flag, a number or a string. Optional
 * arguments are left out of the request when they hold a sentinel: an empty string, 0 or -1,
 * depending on the field.
 */
package com.veldetor.yyl.http;

import android.content.Context;
import android.util.Log;

import com.veldetor.yyl.model.InteractiveHistory;
import com.veldetor.yyl.model.LoadPic;
import com.veldetor.yyl.model.RecomendPic;
import com.veldetor.yyl.model.ShakeResult;
import com.veldetor.yyl.model.ShareGold;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区分从网络中所要获得的信息
 */
public class DataPost {

    /**
     * Every method in this class keeps the same sequence seen here. setPublicParameter comes
     * first, then setPostMethod, then any addPostParams calls. After those come setPostParams
     * once, connectPost, and finally getSource. A new operation added in this pattern keeps that
     * order.
     */
    public static JSONArray login(Context context, String phone, String password) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);//添加公共参数
        r.setPostMethod("userLogin");
        r.addPostParams("account", phone);
        r.addPostParams("password", password);
        r.setPostParams();
        r.connectPost();
        // getSource is read only after connectPost has run. The reply goes back unexamined, so
        // deciding whether the login succeeded is left to the caller.
        return r.getSource();
    }

    /**
     * Both fields are always sent, even when empty. Unlike getTopicList, no argument here is
     * treated as optional.
     */
    public static JSONArray pushSMSCode(Context context, String type, String mobile) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("pushSMSCode");
        r.addPostParams("mobile", mobile);
        r.addPostParams("type", type);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * The argument order (type, mobile, code, username, password) differs from the order the
     * fields are added. The verification code travels under the key smsCode, so two adjacent
     * String arguments swapped at a call site would still compile.
     */
    public static JSONArray register(Context context, String type, String mobile, String code, String username, String password) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("userRegister");
        r.addPostParams("type", type);
        r.addPostParams("mobile", mobile);
        r.addPostParams("username", username);
        r.addPostParams("smsCode", code);
        r.addPostParams("password", password);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }


    /**
     * The new password is sent under the key pwd, not password as in login and register. The
     * verification code again goes under smsCode.
     */
    public static JSONArray findPasswod(Context context, String type, String mobile, String code, String password) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("userFindPassword");
        r.addPostParams("type", type);
        r.addPostParams("mobile", mobile);
        r.addPostParams("smsCode", code);
        r.addPostParams("pwd", password);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }


    /**
     * Optional filters are skipped by sentinel: type and tags when empty, circleId when 0 and
     * createrUid when -1. sort, page and number are always sent. For example, getTopicList(ctx,
     * "", "", 0, -1, s, 1, 20) sends only sort, page=1 and number=20 besides the common
     * parameters. A createrUid of 0 is still sent, because only -1 is skipped. Passing null for
     * type or tags throws NullPointerException at length() before any request is made.
     */
    public static JSONArray getTopicList(Context context, String type, String tags,
                                         int circleId, int createrUid, String sort, int page, int number) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);//添加公共参数
        r.setPostMethod("getTopicList");
        if (type.length() > 0)
            r.addPostParams("type", type);
        if (tags.length() > 0)
            r.addPostParams("tags", tags);
        if (circleId != 0)
            r.addPostParams("circleId", circleId);
        if (createrUid != -1)
            r.addPostParams("createrUid", createrUid);
        r.addPostParams("sort", sort);
        r.addPostParams("page", page);
        r.addPostParams("number", number);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    //获取上传所需的参数
    public static void getUploadUrl(Context context) throws JSONException {
        // Nothing is returned to the caller. The reply is logged at error level and then passed,
        // together with the Context, to DataAnalysis.json2UploadUrl. Whatever that method extracts
        // reaches the rest of the program only through it.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getUploadUrl");
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("qqqqq", "result  " + results);
        DataAnalysis.json2UploadUrl(results, context);

    }
    //发贴

    public static JSONArray submitTopic(Context context, int circleId, float circleScore, String title, JSONObject content, int model) throws JSONException {
        // Only title is optional, and it is skipped when empty. A null title throws
        // NullPointerException at length(). circleId is always sent here, even when 0, unlike in
        // getTopicList. circleScore goes through the float overload of addPostParams and content
        // through the JSONObject one.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("submitTopic");
        r.addPostParams("circleId", circleId);
        r.addPostParams("circleScore", circleScore);
        if (title.length() > 0)
            r.addPostParams("title", title);
        r.addPostParams("content", content);
        r.addPostParams("model", model);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("qqqqq", "result  " + results);
        return results;
    }

    /**
     * This method and getMemberLists call the same server operation, getMemberList, with different
     * field sets. This one always sends username, userId and type, even when they are empty
     * strings.
     */
    public static JSONArray getMemberList(Context context, String username, String userId, String type, int page, int number) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getMemberList");
        r.addPostParams("username", username);
        r.addPostParams("userId", userId);
        r.addPostParams("type", type);
        r.addPostParams("page", page);
        r.addPostParams("number", number);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * This is the circle-scoped variant of getMemberList. It sends circleId as a string, together
     * with page and number, and none of the username, userId or type fields.
     */
    public static JSONArray getMemberLists(Context context, String circleId, int page, int number) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getMemberList");
        r.addPostParams("circleId", circleId);
        r.addPostParams("page", page);
        r.addPostParams("number", number);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    //根据话题keyword搜索
    public static JSONArray getTopicTags(Context context, String keyword, String type, int page, int number) throws JSONException {
        // keyword is always sent, even when empty, while type is added only when it is non-empty.
        // A null type therefore throws NullPointerException, but a null keyword reaches
        // addPostParams as is.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getTopicTags");
        r.addPostParams("keyword", keyword);
        if (type.length() > 0)
            r.addPostParams("type", type);
        r.addPostParams("page", page);
        r.addPostParams("number", number);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 获取圈子类别列表
     *
     * @param context
     * @return
     * @throws JSONException
     */
    public static JSONArray getCircleCategory(Context context) throws JSONException {
        // No fields beyond the common parameters and the operation name are sent. The receiver is
        // named mPost here, but the call sequence is identical to the other methods.
        MyReceiver mPost = new MyReceiver("http://api.example/clientapi/dataService");
        mPost.setPublicParameter(context);//添加公共参数
        mPost.setPostMethod("getCircleCategory");
        mPost.setPostParams();
        mPost.connectPost();
        return mPost.getSource();
    }

    /**
     * 根据关键词获取圈子列表
     *
     * @param context
     * @param keyword    搜索词
     * @param categoryId 圈子类别Id
     * @param sort       排序
     * @param type       类型
     * @param page
     * @param number
     * @return
     * @throws JSONException
     */
    public static JSONArray getCircleList(Context context, String keyword, String categoryId, String sort,
                                          String type, int page, int number) throws JSONException {
        // keyword, categoryId and sort are each skipped when empty, while type, page and number
        // are always sent. For example, keyword "", categoryId "3" and sort "" produce a request
        // carrying only categoryId=3, type, page and number. A null value for any of the three
        // optional strings throws NullPointerException at length().
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);//添加公共参数
        r.setPostMethod("getCircleList");
        if (keyword.length() > 0)//搜索词
            r.addPostParams("keyword", keyword);
        if (categoryId.length() > 0)
            r.addPostParams("categoryId", categoryId);
        if (sort.length() > 0)
            r.addPostParams("sort", sort);
        r.addPostParams("type", type);
        r.addPostParams("page", page);
        r.addPostParams("number", number);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 回复话题
     *
     * @param context
     * @param topicId 话题id
     * @param replyId 回复的id，-1 时不传
     * @param content 回复的内容
     */
    public static JSONArray replyTopic(Context context, int topicId, int replyId, JSONObject content) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);//添加公共参数
        r.setPostMethod("replyTopic");
        r.addPostParams("topicId", topicId);
        if (replyId != -1)
            r.addPostParams("replyId", replyId);
        // content is a JSONObject, passed through the same overload that submitTopic uses for its
        // post body.
        r.addPostParams("content", content);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 赞或取消赞话题
     *
     * @param context
     * @param topicId 话题id
     * @param type    类型
     * @throws JSONException
     */
    public static void topicLike(Context context, int topicId, int type) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("topicLike");
        r.addPostParams("topicId", topicId);
        r.addPostParams("type", type);
        r.setPostParams();
        r.connectPost();
        r.getSource();

    }

    /**
     * 关注或取消关注
     *
     * @param context
     * @param followUid
     * @param type      类型
     * @throws JSONException
     */
    public static JSONArray memberFollow(Context context, int followUid, int type) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("memberFollow");
        r.addPostParams("followUid", followUid);
        r.addPostParams("type", type);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 根据圈子ID获取圈子资料
     *
     * @param context
     * @param id
     * @return
     * @throws JSONException
     */
    public static JSONArray getCircleById(Context context, int id) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getCircleById");
        r.addPostParams("id", id);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 获取推荐的圈子列表
     *
     * @param context
     * @return
     * @throws JSONException
     */
    public static JSONArray getRecommendCircleList(Context context) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getRecommendCircleList");
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 获取话题设置
     *
     * @param context
     * @return
     * @throws JSONException
     */
    public static JSONArray getTopicSetting(Context context) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getTopicSetting");
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 根据用户ID查询用户资料
     *
     * @param context
     * @param userId
     * @return
     * @throws JSONException
     */
    public static JSONArray getUserInfo(Context context, int userId) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getUserInfo");
        r.addPostParams("userId", userId);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 修改用户资料(用户名称,头像,所在地,性别,生日)，空值不传
     *
     * @param context
     * @param username
     * @param avatar
     * @param location
     * @param gender
     * @param birthday
     * @return
     * @throws JSONException
     */

    public static JSONArray editUserInfo(Context context, String username, String avatar,
                                         String location, int gender, String birthday) throws JSONException {
        // Each string field is skipped when empty and gender is skipped when 0. Because of this,
        // the method can neither clear a field to an empty value nor set gender to 0. For example,
        // editUserInfo(ctx, "", "", "", 2, "") sends only gender=2. None of the string arguments
        // may be null, since length() is called on each.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("editUserInfo");
        if (username.length() > 0)
            r.addPostParams("username", username);
        if (avatar.length() > 0)
            r.addPostParams("avatar", avatar);
        if (location.length() > 0)
            r.addPostParams("location", location);
        if (gender != 0)
            r.addPostParams("gender", gender);
        if (birthday.length() > 0)
            r.addPostParams("birthday", birthday);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 修改密码
     */
    public static JSONArray userResetPassword(Context context, String password, String newPassword) {
        // No checked exception is declared. The compiler accepts this only because none of the
        // receiver calls used here with String fields throws one. That shows the JSONException
        // declared by similar methods is not required by those calls.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("userResetPassword");
        r.addPostParams("password", password);
        r.addPostParams("newPassword", newPassword);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 提交意见反馈
     *
     * @param context
     * @throws JSONException
     * @throws IOException
     */
    public static JSONArray submitUserFeedback(Context context, int type, String contact, String title, String content) throws JSONException, IOException {
        // All four fields are always sent, even when empty. The operation name on the wire is
        // addFeedback, which differs from the method name.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("addFeedback");
        r.addPostParams("type", type);
        r.addPostParams("contact", contact);
        r.addPostParams("title", title);
        r.addPostParams("content", content);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 获取活动话题列表
     *
     * @param context
     * @param type
     * @param page
     * @param number
     * @return
     * @throws JSONException
     */
    public static JSONArray getActivityTopicList(Context context, String type, int page, int number) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getActivityTopicList");
        r.addPostParams("type", type);
        r.addPostParams("page", page);
        r.addPostParams("number", number);
        r.setPostParams();
        r.connectPost();
        return r.getSource();

    }

    /*获取最后的版本*/
    public static JSONArray getVersion(Context context) throws JSONException, IOException {
        // The reply is logged at error level and then returned unchanged.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getVersion");
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("qqqqq", " 版本更新   " + results);
        return results;
    }

    /**
     * 用于提交用户当前活动时间
     *
     * @param lastRunTime
     * @param lastUseTime
     * @return 总是 null
     * @throws JSONException
     */
    public static JSONArray apprunCount(Context context, Long lastRunTime, Long lastUseTime) throws JSONException {
        // Both Long arguments are unboxed with longValue(). A null for either throws
        // NullPointerException before connectPost is reached, so no request is sent. The reply is
        // only logged.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("appRunCount");
        r.addPostParams("lastRunTime", lastRunTime.longValue());
        r.addPostParams("lastUseTime", lastUseTime.longValue());
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("zzzzz", "result  " + results);
        return null;
    }

    /**
     * 根据话题ID获取话题的详情
     *
     * @param context
     * @param id
     * @return
     * @throws JSONException
     */
    public static JSONArray getTopicById(Context context, int id) throws JSONException {
        // The reply is logged at error level and returned unchanged, with the topic id sent as an
        // int under the key id.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getTopicById");
        r.addPostParams("id", id);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("qqqqq", "result  " + results);
        return results;
    }

    /**
     * 用于修改用户背景图片
     *
     * @param context
     * @param path
     * @return
     * @throws JSONException
     */
    public static JSONArray upBgPic(Context context, String path) throws JSONException {
        // path is sent as given under the key bgPic, for the server operation editUserBgPic. The
        // reply is logged and returned unchanged.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("editUserBgPic");
        r.addPostParams("bgPic", path);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("qqqqq", "result  " + results);
        return results;
    }

    /**
     * 获取用户钱包详情
     *
     * @param context
     * @return
     * @throws JSONException
     */
    public static JSONArray getUserWallet(Context context) throws JSONException {
        // Only the common parameters identify whose wallet is read, as no user field is added.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getUserWallet");
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 摇一摇返回的数据
     *
     * @param context
     * @param id
     * @return 结果过短时为 null
     * @throws JSONException
     */
    public static ShakeResult getShakeResult(Context context, String id) throws JSONException {
        // The shake id is sent as a string, and the reply is logged before any conversion.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("doShakeActivity");
        r.addPostParams("id", id);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("post", results.toString());
        // The reply is handed to DataAnalysis only when its JSON text is longer than 10
        // characters. For example, an empty array prints as "[]", which is 2 characters, so the
        // method returns null and jsonShakeResult is never called.
        if (results.toString().length() > 10) {
            return DataAnalysis.jsonShakeResult(results, context);
        } else {
            return null;
        }

    }

    /**
     * 添加到购物车
     *
     * @param context
     * @param goodsId
     * @return
     */
    public static boolean sendGoodsId(Context context, String goodsId) {
        // No checked exception is declared. The boolean comes entirely from
        // DataAnalysis.jsonSendGoodId's reading of the reply.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("addCart");
        r.addPostParams("goodsId", goodsId);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        return DataAnalysis.jsonSendGoodId(results, context);
    }


    /**
     * The whole array is sent as one field under the key dna, through the JSONArray overload of
     * addPostParams. The reply is returned unchanged.
     */
    public static JSONArray doActivity(Context context, JSONArray array) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("doActivity");
        r.addPostParams("dna", array);
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    /**
     * 获取积分
     *
     * @param context
     * @param scoreCode
     * @return
     * @throws JSONException
     */
    public static String getUserGetScore(Context context, String scoreCode) throws JSONException {
        // The reply is logged and then reduced to a String by DataAnalysis.checkIsSuccess, the
        // same conversion that getbaoliao uses.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("userGetScoreByScoreCode");
        r.addPostParams("scoreCode", scoreCode);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("qqqqq", "  sss   " + results.toString());
        return DataAnalysis.checkIsSuccess(results);
    }

    /**
     * 获取收听页的图片列表
     *
     * @param context
     * @return
     * @throws org.json.JSONException
     */
    public static List<RecomendPic> getListenPic(Context context, String catalogCode, int number, int page) throws JSONException {
        // The argument order is number then page, the reverse of getTopicList and most methods
        // here. Both are ints, so swapping them at a call site compiles silently. The reply is
        // converted to a list by DataAnalysis.jsonListenInfo.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getContentList");
        r.addPostParams("catalogCode", catalogCode);
        r.addPostParams("number", number);
        r.addPostParams("page", page);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();

        return DataAnalysis.jsonListenInfo(results, context);
    }

    /**
     * No checked exception is declared. place, content and mobile are always sent, and pic goes as
     * a single JSONArray field. The String result comes from DataAnalysis.checkIsSuccess.
     */
    public static String getbaoliao(Context context, String place, String content, String mobile, JSONArray pic) {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("addBaoLiao");
        r.addPostParams("place", place);
        r.addPostParams("content", content);
        r.addPostParams("mobile", mobile);
        r.addPostParams("pic", pic);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        return DataAnalysis.checkIsSuccess(results);
    }

    /**
     * 评论
     *
     * @param context
     * @param id
     * @param content
     * @param type
     * @param duration
     * @param parent_comment_id
     * @return
     */
    public static String getUsetComment(Context context, String id, String content, int type, int duration, String parent_comment_id) throws JSONException {
        // parent_comment_id is added only when it is non-empty, so a top-level comment passes "".
        // A null value throws NullPointerException. id, content, type and duration are always
        // sent, and the logged reply is reduced to a String by DataAnalysis.UsetComment.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("userComment");
        r.addPostParams("id", id);
        r.addPostParams("content", content);
        r.addPostParams("type", type);
        r.addPostParams("duration", duration);
        if (parent_comment_id.length() > 0)
            r.addPostParams("parent_comment_id", parent_comment_id);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("zzzzz", "  评论返回   " + results);
        return DataAnalysis.UsetComment(results);

    }

    /**
     * 获取分享积分
     *
     * @param context
     * @param id
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public static ShareGold addStatistics(Context context, String id, int type) throws JSONException, IOException {
        // id and type are always sent. The reply is converted to a ShareGold by
        // DataAnalysis.jsonShare, which also receives the Context.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("addStatistics");
        r.addPostParams("id", id);
        r.addPostParams("type", type);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        return DataAnalysis.jsonShare(results, context);
    }

    /**
     * 我的资料的评论
     *
     * @param context
     * @param number
     * @param page
     * @return
     */
    public static InteractiveHistory getInteractiveHistory(Context context, int number, int page) throws JSONException {
        // As in getListenPic, number precedes page in the argument list. The reply becomes an
        // InteractiveHistory through DataAnalysis.jsonInteractiveHistory.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getInteractListByUid");
        r.addPostParams("number", number);
        r.addPostParams("page", page);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        return DataAnalysis.jsonInteractiveHistory(results, context);
    }

    /**
     * 获取启动页图片
     *
     * @param context
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public static LoadPic getLoginpic(Context context) throws JSONException, IOException {
        // The operation sent is getLoadingPic, and the reply is converted to a LoadPic by
        // DataAnalysis.json2LoadPic.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getLoadingPic");
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        return DataAnalysis.json2LoadPic(results, context);
    }

    //获取直播列表树
    public static JSONArray getLiveTree(Context context) throws JSONException, IOException {
        // No fields beyond the common parameters are sent. The reply is logged and returned
        // unchanged.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getLiveTree");
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        Log.e("zzzzz", " dssss       " + results);
        return results;
    }

    //获取签到信息
    public static JSONArray getSignInfo(Context context) throws JSONException {
        // The operation name is sent exactly as getsignInfo, with a lowercase s, and the reply is
        // returned raw.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getsignInfo");
        r.setPostParams();
        r.connectPost();
        return r.getSource();
    }

    // 签到
    public static boolean getIsSign(Context context, String uid) {
        // The user id is passed in explicitly as a string, unlike the other user operations here,
        // which send only the common parameters. The boolean result comes from
        // DataAnalysis.jsonIsSign.
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("sign");
        r.addPostParams("uid", uid);
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        return DataAnalysis.jsonIsSign(results, context);
    }

    /**
     * No fields are added. The reply is reduced to an int by DataAnalysis.json2UserScore.
     */
    public static int refreshUserScore(Context context) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("refreshUserScore");
        r.setPostParams();
        r.connectPost();
        JSONArray results = r.getSource();
        return DataAnalysis.json2UserScore(results);
    }

    public static JSONArray getBuyingClearance(Context context, String cid, String code) throws JSONException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("doShakePrize");
        r.addPostParams("cid", cid);
        // This is the only method here that guards against a null argument. A null code is
        // replaced by an empty string, so the field is always present in the request. cid is sent
        // as given, and the reply is logged and returned unchanged.
        r.addPostParams("code", code == null ? "" : code);
        r.setPostParams();
        r.connectPost();
        JSONArray src = r.getSource();
        Log.e("qqqqq", "sresults    " + src);
        return src;
    }

    public static String getPageName(Context context, String pageName) throws JSONException, IOException {
        MyReceiver r = new MyReceiver("http://api.example/clientapi/dataService");
        r.setPublicParameter(context);
        r.setPostMethod("getPageview");
        r.addPostParams("pageName", pageName);
        r.setPostParams();
        r.connectPost();
        r.getSource();
        return null;
    }
}

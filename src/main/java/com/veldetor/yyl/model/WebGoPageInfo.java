/*
 * Request to open an app page: pagename chooses the target, and the other fields give what that
 * page needs, such as id, url, titles, reply targets and flags. Some fields have setters so the
 * app can build a request itself. pagename, title, refresh, statusCode, uid, atuser, replyId,
 * topicId and parent_comment_id are read-only and come only from the JSON.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * A page to open, from the H5 bridge (filled by Gson: the field names are the JSON keys) or built
 * by the app.
 */
public class WebGoPageInfo implements Serializable {

	/**
	 * Fixed so that the object survives being passed as an extra.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The page asked for, e.g. contentDetail, comment_detail, topicDetail, personalPage.
	 */
	private String pagename;
	/**
	 * Id as text, unlike the int topicId and replyId.
	 */
	private String id;
	private String url;
	private String title;
	private String pageTitle;
	private String listPic;
	private String model;
	/**
	 * Int flag, unlike the string isComment of ShakeResult.
	 */
	private int isComment;
	private int isShare;
	/**
	 * Int flag, read only through getRefresh.
	 */
	private int refresh;
	/**
	 * "301" opens the page with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private String statusCode;
	private String uid;
	private AtUserInfo atuser;
	private int replyId;
	private int topicId;
	/**
	 * Keep the underscore name, because the JSON key is the field name and renaming it stops the
	 * field being filled.
	 */
	private String parent_comment_id;

	public String getPagename() {
		return pagename;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getListPic() {
		return listPic;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public int getRefresh() {
		return refresh;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getUid() {
		return uid;
	}

	public AtUserInfo getAtuser() {
		return atuser;
	}

	public int getReplyId() {
		return replyId;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getParent_comment_id() {
		return parent_comment_id;
	}
}

/*
 * Maps one row of the xUtils table "listen" to a plain Java bean. Each annotated field is stored
 * under the column name given in its annotation, and is read or written through a matching getter
 * and setter. A row carries a primary key, the time of listening, display data such as title,
 * pictures and URLs, and prize, score, circle and verification values. No method does more than
 * read or assign one field, so the class holds no logic and no state beyond the row itself.
 */
package com.veldetor.yyl.dbentity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The database uses this table name, not the class name, and ListenDBHelp creates this table when
 * it is given no other class.
 */
@Table(name = "listen")
public class Listen {

	/**
	 * Kept as an int flag, not a boolean, so a new object that never calls the setter holds 0.
	 */
	@Column(column = "isShare")
	private int isShare;

	/**
	 * 收听的时候点的时间
	 */
	@Column(column = "listen_time")
	private Long listen_time;

	@Id(column = "_id")
	private int _id;

	/**
	 * 标题
	 */
	@Column(column = "title")
	private String title;

	/**
	 * 是否可以评论
	 */
	@Column(column = "isComment")
	private int isComment;

	/**
	 * 发布日期
	 */
	@Column(column = "pulishDate")
	private String pulishDate;

	/**
	 * 促销视讯需要视频路径
	 */
	@Column(column = "videoUrl")
	private String videoUrl;
	/**
	 * 促销图片展示的大图片
	 */
	@Column(column = "slidePic")
	private String slidePic;

	/**
	 * 促销图片展示是小图片
	 */
	@Column(column = "listPic")
	private String listPic;

	/**
	 * URLs and picture paths in this class are stored as given; no format or null check happens
	 * here.
	 */
	@Column(column = "detailUrl")
	private String detailUrl;

	/**
	 * 促销信息的id
	 */
	@Column(column = "id")
	private String id;

	@Column(column = "prize_id")
	private String prize_id;

	@Column(column = "prize_name")
	private String prize_name;

	/**
	 * Price, score and the codes below are kept as Strings, so any arithmetic on them needs a
	 * parse by the caller, which can fail on non-numeric text.
	 */
	@Column(column = "price")
	private String price;

	@Column(column = "provider")
	private String provider;

	@Column(column = "pic")
	private String pic;

	@Column(column = "prizeCode")
	private String prizeCode;

	@Column(column = "score")
	private String score;

	@Column(column = "scoreCode")
	private String scoreCode;

	/**
	 * circle_id is an int column while circle_name is text; they are stored and set independently,
	 * so nothing keeps them matched.
	 */
	@Column(column = "circle_id")
	private int circle_id;
	@Column(column = "circle_name")
	private String circle_name;

	@Column(column = "model")
	private String model;
	/**
	 * prizeType, prizeGetType and scoreGetType are int codes whose values are not defined in this
	 * class; an unset one holds 0.
	 */
	@Column(column = "prizeType")
	private int prizeType;
	@Column(column = "prizeGetType")
	private int prizeGetType;

	@Column(column = "scoreGetType")
	private int scoreGetType;
	@Column(column = "verify_code")
	private String verify_code;

	/**
	 * is_verify is an int flag stored beside the String verify_code; neither setter checks the
	 * other.
	 */
	@Column(column = "is_verify")
	private int is_verify;

	@Column(column = "shakePrize_id")
	private String shakePrize_id;
	/**
	 * time_interval is text while times_limit is an int, so only the limit defaults to 0 when
	 * unset.
	 */
	@Column(column = "time_interval")
	private String time_interval;
	@Column(column = "times_limit")
	private int times_limit;
	/**
	 * start_time and end_time are kept as Strings with no parsing or range check, so comparing
	 * them compares text, not times.
	 */
	@Column(column = "start_time")
	private String start_time;
	@Column(column = "end_time")
	private String end_time;
	@Column(column = "prize_intro")
	private String prize_intro;

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * listen_time is a boxed Long, so unlike the int fields it can be null, and unboxing a null
	 * result into a long throws NullPointerException.
	 */
	public Long getListen_time() {
		return listen_time;
	}

	public void setListen_time(Long listen_time) {
		this.listen_time = listen_time;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	/**
	 * The column is spelled "pulishDate", so any query written by column name must use that exact
	 * spelling.
	 */
	public String getPulishDate() {
		return pulishDate;
	}

	public void setPulishDate(String pulishDate) {
		this.pulishDate = pulishDate;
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

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getPrize_id() {
		return prize_id;
	}

	public void setPrize_id(String prize_id) {
		this.prize_id = prize_id;
	}

	public String getPrize_name() {
		return prize_name;
	}

	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreCode() {
		return scoreCode;
	}

	public void setScoreCode(String scoreCode) {
		this.scoreCode = scoreCode;
	}

	public int getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(int circle_id) {
		this.circle_id = circle_id;
	}

	public String getCircle_name() {
		return circle_name;
	}

	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getPrizeGetType() {
		return prizeGetType;
	}

	public void setPrizeGetType(int prizeGetType) {
		this.prizeGetType = prizeGetType;
	}

	public int getScoreGetType() {
		return scoreGetType;
	}

	public void setScoreGetType(int scoreGetType) {
		this.scoreGetType = scoreGetType;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public String getShakePrize_id() {
		return shakePrize_id;
	}

	public void setShakePrize_id(String shakePrize_id) {
		this.shakePrize_id = shakePrize_id;
	}

	public String getTime_interval() {
		return time_interval;
	}

	public void setTime_interval(String time_interval) {
		this.time_interval = time_interval;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getPrize_intro() {
		return prize_intro;
	}

	public void setPrize_intro(String prize_intro) {
		this.prize_intro = prize_intro;
	}

	public int getTimes_limit() {
		return times_limit;
	}

	public void setTimes_limit(int times_limit) {
		this.times_limit = times_limit;
	}

	public int getIs_verify() {
		return is_verify;
	}

	public void setIs_verify(int is_verify) {
		this.is_verify = is_verify;
	}
}

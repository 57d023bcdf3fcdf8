/*
 * Plain holder for one post: ids, the poster's sex and age, trip places, dates, days and budget,
 * pictures, the author's alias and avatar, counts, the text and a flag that says whether data came
 * back. Each field has a getter and setter and does nothing else. Int fields stay 0 until they are
 * set, so 0 can't be told apart from a missing value.
 */
package com.evtanix.hxtd.data;

/**
 * 帖子数据 (字段名即服务器 0402/0404/0702/0703 返回的 JSON 键)
 */
public class PostsData {

	/**
	 * ptId, colId and userId are plain ints with no check on range or presence.
	 */
	private int ptId;
	private int colId;
	private int userId;
	private int variabled;
	private int travelDays;
	private int sex;
	private int age;
	/**
	 * Kept as the server's text; any date arithmetic needs parsing first.
	 */
	private String createTimeStamp;
	/**
	 * The budget is text, so any numeric value has to be parsed before comparing or summing.
	 */
	private String budget;
	/**
	 * The coordinate is a single string; splitting it into parts is left to the caller.
	 */
	private String coordinate;
	private String to;
	private String from;
	/**
	 * startDate and endDate are strings, and nothing here checks that the start comes before the
	 * end.
	 */
	private String startDate;
	private String endDate;
	/**
	 * pictures and smallPic are separate strings; any list format inside them is up to the server.
	 */
	private String pictures;
	private String smallPic;
	private String alias;
	private String avatar;
	/**
	 * interestCount and commentCount are strings, so incrementing them locally needs parsing and
	 * formatting back.
	 */
	private String interestCount;
	private String commentCount;
	private String content;
	private int kong; // 1 取到数据, 0 没取到

	public int getPtId() {
		return ptId;
	}

	public void setPtId(int ptId) {
		this.ptId = ptId;
	}

	public int getColId() {
		return colId;
	}

	public void setColId(int colId) {
		this.colId = colId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getVariabled() {
		return variabled;
	}

	public void setVariabled(int variabled) {
		this.variabled = variabled;
	}

	public int getTravelDays() {
		return travelDays;
	}

	public void setTravelDays(int travelDays) {
		this.travelDays = travelDays;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCreateTimeStamp() {
		return createTimeStamp;
	}

	public void setCreateTimeStamp(String createTimeStamp) {
		this.createTimeStamp = createTimeStamp;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getInterestCount() {
		return interestCount;
	}

	public void setInterestCount(String interestCount) {
		this.interestCount = interestCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns an int despite the is prefix; compare it with 1 instead of treating it as a boolean.
	 */
	public int isKong() {
		return kong;
	}

	public void setKong(int kong) {
		this.kong = kong;
	}
}

/*
 * Holds a set of string values, namely identifiers, an access token, several URLs, query data, a
 * sign, a random value and a pay ID, as a plain Serializable bean with one getter and one setter
 * per field. Every field starts null and is stored and returned exactly as given; no method
 * validates, derives or combines values.
 */
package com.torvenor.hrsdk.activity;

import java.io.Serializable;

public class HRInfo implements Serializable{
	/**
	 * Named with a capital letter, yet exposed through getAppId and setAppId like the others; the
	 * setter writes the field without this because the parameter name differs in case.
	 */
	private String AppId;
	private String openId;
	private String personUnionId;
	private String unionId;
	private String accessToken;
	private String campaignUrl;
	private String channelID ;
	private String campaignDescription ;
	private String campaignImgUrl ;
	private String regURL ;
	private String purchaseProductUrl ;
	private String orderPayUrl ;
	private String bindCardUrl ;
	/**
	 * queryUUID and queryResult are separate fields; setting one does not clear or update the
	 * other.
	 */
	private String queryUUID ;
	private String queryResult ;
	/**
	 * sign and random are only carried; nothing here produces or verifies them.
	 */
	private String sign ;
	private String random ;
	private String payID ;

	/**
	 * Each getter returns the stored reference, or null if its setter was never called.
	 */
	public String getPayID() {
		return payID;
	}

	/**
	 * Setters accept null and overwrite any earlier value without checks.
	 */
	public void setPayID(String payID) {
		this.payID = payID;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getQueryResult() {
		return queryResult;
	}

	public void setQueryResult(String queryResult) {
		this.queryResult = queryResult;
	}

	public String getQueryUUID() {
		return queryUUID;
	}

	public void setQueryUUID(String queryUUID) {
		this.queryUUID = queryUUID;
	}

	public String getBindCardUrl() {
		return bindCardUrl;
	}

	public void setBindCardUrl(String bindCardUrl) {
		this.bindCardUrl = bindCardUrl;
	}

	public String getOrderPayUrl() {
		return orderPayUrl;
	}

	public void setOrderPayUrl(String orderPayUrl) {
		this.orderPayUrl = orderPayUrl;
	}

	public String getPurchaseProductUrl() {
		return purchaseProductUrl;
	}

	public void setPurchaseProductUrl(String purchaseProductUrl) {
		this.purchaseProductUrl = purchaseProductUrl;
	}

	public String getRegURL() {
		return regURL;
	}

	public void setRegURL(String regURL) {
		this.regURL = regURL;
	}

	public String getCampaignImgUrl() {
		return campaignImgUrl;
	}

	public void setCampaignImgUrl(String campaignImgUrl) {
		this.campaignImgUrl = campaignImgUrl;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public void setCampaignDescription(String campaignDescription) {
		this.campaignDescription = campaignDescription;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getCampaignUrl() {
		return campaignUrl;
	}

	public void setCampaignUrl(String campaignUrl) {
		this.campaignUrl = campaignUrl;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getPersonUnionId() {
		return personUnionId;
	}

	public void setPersonUnionId(String personUnionId) {
		this.personUnionId = personUnionId;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}

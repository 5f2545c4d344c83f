/*
 * Serializable bag of remote settings: discount state, several feature flags, version info and
 * three sub-configurations, each held in its own static nested class. Every member is a plain
 * getter or setter with no checks, so nulls and any numeric value pass through unchanged.
 * discountsExpire, lastGetTime and isShowDiscounts exist both here and inside Discounts as
 * independent copies; setting one never updates the other. The nested types are all Serializable
 * too, which Java serialization needs when a Config holding non-null instances of them is written.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

public class Config implements Serializable {

	/**
	 * Fixed at 2, so streams written with a different value fail to deserialize with
	 * InvalidClassException; change it only when old stored forms must be rejected.
	 */
	private static final long serialVersionUID = 2L;
	private Discounts discounts;
	/**
	 * Both are plain longs with no unit or range enforced here; callers decide what they count.
	 */
	private long discountsExpire;
	private long discountsSurplus;
	private boolean applyCreditCard;
	/**
	 * These initial values apply to objects made with new Config(); Java deserialization restores
	 * fields from the stream instead of running these initializers.
	 */
	private long lastGetTime = 0L;
	private boolean isShowDiscounts = false;
	/**
	 * The two limit flags start with opposite values: the create limit is on and the login create
	 * limit is off.
	 */
	private boolean isOpenCreateLimit = true;
	private boolean isOpenLoginCreateLimit = false;
	private boolean isShowPhoneBind = true;
	private VersionInfo verisonInfo;
	private HifivConfig hifivConfig;
	private PangrowthConfig pangrowthConfig;
	private MusicIringConfig musicIringConfig;

	public Discounts getDiscounts() {
		return this.discounts;
	}

	public long getDiscountsExpire() {
		return this.discountsExpire;
	}

	public long getDiscountsSurplus() {
		return this.discountsSurplus;
	}

	public HifivConfig getHifivConfig() {
		return this.hifivConfig;
	}

	public long getLastGetTime() {
		return this.lastGetTime;
	}

	public MusicIringConfig getMusicIringConfig() {
		return this.musicIringConfig;
	}

	public PangrowthConfig getPangrowthConfig() {
		return this.pangrowthConfig;
	}

	public VersionInfo getVerisonInfo() {
		return this.verisonInfo;
	}

	public boolean isApplyCreditCard() {
		return this.applyCreditCard;
	}

	public boolean isOpenCreateLimit() {
		return this.isOpenCreateLimit;
	}

	public boolean isOpenLoginCreateLimit() {
		return this.isOpenLoginCreateLimit;
	}

	public boolean isShowDiscounts() {
		return this.isShowDiscounts;
	}

	public boolean isShowPhoneBind() {
		return this.isShowPhoneBind;
	}

	public void setApplyCreditCard(boolean applyCreditCard) {
		this.applyCreditCard = applyCreditCard;
	}

	public void setDiscounts(Discounts discounts) {
		this.discounts = discounts;
	}

	public void setDiscountsExpire(long discountsExpire) {
		this.discountsExpire = discountsExpire;
	}

	public void setDiscountsSurplus(long discountsSurplus) {
		this.discountsSurplus = discountsSurplus;
	}

	public void setHifivConfig(HifivConfig hifivConfig) {
		this.hifivConfig = hifivConfig;
	}

	public void setLastGetTime(long lastGetTime) {
		this.lastGetTime = lastGetTime;
	}

	public void setMusicIringConfig(MusicIringConfig musicIringConfig) {
		this.musicIringConfig = musicIringConfig;
	}

	/**
	 * Setters for is-prefixed booleans drop the prefix, so setOpenCreateLimit writes
	 * isOpenCreateLimit, while the getters keep it.
	 */
	public void setOpenCreateLimit(boolean isOpenCreateLimit) {
		this.isOpenCreateLimit = isOpenCreateLimit;
	}

	public void setOpenLoginCreateLimit(boolean isOpenLoginCreateLimit) {
		this.isOpenLoginCreateLimit = isOpenLoginCreateLimit;
	}

	public void setShowDiscounts(boolean isShowDiscounts) {
		this.isShowDiscounts = isShowDiscounts;
	}

	public void setShowPhoneBind(boolean isShowPhoneBind) {
		this.isShowPhoneBind = isShowPhoneBind;
	}

	/**
	 * Stores into pangrowthConfig, the field getPangrowthConfig returns; no setter named after
	 * that field exists.
	 */
	public void setSmallVideoConfig(PangrowthConfig pangrowthConfig) {
		this.pangrowthConfig = pangrowthConfig;
	}

	public void setVerisonInfo(VersionInfo verisonInfo) {
		this.verisonInfo = verisonInfo;
	}

	/**
	 * Discount offer settings: image and open URL strings, an interval, a continuous count, and
	 * its own expiry, lastGetTime and show flag; its serialVersionUID of 1 is separate from
	 * Config's.
	 */
	public static class Discounts implements Serializable {

		private static final long serialVersionUID = 1L;
		private int continuous;
		private long discountsExpire;
		private String imgUrl;
		private long interval;
		private boolean isShowDiscounts = false;
		private boolean isSpecialOffer;
		private long lastGetTime;
		private String openUrl;

		public int getContinuous() {
			return this.continuous;
		}

		public long getDiscountsExpire() {
			return this.discountsExpire;
		}

		public String getImgUrl() {
			return this.imgUrl;
		}

		public long getInterval() {
			return this.interval;
		}

		public long getLastGetTime() {
			return this.lastGetTime;
		}

		public String getOpenUrl() {
			return this.openUrl;
		}

		public boolean isShowDiscounts() {
			return this.isShowDiscounts;
		}

		public boolean isSpecialOffer() {
			return this.isSpecialOffer;
		}

		public void setContinuous(int continuous) {
			this.continuous = continuous;
		}

		public void setDiscountsExpire(long discountsExpire) {
			this.discountsExpire = discountsExpire;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setInterval(long interval) {
			this.interval = interval;
		}

		public void setLastGetTime(long lastGetTime) {
			this.lastGetTime = lastGetTime;
		}

		public void setOpenUrl(String openUrl) {
			this.openUrl = openUrl;
		}

		public void setShowDiscounts(boolean isShowDiscounts) {
			this.isShowDiscounts = isShowDiscounts;
		}

		public void setSpecialOffer(boolean isSpecialOffer) {
			this.isSpecialOffer = isSpecialOffer;
		}
	}

	/**
	 * HifivConfig, MusicIringConfig and PangrowthConfig declare no serialVersionUID, so the JVM
	 * derives one from each class's structure, and any edit to their members can make earlier
	 * serialized Config objects unreadable.
	 */
	public static class HifivConfig implements Serializable {

		private String domain;
		private boolean isChangeResUrl;
		private String newResUrl;

		public String getDomain() {
			return this.domain;
		}

		public String getNewResUrl() {
			return this.newResUrl;
		}

		public boolean isChangeResUrl() {
			return this.isChangeResUrl;
		}

		public void setChangeResUrl(boolean isChangeResUrl) {
			this.isChangeResUrl = isChangeResUrl;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public void setNewResUrl(String newResUrl) {
			this.newResUrl = newResUrl;
		}
	}

	public static class MusicIringConfig implements Serializable {

		private String iringDiyringUrl;

		public String getIringDiyringUrl() {
			return this.iringDiyringUrl;
		}

		public void setIringDiyringUrl(String iringDiyringUrl) {
			this.iringDiyringUrl = iringDiyringUrl;
		}
	}

	/**
	 * All three fields start at Java defaults, 0 and false, until set.
	 */
	public static class PangrowthConfig implements Serializable {

		private int adUnLockDJ;
		private int freeDJ;
		private boolean isOpenDJ;

		public int getAdUnLockDJ() {
			return this.adUnLockDJ;
		}

		public int getFreeDJ() {
			return this.freeDJ;
		}

		public boolean isOpenDJ() {
			return this.isOpenDJ;
		}

		public void setAdUnLockDJ(int adUnLockDJ) {
			this.adUnLockDJ = adUnLockDJ;
		}

		public void setFreeDJ(int freeDJ) {
			this.freeDJ = freeDJ;
		}

		public void setOpenDJ(boolean isOpenDJ) {
			this.isOpenDJ = isOpenDJ;
		}
	}

	/**
	 * Holds version as a String next to versionCode as an int; nothing here compares them or keeps
	 * them consistent.
	 */
	public static class VersionInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		private String applicationId;
		private String appname;
		private String downloadUrl;
		private boolean isForces;
		private String market;
		private String version;
		private int versionCode;
		private String version_desc;

		public String getApplicationId() {
			return this.applicationId;
		}

		public String getAppname() {
			return this.appname;
		}

		public String getDownloadUrl() {
			return this.downloadUrl;
		}

		public String getMarket() {
			return this.market;
		}

		public String getVersion() {
			return this.version;
		}

		public int getVersionCode() {
			return this.versionCode;
		}

		public String getVersion_desc() {
			return this.version_desc;
		}

		public boolean isForces() {
			return this.isForces;
		}

		public void setApplicationId(String applicationId) {
			this.applicationId = applicationId;
		}

		public void setAppname(String appname) {
			this.appname = appname;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public void setForces(boolean isForces) {
			this.isForces = isForces;
		}

		public void setMarket(String market) {
			this.market = market;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public void setVersion_desc(String version_desc) {
			this.version_desc = version_desc;
		}
	}
}

/*
 * Immutable holder for one merchant's details as built by Utils.analyMerchantInfo, where missing
 * JSON keys become empty strings rather than null.
 */
package com.renrorio.catering.beans;

public class MerchantInfoBean {
	/**
	 * collect and coordinates are kept as the raw strings from the reply; nothing is parsed or
	 * checked here.
	 */
	private String company, address, tel, collect, icon, coordinates, intro;

	public MerchantInfoBean(String company, String address, String tel,
			String collect, String icon, String coordinates, String intro) {
		this.company = company;
		this.address = address;
		this.tel = tel;
		this.collect = collect;
		this.icon = icon;
		this.coordinates = coordinates;
		this.intro = intro;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getCollect() {
		return collect;
	}

	public String getIcon() {
		return icon;
	}

	/** "经度,纬度" */
	public String getCoordinates() {
		return coordinates;
	}

	public String getIntro() {
		return intro;
	}
}

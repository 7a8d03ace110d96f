/*
 * Holds a sub-region's code and name together with its parent region's code and name. toString
 * returns the sub-region name, so list adapters that call toString show it.
 */
package com.bt.mrc.model;

public class SubRegion {

	private String strSubRegionCode;
	private String strSubRegionName;
	private String strRegionCode;
	private String strRegionName;
	
	public SubRegion(String strSubRegionCode, String strSubRegionName, String strRegionCode, String strRegionName) {
		super();
		this.strSubRegionCode = strSubRegionCode;
		this.strSubRegionName = strSubRegionName;
		this.strRegionCode = strRegionCode;
		this.strRegionName = strRegionName;
	}
	
	public String getStrSubRegionCode() {
		return strSubRegionCode;
	}
	public void setStrSubRegionCode(String strSubRegionCode) {
		this.strSubRegionCode = strSubRegionCode;
	}
	public String getStrSubRegionName() {
		return strSubRegionName;
	}
	public void setStrSubRegionName(String strSubRegionName) {
		this.strSubRegionName = strSubRegionName;
	}
	public String getStrRegionCode() {
		return strRegionCode;
	}
	public void setStrRegionCode(String strRegionCode) {
		this.strRegionCode = strRegionCode;
	}
	public String getStrRegionName() {
		return strRegionName;
	}
	public void setStrRegionName(String strRegionName) {
		this.strRegionName = strRegionName;
	}
	
	/**
	 * Returns null when the sub-region name is null, since its getter passes the field through
	 * unchanged.
	 */
	public String toString(){
		return getStrSubRegionName();
	}
}

package com.bt.mrc.model;

public class AppDetails{
	private String strUpdateUrl;
	private String strMessage;
	
	public AppDetails(String isMandatory, String strUpdateUrl, String strMessage) {
		this.isMandatory = isMandatory;
		this.strUpdateUrl = strUpdateUrl;
		this.strMessage = strMessage;
	}
	
	/**
	 * Returns true when the stored flag is "N" in any case; any other value gives false, and a
	 * null flag throws.
	 */
	public boolean isMandatory() {
		if(isMandatory.equalsIgnoreCase("N")){
			return true;
		} else {
			return false;
		}
	}
	public void setIsMandatory(String isMandatory) {
		this.isMandatory = isMandatory;
	}
	public String getStrUpdateUrl() {
		return strUpdateUrl;
	}
	public void setStrUpdateUrl(String strUpdateUrl) {
		this.strUpdateUrl = strUpdateUrl;
	}
	private String isMandatory;
	
	public String getStrMessage() {
		return strMessage;
	}
	public void setStrMessage(String strMessage) {
		this.strMessage = strMessage;
	}
	
	

}

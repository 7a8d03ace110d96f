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
	 * Returns true when the stored IsMandatory flag is "N" in any case, an update the user may
	 * decline; any other value gives false, and a null flag throws.
	 */
	public boolean isOptional() {
		return isMandatory.equalsIgnoreCase("N");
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

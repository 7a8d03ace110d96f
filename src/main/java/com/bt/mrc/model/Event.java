/*
 * Holds one listing's details plus an optional thumbnail bitmap. The name, genre, language,
 * length, actors and synopsis getters return "" for a null field, while the event-code and
 * image-code getters return null as stored. toString gives the name, so list adapters that call
 * toString show it. The thumbnail is public, so it can be read or set either directly or through
 * its getter and setter.
 */
package com.bt.mrc.model;

import android.graphics.Bitmap;

public class Event {
	private String strEventCode;
	private String strName;
	private String strGenre;
	private String strLanguage;
	private String strLength;
	private String strActors;
	private String strImageCode;
	private String strSynopsis;
	
	public Bitmap thumbnail;
	
	public String getStrSynopsis() {
		return strSynopsis != null ? strSynopsis : "";
	}
	public void setStrSynopsis(String strSynopsis) {
		this.strSynopsis = strSynopsis;
	}
	public Event(String strEventCode, String strName, String strGenre,
			String strLanguage, String strLength, String strActors, String strImageCode, String strSynopsis) {
		super();
		this.strEventCode = strEventCode;
		this.strName = strName;
		this.strGenre = strGenre;
		this.strLanguage = strLanguage;
		this.strLength = strLength;
		this.strActors = strActors;
		this.strImageCode = strImageCode;
		this.strSynopsis = strSynopsis;
	}
	
	public String getStrEventCode() {
		return strEventCode;
	}
	public void setStrEventCode(String strEventCode) {
		this.strEventCode = strEventCode;
	}
	public String getStrName() {
		return strName != null ? strName : "";
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public String getStrGenre() {
		return strGenre != null ? strGenre : "";
	}
	public void setStrGenre(String strGenre) {
		this.strGenre = strGenre;
	}
	public String getStrLanguage() {
		return strLanguage != null ? strLanguage : "";
	}
	public void setStrLanguage(String strLanguage) {
		this.strLanguage = strLanguage;
	}
	public String getStrLength() {
		return strLength != null ? strLength : "";
	}
	public void setStrLength(String strLength) {
		this.strLength = strLength;
	}
	public String getStrActors() {
		return strActors != null ? strActors : "";
	}
	public void setStrActors(String strActors) {
		this.strActors = strActors;
	}
	public String getStrImageCode() {
		return strImageCode;
	}
	public void setStrImageCode(String strImageCode) {
		this.strImageCode = strImageCode;
	}
	
	public Bitmap getThumbnail(){
		return thumbnail;
	}
	public void setThumbnail(Bitmap thumbnail){
		this.thumbnail = thumbnail;
	}

	public String toString(){
		// Never null, because getStrName turns a null name into "".
		return getStrName();
	}
}

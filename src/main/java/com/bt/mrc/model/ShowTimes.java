/*
 * Holds one venue's show times with its message and distance. Note that the constructor takes the
 * venue code before the name. Only getStrDistance formats its value; the other getters return
 * fields as stored.
 */
package com.bt.mrc.model;

public class ShowTimes {
	private String strVenueName;
	private String strVenueCode;
	private String strShowTimes;
	private String strMessage;
	private String strDistance;
	private String strUnit;
	
	public ShowTimes(String strVenueCode, String strVenueName, String strShowTimes, String strMessage, String strDistance, String strUnit)
	{
		this.strVenueName = strVenueName;
		this.strVenueCode = strVenueCode;
		this.strShowTimes = strShowTimes;
		this.strMessage = strMessage;
		this.strDistance = strDistance;
		this.strUnit = strUnit;
	}

	public String getStrVenueName() {
		return strVenueName;
	}

	public void setStrVenueName(String strVenueName) {
		this.strVenueName = strVenueName;
	}

	public String getStrVenueCode() {
		return strVenueCode;
	}

	public void setStrVenueCode(String strVenueCode) {
		this.strVenueCode = strVenueCode;
	}

	public String getStrShowTimes() {
		return strShowTimes;
	}

	public void setStrShowTimes(String strShowTimes) {
		this.strShowTimes = strShowTimes;
	}
	
	public String toString()
	{
		// No separator is added: code "V1", name "Hall" and times "10:00" give "V1Hall10:00", and
		// a null part appears as "null".
		return new StringBuilder(
				 String.valueOf(this.strVenueCode)).append(this.strVenueName).append(this.strShowTimes).toString();
	}

	public String getStrMessage() {
		return strMessage;
	}

	public void setStrMessage(String strMessage) {
		this.strMessage = strMessage;
	}

	public String getStrDistance() {
		// "ColumnNotFound" in any case gives ""; otherwise distance "2.5" with unit "km" gives
		// "2.5 km". strDistance must be non-null, and a null unit appears as "null".
		return  (strDistance.equalsIgnoreCase("ColumnNotFound")) ? "" : new StringBuilder(this.strDistance).append(" ").append(this.strUnit).toString();
	}

	public void setStrDistance(String strDistance) {
		this.strDistance = strDistance;
	}

	public String getStrUnit() {
		return strUnit;
	}

	public void setStrUnit(String strUnit) {
		this.strUnit = strUnit;
	}
	
}

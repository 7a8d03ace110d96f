/*
 * Holds one seat's fields, all public and set directly; the strings start null and the ID at zero.
 */
package com.bt.mrc.model;

public class Seat {
	public int intSeatID; 
	
	public String strRowLabel;
	public String strSeatNo = null; 
	public String strCategoryKey = null; 
	public String strCategoryLabel = null; 
	public String strCategorySequence = null; 
	public String strRowNo = null; 
	public String strSeatStatus = null; 
	public String strSeatData = null;
}

/*
 * Splits layout text into named blocks: a line starting with "#" names a block, and the lines
 * after it are joined into that block's text with their line breaks dropped. Separately,
 * parseStrData reads a pipe-separated list of key=value pairs into a second map. Both maps are
 * read back by name, with "Record Not Found" for unknown names.
 */
package com.bt.mrc.util;

import java.util.HashMap;

public class SeatlayoutParser {
	private HashMap<String, String> objResultSets=new HashMap<String, String>();
	private HashMap<String, String> objStrDataResults=new HashMap<String, String>();
	

	
	public SeatlayoutParser(String strText)
	{
		parseTextData(strText);
	}
	private void parseTextData(String strTextData)
    {
    	String [] arrData;
        String strResultSetName, strLastResultSetName = "";
        StringBuilder objRecords=null;
        arrData = strTextData.split("\n");
        for (String strData:arrData)
        {
        	try{
        		
        		// A header repeating the current block's name continues that block; a name seen
        		// again after another block starts afresh, and its final text replaces the earlier
        		// one in the map.
        		if (strData.startsWith("#"))
        		{
        			strResultSetName = getResultName(strData);
				
	            	if(!strLastResultSetName.equals(strResultSetName))
	            	{
	            		if (strLastResultSetName.length() > 0 )
		        		{
	            			objResultSets.put(strLastResultSetName, objRecords.toString());
		        		}
	            		
	            		objRecords = new StringBuilder();
	                    strLastResultSetName = strResultSetName;             	
	            		
	            	}
	            	
	            	
        		}
	            	else
	            	{           
	            		// A data line before any header meets a null builder; the exception is
	            		// printed and the line skipped.
	            		objRecords.append(strData);
	            	} 
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
	
        }
        
        // The last block has no following header to close it, so it is stored here.
        if (strLastResultSetName.length() > 0)
        {
        	objResultSets.put(strLastResultSetName, objRecords.toString());
        }
    }

	
	public void parseStrData (String strStrData){
		String [] arrData;

        arrData = strStrData.split("\\|");
        String strDataItems[] = null;
		for(String strValue:arrData)
        {
        	if(strValue.length()>0)
        	{
	        	try{
	        		// A pair written "k=" or "k" has no second element, so the catch stores an
	        		// empty value; with "a=b=c" only "b" is kept.
	        		strDataItems=strValue.split("=");
	        		
	        		objStrDataResults.put(strDataItems[0], strDataItems[1]);
	        	}catch(ArrayIndexOutOfBoundsException e){
	        		objStrDataResults.put(strDataItems[0], "");
	        	}
	        	
	        	
        	}
        }
		
    
	}
	
    private String getResultName(String strData)
    {
    	return strData.substring(1);
    }
    
    public int getResultSetsCount()
    {
    	return objResultSets.size();
    }
    
    public String getResultSetsName()
    {
    	return objResultSets.keySet().toString();
    }
    
    public String getResults(String strResultName)
	{
    	if (objResultSets.containsKey(strResultName))
    	{
    		return objResultSets.get(strResultName);
    	}
    	
    	return "Record Not Found";
 	}
    public String getStrDataResult(String columnName){
    	if(objStrDataResults.containsKey(columnName)){
    		return objStrDataResults.get(columnName);
    	}
    	return "Record Not Found";
	}
    
	@Override
	public String toString()
    {
    	return objResultSets.toString();
    }
	

}

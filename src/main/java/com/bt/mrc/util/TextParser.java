/*
 * Parses pipe-delimited text into named result sets and then serves them through a cursor:
 * blnSelectResultSet picks a set and rewinds, each blnMoveNextRow advances one row, and getResults
 * reads a column of the current row. A header line "~Name[Col1|Col2]" opens a set, and each
 * following line is a row whose fields map to those columns by position. Rows are stored under
 * string keys "1", "2" and so on in their order within the set. Failed lookups return sentinel
 * text instead of throwing, so callers compare against those strings.
 */
package com.bt.mrc.util;

import java.util.HashMap;
import java.util.Map;

public class TextParser {
	
	
	/**
	 * Maps set name to row-number key to column name to value.
	 */
	private HashMap<String,  Map<String, Map<String, String>>> objResultSets;
	private String strCurrentResultSet = "";
	private int intCurrentRow =0;
	public TextParser(String strText)
	{
		objResultSets=new HashMap<String, Map<String, Map<String, String>>>();
		intCurrentRow = 0;
		ParseTextData(strText);
	}
	
	public void ParseTextData(String strTextData)
    {
    	String [] arrData;
        String strResultSetName, strLastResultSetName = "";
        String[] arrColumnNames = new String[0];
        int intRecordCount = 0, intColumnCount;               

        arrData = strTextData.split("\n");
        
        Map<String, Map<String,String>> objRecords = new HashMap<String, Map<String,String>>();
        Map<String,String> objColumns= new HashMap<String,String>();
        
        for (String strData:arrData)
        {
        	try{
        		
        		// header line: ~Name[Col1|Col2|...]
        		if (strData.startsWith("~"))
        		{
        			strResultSetName = getResultName(strData);
	            	arrColumnNames = getColumnNames(strData);
	            	
	            	// Consecutive headers with the same name keep filling one set with continued
	            	// row numbers, though the later header's column list replaces the earlier one.
	            	if(!strLastResultSetName.equals(strResultSetName))
	            	{
	            		if (strLastResultSetName.length() > 0 )
		        		{
	            			objResultSets.put(strLastResultSetName, objRecords);
		        		}
	            		
	            		objRecords = new HashMap<String, Map<String,String>>();
	            		
	            		strLastResultSetName = strResultSetName;
	            		
	            		intRecordCount = 0;
	            	}
	            	
	            	
        		}
	            	else
	            	{
	            		intRecordCount ++;
	            		
	            		intColumnCount = 0;
	            		
	            		// Fields match columns by position; e.g. under [A|B] the line "1|x" gives
	            		// A=1 and B=x, while a shorter line, or trailing empty fields that split
	            		// drops, leave those columns out of the row.
	            		String[] arrColumns = strData.split("\\|");
	            		
	            		objColumns = new HashMap<String,String>();
	            		// A line with more fields than header columns, or any line before the
	            		// first header, throws on the array index and is skipped, but
	            		// intRecordCount has already advanced, so its number stays unused.
	            		try
	            		{
		            		for (String strColumn:arrColumns)
		            		{
		            			String strColumnName = arrColumnNames[intColumnCount];
		            			intColumnCount ++;
		            			
		            			objColumns.put(strColumnName, strColumn);
		            		}
		            		
		            		objRecords.put(String.valueOf(intRecordCount), objColumns);
	            		}
	            		catch(Exception ex)
	            		{
	            			//Do Nothing
	            		}
	            	}        		
        	}
        	catch(Exception e)
        	{
        		//Do Nothing
        	}

        }
        
        // Stores the last set, which no later header closes.
        if (strLastResultSetName.length() > 0)
        {
        	objResultSets.put(strLastResultSetName, objRecords);
        }
    }
    
    private String[] getColumnNames (String strData)
    {
    	String strColumnNames = "";
    	// Without a "[...]" pair the result is a single empty column name.
    	if (strData.indexOf("[") > 0 && (strData.indexOf("]")> strData.indexOf("[")))
    	{
    		strColumnNames =strData.substring(strData.indexOf("[") + 1,strData.indexOf("]")); //you have all the column names.
    	}
    	
    	return strColumnNames.split("\\|");
    }
    
    private String getResultName(String strData)
    {
    	String strResultName =strData.substring(1);
    	if(strResultName.indexOf("[") > 0)
    	{
    		strResultName = strResultName.substring(0,strResultName.indexOf("["));
    	}
    	
    	return strResultName;    	
    }
    
    public int getResultSetsCount()
    {
    	return objResultSets.size();
    }
	
    /**
     * Counts the columns of row "1" only; throws NullPointerException when the set is unknown or
     * has no row "1".
     */
    public int getColumnCount(String strResultSetName)
    {
    	return objResultSets.get(strResultSetName).get("1").size();
    }
    
    public int getColumnCount()
    {
    	if (objResultSets.containsKey(strCurrentResultSet) )
    	{
    		return getColumnCount(strCurrentResultSet);
    	}
    	// -1 signals that no known set is selected.
    	return -1;
    }
    
    public int getRowCount(String strResultName)
    {
    	return objResultSets.get(strResultName).size();
    }
    
    public boolean blnSelectResultSet(String strResultName)
    {
   
    	// An unknown name deselects everything, so later blnMoveNextRow calls return false and
    	// getResults returns "ResultSet Not Found".
    	strCurrentResultSet = objResultSets.containsKey(strResultName) ? strResultName : "";
    	
			
    	intCurrentRow = 0;
    	// When the set is found, the field holds the argument itself, so this reference comparison
    	// is true for a found set.
    	return strCurrentResultSet == strResultName;
    }
    
    public String getResultSetsName()
    {
    	return objResultSets.keySet().toString();
    }
    
    public boolean blnMoveNextRow()
    {
    	if (objResultSets.containsKey(strCurrentResultSet) == false )
    	{
    		return false;
    	}
    	else
    	{
    		// Starting from 0 after a select, the cursor visits numbers 1 through the row count; a
    		// number left unused by a skipped line makes getResults report "Record Not Found" at
    		// that position.
    		if (intCurrentRow >= objResultSets.get(strCurrentResultSet).size()) 
    		{
    			return false;
    		}
    		else
    		{
    			intCurrentRow = intCurrentRow + 1;
    		}
    	}
    	return true;
    }
    
    public String getResults(String strColumnName)
	{
    	if (objResultSets.containsKey(strCurrentResultSet) == false )
    	{
    		return "ResultSet Not Found";
    	}
    	
    	if (objResultSets.get(strCurrentResultSet).containsKey(String.valueOf(intCurrentRow)) == false)
    	{
    		return "Record Not Found";
    	}
    	
    	if(objResultSets.get(strCurrentResultSet).get(String.valueOf(intCurrentRow)).containsKey(strColumnName) == false)
    	{
    		return "ColumnNotFound";
    	}
    	
    	
    	return objResultSets.get(strCurrentResultSet).get(String.valueOf(intCurrentRow)).get(strColumnName);
	}
	
	@Override
	public String toString()
    {
    	return objResultSets.toString();
    }
	

}

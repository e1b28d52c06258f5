/*
 * Reads and writes tables of a local PostgreSQL database over one JDBC connection, which is opened
 * when an instance is built and kept for its lifetime. Each query method checks that connection
 * for null first, so a failed connect gives null, an empty array or false instead of an exception.
 * checkForOIDData builds on checkListOfData, and checkStringData fetches content for one
 * profile_oid. Table names are lowercased and double-quoted into the SQL text, while the OID is
 * bound as a parameter.
 */
package ihe.net.ws.hl7.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class RepositoryDataCheck {

	/**
	 * Shared by every query method; stays null when connectRepository failed.
	 */
	private Connection connection =null;
	
	
	public RepositoryDataCheck(){
		   connection = connectRepository();
		}
	
    
	/**
	 * Loads the driver class, then connects; either failure is only printed, and null is returned.
	 */
	public Connection connectRepository()
	{   Connection connection =null;
	    try { 		
		       	String driverName = "org.postgresql.Driver"; 
				Class.forName(driverName);
				// Create a connection to the database 
				String serverName = "localhost";
				String portNumber = "5432";
				String mydatabase = serverName+":"+portNumber+"/test";
				String url = "jdbc:postgresql://"+mydatabase;
				System.out.println("url\t"+url);
				String username= "test";
				String password="test";
	    	    connection = DriverManager.getConnection(url, username, password);		
				}catch (ClassNotFoundException e) {
					// Could not find the database driver
					System.out.println("The required driver not found");
				}catch (SQLException e) {
					// Could not connect to the database
					System.out.println("An error was occured during the query process");
				}
				
	return connection;
	}	
	
	
	
	public String checkStringData(String tableName, String theOID) throws SQLException{
		     // The table name is lowercased before quoting, as in checkListOfData, because PostgreSQL
		     // folds unquoted names to lower case but matches quoted names exactly.
		     String request = "SELECT distinct content FROM "+quoteIdentifier(tableName.toLowerCase(Locale.ROOT))+" WHERE profile_oid=?" ;
		     System.out.println("request\t"+request);
		     String result=null;
		     if(connection !=null)
		     	{	
		         try (PreparedStatement statement = connection.prepareStatement(request)) {
		         // Types.OTHER sends the string without a fixed SQL type, so the server can
		         // convert it to the column's own type.
		         statement.setObject(1, theOID, Types.OTHER);
			     ResultSet resultSet = statement.executeQuery();
			     // Each row overwrites result, so with several distinct contents only the last one
			     // read is kept; no rows leave null.
			     while(resultSet.next())
			     	{
				    result=resultSet.getObject(1).toString();
			     	}	
			     resultSet.close();
		         }
		     	}
		     return result;
		    }
	
	
	public String[] checkListOfData(String tableName) throws SQLException{
	     String request = "SELECT * FROM "+quoteIdentifier(tableName.toLowerCase(Locale.ROOT))+" ";
	     List <String> resultList =new Vector<String>();
	     if(connection !=null)
	     	{	
	         try (Statement statement = connection.createStatement()) {
		     ResultSet resultSet1 = statement.executeQuery(request);
		     while(resultSet1.next())
		     	{
			    // Column 2 is read by position, so the table's column order decides which values
			    // are listed.
			    resultList.add(resultSet1.getObject(2).toString());
			    
			    
		     	}	
		     resultSet1.close();
	         }
	     	}
	     return  resultList.toArray( new String[resultList.size()]);
	  }		

	/**
	 * Doubles any embedded double quote before wrapping, so a"b becomes "a""b" and cannot end the
	 * identifier early.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}



	public boolean checkForOIDData(String tableName, String theOID) throws SQLException{
		    boolean result =false;
		    String[] listofOID =checkListOfData(tableName);
		    // Exact, case-sensitive scan that stops at the first match; i below the length
		    // afterwards means found, e.g. {"2","1"} with "1" stops at i=1.
		    int i=0;
		    //search OID on the list of OID
		    while(i<listofOID.length && !theOID.equals(listofOID[i]))
		    {
		    	i++;
		    }
		    if (i<listofOID.length)
		    	result=true;
	 return result;
	}		


	public boolean repositoryLoadingData(String request){
		boolean result =false;
		if(connection !=null)
			{
			try (Statement statement = connection.createStatement()) {
				// True only when at least one row changed; statements reporting 0 and printed SQL
				// errors both give false.
				result = statement.executeUpdate(request) > 0;
			}catch (SQLException e) {
				System.out.println("An error was occured during the loading process");
			}
			}
		return result;
	}

	/**
	 * Sample run on hl7messageprofilerepository: lists its values, then checks and fetches the
	 * entry for OID 1.
	 */
	public static void main(String [] args) throws Exception {
	String[] listofProfile;
	RepositoryDataCheck rdc = new   RepositoryDataCheck();
		if(rdc.connection !=null){
			listofProfile = rdc.checkListOfData("hl7messageprofilerepository");
		
		 	for(String profile : listofProfile )
			     	System.out.println("profile_oid\t"+profile);
			     
		 	boolean isIn =rdc.checkForOIDData("hl7messageprofilerepository","1" );
		 	
		 	System.out.println("1 existe\t"+isIn);
		 	
		 	String profile =rdc.checkStringData("hl7messageprofilerepository","1");
		 	
		 	System.out.println("1\t"+profile);
		 	
				}
		}

	}

/*
 * Stores a Selenium test run's data in a local SQL Server database through JDBC, and writes status
 * and error messages to a Swing text area. The constructors load the driver, try a connection and
 * close it again. Login later reopens that closed connection with the stored credentials, and
 * execute and executeParams call Login first whenever the connection is null or closed. The add
 * methods insert tests, maps, elements, logs and results, keyed by the IDs that getTestID,
 * getMapID and getElementID read back. Each method catches any exception, appends its message to
 * the console, and returns false, -1 or null where it has a result.
 */
package Database;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

public class myDB {
	/**
	 * Database name placed in the connection URL by both the constructors and Login.
	 */
	private  String dbName = "SeleniumDB";
    private  String dbUserName = "db_user";
    private  String dbUserPass = "YOUR_DB_PASSWORD";
    /**
     * Shared connection: the constructors leave it set but closed, Login replaces it with an open
     * one, and Logout closes it.
     */
    private Connection con = null;
    private int testID = -1;
    /**
     * Receives every status and error message, so it must be non-null for the catch blocks to
     * report anything.
     */
    private JTextArea konsol = null;
    // The results of all tests, as both reports list them.
    private String reportQuery = "SELECT t.MainID as 'No', t.Method ,t.Notification,t.ReturnCode,t.ReturnTime,t.State,e.URL,e.HtmlID FROM TestResults as t,Maps as m,Elements as e \r\n" + 
			"WHERE t.checkedMapID = m.MapID AND t.ElementsID = e.ElementNo";
   
    /**
     * Connects through DriverManager with the default credentials and closes the connection at
     * once, which only tests that a connection can be made; con stays non-null, which Login
     * requires.
     */
    public myDB(JTextArea konsol) {
		try {
			this.konsol = konsol;
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			con = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName="+dbName+";",dbUserName,dbUserPass);
			con.close();	
		}catch(Exception e) {
			System.err.println(e.getLocalizedMessage());
			konsol.append(e.getLocalizedMessage());
		}
	}
	/**
	 * Stores the given credentials, which Login reuses later, and tests a connection through
	 * Driver.connect with the user and password in the URL rather than as arguments.
	 */
	public myDB(String dbUserName, String dbUserPass,JTextArea konsol)
	{
		try {
			this.konsol = konsol;
			this.dbUserName = dbUserName;
			this.dbUserPass = dbUserPass;		
			Class<?> 	c = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			Driver d1=(Driver) c.newInstance();
			con = d1.connect("jdbc:sqlserver://localhost:1433; databaseName="+dbName+"; user="+dbUserName+"; password="+dbUserPass+";", null);
			con.close();			
		}catch(Exception e) {
			konsol.append(e.getLocalizedMessage());
			System.err.println(e.getLocalizedMessage());
		}
		
	}
	/**
	 * Empties all five tables in one batch of DELETE statements and returns true once the batch
	 * has run; on failure it returns false.
	 */
	public boolean clearTables()
	{
		try {
			String query = "DELETE Elements; "+
		"DELETE Logs; "+
		"DELETE Maps; "+
		"DELETE TestResults; "+
		"DELETE Tests;";
			// Dereferences con directly, so a constructor must have set it before this call.
			if(con.isClosed())
				Login();
			PreparedStatement st = con.prepareStatement(query);
			st.execute();
			return true;
		}catch(Exception e) {
			konsol.append(e.getMessage());
			System.err.println(e.getLocalizedMessage());
			return false;
		}
	}
	/**
	 * Opens a new connection only when con exists and is closed; an already open connection is
	 * kept and still reported as a success. When con is null, because no constructor set it, it
	 * returns false without connecting.
	 */
	public boolean Login()
	{
		try {
			if(con!=null)
			{      
				if(con.isClosed())
				 
				{
					Class<?> 	c = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
					Driver d=(Driver) c.newInstance();
					con =d.connect("jdbc:sqlserver://localhost:1433; databaseName="+dbName+"; user="+dbUserName+"; password="+dbUserPass+";", null);
				}
				konsol.append("Veritabanı bağlantısı başarılı! \n");
				return true;
			}
			else{
				System.out.println("Veritabanı yapıcısını çağırınız!");
				return false;
			}
		}catch(Exception e) {
			konsol.append(e.getMessage());
			return false;
		}
	}
	/**
	 * Inspects the connection of the instance passed in, not this one, and is true only when that
	 * connection is non-null and open.
	 */
	public boolean isOpen(myDB db)
	{
		try {
			Connection conn = db.con;
			if(conn==null)
				return false;
			if(!conn.isClosed())
				return true;
			return false;
		}catch (Exception e) {
			konsol.append(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	public void Logout()
	{
		try {
			con.close();
			konsol.append("Veritabanı bağlantısı kapatıldı! \n");
		}catch(Exception e) {
			konsol.append(e.getMessage());
		}
		
	}
	/**
	 * Validates the proxy and SSL settings, then inserts a Tests row marked started and not ended.
	 * The start and end times are both set to the current GMT time, and updateTest later sets the
	 * real end time.
	 */
	public boolean addTest(boolean isUsedProxy,boolean isUsedSSL, String ProxyServerName,String proxyUserName,String proxyUserPass,String SSLServerURL,String time,String mainUrl)
	{
		try {	
			int usedProxy = 0;
			int usedSSL = 0;
			if(isUsedProxy) {
				usedProxy = 1;
				// Rejects the proxy when both credentials are null or the user name is empty. A
				// null user name with a non-null password passes this check.
				if((proxyUserName==null&&proxyUserPass==null)||"".equals(proxyUserName)) {
					konsol.append("Lütfen proxy ayarlarını kontrol ediniz! \n");
					return false;
				}
			}
			else {
				usedProxy = 0;
			}
			if(isUsedSSL)
			{
				usedSSL = 1;
				if(SSLServerURL==null||SSLServerURL.equals("")){
					konsol.append("Lütfen SSL ayarlarını kontrol ediniz!\n");
					return false;
				}
			}
			else {
				usedSSL = 0;//false
			}
			Date d = new Date();
			String query = "INSERT INTO Tests(isUsedProxy,isUsedSSL,ProxyServer,UserName,Password,SSLServerURL,StartTime,EndTime,isEnded,isStarted,MainUrl) "+
			"VALUES("+usedProxy+","+usedSSL+",?,?,?,?,'"+d.toGMTString()+"','"+d.toGMTString()+"',0,"+"1,?);"; 
			return executeParams(query,ProxyServerName,proxyUserName,proxyUserPass,SSLServerURL,mainUrl);
		}catch(Exception e) {
			konsol.append(e.getMessage());
			return false;
		}
	}
	/**
	 * Stamps the end time and sets isEnded to 1. It runs through execute with no table, so it
	 * executes as a plain statement.
	 */
	public boolean updateTest(int testid)
	{
		try {
			Date d=	new Date();
			String query = "UPDATE Tests SET EndTime = '"+d.toGMTString()+"',isEnded=1  WHERE TestID = "+testid+"; ";
			return execute(query,null);
			
		}catch(Exception e) {
			konsol.append(e.getMessage());
			return false;
		}
	}
	/**
	 * True when at least one test has ended. COUNT(*) always returns exactly one row, which is
	 * read as text and parsed. This uses con without logging in, so the connection must already be
	 * open.
	 */
	public boolean checkTests()
	{	
		try {
			String query = "SELECT Count(*) FROM Tests WHERE isEnded = 1;";
		    String reg ="";
			Statement st = con.createStatement();
		    ResultSet rs=st.executeQuery(query);
		    while(rs.next())
		 	{  
		 		reg = rs.getObject(1).toString();
		    }
		    if(Integer.parseInt(reg)>0)
		    	return true;
		    return false;
		}catch(Exception e) {
			konsol.append(e.getMessage());
			return false;
		}
	}
	public boolean addLog(int MapID,String httpRequestMessage,String httpResponseMessage,int State,String Time)
	{
		try {
			// -1 is what the ID getters return on failure, so a failed lookup is stopped here
			// before the insert.
			if(MapID==-1)
			{
				konsol.append("Hatalı Kayıt!\n");
				return false;
			}
			String query = "INSERT INTO Logs(MapID,HttpMessageRequest,HttpReturnMessage,State,Time) "+
				"VALUES("+MapID+",?,?,"+State+",?);";
			return executeParams(query,httpRequestMessage,httpResponseMessage,Time);
		}catch(Exception e) {
			konsol.append(e.getMessage());
			return false;
		}
	}
	/**
	 * The four flags are appended as literal 1 or 0 in column order. The three placeholders take
	 * HtmlID, HtmlText and url.
	 */
	public boolean addWebElement(int MapID,String HtmlID,boolean isLink,boolean isXpath,boolean isButton,boolean isTextView,String HtmlText,String url)
	{
		try {
			if(MapID==-1) {
				konsol.append("Hatalı Map Değeri! \n");
				return false;
			}
			String query = "INSERT INTO Elements(MapID,HtmlID,isLink,isXpath,isButton,isTextView,HtmlText,URL) "+
			"VALUES("+MapID+",?,";
			if(isLink)
				query+="1,";
			else
				query+="0,";
			
			if(isXpath)
				query+="1,";
			else
				query+="0,";
			
			if(isButton)
				query+="1,";
			else
				query+="0,";
			
			if(isTextView)
				query+="1,";
			else
				query+="0,";
			
			query+="?,?);";
			return executeParams(query,HtmlID,HtmlText,url);
		}catch(Exception e) {
			konsol.append(e.getMessage()+"\n");
			return false;
		}
	}
	public boolean addMap(int TestID,String url)
	{
		try {
			if(TestID==-1) {
				konsol.append("Test Değeri Hatalı! \n");
				return false;
			}
			if(url.equals(null)||url.equals("")) {
				konsol.append("Boş Url Değeri! \n");
				return false;
			}
			String query = "INSERT INTO Maps(TestID,Url) "+
					"VALUES("+TestID+",?);";
			return executeParams(query,url);
		}catch(Exception e) {
			konsol.append(e.getMessage()+"\n");
			return false;
		}
	}
	/**
	 * ReturnCode, scr (stored in the ScreenShot column), Method and nots are bound as parameters,
	 * while ReturnTime and ElementsID are concatenated as numbers. For example, State true,
	 * ReturnTime 1.5 and ElementsID 7 give the tail "?,?,1,?,1.5,7,?);".
	 */
	public boolean addTestResult(int MainID,int checkedMapID,String ReturnCode,String scr,boolean State,String Method,double ReturnTime,int ElementsID,String nots)
	{
		try {
			if(MainID==-1) {
				konsol.append("Map Değeri Hatalı! \n");
				return false;
			}
			if(checkedMapID==-1) {
				konsol.append("Test Değeri Hatalı! \n");
				return false;
			}
			String query = "INSERT INTO TestResults(MainID,checkedMapID,ReturnCode,ScreenShot,State,Method,ReturnTime,ElementsID,Notification) "+
			"VALUES("+MainID+","+checkedMapID+",?,?,";
			if(State)
				query+="1,";
			else
				query+="0,";
			
			query+="?,"+ReturnTime+","+ElementsID+",?);";
			return executeParams(query,ReturnCode,scr,Method,nots);
		}catch(Exception e) {
			konsol.append(e.getMessage()+"\n");
			return false;
		}	
	}
	/**
	 * With a table, it runs the query as a SELECT and replaces the table's model with a new one
	 * holding every row, using the column labels as headers. Without a table, it runs the query as
	 * a prepared statement and discards any result.
	 */
	public boolean execute(String query,JTable resultTable)
	{
		try {
			if(con==null||con.isClosed())
			{
				Login();	
			}
			try (Statement st = con.createStatement()) {
				if(resultTable!=null) {
					ResultSet rs = st.executeQuery(query);
				    ResultSetMetaData rmd = rs.getMetaData();
				 
				    int columnSize = rmd.getColumnCount();
				    DefaultTableModel dtm = new DefaultTableModel();
				    for (int i = 1; i <= columnSize; i++) {
				        dtm.addColumn(rmd.getColumnLabel(i));
				    }

				    while (rs.next()) {
				        Object rowData[] = new Object[columnSize];
				        // JDBC columns start at 1 and the row array at 0, hence i + 1.
				        for (int i = 0; i < rowData.length; i++) {
				            rowData[i] = rs.getObject(i + 1);
				        }
				        dtm.addRow(rowData);
				    }
				    resultTable.setModel(dtm);
					rs.close();
					return true;		
				}
				else {
					try (PreparedStatement pst = con.prepareStatement(query)) {
						pst.execute(); 
					}
					return true;
				}	
			}
		}catch(Exception e) {
			konsol.append(e.getMessage()+"\n");
			return false;
		}
	}
	// Runs an update query, binding each value as text (a null as SQL NULL) to its '?' placeholder in order
	private boolean executeParams(String query,Object... params)
	{
		try {
			if(con==null||con.isClosed())
			{
				Login();	
			}
			try (PreparedStatement pst = con.prepareStatement(query)) {
				for (int i = 0; i < params.length; i++) {
					pst.setString(i + 1, Objects.toString(params[i], null));
				}
				pst.execute(); 
			}
			return true;
		}catch(Exception e) {
			konsol.append(e.getMessage()+"\n");
			return false;
		}
	}
	/**
	 * Builds one Link for each element of the map flagged as a link. It returns an empty list when
	 * there are none and null on any error, including a NULL column, because toString on that
	 * column throws.
	 */
	public ArrayList<Link> getLinks(int mapid)
	{   try {
		ArrayList<Link> liste = new ArrayList<Link>();
		String url="";String htmlid="";String htmltext="";int elementno=-1;
		Statement st = con.createStatement();
		String query = "SELECT ElementNo,HtmlID,HtmlText,URL FROM Elements WHERE MapID = "+mapid+" AND isLink = 1;";
		ResultSet rs = st.executeQuery(query);
		while(rs.next())
		{ elementno = Integer.parseInt( rs.getObject(1).toString());
		  htmlid= rs.getObject(2).toString();
		  htmltext=rs.getObject(3).toString();
		  url=rs.getObject(4).toString();
		  Link a = new Link(url, elementno, htmlid, htmltext);
		  liste.add(a);
		 
		}
		rs.close();
		return liste;
	}catch(Exception e) {
		konsol.append(e.getMessage());
		return null;
	}
}
/**
 * Writes the joined results to Selenium_Report.xls in the given folder using the HSSF workbook
 * classes (the Excel 97-2003 format), and echoes every cell to the console.
 */
public boolean exportTestReport(String path)
{
	// The try-with-resources closes the file stream even when the query or the workbook write
	// fails.
	try (FileOutputStream fileOUT = new FileOutputStream(new File(path+"/Selenium_Report.xls"))) {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("Selenium_Report");
		Statement st = con.createStatement();
	    ResultSet rs = st.executeQuery(reportQuery);
	    ResultSetMetaData rmd = rs.getMetaData();
	    int columnSize = rmd.getColumnCount();
	    
	
	    HSSFRow rowhead = sheet.createRow(0);
	    for (int i = 1; i <= columnSize; i++) {
	           // Headers use getColumnName, unlike execute, which uses labels.
	           rowhead.createCell(i - 1).setCellValue(rmd.getColumnName(i));
	           konsol.append(rmd.getColumnName(i)+ " \n");
	    }
	    // Data rows start at index 1 because row 0 holds the header.
	    int index = 1;
	    while(rs.next()) {
	    	   HSSFRow row = sheet.createRow(index);
	    	   for (int i = 0; i < columnSize ; i++) {   
	    		     // Every value is written as text, so numbers and codes appear as strings in
	    		     // the sheet.
	    		     row.createCell(i).setCellValue(rs.getObject(i + 1).toString());
	    		     konsol.append(rs.getObject(i + 1).toString()+ " ");
	    	   }
	    	   konsol.append("\n");
	    	   index++;
	    }
	   
	   
	    rs.close();
		// The whole workbook is built in memory and written to the stream only after all rows are
		// added.
		workbook.write(fileOUT);
		return true;
	}catch(Exception e) {
		konsol.append(e.getMessage());
		return false;
	}
	
}
/**
 * Writes the same report to Selenium_Report.pdf in the given folder: a table whose first row holds
 * the column names, in Helvetica with the Turkish (Cp1254) encoding.
 */
public boolean exportTestReportPdf(String path)
{
	try {
		// Size 8 keeps the eight report columns narrow enough to fit the page.
		Font font = FontFactory.getFont(FontFactory.HELVETICA, "Cp1254", 8);
		Statement st = con.createStatement();
	    ResultSet rs = st.executeQuery(reportQuery);
	    ResultSetMetaData rmd = rs.getMetaData();
	    int columnSize = rmd.getColumnCount();
	    
	    // The header row is repeated on every page that the table breaks onto.
	    PdfPTable table = new PdfPTable(columnSize);
	    table.setWidthPercentage(100);
	    table.setHeaderRows(1);
	    for (int i = 1; i <= columnSize; i++) {
	    	table.addCell(new Phrase(rmd.getColumnName(i), font));
	    }
	    while(rs.next()) {
	    	for (int i = 1; i <= columnSize; i++) {
	    		// PdfPTable fills cells left to right and wraps after columnSize cells, so adding
	    		// columnSize cells for each record forms one table row.
	    		table.addCell(new Phrase(rs.getObject(i).toString(), font));
	    	}
	    }
	    rs.close();
	    
		// Landscape A4 gives the wide result table more horizontal room.
		Document document = new Document(PageSize.A4.rotate());
		// The table is fully built before the file is opened. Closing the document inside the try
		// flushes the PDF before the stream itself closes.
		try (FileOutputStream out = new FileOutputStream(new File(path+"/Selenium_Report.pdf"))) {
			PdfWriter.getInstance(document, out);
			document.open();
			document.add(table);
			document.close();
		}
		return true;
	}catch(Exception e) {
		konsol.append(e.getMessage());
		return false;
	}
}
	/**
	 * When several tests share the main URL, the last row read wins. With no match, reg stays
	 * empty, parseInt throws, and the method returns -1.
	 */
	public int getTestID(String url)
	{
		String reg = "";
		try {
			String query = "SELECT TestID FROM Tests WHERE MainUrl = ?;";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1, String.valueOf(url));
			ResultSet rs = st.executeQuery();
			while(rs.next()) {
			 	reg = rs.getObject(1).toString();
			}
			rs.close();
			return Integer.parseInt(reg);
		}catch(Exception e) {
			konsol.append(e.getMessage()+"\n");
			return -1;
		}
	}
	/**
	 * The same pattern as getTestID: it returns the last MapID for the test, or -1 when none
	 * exists.
	 */
	public int getMapID(int testID)
	{
		String reg = "";
		try {
			Statement st =con.createStatement();
			String query = "SELECT MapID FROM Maps WHERE TestID = "+testID+";";
			ResultSet rs = st.executeQuery(query);
			while(rs.next()) {
				reg = rs.getObject(1).toString();
			}
			rs.close();
			return Integer.parseInt(reg);
		}catch(Exception e) {
			konsol.append(e.getMessage()+"\n");
			return -1;
		}
	}
	public int getElementID(int mapID,String htmlID,String htmlText)
	{
		String reg = "";
		try {
			// String.valueOf turns a null argument into the text "null" rather than SQL NULL, so a
			// null id or text only matches a stored "null" string.
			String query = "SELECT ElementNo FROM Elements WHERE MapID = "+mapID+" AND HtmlID = ? AND HtmlText = ?;";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1, String.valueOf(htmlID));
			st.setString(2, String.valueOf(htmlText));
			ResultSet rs = st.executeQuery();
			while(rs.next()) {
				reg = rs.getObject(1).toString();
			}
			rs.close();
			return Integer.parseInt(reg);
		}catch(Exception e) {
			konsol.append(e.getMessage()+"\n");
			e.printStackTrace();
			return -1;
		}
	}
}

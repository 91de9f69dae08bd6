/*
 * Builds a Selenium WebDriver from the stored browser name, platform and optional proxy setting,
 * and checks the links saved for a map. For each link it sends an HTTP HEAD request and writes the
 * outcome through myDB as a test result. The setters have to be called before createElement, which
 * reads the browser name, platform and driver path. checkLinks uses mainURL both to find the test
 * ID and for a prefix check on each link. Progress and errors go to the konsol text area, and
 * driver errors go to stderr.
 */
package Selenium;

import Database.Link;
import Database.myDB;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JTextArea;

import org.openqa.selenium.Platform;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.opera.OperaDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.safari.SafariDriver;

/**
 * 
 * package; Selenium class name; myWebDriver description; Selenium web driver 
 * proxy ayarlarını barındıran class olacak.
 * 
 * Selenium web driver içerisinde Jsoup kütüphanesi ile toplanan web adresleri kullanılacak.
 * 
 */
public class myWebDriver {
    /**
     * Must exactly match one of the browser cases in createElement, including letter case; any
     * other value leaves wd unchanged.
     */
    private String tarayiciAdi = "Firefox";
    private String oturumAcmaModu = "";
    /**
     * Mapped to a Selenium Platform capability; a value with no matching case adds no platform
     * capability.
     */
    private String platform = "Windows";

    /**
     * Used as a plain text prefix: an empty mainURL matches every link as "inside main domain".
     */
    public String mainURL = "";
    public String proxyUser = "";
    public String proxyPass = "";
    public String sslURL = "";

    /**
     * Replaced for each link checked, so after checkLinks it holds the last connection that was
     * opened.
     */
    public HttpURLConnection hucon = null;

    /**
     * Stored as the webdriver.gecko.driver system property, which is the geckodriver location that
     * the Firefox driver reads.
     */
    private String driverPATH = "C:\\JavaPackets\\geckodriver.exe";
    public WebDriver wd = null;
    public DesiredCapabilities desc = null;
    public JTextArea konsol = null;
    
    /**
     * When this is null, checkLinks returns at once without writing anything.
     */
    public myDB mydb = null;

    public myWebDriver(JTextArea konsol, myDB mydb){
        this.mydb = mydb;
        this.konsol = konsol;

    }
    /**
     * 
     * @param useProxy
     * @param useSSL
     * 
     * belirlenmiş olan ayarlar doğrultusunda WebDriver elemanı oluşturulur
     */
    public void createElement(boolean useProxy, boolean useSSL) {
        // Any exception, including one from starting the browser, sets both wd and desc to null,
        // so callers can check wd for null.
        try{
            desc = new DesiredCapabilities();

            // A switch on a String compares with equals, so the match is case-sensitive; a null
            // platform throws NullPointerException, which the catch below turns into a null wd.
            switch(this.platform){
                case "Windows":
                    desc.setCapability("platform", Platform.WINDOWS);
                    break;
                case "Mac":
                    desc.setCapability("platform", Platform.MAC);
                    break;
                case "Unix":
                    desc.setCapability("platform", Platform.UNIX);
                    break;
                case "XP":
                    desc.setCapability("platform", Platform.XP);
                    break;
                case "Vista":
                    desc.setCapability("platform", Platform.VISTA);
                    break;
                case "Linux":
                    desc.setCapability("platform", Platform.LINUX);
                    break;
                case "Android":
                    desc.setCapability("platform", Platform.ANDROID);
                    break;
                case "IOS":
                    desc.setCapability("platform", Platform.IOS);
                    break;
            }

            if(useProxy){
                // Fully qualified because the simple name Proxy refers to the empty Proxy class in
                // this same package.
                org.openqa.selenium.Proxy p = new org.openqa.selenium.Proxy();
                p.setProxyAutoconfigUrl(this.proxyUser);
                desc.setCapability("proxy", p);
            }

            desc.setJavascriptEnabled(true);
            // Set before any driver is constructed, because the Firefox driver reads this property
            // when it starts.
            System.setProperty("webdriver.gecko.driver", this.driverPATH);

            // Only the matched case creates a driver; a browser name outside these five creates
            // none.
            switch(this.tarayiciAdi){
                case "Firefox":
                    wd = new FirefoxDriver(desc);
                    break;
                case "Chrome":
                    wd = new ChromeDriver(desc);
                    break;
                case "InternetExplorer":
                    wd = new InternetExplorerDriver(desc);
                    break;
                case "Safari":
                    wd = new SafariDriver(desc);
                    break;
                case "Opera":
                    wd = new OperaDriver(desc);
                    break;
            }
        }
        catch(Exception e){
            this.wd = null;
            this.desc = null;
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * 
     * @param mapid
     * 
     * Belirlenen map listesindeki elemanların link işlemlerinden çalışıp çalışmadığını kontrol eder.
     */
    public void checkLinks(int mapid) {
        
        try{
            
            if(mydb == null){
                return;
            }
            
            // Reconnects if needed before the first query; the same check is repeated before each
            // link and after each HEAD request.
            if(!mydb.isOpen(mydb)) mydb.Login();
            
            String url = "";            
            int elementNo = -1;
            
            
            int testid = -1;
            int responseCode = -1;
            boolean state = false;
         
            // The test ID comes from mainURL rather than from mapid, so mainURL must be set before
            // this call.
            testid = mydb.getTestID(mainURL);

            if(testid == -1){
                konsol.append("Hatalı Test ID değeri! \n ");
                return;
            }
            
            // A null result stops the run, while an empty list just writes nothing.
            ArrayList<Link> liste = mydb.getLinks(mapid);
            
            if(liste == null){
                konsol.append("Boş element listesi! \n");
                return;
            }

            // Each Link supplies the url to request and the elementNo saved with its result row.
            for(Link l : liste)
            {
                url = l.url;
                elementNo = l.elementNo;
            
                konsol.append("Checking URL: " + url + "\n");

                if(!mydb.isOpen(mydb)) mydb.Login();

                // If url is null or empty
                 if (url == null || url.isEmpty()){

                     konsol.append("URL is either not configured for anchor tag or it is empty\n");

                     // An empty or null URL is recorded as a failed result with the message "Boş
                     // URL!", and no request is sent.
                     mydb.addTestResult(testid, mapid, "", "", false, "", 0, elementNo, "Boş URL!");

                     continue;
                 }

                 // The domain check only writes a message; links on other domains are requested
                 // and recorded in the same way. Because it is a prefix match, a host whose name
                 // merely begins with the mainURL text also counts as inside.
                 if(!url.startsWith(mainURL)){
                     konsol.append("URL belongs to another domain.\n");
                 }

                 else{
                    konsol.append("URL inside main domain.\n");
                 }
            
                try{
                    // A URL that cannot be parsed, or one whose scheme does not give an
                    // HttpURLConnection (for example mailto:), throws here and gets a failed row
                    // from the catch.
                    hucon = (HttpURLConnection) (new URL(url).openConnection());
                    // HEAD asks only for the status and headers, without downloading the body.
                    hucon.setRequestMethod("HEAD");
                    hucon.connect();
                    // HttpURLConnection follows same-protocol redirects by default, so a page
                    // reached through a 301 can return 200 here.
                    responseCode = hucon.getResponseCode();
                    if(!mydb.isOpen(mydb)) mydb.Login();
                    
                    // Only 200 counts as a pass; for example 204, 404 or an unfollowed redirect is
                    // saved with state false.
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        state = true; 
                    }
                    else{
                        state = false;
                    }
                    
                    // The response code is saved as text, together with the method "HEAD" and the
                    // final URL from getURL, which reflects any redirect that was followed.
                    mydb.addTestResult(testid, mapid, Integer.toString(responseCode), null, state, "HEAD", 0, elementNo, hucon.getURL().toString());
                } catch (Exception e) {
                    // A link whose check throws (a bad URL, an I/O error) gets a failed result
                    // row, as an empty URL does.
                    konsol.append(e.getMessage());
                    e.printStackTrace();
                    // The last field of the failed row is the exception's toString, that is, its
                    // class name and message.
                    mydb.addTestResult(testid, mapid, "", "", false, "", 0, elementNo, e.toString());
                }
            }
        }
        
        catch(Exception e){
            // Reached when a step outside the per-link try throws (the test ID lookup, the link
            // query or a login); the run ends and the database is logged out.
            e.printStackTrace();
            konsol.append(e.getMessage());
            mydb.Logout();
        }
        
    }
    
    public void addJtreeItem(){

    }

    //<editor-fold defaultstate="collapsed" desc="getter and setter methods">
    public String getTarayiciAdi() {
        return tarayiciAdi;
    }

    /**
     * Takes effect at the next createElement call; a driver that already exists is not replaced.
     */
    public void setTarayiciAdi(String tarayiciAdi) {
        this.tarayiciAdi = tarayiciAdi;
    }

    public String getOturumAcmaModu() {
        return oturumAcmaModu;
    }

    public void setOturumAcmaModu(String oturumAcmaModu) {
        this.oturumAcmaModu = oturumAcmaModu;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Takes effect at the next createElement call, and the value must match a case exactly, for
     * example "Linux".
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDriverPATH() {
        return this.driverPATH;
    }

    /**
     * Read only when createElement sets the gecko driver property.
     */
    public void setDriverPATH(String driverPATH) {
        this.driverPATH = driverPATH;
    }

    public String getMainURL() {
        return mainURL;
    }

    /**
     * The next checkLinks call uses this value for the test ID lookup and the domain prefix check.
     */
    public void setMainURL(String mainURL) {
        this.mainURL = mainURL;
    }
    //</editor-fold>
}

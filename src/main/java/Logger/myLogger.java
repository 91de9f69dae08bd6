package Logger;

/**
 * 
 * package; Logger class name; myLogger description; 
 * Logları tutmak ve yönetmek için tasarlanmış sınıftır
 * 
 */
public class myLogger {
    private String requestUrl = "";
    private String returnMessage = "";
    private String date = "";
    private boolean state = false;
    
    private boolean addLog(){
        return true; 
    }
    
    private boolean checkLog(myLogger log){
        return true;
    }
    
    private boolean deleteLogs(){
        return true;
    }
    
}

package Logger;

import javax.swing.JTextArea;

/**
 *
 * package; Logger class name; Konsol description; Console Log işlemlerini kontrol etmek için kullanılır
 * 
 */
public class Konsol {
    private JTextArea ta = null;

    public Konsol(JTextArea ta){
        this.ta = ta;
    }
    
    public void AddLog(String log){
        ta.append(log);
        ta.append("\n");
    }
}

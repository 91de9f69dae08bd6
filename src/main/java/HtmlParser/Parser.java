/*
 * Fetches the page at the URL held in msp with Jsoup, then collects its anchors, the elements with
 * a src attribute, and its link tags. It writes a report of all three to the konsol text area and
 * saves each anchor to the database under a newly added map. There are three entry points that run
 * the same steps: findElements runs on the caller's thread, createWorker builds a SwingWorker, and
 * myThread is a Thread. Each run must find a test ID, add a map and read back the map ID, in that
 * order, before it lists or saves anything. The url must be set through msp.setUrl before a run;
 * the testID and mapID fields are shared and overwritten by every run.
 */
package HtmlParser;

import Database.myDB;

import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 *
 * package; HtmlParser class name; Parser description; HTML Sayfalarında belirlenen web adreslerini
 * toplamak ve veritabanına kaydetmek için kullanılan sınıftır
 *
 */
public class Parser {
    /**
     * Holds the page address for every run; it starts empty, and an empty address stops a run
     * right after the initial pause.
     */
    public MySoup msp;
    /**
     * Receives the title, the IDs, the lists and any error messages from all three entry points.
     */
    public JTextArea konsol = null; // Progress text area

    /**
     * Used in a fixed order: getTestID, then addMap, then getMapID, then one addWebElement call
     * per anchor.
     */
    private myDB db = null;
    /**
     * Stays at its last value when a run stops at an earlier step, so after a failed test ID
     * lookup it may still hold the previous run's map ID.
     */
    public int mapID = -1;          // database mapID değeri
    /**
     * Set from db.getTestID at the start of each run; -1 means the lookup failed and the run
     * stops.
     */
    public int testID = -1;         // database testID değeri
    /**
     * Written only by the worker's done(), and it stays false unless doInBackground returned true.
     */
    boolean bStatus = false;             // thread bitiş durumu

    /**
     * The new MySoup starts with an empty URL, so setUrl has to be called on msp before any run.
     */
    public Parser(JTextArea konsol, myDB db) {
        this.msp = new MySoup();
        this.db = db;
        this.konsol = konsol;
    }

    /**
     * 
     * Html sayfasındaki tüm elemanlar taranır URL veri tipindekiler toplanır veri tabanı kaydı yapılır
     */
    public void findElements() {
        // The inner catch appends only the exception message, with no newline; the outer catch
        // adds a newline after the message.
        try{
            try {
                // Half-second pause before the URL is read; the worker and myThread pause the same
                // way.
                waitFor(500);
                if (msp.getUrl().isEmpty()) {
                    konsol.append("Veritabanı hatası! Ana URL kaydı bulunamadı!\n");
                    return;
                }
                // Performs an HTTP GET and parses the response; a network or HTTP error throws, so
                // nothing is written to the database.
                Document doc = Jsoup.connect(msp.getUrl()).get();
    
                // The title is appended with no newline, so the "Test ID: ..." text that follows
                // continues on the same line.
                konsol.append(doc.title());
                // Get all links
                Elements links = doc.select("a[href]");
                // Get all media like .img, .video, and etc
                Elements media = doc.select("[src]");
                // Get all Imported css values
                Elements imports = doc.select("link[href]");
    
                // The test ID is looked up by the page URL itself, so a test record for this exact
                // URL has to exist already.
                testID = db.getTestID(msp.getUrl());
                konsol.append("Test ID: " + Integer.toString(testID) + " \n");
                if (testID == -1) {
                    konsol.append("Veritabanı Hatası! TestID değeri bulunamadı! \n");
                    return;
                }
    
                // The map row is added first and its ID is then read back by test ID, so getMapID
                // depends on this insert having succeeded.
                boolean map = db.addMap(testID, msp.getUrl());
    
                if (!map) {
                    konsol.append("Veritabanı MAP ekleme hatası! \n");
                    return;
                }
    
                mapID = db.getMapID(testID);
                konsol.append("Map ID: " + Integer.toString(mapID) + "\n");
    
                if (mapID == -1) {
                    konsol.append("Veritabanı Hatası! MapID değeri bulunamadı! \n");
                    return;
                }
    
                // "[src]" matches any tag that has a src attribute, not only img; only img
                // elements also print width, height and an alt text cut to 20 characters.
                print("\nMedia: (%d)", media.size()); // Html elementlerinden src özelliği olanlar listelenir.
                for (Element src : media) {
                    if (src.tagName().equals("img")) {
                        // abs:src resolves a relative src such as img/a.png against the page
                        // address; if it cannot be resolved, the value is an empty string.
                        print(" * %s: <%s> %sx%s (%s)", src.tagName(), src.attr("abs:src"), src.attr("width"),
                                        src.attr("height"), trim(src.attr("alt"), 20));
                    }
    
                    else
                        print(" * %s: <%s>", src.tagName(), src.attr("abs:src"));
                }
    
                // Imports cover every link tag with an href, such as stylesheets and icons, and
                // the rel value is printed after the address.
                print("\nImports: (%d)", imports.size());
                for (Element link : imports) {
                    print(" * %s <%s> (%s)", link.tagName(), link.attr("abs:href"), link.attr("rel"));
                }
    
                print("\nLinks: (%d)", links.size()); // Html elementlerinden tip'i a href olanların kaydı yapılır
                for (Element link : links) {
                    print(" * a: <%s>  (%s)", link.attr("abs:href"), link.cssSelector(), link.id());
                    // Only anchors are saved; the media and import lists are only printed. The
                    // second-to-last argument is the anchor's CSS selector and the last is its
                    // absolute href, which is empty when the href cannot be resolved.
                    db.addWebElement(mapID, "abs:href", true, false, false, false, link.cssSelector(),
                                    link.absUrl("href"));
                }
            }
            catch (Exception e){
                konsol.append(e.getMessage());
            }
        }
        catch(Exception e){
            konsol.append(e.getMessage());
            konsol.append("\n");
        }
    }


    /**
     * 
     * @param msg
     * @param args
     * 
     * Text Area'da mesaj gösterir
     */
    private void print(String msg, Object... args) {
        // Each call writes one formatted line; a format string that starts with "\n" leaves a
        // blank line before its heading.
        konsol.append(String.format(msg, args));
        konsol.append("\n");
    }

    /**
     * 
     * @param s
     * @param width
     * @return
     * 
     * Eğer değer belirlenen genişlikten uzunsa kırpılır ve sonuna "." eklenir
     */
    private static String trim(String s, int width) {
        // A longer string keeps width-1 characters plus ".", so the result is exactly width long;
        // for example, a 25-character alt with width 20 becomes 19 characters plus "." (20
        // characters), while strings of 20 or fewer characters are returned unchanged.
        if (s.length() > width)
            return s.substring(0, width - 1) + ".";
        else
            return s;
    }


    /**
     * 
     * @return worker
     * 
     * Thread'in iskeletini oluşturur
     */
    public SwingWorker createWorker() {
        
        // This runs the same steps as findElements; it returns true only when every step before
        // the loops succeeds.
        SwingWorker worker = new SwingWorker<Boolean,String>() {

            // Runs on a background thread once the caller calls execute(); unlike findElements, it
            // has no catch, so a fetch or database exception ends it and reaches done() through
            // get().
            @Override
            protected Boolean doInBackground() throws Exception {
            	 // Progress moves only from 0 here to 100 at the end; there are no intermediate
            	 // values.
            	 setProgress(0);
            	 
            	 waitFor(500);
                 if(msp.getUrl().isEmpty()){
                     konsol.append("Veritabanı hatası! Ana URL kaydı bulunamadı!\n");
                     return false;
                 }
                 Document doc;
                     // If this throws, nothing after it runs, and done() reports the status as
                     // false.
                     doc = Jsoup.connect(msp.getUrl()).get();
                
                 
                 konsol.append(doc.title());
                 // Get all links
                 Elements links = doc.select("a[href]");
                 // Get all media like .img, .video, and etc
                Elements media = doc.select("[src]");
                 // Get all Imported css values
                 Elements imports = doc.select("link[href]");
                 
                 testID = db.getTestID(msp.getUrl());
                 konsol.append("Test ID: " + Integer.toString(testID) +" \n");
                 if(testID == -1){
                     konsol.append("Veritabanı Hatası! TestID değeri bulunamadı! \n");
                     return false;
                 }
                 
                 boolean map = db.addMap(testID, msp.getUrl());
                 
                 if(!map){
                     konsol.append("Veritabanı MAP ekleme hatası! \n");
                     return false;
                 }
                 
                 mapID = db.getMapID(testID);
                 konsol.append("Map ID: " + Integer.toString(mapID) + "\n");
                 
                 if(mapID == -1){
                     konsol.append("Veritabanı Hatası! MapID değeri bulunamadı! \n");
                     return false;
                 }
                 
                 print("\nMedia: (%d)", media.size());
                 for (Element src : media) {
                     if (src.tagName().equals("img")){
                         print(" * %s: <%s> %sx%s (%s)",src.tagName(), src.attr("abs:src"), src.attr("width"),src.attr("height"),trim(src.attr("alt"), 20));
                     }

                     else{
                         print(" * %s: <%s>",src.tagName(), src.attr("abs:src"));
                     }
                 }

                 print("\nImports: (%d)", imports.size());
                 for (Element link : imports) {
                     print(" * %s <%s> (%s)",link.tagName(), link.attr("abs:href"), link.attr("rel"));
                 }

                 print("\nLinks: (%d)", links.size());
                 for (Element link : links) {
                     print(" * a: <%s>  (%s)",link.attr("abs:href"),link.cssSelector());
                     db.addWebElement(mapID, "abs:href", true, false, false, false, link.cssSelector(), link.absUrl("href"));
                 }
                 
                 // Reached only after every anchor has been saved, so true means the whole
                 // sequence finished, including the loops.
                 setProgress(100);
                 waitFor(250);
                 return true;
            }
            
            // Nothing calls publish, so no chunks ever arrive here and all output goes straight to
            // konsol.
            @Override
            protected void process(List<String> chunks){
            }
            
            // Runs on the Swing event thread after doInBackground ends, whether it returned
            // normally or threw.
            @Override
            protected void done(){
                // Reset before get() so that a thrown ExecutionException or InterruptedException
                // leaves the status false.
                bStatus = false;
                try {
                    bStatus = get();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // For example, a run that stopped at the map ID check prints "Finished with status
                // false".
                konsol.append("Finished with status "+ bStatus +"\n");
            }
        };
        
        // The worker is returned without being started; the caller must call execute(), and a
        // SwingWorker runs only once, so each run needs a new worker.
        return worker;
    }    
        
    
    /**
     * An interrupt during the sleep is printed to stderr and the run continues; the exception
     * clears the thread's interrupt flag.
     */
    private void waitFor(int iMillis) {
        try {
            Thread.sleep(iMillis);
        } catch (Exception ex) { System.err.println(ex); }
    }
    
    public void findElements(String url){
        
    }
    
    /**
     * A Thread version of the same fetch, list and record steps.
     */
    class myThread extends Thread
    {
        /**
         * Runs only when start() is called on the thread; any exception appends only its message
         * to konsol, and no status is kept.
         */
        public void run(){
            try{
                waitFor(500);
                // An empty address ends run() here before any request is made.
                if (msp.getUrl().isEmpty()) {
                    konsol.append("Veritabanı hatası! Ana URL kaydı bulunamadı!\n");
                    return;
                }
                Document doc = Jsoup.connect(msp.getUrl()).get();

                konsol.append(doc.title());
                // Get all links
                Elements links = doc.select("a[href]");
                // Get all media like .img, .video, and etc
                Elements media = doc.select("[src]");
                // Get all Imported css values
                Elements imports = doc.select("link[href]");

                testID = db.getTestID(msp.getUrl());
                konsol.append("Test ID: " + Integer.toString(testID) + " \n");
                if (testID == -1) {
                    konsol.append("Veritabanı Hatası! TestID değeri bulunamadı! \n");
                    return;
                }

                boolean map = db.addMap(testID, msp.getUrl());

                if (!map) {
                    konsol.append("Veritabanı MAP ekleme hatası! \n");
                    return;
                }

                mapID = db.getMapID(testID);
                konsol.append("Map ID: " + Integer.toString(mapID) + "\n");

                if (mapID == -1) {
                    konsol.append("Veritabanı Hatası! MapID değeri bulunamadı! \n");
                    return;
                }

                print("\nMedia: (%d)", media.size());
                for (Element src : media) {
                    if (src.tagName().equals("img")) {
                        print(" * %s: <%s> %sx%s (%s)", src.tagName(), src.attr("abs:src"), src.attr("width"),
                               src.attr("height"), trim(src.attr("alt"), 20));
                    }

                    else
                        print(" * %s: <%s>", src.tagName(), src.attr("abs:src"));
                }

                print("\nImports: (%d)", imports.size());
                for (Element link : imports) {
                    print(" * %s <%s> (%s)", link.tagName(), link.attr("abs:href"), link.attr("rel"));
                }

                print("\nLinks: (%d)", links.size());
                for (Element link : links) {
                    print(" * a: <%s>  (%s)", link.attr("abs:href"), link.cssSelector());
                    db.addWebElement(mapID, "abs:href", true, false, false, false, link.cssSelector(),
                                    link.absUrl("href"));
                }
            }
            catch(Exception e){
                konsol.append(e.getMessage());
            }
        }
    }
    
    public boolean searchElements() {
        
        return true;
    }
}

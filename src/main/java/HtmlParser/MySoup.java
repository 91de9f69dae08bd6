package HtmlParser;

import org.jsoup.Jsoup;

/**
 *
 * package; HtmlParser class name; MySoup description; Toplanan Web URL Adreslerinin tutuluduğu obje
 *
 */
public class MySoup {
    private String url = "";    // Ana URL adresi
    private int mapID = -1;     // Test edilecek MAP id

    public Jsoup jsp = null;

    /**
     * 
     * @param url
     * @return
     * 
     *  Girilen URL adresinin tutulan ana URL adresi ile aynı olup olmadığını kontrol eder
     */
    public boolean checkUrls(String url) {
        // Exact, case-sensitive string match; passing null returns false instead of throwing.
        if (this.url.equals(url)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 
     * @param url
     * @param mapID
     * 
     *  Main URL adresi kaydedilir.
     *  Bu adres html parse işleminde ana URL olarak tutulacaktır.
     */
    public void setUrl(String url, int mapID) {
        // Overwrites both values together, so the stored URL and map id always come from the same
        // call.
        this.url = url;
        this.mapID = mapID;
    }

    public String getUrl() {
        return this.url;
    }

}

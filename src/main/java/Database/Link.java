/*
 * Holds one link element read back from the Elements table: its URL, element number, HTML id and
 * text.
 */
package Database;

public class Link {
	public String url = "";
	public String htmlid = "";
	public String htmltext = "";
	public int elementNo = -1;
	
	public Link(String url,int elementNo,String htmlid,String htmltext) {
		this.url = url;
		this.elementNo = elementNo;
		this.htmlid = htmlid;
		this.htmltext = htmltext;
	}
}

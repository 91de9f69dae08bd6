/*
 * Holds a screenshot as a byte array of a given fixed size.
 */
package Database;

public class ScreenShot {
	public byte[] foto = null;
	
	public ScreenShot(int boyut) {
		foto = new byte[boyut];
	}
}

/*
 * Drives the Swing panel end to end against a loopback HTTP server and the SeleniumDB database,
 * then checks the console text, the widgets, the database rows and the written report files. serve
 * starts the server once for all tests and fills the shared statics server, site and olu. Each
 * test builds a fresh panel on the event thread and clicks its buttons there. It polls the console
 * until a run has finished, then reads the tables through rows. Results depend on what earlier
 * tests left in the database, so some tests press CLEAR ALL first.
 */
package Selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import Database.myDB;
import HtmlParser.Parser;

public class panelTest {
	static HttpServer server;
	/**
	 * site is the server's base URL; olu points at a port that was bound and released again, so
	 * nothing listens there.
	 */
	static String site, olu;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site = "http://127.0.0.1:" + server.getAddress().getPort();
		page("/", "<a href='/ok'>ok</a> <a href='/yok'>yok</a>");
		// Closing the socket right away frees the port while leaving its number usable as a link
		// no server answers.
		try (ServerSocket bos = new ServerSocket(0)) {
			olu = "http://127.0.0.1:" + bos.getLocalPort() + "/";
		}
		// /harita adds a mailto link and the unanswered olu link, which the mapping test expects
		// to be drawn and to fail.
		page("/harita", "<a href='/ok'>ok</a> <a href='/yok'>yok</a> <a href='mailto:a@b.c'>posta</a> <a href='" + olu + "'>olu</a>");
		// A link of just the scheme with no host shows up in the reports as a failing row with its
		// own notification.
		page("/rapor", "<a href='/ok'>ok</a> <a href='/yok'>yok</a> <a href='http://'>bos</a>");
		page("/ok", "ok");
		// /yok answers 404 with length -1, so no body is sent.
		server.createContext("/yok", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
	}

	/**
	 * Wraps body in a titled HTML page; a HEAD request gets status 200 with length -1 and no body,
	 * while other methods get the full UTF-8 bytes.
	 */
	static void page(String path, String body) {
		server.createContext(path, ex -> {
			byte[] b = ("<html><head><title>Deneme</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
			boolean head = ex.getRequestMethod().equals("HEAD");
			ex.sendResponseHeaders(200, head ? -1 : b.length);
			try (OutputStream os = ex.getResponseBody()) {
				if (!head)
					os.write(b);
			}
		});
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	static panel newPanel() throws Exception {
		// A one-slot array lets the event-thread lambda hand the new panel back to the calling
		// thread.
		panel[] p = new panel[1];
		SwingUtilities.invokeAndWait(() -> p[0] = new panel());
		return p[0];
	}

	/**
	 * Breadth-first walk of the component tree: the list grows while the index runs over it, and
	 * the first match in that order is returned, or null if none.
	 */
	static <T> T find(Component root, Class<T> type, Predicate<T> match) {
		List<Component> all = new ArrayList<>(List.of(root));
		for (int i = 0; i < all.size(); i++) {
			Component c = all.get(i);
			if (type.isInstance(c) && match.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container)
				for (Component child : ((Container) c).getComponents())
					all.add(child);
		}
		return null;
	}

	static AbstractButton button(panel p, String label) {
		// The whole window holding the console is searched, so any button whose text equals label
		// exactly is found.
		AbstractButton b = find(SwingUtilities.getWindowAncestor(p.konsolTextArea), AbstractButton.class, c -> label.equals(c.getText()));
		if (b == null)
			throw new AssertionError("no button " + label);
		return b;
	}

	/** Presses a report button and chooses a new folder in its dialog; returns that folder. */
	File report(panel p, String label) throws Exception {
		File dir = tmp.newFolder();
		// invokeLater rather than invokeAndWait, because the click opens a modal file dialog and a
		// blocking call would not return until that dialog closed.
		SwingUtilities.invokeLater(() -> button(p, label).doClick());
		JFileChooser fc = null;
		// Polls every showing window for up to 200 × 50 ms = 10 s and stops as soon as a chooser
		// is found.
		for (int i = 0; i < 200 && fc == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (fc == null && w.isShowing())
					fc = find(w, JFileChooser.class, c -> true);
		}
		// Effectively final copy so the lambda below can use it.
		JFileChooser chooser = fc;
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
		});
		// Returns only after the event thread has run everything queued before this empty task.
		SwingUtilities.invokeAndWait(() -> {});
		return dir;
	}

	static void click(panel p, String label) throws Exception {
		// Returns after the button's action listeners have run on the event thread.
		SwingUtilities.invokeAndWait(() -> button(p, label).doClick());
	}

	static void waitForKonsol(panel p, String text) throws Exception {
		// Waits at most 600 × 50 ms = 30 s; the assertion message is the console text, so a
		// failure shows what was printed.
		for (int i = 0; i < 600 && !p.konsolTextArea.getText().contains(text); i++)
			Thread.sleep(50);
		assertTrue(p.konsolTextArea.getText(), p.konsolTextArea.getText().contains(text));
	}

	static Connection db() throws Exception {
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		return DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=SeleniumDB;", "db_user", "YOUR_DB_PASSWORD");
	}

	static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		// Each row becomes its columns joined by "|", e.g. ReturnCode 200 and State true give
		// "200|true"; a null column prints as "null".
		try (Connection con = db(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getObject(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	static String start(panel p, String url) throws Exception {
		p.urlTextView.setText(url);
		click(p, "START");
		// The run goes on after the click has returned.
		assertFalse(p.konsolTextArea.getText().contains("Test bitti"));
		waitForKonsol(p, "Test bitti");
		// Trimmed, since a URL given with a trailing space is looked up and shown without it.
		return url.trim();
	}

	static int testID(String url) throws Exception {
		// Takes the first matching TestID; get(0) throws if the URL has no Tests row.
		return Integer.parseInt(rows("SELECT TestID FROM Tests WHERE MainUrl = '" + url + "'").get(0));
	}

	@Test
	public void startChecksEveryLinkAndEndsTheTest() throws Exception {
		String url = start(newPanel(), site + "/");
		int id = testID(url);
		List<String> results = rows("SELECT ReturnCode, State FROM TestResults WHERE MainID = " + id + " ORDER BY ReturnCode");
		// Ordering by ReturnCode puts the 200 result before the 404 one.
		assertEquals(List.of("200|true", "404|false"), results);
		assertEquals(List.of("true"), rows("SELECT isEnded FROM Tests WHERE TestID = " + id));
	}

	@Test
	public void startWithoutUrlRecordsNoTest() throws Exception {
		panel p = newPanel();
		int before = rows("SELECT TestID FROM Tests").size();
		click(p, "START");
		waitForKonsol(p, "Lutfen url giriniz !!");
		assertEquals(before, rows("SELECT TestID FROM Tests").size());
	}

	@Test
	public void parserWorkerRecordsEveryLink() throws Exception {
		myDB mdb = new myDB(new JTextArea());
		mdb.Login();
		// The query string keeps this start URL apart from the other tests' URLs, while the server
		// still serves "/".
		String url = site + "/?isci";
		assertTrue(mdb.addTest(false, false, "", "", "", "", "", url));
		Parser p = new Parser(new JTextArea(), mdb);
		p.msp.setUrl(url, 1);
		SwingWorker<?, ?> w = p.createWorker();
		w.execute();
		assertEquals(true, w.get());
		// Only the two http links of "/" are recorded, in ElementNo order.
		assertEquals(List.of(site + "/ok", site + "/yok"), rows("SELECT URL FROM Elements WHERE MapID = " + p.mapID + " ORDER BY ElementNo"));
		mdb.Logout();
	}

	@Test
	public void runQueryFillsResultTable() throws Exception {
		try (Connection con = db()) {
			// With "_" matching exactly one character, the LIKE below picks /a and /b but not a
			// longer path such as /ok.
			con.createStatement().execute("INSERT INTO Maps(TestID,Url) VALUES(-5,'" + site + "/a'),(-5,'" + site + "/b')");
		}
		panel p = newPanel();
		p.editorPane.setText("SELECT Url FROM Maps WHERE Url LIKE '" + site + "/_' ORDER BY Url");
		click(p, "Run Query");
		assertEquals(2, p.resultTable.getRowCount());
		assertEquals("Url", p.resultTable.getColumnName(0));
		assertEquals(site + "/b", p.resultTable.getValueAt(1, 0));
	}

	@Test
	public void clearAllEmptiesTablesAndKonsol() throws Exception {
		panel p = newPanel();
		start(p, site + "/");
		try (Connection con = db()) {
			// Gives Logs a row, so that the clear is seen emptying it.
			con.createStatement().execute("INSERT INTO Logs(MapID,State) VALUES(1,0)");
		}
		click(p, "CLEAR ALL");
		assertFalse(p.konsolTextArea.getText().contains("Test bitti"));
		for (String table : new String[] { "Tests", "Maps", "Elements", "Logs", "TestResults" })
			assertEquals(table, "0", rows("SELECT COUNT(*) FROM " + table).get(0));
	}

	@Test
	public void startWithProxyWithoutUserNameRecordsNoTest() throws Exception {
		panel p = newPanel();
		int before = rows("SELECT TestID FROM Tests").size();
		// Proxy use is switched on with no user name set, so the run stops before any Tests row is
		// written.
		click(p, "USE PROXY");
		p.urlTextView.setText(site + "/");
		click(p, "START");
		waitForKonsol(p, "Lütfen proxy ayarlarını kontrol ediniz!");
		waitForKonsol(p, "Test Sonlandı! \nVeritabanı bağlantısı kapatıldı!");
		assertEquals(before, rows("SELECT TestID FROM Tests").size());
	}

	@Test
	public void showMappingDrawsTheMapAndFailsTheDeadLink() throws Exception {
		panel p = newPanel();
		// Turned on before START so the run fills siteTree.
		click(p, "Show Mapping");
		String url = start(p, site + "/harita ");
		List<String> tree = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			Object root = p.siteTree.getModel().getRoot();
			tree.add(root.toString());
			for (int i = 0; i < p.siteTree.getModel().getChildCount(root); i++)
				tree.add(p.siteTree.getModel().getChild(root, i).toString());
		});
		// The root is the start URL and its children follow the link order of /harita.
		assertEquals(List.of(url, site + "/ok", site + "/yok", "mailto:a@b.c", olu), tree);
		int id = testID(url);
		assertEquals(List.of(site + "/ok|true", site + "/yok|false", "mailto:a@b.c|false", olu + "|false"),
				rows("SELECT e.URL, t.State FROM TestResults t, Elements e WHERE t.ElementsID = e.ElementNo AND t.MainID = " + id + " ORDER BY e.ElementNo"));
		// COUNT of a column counts only non-null values, so HEAD results must have no screenshot.
		assertEquals("0", rows("SELECT COUNT(ScreenShot) FROM TestResults WHERE Method = 'HEAD' AND MainID = " + id).get(0));
	}

	@Test
	public void browserAndDriverChoiceReachTheDriver() throws Exception {
		panel p = newPanel();
		SwingUtilities.invokeAndWait(() -> p.tarayiciComboBox.setSelectedItem("InternetExplorer"));
		assertEquals("Seçilen tarayıcı: InternetExplorer\n", p.konsolTextArea.getText());
		// Points the driver path at a file in the temporary folder that was never created.
		p.webPath = new File(tmp.getRoot(), "geckodriver").getPath();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream eski = System.err;
		// Driver messages are captured from stderr; the old stream is put back in finally even if
		// the run fails.
		System.setErr(new PrintStream(err, true));
		try {
			start(p, site + "/ok");
		} finally {
			System.setErr(eski);
		}
		assertTrue(err.toString(), err.toString().contains("webdriver.ie.driver"));
		assertEquals(p.webPath, System.getProperty("webdriver.gecko.driver"));
	}

	@Test
	public void reportWithoutFinishedTestWritesNothing() throws Exception {
		panel p = newPanel();
		click(p, "CLEAR ALL");
		File dir = report(p, "Show Report");
		// CLEAR ALL left no finished test, so the chosen folder must stay empty.
		assertEquals(0, dir.list().length);
		waitForKonsol(p, "Bitmiş durumda test bulunmamaktadır!");
	}

	@Test
	public void excelAndPdfReportsListEveryResult() throws Exception {
		panel p = newPanel();
		click(p, "CLEAR ALL");
		start(p, site + "/rapor");
		File dir = report(p, "Export Excel");
		List<String> cells = new ArrayList<>();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(new File(dir, "Selenium_Report.xls")))) {
			HSSFSheet sheet = wb.getSheetAt(0);
			// The header row must hold these eight column names in order.
			for (int i = 0; i < 8; i++)
				cells.add(sheet.getRow(0).getCell(i).getStringCellValue());
			assertEquals(List.of("No", "Method", "Notification", "ReturnCode", "ReturnTime", "State", "URL", "HtmlID"), cells);
			cells.clear();
			for (Row row : sheet)
				if (row.getRowNum() > 0)
					cells.add(row.getCell(3).getStringCellValue() + "|" + row.getCell(5).getStringCellValue() + "|" + row.getCell(2).getStringCellValue());
		}
		// Natural order puts "200…" before "404…", and "|…" last since '|' sorts after digits.
		cells.sort(null);
		assertEquals(List.of("200|true|" + site + "/ok", "404|false|" + site + "/yok", "|false|Boş URL!"), cells);

		dir = report(p, "Export PDF");
		// All expected strings must appear on the first page of the PDF.
		String text = new PdfTextExtractor(new PdfReader(new File(dir, "Selenium_Report.pdf").getPath())).getTextFromPage(1);
		for (String s : new String[] { "Notification", "ReturnCode", "Boş URL!", "200", "404", "HEAD" })
			assertTrue(text, text.contains(s));
	}
}

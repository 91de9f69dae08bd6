package Selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class panelTest {
	static HttpServer server;
	static String site, olu;

	@BeforeClass
	public static void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site = "http://127.0.0.1:" + server.getAddress().getPort();
		page("/", "<a href='/ok'>ok</a> <a href='/yok'>yok</a>");
		try (ServerSocket bos = new ServerSocket(0)) {
			olu = "http://127.0.0.1:" + bos.getLocalPort() + "/";
		}
		page("/harita", "<a href='/ok'>ok</a> <a href='/yok'>yok</a> <a href='" + olu + "'>olu</a>");
		page("/ok", "ok");
		server.createContext("/yok", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
	}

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
		panel[] p = new panel[1];
		SwingUtilities.invokeAndWait(() -> p[0] = new panel());
		return p[0];
	}

	static AbstractButton button(panel p, String label) {
		List<Component> all = new ArrayList<>();
		all.add(SwingUtilities.getWindowAncestor(p.konsolTextArea));
		for (int i = 0; i < all.size(); i++) {
			Component c = all.get(i);
			if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			if (c instanceof Container)
				for (Component child : ((Container) c).getComponents())
					all.add(child);
		}
		throw new AssertionError("no button " + label);
	}

	static void click(panel p, String label) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(p, label).doClick());
	}

	static void waitForKonsol(panel p, String text) throws Exception {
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
		p.textField.setText(url);
		click(p, "START");
		// The run goes on after the click has returned.
		assertFalse(p.konsolTextArea.getText().contains("Test bitti"));
		waitForKonsol(p, "Test bitti");
		return url.trim();
	}

	static int testID(String url) throws Exception {
		return Integer.parseInt(rows("SELECT TestID FROM Tests WHERE MainUrl = '" + url + "'").get(0));
	}

	@Test
	public void startChecksEveryLinkAndEndsTheTest() throws Exception {
		String url = start(newPanel(), site + "/");
		int id = testID(url);
		List<String> results = rows("SELECT ReturnCode, State FROM TestResults WHERE MainID = " + id + " ORDER BY ReturnCode");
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
	public void runQueryFillsResultTable() throws Exception {
		try (Connection con = db()) {
			con.createStatement().execute("INSERT INTO Maps(TestID,Url) VALUES(-5,'http://sorgu/a'),(-5,'http://sorgu/b')");
		}
		panel p = newPanel();
		p.editorPane.setText("SELECT Url FROM Maps WHERE TestID = -5 ORDER BY Url");
		click(p, "Run Query");
		assertEquals(2, p.resultTable.getRowCount());
		assertEquals("Url", p.resultTable.getColumnName(0));
		assertEquals("http://sorgu/b", p.resultTable.getValueAt(1, 0));
	}

	@Test
	public void clearAllEmptiesTablesAndKonsol() throws Exception {
		panel p = newPanel();
		start(p, site + "/");
		try (Connection con = db()) {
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
		click(p, "USE PROXY");
		p.textField.setText(site + "/");
		click(p, "START");
		waitForKonsol(p, "Lütfen proxy ayarlarını kontrol ediniz!");
		waitForKonsol(p, "Test Sonlandı! \nVeritabanı bağlantısı kapatıldı!");
		assertEquals(before, rows("SELECT TestID FROM Tests").size());
	}

	@Test
	public void showMappingDrawsTheMapAndFailsTheDeadLink() throws Exception {
		panel p = newPanel();
		click(p, "Show Mapping");
		String url = start(p, site + "/harita ");
		List<String> tree = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			Object root = p.siteTree.getModel().getRoot();
			tree.add(root.toString());
			for (int i = 0; i < p.siteTree.getModel().getChildCount(root); i++)
				tree.add(p.siteTree.getModel().getChild(root, i).toString());
		});
		assertEquals(List.of(url, site + "/ok", site + "/yok", olu), tree);
		int id = testID(url);
		assertEquals(List.of(site + "/ok|true", site + "/yok|false", olu + "|false"),
				rows("SELECT e.URL, t.State FROM TestResults t, Elements e WHERE t.ElementsID = e.ElementNo AND t.MainID = " + id + " ORDER BY e.ElementNo"));
		assertEquals("0", rows("SELECT COUNT(ScreenShot) FROM TestResults WHERE Method = 'HEAD' AND MainID = " + id).get(0));
	}

	@Test
	public void browserChoiceIsLoggedOnce() throws Exception {
		panel p = newPanel();
		SwingUtilities.invokeAndWait(() -> p.tarayiciComboBox.setSelectedItem("InternetExplorer"));
		assertEquals("Seçilen tarayıcı: InternetExplorer\n", p.konsolTextArea.getText());
	}
}

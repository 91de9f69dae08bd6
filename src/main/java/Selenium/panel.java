/*
 * Builds a Swing window that takes a target URL, proxy credentials, an SSL server, a browser
 * choice and a driver path, then runs a site test on a separate thread. The test records a run
 * through myDB, lets Parser find elements and build a link map, can show that map in the tree, and
 * has myWebDriver check the links before the test record is updated. Checkbox listeners keep the
 * public boolean flags in step with their boxes and enable the matching fields, and the worker
 * thread reads those flags and fields. Other buttons clear the database tables, pass the editor
 * text to myDB.execute for the result table, or write a report through raporla. Each database
 * action opens its own myDB, calls Login first and Logout last.
 */
package Selenium;

import Database.Link;
import Database.myDB;

import HtmlParser.Parser;

import Logger.Konsol;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class panel {
	/**
	 * Created in initialize and shown by main, which sets its title and makes it visible.
	 */
	private JFrame frame;
	public JTextField urlTextView;
	public JTextField kullaniciAdiTextView;
	public JTextField kullaniciAdiParolaTextView;
	public JTextField sslServerTextView;
	public JTable resultTable;
	public JCheckBox chckbxUseSsl,chckbxUseProxy,chckbxShowMapping;
	public JTextArea konsolTextArea;
	public JTree siteTree;
	public JEditorPane editorPane;
	
	public JComboBox<String> tarayiciComboBox;
	
	/**
	 * These flags mirror the USE PROXY, USE SSL and Show Mapping boxes, and the browser combo box.
	 * calistirThread reads them when a run starts. tarayiciDegistiMi becomes true on the first
	 * browser selection and is never reset, so from then on every run passes the combo box's
	 * choice to the driver.
	 */
	public boolean 
			usingProxy = false, 
			usingSSL = false, 
			mapping = false,
			tarayiciDegistiMi = false;
	
	/**
	 * An empty string means no driver file was chosen, and the worker then never calls
	 * setDriverPATH. It is set together with file by the driver-path button.
	 */
	public String webPath = "";
	public File file = null;
	/**
	 * Writes log lines into konsolTextArea. It is assigned near the end of initialize, after the
	 * listeners that call it are registered; those listeners only run on user events, by which
	 * time k is set.
	 */
	public Konsol k = null;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The window is built and shown on the Swing event thread; any exception during
		// construction is printed rather than thrown.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					panel window = new panel();
					window.frame.setTitle("Web Site Haritalandırma ve Eleman Tespiti");
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public panel() {
		// All components, listeners and both layouts are created here, so every public field is
		// set once the constructor returns.
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setBounds(100, 100, 1443, 559);
		// Closing the window ends the whole process, including a test thread that is still
		// running.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JLabel lblUrl = new JLabel("URL:");
		kullaniciAdiTextView = new JTextField();
		kullaniciAdiTextView.setColumns(10);
		
		kullaniciAdiParolaTextView = new JTextField();
		kullaniciAdiParolaTextView.setColumns(10);
		// The proxy user name and password fields start disabled and are enabled only while USE
		// PROXY is checked; the SSL field below follows USE SSL the same way.
		kullaniciAdiParolaTextView.setEnabled(false);
		kullaniciAdiTextView.setEnabled(false);
		
		JLabel labelOS = new JLabel("İşletim Sistemi:");
		// The label text is replaced with the JVM's os.name property, and the next label shows
		// os.arch.
		labelOS.setText("İşletim Sistemi: " + System.getProperty("os.name"));
		JLabel lblMimari = new JLabel("Mimari:");
		lblMimari.setText("Mimari: " + System.getProperty("os.arch"));
		
		urlTextView = new JTextField();
		urlTextView.setColumns(10);
		
		sslServerTextView = new JTextField();
		sslServerTextView.setColumns(10);
		sslServerTextView.setEnabled(false);
		
		chckbxUseSsl = new JCheckBox("USE SSL");
		chckbxUseSsl.setSelected(false);
		chckbxUseSsl.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Reading isSelected, rather than the event's state, keeps the flag equal to the
				// box after every toggle.
				if (chckbxUseSsl.isSelected()) {
					usingSSL = true;
					sslServerTextView.setEnabled(true);
					k.AddLog("SSL aktif");
				}
				else {
					usingSSL = false;
					sslServerTextView.setEnabled(false);
					k.AddLog("SSL pasif");
				}
			}
		});
		
		chckbxUseProxy = new JCheckBox("USE PROXY");
		chckbxUseProxy.setSelected(false);
		
		// Both the flag and the box start false, so the proxy fields and usingProxy agree before
		// the first click.
		usingProxy = false;
		chckbxUseProxy.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(chckbxUseProxy.isSelected()) {
					usingProxy = true;
					kullaniciAdiParolaTextView.setEnabled(true);
					kullaniciAdiTextView.setEnabled(true);
					k.AddLog("Proxy aktif");
				}
				else {
					usingProxy = false;
					kullaniciAdiParolaTextView.setEnabled(false);
					kullaniciAdiTextView.setEnabled(false);
					k.AddLog("Proxy pasif");
				}
					
			}
		});
		
		JLabel lblKullaniciAdi = new JLabel("Kullanıcı Adı");
		
		JLabel lblParola = new JLabel("Parola");
		
		JLabel lblSslServer = new JLabel("SSL Server:");
		
		chckbxShowMapping = new JCheckBox("Show Mapping");
		// Mapping starts off, so a run fills the tree only after the box is checked.
		mapping = false;
		chckbxShowMapping.setSelected(false);
		chckbxShowMapping.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(chckbxShowMapping.isSelected()) {
					mapping = true;
					k.AddLog("Mapping Aktif!");
				}
				else {
					mapping= false;
					k.AddLog("Mapping pasif");
				}
					
			}
		});
		
		JButton btnStart = new JButton("START");
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty field only logs a prompt. A URL made of spaces passes this check, and
				// the worker thread then stops on it after trimming.
				if (urlTextView.getText().equals(null) || urlTextView.getText().equals("")) {
					konsolTextArea.append("Lutfen url giriniz !!\n");
				}
				else {
					// The test runs on its own thread, so the window keeps repainting meanwhile.
					calistirThread ct = new calistirThread();
					ct.start();
				}
			}
		});
		
		JButton btnClearAll = new JButton("CLEAR ALL");
		btnClearAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The console is emptied before the database work, so only messages from
				// clearTables remain on screen.
				konsolTextArea.setText("");
				myDB db = new myDB(konsolTextArea);
				db.Login();
				db.clearTables();
				db.Logout();
			}
		});
		
		JButton btnShowReport = new JButton("Show Report");
		btnShowReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				raporla(false);
			}
		});
		
		JButton btnExportPdf = new JButton("Export PDF");
		btnExportPdf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				raporla(true);
			}
		});
		
		JLabel lblQueryResult = new JLabel("Query Result:");
		
		tarayiciComboBox = new JComboBox<String>();
		
		tarayiciComboBox.addItem("Firefox");
		tarayiciComboBox.addItem("Chrome");
		tarayiciComboBox.addItem("Safari");
		tarayiciComboBox.addItem("Opera");
		tarayiciComboBox.addItem("InternetExplorer");
		tarayiciComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// itemStateChanged fires for both the deselect and the select of a change; only
				// the select is acted on.
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				tarayiciDegistiMi = true;
				k.AddLog("Seçilen tarayıcı: " + tarayiciComboBox.getSelectedItem());
			}
		});
		
		JLabel lblTarayici = new JLabel("Tarayıcı");
		
		JButton buttonDriver = new JButton("Tarayıcı Sürücü Yolu");
		buttonDriver.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				
				// The chooser is passed as its own parent. On approval both file and webPath are
				// set, and later runs use that path.
				int returnVal = fc.showOpenDialog(fc);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					file = fc.getSelectedFile();
					webPath = file.getPath();
					k.AddLog("Yeni sürücü yolu: " + webPath);
		        } else {
		            // On cancel, webPath keeps its earlier value.
		            System.out.println("Seçim kullanıcı tarafından iptal edildi!");
		            k.AddLog("Sürücü yolu seçimi iptal edildi!");
		        }
			}
		});
		
		JScrollPane scrollPane_1 = new JScrollPane();
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		
		siteTree = new JTree();
		// The first tab holds the site tree, which the worker thread fills when Show Mapping is
		// on.
		tabbedPane.addTab("New tab", null, siteTree, null);
		
		JButton btnExportExcel = new JButton("Export Excel");
		btnExportExcel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Export Excel and Show Report both call raporla(false), so both write the Excel
				// report.
				raporla(false);
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		
		// The frame uses a GroupLayout. Its fixed gaps and pixel widths place the controls on the
		// left and the tabbed pane and scrollPane_1 on the right. Every component must appear in
		// both the horizontal and the vertical group, or GroupLayout fails when laying out.
		GroupLayout groupLayout = new GroupLayout(frame.getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(26)
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(chckbxUseSsl)
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(chckbxUseProxy)
									.addGap(226)
									.addComponent(lblTarayici))
								.addGroup(groupLayout.createSequentialGroup()
									.addGap(31)
									.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(lblKullaniciAdi)
											.addGap(4)
											.addComponent(kullaniciAdiTextView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
											.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
												.addComponent(lblSslServer)
												.addComponent(lblParola))
											.addGap(18)
											.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
												.addComponent(sslServerTextView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(kullaniciAdiParolaTextView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
											.addPreferredGap(ComponentPlacement.RELATED)))
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(82)
											.addComponent(tarayiciComboBox, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(92)
											.addComponent(buttonDriver))))
								.addGroup(groupLayout.createSequentialGroup()
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
											.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
												.addComponent(labelOS)
												.addGroup(groupLayout.createSequentialGroup()
													.addComponent(lblUrl)
													.addGap(4)
													.addComponent(urlTextView, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
													.addGap(6)
													.addComponent(btnStart)))
											.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
												.addGroup(groupLayout.createSequentialGroup()
													.addGap(6)
													.addComponent(btnClearAll, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))
												.addGroup(groupLayout.createSequentialGroup()
													.addPreferredGap(ComponentPlacement.UNRELATED)
													.addComponent(lblMimari)
													.addGap(18)
													.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
														.addComponent(btnShowReport)
														.addComponent(btnExportExcel)))))
										.addComponent(chckbxShowMapping))
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(btnExportPdf)))
							.addGap(129))
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
							.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 657, GroupLayout.PREFERRED_SIZE)
							.addGap(18)))
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup()
									.addGap(39)
									.addComponent(scrollPane_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup()
									.addGap(21)
									.addComponent(lblQueryResult)))
							.addGap(93))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 659, Short.MAX_VALUE)
							.addGap(10))))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
								.addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGroup(groupLayout.createSequentialGroup()
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(4)
											.addComponent(lblUrl))
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(1)
											.addComponent(urlTextView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addComponent(btnStart)
										.addComponent(btnClearAll))
									.addGap(6)
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(chckbxUseProxy)
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(12)
											.addComponent(lblTarayici)))
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(3)
											.addComponent(lblKullaniciAdi))
										.addComponent(kullaniciAdiTextView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(6)
											.addComponent(tarayiciComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(2)
											.addComponent(buttonDriver))
										.addGroup(groupLayout.createSequentialGroup()
											.addPreferredGap(ComponentPlacement.RELATED)
											.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(kullaniciAdiParolaTextView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(lblParola)))
										.addGroup(groupLayout.createSequentialGroup()
											.addGap(27)
											.addComponent(chckbxUseSsl)))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
										.addGroup(groupLayout.createSequentialGroup()
											.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(lblSslServer)
												.addComponent(sslServerTextView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(chckbxShowMapping)
												.addComponent(labelOS)
												.addComponent(lblMimari)))
										.addGroup(groupLayout.createSequentialGroup()
											.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(btnExportExcel)
												.addComponent(btnExportPdf))
											.addPreferredGap(ComponentPlacement.RELATED)))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(scrollPane)))
							.addGap(123)
							.addComponent(scrollPane_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(121)
							.addComponent(lblQueryResult)
							.addGap(29))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(btnShowReport)
							.addGap(633))))
		);
		
		// The console text area is created after the layout only refers to its scroll pane. It
		// becomes that pane's view here, and the Konsol logger and all myDB instances write into
		// it.
		konsolTextArea = new JTextArea();
		scrollPane.setViewportView(konsolTextArea);
		
		k = new Konsol(konsolTextArea);
		JPanel panel1 = new JPanel();
		// The second tab holds the editor pane, the Run Query button and the result table, laid
		// out by gl_panel below.
		tabbedPane.addTab("New tab", null, panel1, null);
		
		editorPane = new JEditorPane();
		
		resultTable = new JTable();
		// The table stretches to the height of its area even when it has few rows, and only one
		// row can be selected at a time.
		resultTable.setFillsViewportHeight(true);
		resultTable.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
		resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JButton btnRunQuery = new JButton("Run Query");
		btnRunQuery.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myDB db = new myDB(konsolTextArea);
				db.Login();
				String editor = "";
				
				// Run only the selected part of the query if there is a selection
				if (editorPane.getSelectedText() != null) {
					editor = editorPane.getSelectedText();
				}
				else {
					editor = editorPane.getText();
				}
				
				// The chosen text and the table go to myDB.execute between Login and Logout, so
				// each click uses its own session.
				db.execute(editor, resultTable);
				db.Logout();
			}
		});
		// Editor and table stretch horizontally from a default width of 682; vertically the editor
		// is fixed at 180 and the table at 159, with the button above them.
		GroupLayout gl_panel = new GroupLayout(panel1);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(editorPane, GroupLayout.DEFAULT_SIZE, 682, Short.MAX_VALUE)
						.addComponent(btnRunQuery)
						.addComponent(resultTable, GroupLayout.DEFAULT_SIZE, 682, Short.MAX_VALUE))
					.addContainerGap())
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(26)
					.addComponent(btnRunQuery)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(editorPane, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addComponent(resultTable, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(52, Short.MAX_VALUE))
		);
		panel1.setLayout(gl_panel);
		frame.getContentPane().setLayout(groupLayout);
	}
	
	/**
	 * Show Report, Export Excel and Export PDF: asks for a folder and writes the report of the
	 * finished tests into it, as a PDF when pdf is set and as an Excel sheet otherwise.
	 */
	private void raporla(boolean pdf) {
		// Only folders can be picked, and path is the folder's path, not a file name.
		JFileChooser fc = new JFileChooser();
		
		String path = "";
		File fl = null;
		
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int returnVal = fc.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The report goes to the folder selected in the dialog.
			fl = fc.getSelectedFile();
			path = fl.getPath();
			konsolTextArea.append("Seçilen rapor dosya yolu: " + path + " \n");
			// A folder that does not exist skips the report without any console message; the
			// cancel message is written only when the dialog is not approved.
			if (fl.exists()) {
				try {
					myDB mdb = new myDB(konsolTextArea);
					mdb.Login();
					// A report is exported only when checkTests reports finished tests. Otherwise
					// a message says there are none, and the session is still logged out.
					if (mdb.checkTests()) {
						if (pdf)
							mdb.exportTestReportPdf(path);
						else
							mdb.exportTestReport(path);
						mdb.Logout();
						System.out.println("Raporlama başarılı!");
					}
					else {
						konsolTextArea.append("Bitmiş durumda test bulunmamaktadır!\n");
						mdb.Logout();
					}
				}catch(Exception ex) {
					// Any exception from the database steps is caught here, and only its message
					// is appended to the console.
					konsolTextArea.append(ex.getMessage());
				}
			}
		} 
		else {
			konsolTextArea.append("Rapor yolu seçme işlemi iptal edildi!\n");
		}
	}
	
	/**
	 * The worker behind START. It reads the form and flags, creates the test record, runs the
	 * Parser, optionally fills the tree, runs myWebDriver over the parsed links and then updates
	 * the test. It runs off the event thread, so the window stays responsive while a test runs.
	 */
	class calistirThread extends Thread{
		public void run() {
			if(urlTextView.getText()!= "") {				
				// Fields that are not read remain empty strings and are passed that way to
				// addTest. proxyServerName and time are never filled here.
				String
						proxyServerName = "", 
						proxyUserName = "", 
						proxyUserPass = "", 
						SSLServerURL = "", 
						mainUrl = "", 
						time="";
				
				// Credentials are read only while USE PROXY is checked, and are trimmed of
				// surrounding spaces.
				if(usingProxy) {
					proxyUserName = kullaniciAdiTextView.getText().trim();
					proxyUserPass = kullaniciAdiParolaTextView.getText().trim();
				}
				
				if(usingSSL) {
					SSLServerURL = sslServerTextView.getText().trim();
				}
				
				// The trimmed URL is what gets stored in the test record, handed to the parser
				// and the driver, and used to look up its ID at the end.
				mainUrl = urlTextView.getText().trim();
				
				// This second check catches URLs that were only spaces, for example "   " trims to
				// "", which the button handler let through. No database session is opened in that
				// case.
				if (mainUrl.isEmpty()) {
					konsolTextArea.append("Lutfen url giriniz !!");
				}
				else {
					myDB mdb = new myDB(konsolTextArea);
					mdb.Login();
					
					// If addTest fails, the run stops after logging and logging out.
					if (!mdb.addTest(usingProxy,usingSSL,proxyServerName,proxyUserName,proxyUserPass,SSLServerURL,time,mainUrl)) {
						konsolTextArea.append("Test kaydı oluşturulurken hata meydana geldi! \n Test Sonlandı! \n");
						mdb.Logout();
					}
					else {
						// The parser shares this myDB session. The mapID it produces after
						// findElements keys both the tree's links and the driver's link check
						// below.
						Parser p = new Parser(konsolTextArea,mdb);
						
						// The URL is given to the parser's msp before findElements, which runs on
						// it.
						p.msp.setUrl(mainUrl, 1);
						p.findElements();
						
						// Show Mapping: the tree shows this run's map, the main URL over its links.
						ArrayList<Link> links = mapping ? mdb.getLinks(p.mapID) : null;
						// links is null when mapping is off, and also if getLinks returns null; in
						// either case the tree keeps its old model.
						if (links != null) {
							// The tree is one level deep: the main URL at the root and one child
							// per Link url, in list order. Three links give a root with three
							// leaves.
							DefaultMutableTreeNode kok = new DefaultMutableTreeNode(mainUrl);
							for (Link l : links)
								kok.add(new DefaultMutableTreeNode(l.url));
							// The new model is handed to the event thread with invokeLater rather
							// than set from this worker thread.
							EventQueue.invokeLater(() -> siteTree.setModel(new DefaultTreeModel(kok)));
						}
						
						konsolTextArea.append("Test başladı\n");
						// The driver gets the console and the same myDB session, plus the trimmed
						// main URL.
						myWebDriver mwb = new myWebDriver(konsolTextArea,mdb);
						mwb.setMainURL(mainUrl);
						// Without a combo box change the driver keeps its own default browser, and
						// without a chosen file its own default driver path.
						if (tarayiciDegistiMi)
							mwb.setTarayiciAdi((String) tarayiciComboBox.getSelectedItem());
						if (!webPath.equals(""))
							mwb.setDriverPATH(webPath);
						// The proxy and SSL flags are read again here, so they reflect the boxes
						// at this moment, not at the start of the run.
						mwb.createElement(usingProxy,usingSSL);
						// Links are checked under the parser's mapID, so the driver works on the
						// map this run built.
						mwb.checkLinks(p.mapID);
						konsolTextArea.append("Test bitti \n");
						// The test ID is looked up by the same trimmed URL that addTest stored,
						// and that record is updated before the session is logged out.
						mdb.updateTest(mdb.getTestID(mainUrl));
						mdb.Logout();
					}
				}
			}
		}
	}
}

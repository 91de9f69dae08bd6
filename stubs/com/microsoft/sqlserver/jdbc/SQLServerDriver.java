/*
 * Stand-in for Microsoft's SQL Server JDBC driver, for machines where SQL Server cannot run. It is
 * not that driver: it takes jdbc:sqlserver:// URLs and hands every connection on to an H2 database
 * in SQL Server mode, kept as <databaseName> in the folder that the system property seleniumdb.dir
 * names (the user's home folder when it is unset). A new database gets the schema SeleniumDB.sql.
 * The real driver comes in with the Maven profile -Pmssql instead.
 */
package com.microsoft.sqlserver.jdbc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDriver implements Driver {
	private static final String PREFIX = "jdbc:sqlserver://";
	private static final Set<String> SQL_METHODS = Set.of("prepareStatement", "prepareCall", "nativeSQL",
			"execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");
	// A string literal is matched whole, so that an AS inside it is left alone.
	private static final Pattern ALIAS = Pattern.compile("(?i)\\bAS(\\s+)'((?:[^']|'')*)'|'(?:[^']|'')*'");

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	/**
	 * Unlike Microsoft's driver, which connects to the SQL Server at the URL's host, this stub
	 * ignores host and port and opens an H2 file database.
	 */
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Properties props = new Properties();
		String[] parts = url.substring(PREFIX.length()).split(";");
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				props.setProperty(parts[i].substring(0, eq).trim().toLowerCase(), parts[i].substring(eq + 1).trim());
		}
		if (info != null)
			for (String key : info.stringPropertyNames())
				props.setProperty(key.toLowerCase(), info.getProperty(key));
		String dir = System.getProperty("seleniumdb.dir", System.getProperty("user.home"));
		String file = new File(dir, props.getProperty("databasename", "master")).getAbsolutePath();
		Connection con = DriverManager.getConnection("jdbc:h2:file:" + file
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
				props.getProperty("user", ""), props.getProperty("password", ""));
		try (Statement st = con.createStatement()) {
			if (!con.getMetaData().getTables(null, con.getSchema(), "%", null).next())
				st.execute("RUNSCRIPT FROM 'classpath:/SeleniumDB.sql'");
		}
		return (Connection) wrap(con, Connection.class);
	}

	/** T-SQL takes a column alias written as a string ('No'); H2 wants a quoted identifier. */
	static String quoteAliases(String sql) {
		Matcher m = ALIAS.matcher(sql);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String text = m.group(2) == null ? m.group()
					: "AS" + m.group(1) + '"' + m.group(2).replace("''", "'").replace("\"", "\"\"") + '"';
			m.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		return m.appendTail(sb).toString();
	}

	private static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(method.getName()))
				args[0] = quoteAliases((String) args[0]);
			try {
				Object result = method.invoke(target, args);
				if (result instanceof Statement && !(result instanceof PreparedStatement))
					return wrap(result, Statement.class);
				return result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * This stub throws here; Microsoft's driver returns its logger.
	 */
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

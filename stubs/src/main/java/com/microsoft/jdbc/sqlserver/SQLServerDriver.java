/*
 * STAND-IN (stubs/), not the real driver: the old Microsoft SQL Server JDBC driver and an MS SQL
 * Server can't be had here. This driver keeps the class name and the URL form
 * jdbc:microsoft:sqlserver://host:port;DatabaseName=NAME and hands the work to an H2 in-memory
 * database per DatabaseName (MODE=MSSQLServer). The first time a name is opened in the JVM it runs
 * <NAME>.sql from the folder named by the system property sqlserver.stub.dir (default "stubs", seen
 * from the repository's root). Host, port, user and password are taken as given and not checked.
 * prepareCall("sp_helptext 'X'") reads the text of X from the seed's syscomments, as the server
 * would.
 */
package com.microsoft.jdbc.sqlserver;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class SQLServerDriver implements Driver {

	private static final String PREFIXO = "jdbc:microsoft:sqlserver://";
	private static final Pattern SP_HELPTEXT = Pattern.compile("\\s*sp_helptext\\s+'((?:[^']|'')*)'\\s*", Pattern.CASE_INSENSITIVE);
	private static final Set<String> criados = new HashSet<>();

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIXO);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String nome = null;
		for (String parte : url.substring(PREFIXO.length()).split(";")) {
			if (parte.toLowerCase().startsWith("databasename=")) nome = parte.substring("databasename=".length());
		}
		if (nome == null) throw new SQLException("DatabaseName missing in " + url);
		Connection con = new org.h2.Driver().connect("jdbc:h2:mem:" + nome + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", new Properties());
		synchronized (criados) {
			if (!criados.contains(nome)) {
				File script = new File(System.getProperty("sqlserver.stub.dir", "stubs"), nome + ".sql");
				try (Reader reader = new FileReader(script)) {
					RunScript.execute(con, reader);
				} catch (java.io.IOException e) {
					con.close();
					throw new SQLException("Cannot open database " + nome + ": " + e, e);
				}
				criados.add(nome);
			}
		}
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
				(proxy, metodo, args) -> {
					Matcher m;
					if (metodo.getName().equals("prepareCall") && args.length == 1 && (m = SP_HELPTEXT.matcher((String) args[0])).matches()) {
						CallableStatement cs = con.prepareCall("SELECT c.text FROM syscomments c JOIN sysobjects o ON c.id = o.id WHERE o.name = ? ORDER BY c.colid");
						cs.setString(1, m.group(1).replace("''", "'"));
						return cs;
					}
					try {
						return metodo.invoke(con, args);
					} catch (InvocationTargetException e) {
						throw e.getTargetException();
					}
				});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

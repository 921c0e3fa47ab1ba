/*
 * Checks PoolDB against a DataSource published through simple-jndi. The class setup runs once,
 * before any test asks for a connection. It writes a property file for an in-memory H2 database
 * named VALNENEX and sets the JNDI system properties. One test acquires and releases a connection;
 * the other asks for a system with no entry.
 */
package br.com.valnenex.db;

import static org.junit.Assert.*;

import br.com.valnenex.gen.err.GenericException;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;

import javax.naming.NamingException;

import org.junit.BeforeClass;
import org.junit.Test;

public class PoolDBTest {

	@BeforeClass
	public static void jndi() throws Exception {
		File raiz = new File("target/jndi");
		new File(raiz, "jdbc").mkdirs();
		FileWriter fw = new FileWriter(new File(raiz, "jdbc/VALNENEX.properties"));
		fw.write("type=javax.sql.DataSource\ndriver=org.h2.Driver\nurl=jdbc:h2:mem:VALNENEX\nuser=sa\npassword=\n");
		fw.close();
		System.setProperty("java.naming.factory.initial", "org.osjava.sj.SimpleJndiContextFactory");
		System.setProperty("org.osjava.sj.root", raiz.getAbsolutePath());
		System.setProperty("org.osjava.sj.delimiter", "/");
		System.setProperty("org.osjava.sj.space", "java:comp/env");
	}

	@Test
	public void adquireConexaoPeloNomeEmMaiusculasELibera() throws Exception {
		// The lower-case name still finds VALNENEX.properties, and the catalog reported is the H2
		// database name from that file's url.
		Connection con = PoolDB.acquireConnection("valnenex");
		assertEquals("VALNENEX", con.getCatalog());
		PoolDB.releaseConnection("valnenex", con);
		assertTrue(con.isClosed());
	}

	@Test
	public void sistemaDesconhecidoDaGenericException() {
		try {
			// No property file exists for this name, so the lookup fails. PoolDB must wrap the
			// NamingException in a GenericException whose message starts with its method tag.
			PoolDB.acquireConnection("inexistente");
			fail();
		} catch (GenericException e) {
			assertTrue(e.getCause() instanceof NamingException);
			assertTrue(e.getMessage().startsWith("PoolDB::acquireConnection; "));
		}
	}
}

/*
 * Tests the MySQL branch against a running MariaDB server. criaBanco builds gc_origem once, and
 * the tests write scripts under target/mysql. The main test feeds those scripts to the mariadb
 * client in gc_destino, then compares schema, rows and routines between the two databases. executa
 * and consulta run SQL over JDBC, mariadb runs a script file, and carga, create and procedures
 * wrap the three generators with fixed connection values. Every test relies on the databases made
 * in criaBanco.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.geraScripts;

import static org.junit.Assert.*;

import br.com.solvefen.andrehtgti2.geracargascripts.banco.Banco;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.ProceduresViewsTriggers;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Precisa do MariaDB em 127.0.0.1:3306 com o usuario geracarga, que o test.sh prepara. */
public class GeraScriptsMySqlTest {

	/**
	 * URL ends in "/" so a database name can be appended; the password is the same as the user
	 * name.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/", DRIVER = "org.mariadb.jdbc.Driver", USUARIO = "geracarga";
	static final Banco.TIPO_BANCO_DE_DADOS MY_SQL = Banco.TIPO_BANCO_DE_DADOS.MY_SQL;
	static final String PASTA = "target/mysql/";

	@BeforeClass
	public static void criaBanco() throws Exception {
		// Connects with no database selected and recreates both databases, so every run starts
		// from the same empty state.
		executa("", "DROP DATABASE IF EXISTS gc_origem", "DROP DATABASE IF EXISTS gc_destino", "CREATE DATABASE gc_origem",
				"CREATE DATABASE gc_destino");
		// The rows cover a quote and a backslash in text (the Java \\\\ reaches the server as \\
		// and is stored as one backslash), NULLs, a negative decimal and a leap day. item has ENUM
		// and SET columns and a text default. The procedure has a semicolon inside BEGIN END, so
		// its script needs DELIMITER. The view and the trigger serve
		// proceduresViewsTriggersNoMySql.
		executa("gc_origem",
				"CREATE TABLE cliente (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, nome VARCHAR(40) NOT NULL, saldo DECIMAL(10,2),"
						+ " nascimento DATE, criado DATETIME, ativo INT NOT NULL DEFAULT 1)",
				"INSERT INTO cliente (nome, saldo, nascimento, criado) VALUES ('O''Brien \\\\ barra', 10.50, '1980-02-29',"
						+ " '2024-01-15 10:20:30'), ('Sem dados', NULL, NULL, NULL), ('Terceiro', -3.25, '2000-01-01', '2000-01-01 00:00:00')",
				"CREATE TABLE item (codigo INT NOT NULL PRIMARY KEY, descricao VARCHAR(20) DEFAULT 'novo',"
						+ " situacao ENUM('aberto','fechado') DEFAULT 'aberto', marcas SET('a','b','c'))",
				"INSERT INTO item VALUES (1, 'a', 'fechado', 'a,c'), (2, NULL, 'aberto', NULL)",
				"CREATE PROCEDURE soma_saldo(IN minimo DECIMAL(10,2)) BEGIN SELECT SUM(saldo) FROM cliente WHERE saldo > minimo; END",
				"CREATE VIEW v_item AS SELECT codigo FROM item",
				"CREATE TRIGGER trg_item BEFORE INSERT ON item FOR EACH ROW SET NEW.descricao = NEW.descricao");
	}

	static void executa(String banco, String... sqls) throws Exception {
		// The statements run in order on one connection; the first failure throws, and the rest
		// are skipped.
		try (Connection con = DriverManager.getConnection(URL + banco, USUARIO, USUARIO); Statement st = con.createStatement()) {
			for (String sql : sqls) st.execute(sql);
		}
	}

	static String consulta(String banco, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each row becomes its columns joined by "|" and ended by "\n". SQL NULL shows as "null",
		// so two results compare equal only when every value, NULLs included, matches.
		try (Connection con = DriverManager.getConnection(URL + banco, USUARIO, USUARIO); ResultSet rs = con.createStatement().executeQuery(sql)) {
			while (rs.next())
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) sb.append(rs.getString(c)).append(c == rs.getMetaData().getColumnCount() ? "\n" : "|");
		}
		return sb.toString();
	}

	static void mariadb(String banco, File script) throws Exception {
		// The script is fed in as standard input, and stderr is merged so the assertion message
		// shows any client error.
		Process p = new ProcessBuilder("mariadb", "-h127.0.0.1", "-u" + USUARIO, "-p" + USUARIO, banco)
				.redirectInput(script).redirectErrorStream(true).start();
		// The output is read fully before waitFor, so the client cannot stall on a full output
		// pipe.
		String saida = new String(p.getInputStream().readAllBytes());
		assertEquals(script + ": " + saida, 0, p.waitFor());
	}

	/** O arquivo sem a ultima linha, o carimbo com a hora. */
	static String semCarimbo(String arquivo) throws Exception {
		String texto = Files.readString(new File(arquivo).toPath());
		// The stamp must be the final line, with no newline after it. Everything up to and
		// including the last "\n" is returned.
		assertTrue(texto.substring(texto.lastIndexOf('\n') + 1).startsWith("/* Arquivo Gerado pelo"));
		return texto.substring(0, texto.lastIndexOf('\n') + 1);
	}

	static void carga(String pasta, ArrayList<String> tabelas, int maxLidos, int maxInserts) throws Exception {
		new GeraCarga("127.0.0.1", "gc_origem", pasta, tabelas, URL + "gc_origem", DRIVER, USUARIO, USUARIO, null, maxLidos, maxInserts, MY_SQL);
	}

	static void create(String pasta, boolean geraDrop, boolean geraChavePrimaria) throws Exception {
		new GeraCreateTable("127.0.0.1", "gc_origem", pasta, geraDrop, null, URL + "gc_origem", DRIVER, USUARIO, USUARIO, null, geraChavePrimaria, MY_SQL);
	}

	static void procedures(String pasta, boolean geraDrop) throws Exception {
		new GeraCreateProcedures("127.0.0.1", "gc_origem", pasta, geraDrop, null, URL + "gc_origem", DRIVER, USUARIO, USUARIO, null, MY_SQL);
	}

	@Test
	public void scriptsRecriamTabelasLinhasEProcedure() throws Exception {
		// No DROP is needed because gc_destino starts empty. Keys are generated so that COLUMN_KEY
		// also matches in the column check below.
		create(PASTA + "create/", false, true);
		carga(PASTA + "carga/", null, 50000, 1000);
		procedures(PASTA + "procedure/", false);
		// The create scripts run before the load scripts, so the tables exist when the INSERTs
		// run.
		for (String arquivo : new String[] {"create/cliente", "create/item", "carga/cliente", "carga/item", "procedure/soma_saldo"})
			mariadb("gc_destino", new File(PASTA + arquivo + ".sql"));

		// v_item is left out because only base tables get create scripts.
		String colunas = "SELECT TABLE_NAME, COLUMN_NAME, COLUMN_TYPE, IS_NULLABLE, COLUMN_DEFAULT, COLUMN_KEY, EXTRA FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = database() AND TABLE_NAME <> 'v_item' ORDER BY TABLE_NAME, ORDINAL_POSITION";
		assertEquals(consulta("gc_origem", colunas), consulta("gc_destino", colunas));
		for (String tabela : new String[] {"cliente", "item"})
			assertEquals(consulta("gc_origem", "SELECT * FROM " + tabela + " ORDER BY 1"), consulta("gc_destino", "SELECT * FROM " + tabela + " ORDER BY 1"));
		assertTrue(consulta("gc_destino", "SELECT nome FROM cliente").contains("O'Brien \\ barra"));
		String rotinas = "SELECT ROUTINE_NAME, ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = database()";
		assertEquals(consulta("gc_origem", rotinas), consulta("gc_destino", rotinas));
		// Only 10.50 is above 0 (the other saldos are NULL and -3.25), so the sum is 10.50.
		assertEquals("soma_saldo|10.50\n", consulta("gc_destino", "SELECT 'soma_saldo', SUM(saldo) FROM cliente WHERE saldo > 0"));
	}

	@Test
	public void listaDeTabelasEArraysPequenosDaoOMesmoArquivo() throws Exception {
		carga(PASTA + "grande/", null, 50000, 1000);
		// One row per read and two INSERTs per write must still give the same file as the large
		// batches; the list keeps only cliente.
		carga(PASTA + "pequeno/", new ArrayList<>(Arrays.asList("cliente")), 1, 2);
		assertEquals(Arrays.asList("cliente.sql"), Arrays.asList(new File(PASTA + "pequeno").list()));
		assertEquals(semCarimbo(PASTA + "grande/cliente.sql"), semCarimbo(PASTA + "pequeno/cliente.sql"));
		// Three rows give three lines, because MySQL gets no IDENTITY_INSERT wrapper even though
		// cliente has an AUTO_INCREMENT column.
		assertEquals(3, semCarimbo(PASTA + "pequeno/cliente.sql").split("\n").length);
	}

	@Test
	public void geraDropESemChavePrimaria() throws Exception {
		create(PASTA + "drop/", true, false);
		String item = semCarimbo(PASTA + "drop/item.sql");
		assertTrue(item, item.startsWith("DROP TABLE IF EXISTS `item`;"));
		assertFalse(item.contains("PRIMARY KEY"));
		// The default keeps the quotes the driver reports.
		assertTrue(item.contains("`descricao` VARCHAR(20) NULL DEFAULT 'novo'"));
		procedures(PASTA + "dropProc/", true);
		assertTrue(semCarimbo(PASTA + "dropProc/soma_saldo.sql").startsWith("DELIMITER $$" + System.lineSeparator() + "DROP PROCEDURE IF EXISTS `soma_saldo`$$"));
		executa("", "DROP DATABASE IF EXISTS gc_drop", "CREATE DATABASE gc_drop");
		// Running the script twice in a fresh database shows that DROP PROCEDURE IF EXISTS lets it
		// run again without error.
		for (int i = 0; i < 2; i++) mariadb("gc_drop", new File(PASTA + "dropProc/soma_saldo.sql"));
	}

	@Test
	public void driverErradoParaAExecucao() throws Exception {
		try {
			// The unloadable driver must raise ClassNotFoundException, after its name has been
			// logged to Log_Execucao_SQL.txt.
			new GeraCarga("127.0.0.1", "gc_origem", PASTA + "erro/", null, URL + "gc_origem", "nao.existe.Driver", USUARIO, USUARIO, null, 10, 10, MY_SQL);
			fail();
		} catch (ClassNotFoundException e) {
			assertTrue(Files.readString(new File("Log_Execucao_SQL.txt").toPath()).contains("nao.existe.Driver"));
		}
		try {
			// A wrong password must raise SQLException.
			new GeraCreateTable("127.0.0.1", "gc_origem", PASTA + "erro/", false, null, URL + "gc_origem", DRIVER, USUARIO, "senha errada", null, true, MY_SQL);
			fail();
		} catch (java.sql.SQLException e) {
		}
		// Both failures happen before any file is written, so the output folder is never created.
		assertFalse(new File(PASTA + "erro").exists());
	}

	@Test
	public void proceduresViewsTriggersNoMySql() throws Exception {
		ProceduresViewsTriggers pvt = new ProceduresViewsTriggers();
		String[] args = {"127.0.0.1", "gc_origem", URL + "gc_origem", DRIVER, USUARIO, USUARIO};
		// Each type returns the names of that kind of object only.
		assertArrayEquals(new String[] {"soma_saldo"}, pvt.getNomeProceduresViewsTriggersMySql(args[0], args[1], args[2], args[3], args[4], args[5], "PROCEDURE"));
		assertArrayEquals(new String[] {"v_item"}, pvt.getNomeProceduresViewsTriggersMySql(args[0], args[1], args[2], args[3], args[4], args[5], "VIEW"));
		assertArrayEquals(new String[] {"trg_item"}, pvt.getNomeProceduresViewsTriggersMySql(args[0], args[1], args[2], args[3], args[4], args[5], "TRIGGER"));
		String[] proc = pvt.getProcedureViewTriggerMySql(args[0], args[1], "soma_saldo", args[2], args[3], args[4], args[5], "PROCEDURE");
		// MySQL returns the procedure text with its DEFINER clause.
		assertTrue(proc[0], proc[0].startsWith("CREATE DEFINER") && proc[0].contains("SUM(saldo)"));
		String[] view = pvt.getProcedureViewTriggerMySql(args[0], args[1], "v_item", args[2], args[3], args[4], args[5], "VIEW");
		// The view text comes back with fully qualified column names.
		assertTrue(view[0], view[0].contains("`gc_origem`.`item`.`codigo`"));
		// For a trigger no text comes back.
		assertEquals(0, pvt.getProcedureViewTriggerMySql(args[0], args[1], "trg_item", args[2], args[3], args[4], args[5], "TRIGGER").length);
		try {
			pvt.getNomeProceduresViewsTriggersMySql(args[0], args[1], args[2], "nao.existe.Driver", args[4], args[5], "VIEW");
			fail();
		} catch (Exception e) {
			// An unloadable driver fails with a message about the driver.
			assertTrue(e.getMessage().contains("caminho do driver"));
		}
	}
}

/*
 * Runs the MS SQL Server branch of GeraCarga, GeraCreateTable, GeraCreateProcedures and
 * ProceduresViewsTriggers against the JDBC URL and driver class in the constants. The tests check
 * the exact text of each generated file. Files are read through semCarimbo from
 * GeraScriptsMySqlTest, which strips the stamp line and asserts it is present. The first test also
 * drives the two main entry points.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.geraScripts;

import static br.com.solvefen.andrehtgti2.geracargascripts.geraScripts.GeraScriptsMySqlTest.semCarimbo;
import static org.junit.Assert.*;

import br.com.solvefen.andrehtgti2.geracargascripts.arquivo.GravaArquivo;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.Banco;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.ProceduresViewsTriggers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** O ramo MS SQL Server, pelo substituto do driver da Microsoft que fica em stubs/. */
public class GeraScriptsMsSqlServerTest {

	/**
	 * N is the platform line separator, because the generators end lines with LINE_SEPARATOR while
	 * procedure bodies keep their own "\n".
	 */
	static final String BD = "AB_NCR_RISCO", URL = "jdbc:microsoft:sqlserver://dbserver.example:1434;DatabaseName=" + BD,
			DRIVER = "com.microsoft.jdbc.sqlserver.SQLServerDriver", PASTA = "target/mssql/", N = System.lineSeparator();
	static final Banco.TIPO_BANCO_DE_DADOS MS = Banco.TIPO_BANCO_DE_DADOS.MS_SQL_SERVER;

	@Test
	public void mainGeraCargaProcedureECreateDeCadaObjeto() throws Exception {
		GeraTudoCargaCreateProcedures.main(new String[0]);
		// The main program writes into a folder named after the server, the database and
		// GravaArquivo's dataStamp, with one subfolder for each script kind.
		String pasta = "C:/SQLGERADO/dbserver.example_AB_NCR_RISCO/" + new GravaArquivo().dataStamp;
		String[] sufixos = {"_Carga", "_Create", "_Procedure"};
		// 5 tables get load and create files, and 6 procedures get files, matching the six names
		// checked in proceduresViewsTriggersNoMsSqlServer.
		int[] quantidades = {5, 5, 6};
		for (int i = 0; i < 3; i++) {
			assertEquals(quantidades[i], new File(pasta + sufixos[i]).list().length);
			for (File arquivo : new File(pasta + sufixos[i]).listFiles()) semCarimbo(arquivo.getPath());
		}

		PrintStream out = System.out;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// System.out is captured to check what main prints, and restored in finally so later tests
		// print to the console again.
		System.setOut(new PrintStream(saida, true));
		try {
			ProceduresViewsTriggers.main(new String[] {"SP_LISTA_CLIENTES"});
		} finally {
			System.setOut(out);
		}
		assertTrue(saida.toString().contains("SELECT ID, NOME FROM CLIENTE ORDER BY NOME"));
	}

	@Test
	public void geradoresNoMsSqlServer() throws Exception {
		// maxRegistrosLidos 2 and maxInserts 1 force several read batches and one write per
		// INSERT, yet the file must still hold every row in order.
		new GeraCarga("dbserver.example", BD, PASTA + "carga/", new ArrayList<>(Arrays.asList("COLUNADRL", "VALORESDRL")), URL, DRIVER, "sa", "x", null, 2, 1, MS);
		// Index 1 is the second row, because VALORESDRL has no identity column and so no SET
		// IDENTITY_INSERT line at the top.
		assertEquals("INSERT INTO [VALORESDRL] ([CD_SUBCONTA], [CD_COLUNA], [DT_REFERENCIA], [VL_VALOR]) VALUES (102, 1, '2016-02-29', -1200.50);",
				semCarimbo(PASTA + "carga/VALORESDRL.sql").split(N)[1]);
		assertTrue(semCarimbo(PASTA + "carga/VALORESDRL.sql").endsWith("(301, 2, '2016-02-29', NULL);" + N));
		assertFalse(semCarimbo(PASTA + "carga/VALORESDRL.sql").contains("SET IDENTITY_INSERT"));
		String[] colunadrl = semCarimbo(PASTA + "carga/COLUNADRL.sql").split(N);
		// COLUNADRL has an identity column, so ON opens the file, OFF closes it, and the quote
		// inside the text value comes out doubled.
		assertEquals("SET IDENTITY_INSERT [COLUNADRL] ON;", colunadrl[0]);
		assertTrue(colunadrl[colunadrl.length - 2].endsWith("VALUES (3, 'Orçado d''ano', 3);"));
		assertEquals("SET IDENTITY_INSERT [COLUNADRL] OFF;", colunadrl[colunadrl.length - 1]);

		new GeraCreateTable("dbserver.example", BD, PASTA + "create/", true, null, URL, DRIVER, "sa", "x", null, true, MS);
		// The expected text shows the identity clause, the size added to CHARACTER VARYING, the
		// bare default 0 and the key clause last.
		assertEquals("IF OBJECT_ID('[COLUNADRL]') IS NOT NULL DROP TABLE [COLUNADRL];" + N + "CREATE TABLE [COLUNADRL] (" + N
				+ "\t[CD_COLUNA] INTEGER NOT NULL IDENTITY(1,1)," + N + "\t[DS_COLUNA] CHARACTER VARYING(60) NOT NULL," + N
				+ "\t[NR_ORDEM] INTEGER NOT NULL DEFAULT 0," + N + "\tPRIMARY KEY ([CD_COLUNA])" + N + ");" + N, semCarimbo(PASTA + "create/COLUNADRL.sql"));
		// A composite key lists its columns in table order.
		assertTrue(semCarimbo(PASTA + "create/VALORESDRL.sql").contains("[VL_VALOR] DECIMAL(18, 2) NULL," + N
				+ "\tPRIMARY KEY ([CD_SUBCONTA], [CD_COLUNA], [DT_REFERENCIA])"));

		new GeraCreateProcedures("dbserver.example", BD, PASTA + "procedure/", true, new ArrayList<>(Arrays.asList("SP_RELDRLQUADROF")), URL, DRIVER, "sa", "x", null, MS);
		// The drop and its GO come first. The body parts already end in "\n", so GO follows with
		// no extra separator.
		assertEquals("IF OBJECT_ID('[SP_RELDRLQUADROF]') IS NOT NULL DROP PROCEDURE [SP_RELDRLQUADROF]" + N + "GO" + N
				+ "CREATE PROCEDURE SP_RELDRLQUADROF AS\nSELECT DS_COLUNA FROM COLUNADRL ORDER BY NR_ORDEM\nGO" + N, semCarimbo(PASTA + "procedure/SP_RELDRLQUADROF.sql"));
	}

	@Test
	public void proceduresViewsTriggersNoMsSqlServer() throws Exception {
		ProceduresViewsTriggers pvt = new ProceduresViewsTriggers();
		assertEquals(Arrays.asList("SP_GERAXML_DRL", "SP_RELDRLQUADROAD", "SP_RELDRLQUADROF", "SP_RELDRLQUADROF4", "SP_RELDRLQUADROG", "SP_RM_FAIXADRL"),
				Arrays.asList(pvt.getNomeProceduresViewsTriggersMSSqlServer("dbserver.example", BD, URL, DRIVER, "sa", "x", "PROCEDURE")));
		// A type with no objects gives an empty array.
		assertEquals(0, pvt.getNomeProceduresViewsTriggersMSSqlServer("dbserver.example", BD, URL, DRIVER, "sa", "x", "TRIGGER").length);
		assertArrayEquals(new String[] {"CREATE PROCEDURE SP_RELDRLQUADROF4 @CD_CONTA INT AS\n", "SELECT CD_SUBCONTA, DS_SUBCONTA FROM SUBCONTADRL WHERE CD_CONTA = @CD_CONTA\n"},
				pvt.getProcedureViewTriggerMsSqlServer("dbserver.example", BD, "SP_RELDRLQUADROF4", URL, DRIVER, "sa", "x"));
		// um procedure com synonym leva o schema do objeto base, de qualquer tamanho
		String exemplo = URL.replace(BD, "EXEMPLO_DB");
		Banco banco = new Banco("dbserver.example", "EXEMPLO_DB", exemplo, DRIVER, "sa", "x");
		// A sys.synonyms table in a second database holds one synonym whose base object is
		// bracketed. The name expected back is the base object's schema and name, without
		// brackets.
		banco.getConnection().createStatement().execute("CREATE SCHEMA sys; CREATE TABLE sys.synonyms (name VARCHAR(128), base_object_name VARCHAR(1035));"
				+ " INSERT INTO sys.synonyms VALUES ('SP_LISTA_CLIENTES', '[abc].[SP_LISTA_CLIENTES]')");
		// This connection is released before ProceduresViewsTriggers opens its own.
		banco.releaseConnection();
		assertArrayEquals(new String[] {"abc.SP_LISTA_CLIENTES"},
				pvt.getNomeProceduresViewsTriggersMSSqlServer("dbserver.example", "EXEMPLO_DB", exemplo, DRIVER, "sa", "x", "PROCEDURE"));
		assertEquals("NAO_TEM_SCHEMA", pvt.verificaSeTemSchema("dbserver.example", BD, URL, DRIVER, "sa", "x", "PROCEDURE"));
		assertEquals("NENHUM_OBJETO_ENCONTRADO", pvt.verificaSeTemSchema("dbserver.example", BD, URL, DRIVER, "sa", "x", "VIEW"));
		try {
			// A driver class that cannot be loaded must fail with a message naming the step of
			// verificaSeTemSchema that failed.
			pvt.verificaSeTemSchema("dbserver.example", BD, URL, "nao.existe.Driver", "sa", "x", "VIEW");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("verificaSeTemSchema() - 3"));
		}
	}
}

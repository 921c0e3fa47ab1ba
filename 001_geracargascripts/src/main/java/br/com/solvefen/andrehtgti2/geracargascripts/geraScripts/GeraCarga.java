/*
 * Writes, for each selected table, a .sql file with one INSERT per row, so the rows can be loaded
 * into another database. The constructor opens one Banco connection and gets the table names from
 * getNomesTabelas. For each name it deletes the old file, lets geraCargaTabela write the rows in
 * batches through gravaArquivo, and then adds the footer stamp. valorSql turns each value into a
 * SQL literal, and nomeObjeto quotes names for the chosen dialect. nomeObjeto, getNomesTabelas and
 * mostra are also used by GeraCreateTable and GeraCreateProcedures.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.geraScripts;

import br.com.solvefen.andrehtgti2.geracargascripts.arquivo.GravaArquivo;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.Banco;
import br.com.solvefen.andrehtgti2.geracargascripts.tela.main.Constantes;
import br.com.solvefen.andrehtgti2.geracargascripts.util.ConfiguracoesAHT;

import java.awt.TextArea;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Gera, para cada tabela, o arquivo <pastaDestino><TABELA>.sql com um INSERT por linha da tabela,
 * entre SET IDENTITY_INSERT ON e OFF quando a tabela do MS SQL Server tem coluna identity.
 * tabelas null gera todas as tabelas do banco; uma lista gera so as que estao nela.
 */
public class GeraCarga extends GravaArquivo {

	/**
	 * If writing one table fails, the error is logged and the loop goes on to the next table. An
	 * SQLException or ClassNotFoundException is logged and rethrown, which stops the remaining
	 * tables. The connection is released in both cases.
	 */
	public GeraCarga(String servidor, String dataBase, String pastaDestino, ArrayList tabelas,
			String conectionString, String driverCaminho, String usuario, String senha, TextArea saida,
			int maxRegistrosLidos, int maxInserts, Banco.TIPO_BANCO_DE_DADOS tipoBancoDeDados)
			throws SQLException, ClassNotFoundException {
		Banco banco = null;
		try {
			banco = new Banco(servidor, dataBase, conectionString, driverCaminho, usuario, senha);
			String[] nomes = getNomesTabelas(banco, tabelas, tipoBancoDeDados);
			for (int i = 0; i < nomes.length; i++) {
				mostra(saida, "Gerando carga da tabela " + nomes[i]);
				String arquivo = pastaDestino + nomes[i] + ".sql";
				// The file is built by several gravaArquivo calls, each adding to it, so any old
				// file must go first; otherwise its rows would stay ahead of the new ones.
				deletaArquivo(arquivo);
				try {
					geraCargaTabela(banco, nomes[i], arquivo, servidor, dataBase, maxRegistrosLidos, maxInserts, tipoBancoDeDados);
					gravaArquivo(arquivo, Constantes.getFooterCarimboArquivosList(), servidor, dataBase);
				} catch (IOException e) {
					gravaLog(printStackTraceToString(e));
				}
			}
		} catch (SQLException e) {
			gravaLog(printStackTraceToString(e));
			throw e;
		} catch (ClassNotFoundException e) {
			gravaLog(printStackTraceToString(e));
			throw e;
		} finally {
			// banco is still null here when the Banco constructor itself failed.
			if (banco != null) banco.releaseConnection();
		}
	}

	/**
	 * Le no maximo maxRegistrosLidos linhas por vez e grava a cada maxInserts INSERTs.
	 */
	private void geraCargaTabela(Banco banco, String tabela, String arquivo, String servidor, String dataBase,
			int maxRegistrosLidos, int maxInserts, Banco.TIPO_BANCO_DE_DADOS tipo) throws SQLException, IOException {
		// The INSERT column list and the values both come from this one SELECT *, so each value
		// lines up with its column name.
		String sql = "SELECT * FROM " + nomeObjeto(tabela, tipo);
		if (ConfiguracoesAHT.DEBUG_MODE) System.out.println(sql);
		Statement st = banco.getConnection().createStatement();
		try {
			st.setFetchSize(maxRegistrosLidos);
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			int qtdColunas = md.getColumnCount();
			String inicio = "INSERT INTO " + nomeObjeto(tabela, tipo) + " (";
			String identidade = null;
			for (int c = 1; c <= qtdColunas; c++) {
				inicio += (c > 1 ? ", " : "") + nomeObjeto(md.getColumnName(c), tipo);
				// Only MS SQL Server gets the IDENTITY_INSERT wrapper, and one auto-increment
				// column in the table is enough to add it.
				if (tipo == Banco.TIPO_BANCO_DE_DADOS.MS_SQL_SERVER && md.isAutoIncrement(c)) {
					identidade = "SET IDENTITY_INSERT " + nomeObjeto(tabela, tipo);
				}
			}
			inicio += ") VALUES (";

			ArrayList registros = new ArrayList();
			ArrayList inserts = new ArrayList();
			if (identidade != null) inserts.add(identidade + " ON;" + LINE_SEPARATOR);
			boolean temMais = true;
			while (temMais) {
				// The size check comes first, so rs.next() is not called once the buffer is full
				// and no row is skipped. Example with 3 rows and maxRegistrosLidos 2: the first
				// pass reads and writes 2 rows; the second pass reads 1, reaches the end, writes
				// it, and temMais false ends the loop.
				while (registros.size() < maxRegistrosLidos && (temMais = rs.next())) {
					String[] valores = new String[qtdColunas];
					for (int c = 1; c <= qtdColunas; c++) {
						valores[c - 1] = valorSql(rs, c, md.getColumnType(c), tipo);
					}
					registros.add(valores);
				}
				for (int r = 0; r < registros.size(); r++) {
					String[] valores = (String[]) registros.get(r);
					StringBuffer linha = new StringBuffer(inicio);
					for (int c = 0; c < qtdColunas; c++) {
						linha.append(c > 0 ? ", " : "").append(valores[c]);
					}
					inserts.add(linha.append(");").append(LINE_SEPARATOR).toString());
					// Example with maxInserts 2 on an identity table: the ON line and the first
					// INSERT make 2 entries and are written together.
					if (inserts.size() >= maxInserts) {
						gravaArquivo(arquivo, inserts, servidor, dataBase);
						inserts.clear();
					}
				}
				registros.clear();
			}
			// The rest of the INSERTs, plus OFF for identity tables, are written here, so the file
			// ends with the table's last rows.
			if (identidade != null) inserts.add(identidade + " OFF;" + LINE_SEPARATOR);
			gravaArquivo(arquivo, inserts, servidor, dataBase);
		} finally {
			// Closing the Statement also closes its ResultSet.
			st.close();
		}
	}

	/**
	 * NULL como NULL, numeros sem aspas e o resto entre aspas, com ' dobrada (e \ dobrada no
	 * MySQL).
	 */
	private static String valorSql(ResultSet rs, int coluna, int tipoColuna, Banco.TIPO_BANCO_DE_DADOS tipo) throws SQLException {
		// Numbers go through BigDecimal.toPlainString, which never uses exponent notation: 1E+3
		// comes out as 1000, and -1200.50 keeps its two decimals.
		switch (tipoColuna) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
		case Types.DECIMAL: case Types.NUMERIC: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
			java.math.BigDecimal numero = rs.getBigDecimal(coluna);
			return numero == null ? "NULL" : numero.toPlainString();
		}
		String valor = rs.getString(coluna);
		if (valor == null) return "NULL";
		// MySQL treats a backslash in a string literal as an escape by default, so it is doubled:
		// O'Brien \ barra becomes 'O''Brien \\ barra'.
		if (tipo == Banco.TIPO_BANCO_DE_DADOS.MY_SQL) valor = valor.replace("\\", "\\\\");
		return "'" + valor.replace("'", "''") + "'";
	}

	/**
	 * [NOME] no MS SQL Server e `NOME` no MySQL.
	 */
	static String nomeObjeto(String nome, Banco.TIPO_BANCO_DE_DADOS tipo) {
		return tipo == Banco.TIPO_BANCO_DE_DADOS.MY_SQL ? "`" + nome + "`" : "[" + nome + "]";
	}

	/**
	 * As tabelas do banco, em ordem de nome; com uma lista, so as que estao nela.
	 */
	static String[] getNomesTabelas(Banco banco, ArrayList tabelas, Banco.TIPO_BANCO_DE_DADOS tipo) throws SQLException {
		// The MySQL query lists only base tables of the connected database, so views are left out.
		// Any other type reads user tables from sysobjects.
		String sql = tipo == Banco.TIPO_BANCO_DE_DADOS.MY_SQL
				? "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = database() AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME"
				: "select name from sysobjects where xtype = 'u' order by name";
		if (ConfiguracoesAHT.DEBUG_MODE) System.out.println(sql);
		ArrayList nomes = new ArrayList();
		try {
			banco.setResultSet(sql);
			ResultSet rs = banco.getResultSet();
			while (rs.next()) {
				String nome = rs.getString(1);
				// Names in tabelas that the database lacks are dropped without notice. The match
				// uses exact, case-sensitive equals, and the result follows the query's name
				// order, not the list's order.
				if (tabelas == null || tabelas.contains(nome)) nomes.add(nome);
			}
		} finally {
			banco.releaseStatement();
		}
		return (String[]) nomes.toArray(new String[0]);
	}

	/**
	 * Linha de progresso no System.out e, quando houver, na saida da tela.
	 */
	static void mostra(TextArea saida, String texto) {
		System.out.println(texto);
		if (saida != null) saida.append(texto + "\n");
	}
}

/*
 * Writes, for each selected table, a .sql file with its CREATE TABLE statement, built from the
 * driver's DatabaseMetaData. The constructor gets the names from GeraCarga.getNomesTabelas.
 * getColunas reads each table's key and column metadata into TOTabela objects, and createTable
 * turns that list into the statement text. Each file gets an optional DROP before the statement
 * and the footer stamp after it.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.geraScripts;

import br.com.solvefen.andrehtgti2.geracargascripts.arquivo.GravaArquivo;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.Banco;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.TOTabela;
import br.com.solvefen.andrehtgti2.geracargascripts.tela.main.Constantes;
import br.com.solvefen.andrehtgti2.geracargascripts.tos.ITOTabela;

import java.awt.TextArea;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Gera, para cada tabela, o arquivo <pastaDestino><TABELA>.sql com o CREATE TABLE, precedido do
 * DROP quando geraDrop e com a PRIMARY KEY quando geraChavePrimaria.
 */
public class GeraCreateTable extends GravaArquivo {

	/**
	 * Errors are handled as in GeraCarga: a write failure is logged per table, connection and
	 * driver errors are logged and rethrown, and the connection is always released.
	 */
	public GeraCreateTable(String servidor, String dataBase, String pastaDestino, boolean geraDrop,
			ArrayList tabelas, String conectionString, String driverCaminho, String usuario, String senha,
			TextArea saida, boolean geraChavePrimaria, Banco.TIPO_BANCO_DE_DADOS tipoBancoDeDados)
			throws SQLException, ClassNotFoundException {
		Banco banco = null;
		try {
			banco = new Banco(servidor, dataBase, conectionString, driverCaminho, usuario, senha);
			String[] nomes = GeraCarga.getNomesTabelas(banco, tabelas, tipoBancoDeDados);
			for (int i = 0; i < nomes.length; i++) {
				GeraCarga.mostra(saida, "Gerando create da tabela " + nomes[i]);
				String arquivo = pastaDestino + nomes[i] + ".sql";
				deletaArquivo(arquivo);
				ArrayList linhas = new ArrayList();
				String tabela = GeraCarga.nomeObjeto(nomes[i], tipoBancoDeDados);
				if (geraDrop) {
					linhas.add((tipoBancoDeDados == Banco.TIPO_BANCO_DE_DADOS.MY_SQL ? "DROP TABLE IF EXISTS " + tabela
							: "IF OBJECT_ID('" + tabela + "') IS NOT NULL DROP TABLE " + tabela) + ";" + LINE_SEPARATOR);
				}
				// getColunas gets the raw name for the metadata lookup, while createTable gets the
				// quoted name for the script.
				linhas.add(createTable(tabela, getColunas(banco, nomes[i], tipoBancoDeDados), geraChavePrimaria, tipoBancoDeDados));
				linhas.addAll(Constantes.getFooterCarimboArquivosList());
				try {
					gravaArquivo(arquivo, linhas, servidor, dataBase);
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
			if (banco != null) banco.releaseConnection();
		}
	}

	/**
	 * As colunas da tabela, na ordem da tabela, pelo DatabaseMetaData do driver; ENUM e SET do MySQL
	 * com a declaracao inteira, lista de valores inclusive.
	 */
	private ArrayList getColunas(Banco banco, String tabela, Banco.TIPO_BANCO_DE_DADOS tipo) throws SQLException {
		DatabaseMetaData md = banco.getConnection().getMetaData();
		// The connection's catalog and schema limit both metadata lookups to the connected
		// database.
		String catalogo = banco.getConnection().getCatalog();
		String schema = banco.getConnection().getSchema();
		ArrayList pks = new ArrayList();
		// Key column names are read, and this result set closed, before the columns are listed, so
		// isPk can be set per column.
		ResultSet rs = md.getPrimaryKeys(catalogo, schema, tabela);
		while (rs.next()) pks.add(rs.getString("COLUMN_NAME"));
		rs.close();

		ArrayList colunas = new ArrayList();
		rs = md.getColumns(catalogo, schema, tabela, "%");
		while (rs.next()) {
			String nome = rs.getString("COLUMN_NAME");
			String tipoCol = rs.getString("TYPE_NAME");
			// For ENUM and SET, the driver's TYPE_NAME lacks the value list, so the full
			// COLUMN_TYPE, such as enum('aberto','fechado'), is read instead.
			if (tipo == Banco.TIPO_BANCO_DE_DADOS.MY_SQL && ("ENUM".equalsIgnoreCase(tipoCol) || "SET".equalsIgnoreCase(tipoCol))) {
				tipoCol = getColumnType(banco, tabela, nome);
			}
			// COLUMN_SIZE fills both the size and the precision, and DECIMAL_DIGITS fills the
			// scale, so DECIMAL(18,2) gives 18 and 2. IS_AUTOINCREMENT and COLUMN_DEF keep the
			// driver's text; COLUMN_DEF is null when there is no default.
			colunas.add(new TOTabela(nome, tipoCol, rs.getInt("COLUMN_SIZE"),
					rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable, pks.contains(nome),
					rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getString("IS_AUTOINCREMENT"),
					rs.getString("COLUMN_DEF")));
		}
		rs.close();
		return colunas;
	}

	private String getColumnType(Banco banco, String tabela, String coluna) throws SQLException {
		PreparedStatement ps = banco.getConnection().prepareStatement(
				"SELECT COLUMN_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = database() AND TABLE_NAME = ? AND COLUMN_NAME = ?");
		try {
			ps.setString(1, tabela);
			ps.setString(2, coluna);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getString(1);
		} finally {
			// Closing the statement also closes its result set.
			ps.close();
		}
	}

	private String createTable(String tabela, ArrayList colunas, boolean geraChavePrimaria, Banco.TIPO_BANCO_DE_DADOS tipo) {
		boolean mySql = tipo == Banco.TIPO_BANCO_DE_DADOS.MY_SQL;
		StringBuffer sql = new StringBuffer("CREATE TABLE " + tabela + " (");
		String chave = "";
		for (int i = 0; i < colunas.size(); i++) {
			ITOTabela col = (ITOTabela) colunas.get(i);
			// The upper-cased copy is used only for the checks below; the type is written as the
			// driver gave it.
			String tipoCol = col.getTipo().toUpperCase();
			sql.append(i > 0 ? "," : "").append(LINE_SEPARATOR).append("\t")
					.append(GeraCarga.nomeObjeto(col.getNome(), tipo)).append(" ").append(col.getTipo());
			// ENUM e SET do MySQL ja trazem a lista de valores, que termina em ")", e nenhum tamanho
			if ((tipoCol.indexOf("CHAR") >= 0 || tipoCol.indexOf("BINARY") >= 0) && !tipoCol.endsWith(")")) {
				// Any CHAR or BINARY type without its own parentheses gets its size: a size of 60
				// gives CHARACTER VARYING(60).
				sql.append("(").append(col.getTamanho()).append(")");
			} else if (tipoCol.startsWith("DECIMAL") || tipoCol.startsWith("NUMERIC")) {
				// DECIMAL and NUMERIC get precision and scale, such as DECIMAL(18, 2). Types like
				// INTEGER or DATE get no size at all.
				sql.append("(").append(col.getNumerico()).append(", ").append(col.getDecimos()).append(")");
			}
			sql.append(col.isNullable() ? " NULL" : " NOT NULL");
			if (col.getDefaults() != null) {
				// The default is written exactly as the driver returned it, so text defaults keep
				// their quotes ('novo') and numbers stay bare (0).
				sql.append(" DEFAULT ").append(col.getDefaults());
			}
			if ("YES".equalsIgnoreCase(col.getIdentity())) {
				// IDENTITY(1,1) starts at 1 and steps by 1.
				sql.append(mySql ? " AUTO_INCREMENT" : " IDENTITY(1,1)");
			}
			if (col.isPk()) {
				// Key columns are listed in table column order, not in the key's own order.
				chave += (chave.length() > 0 ? ", " : "") + GeraCarga.nomeObjeto(col.getNome(), tipo);
			}
		}
		// No PRIMARY KEY clause is added when geraChavePrimaria is false or the table has no key
		// column.
		if (geraChavePrimaria && chave.length() > 0) {
			sql.append(",").append(LINE_SEPARATOR).append("\tPRIMARY KEY (").append(chave).append(")");
		}
		return sql.append(LINE_SEPARATOR).append(");").append(LINE_SEPARATOR).toString();
	}
}

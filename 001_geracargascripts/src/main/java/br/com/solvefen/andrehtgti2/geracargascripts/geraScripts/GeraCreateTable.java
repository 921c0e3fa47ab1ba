package br.com.solvefen.andrehtgti2.geracargascripts.geraScripts;

import br.com.solvefen.andrehtgti2.geracargascripts.arquivo.GravaArquivo;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.Banco;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.TOTabela;
import br.com.solvefen.andrehtgti2.geracargascripts.tela.main.Constantes;
import br.com.solvefen.andrehtgti2.geracargascripts.tos.ITOTabela;

import java.awt.TextArea;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Gera, para cada tabela, o arquivo <pastaDestino><TABELA>.sql com o CREATE TABLE, precedido do
 * DROP quando geraDrop e com a PRIMARY KEY quando geraChavePrimaria.
 */
public class GeraCreateTable extends GravaArquivo {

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
				linhas.add(createTable(tabela, getColunas(banco, nomes[i]), geraChavePrimaria, tipoBancoDeDados));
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
	 * As colunas da tabela, na ordem da tabela, pelo DatabaseMetaData do driver.
	 */
	private ArrayList getColunas(Banco banco, String tabela) throws SQLException {
		DatabaseMetaData md = banco.getConnection().getMetaData();
		String catalogo = banco.getConnection().getCatalog();
		String schema = banco.getConnection().getSchema();
		ArrayList pks = new ArrayList();
		ResultSet rs = md.getPrimaryKeys(catalogo, schema, tabela);
		while (rs.next()) pks.add(rs.getString("COLUMN_NAME"));
		rs.close();

		ArrayList colunas = new ArrayList();
		rs = md.getColumns(catalogo, schema, tabela, "%");
		while (rs.next()) {
			String nome = rs.getString("COLUMN_NAME");
			colunas.add(new TOTabela(nome, rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"),
					rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable, pks.contains(nome),
					rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getString("IS_AUTOINCREMENT"),
					rs.getString("COLUMN_DEF")));
		}
		rs.close();
		return colunas;
	}

	private String createTable(String tabela, ArrayList colunas, boolean geraChavePrimaria, Banco.TIPO_BANCO_DE_DADOS tipo) {
		boolean mySql = tipo == Banco.TIPO_BANCO_DE_DADOS.MY_SQL;
		StringBuffer sql = new StringBuffer("CREATE TABLE " + tabela + " (");
		String chave = "";
		for (int i = 0; i < colunas.size(); i++) {
			ITOTabela col = (ITOTabela) colunas.get(i);
			String tipoCol = col.getTipo().toUpperCase();
			sql.append(i > 0 ? "," : "").append(LINE_SEPARATOR).append("\t")
					.append(GeraCarga.nomeObjeto(col.getNome(), tipo)).append(" ").append(col.getTipo());
			if (tipoCol.indexOf("CHAR") >= 0 || tipoCol.indexOf("BINARY") >= 0) {
				sql.append("(").append(col.getTamanho()).append(")");
			} else if (tipoCol.startsWith("DECIMAL") || tipoCol.startsWith("NUMERIC")) {
				sql.append("(").append(col.getNumerico()).append(", ").append(col.getDecimos()).append(")");
			}
			sql.append(col.isNullable() ? " NULL" : " NOT NULL");
			if (col.getDefaults() != null) {
				sql.append(" DEFAULT ").append(col.getDefaults());
			}
			if ("YES".equalsIgnoreCase(col.getIdentity())) {
				sql.append(mySql ? " AUTO_INCREMENT" : " IDENTITY(1,1)");
			}
			if (col.isPk()) {
				chave += (chave.length() > 0 ? ", " : "") + GeraCarga.nomeObjeto(col.getNome(), tipo);
			}
		}
		if (geraChavePrimaria && chave.length() > 0) {
			sql.append(",").append(LINE_SEPARATOR).append("\tPRIMARY KEY (").append(chave).append(")");
		}
		return sql.append(LINE_SEPARATOR).append(");").append(LINE_SEPARATOR).toString();
	}
}

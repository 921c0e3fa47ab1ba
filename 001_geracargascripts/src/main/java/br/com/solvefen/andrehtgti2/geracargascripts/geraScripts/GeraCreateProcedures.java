/*
 * Writes each stored procedure's creation text to its own .sql file. ProceduresViewsTriggers
 * supplies every procedure as a map from name to text parts. The constructor walks that map in
 * name order and skips names outside the optional list. For each procedure it builds the lines: an
 * optional DROP, the joined parts, and the dialect's terminator, followed by the footer stamp.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.geraScripts;

import br.com.solvefen.andrehtgti2.geracargascripts.arquivo.GravaArquivo;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.Banco;
import br.com.solvefen.andrehtgti2.geracargascripts.banco.ProceduresViewsTriggers;
import br.com.solvefen.andrehtgti2.geracargascripts.tela.main.Constantes;

import java.awt.TextArea;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Gera, para cada procedure, o arquivo <pastaDestino><PROCEDURE>.sql com o texto de criacao:
 * no MS SQL Server as partes do sp_helptext e uma linha GO; no MySQL o CREATE entre linhas
 * DELIMITER. Com geraDrop, o DROP da procedure vem antes.
 */
public class GeraCreateProcedures extends GravaArquivo {

	public GeraCreateProcedures(String servidor, String dataBase, String pastaDestino, boolean geraDrop,
			ArrayList procedures, String conectionString, String driverCaminho, String usuario, String senha,
			TextArea saida, Banco.TIPO_BANCO_DE_DADOS tipoBancoDeDados) throws SQLException, ClassNotFoundException {
		TreeMap mapa;
		try {
			mapa = new TreeMap(new ProceduresViewsTriggers().getTodasProceduresViewsTriggers(servidor, dataBase,
					conectionString, driverCaminho, usuario, senha, saida, "PROCEDURE", tipoBancoDeDados));
		} catch (Exception e) {
			// ProceduresViewsTriggers devolve as falhas de conexao e de leitura como Exception.
			gravaLog(printStackTraceToString(e));
			// The failure is wrapped so callers get the declared SQLException, with the original
			// exception kept as its cause.
			throw new SQLException(e.getMessage(), e);
		}
		boolean mySql = tipoBancoDeDados == Banco.TIPO_BANCO_DE_DADOS.MY_SQL;
		for (Iterator it = mapa.keySet().iterator(); it.hasNext();) {
			String nome = (String) it.next();
			if (procedures != null && !procedures.contains(nome)) continue;
			GeraCarga.mostra(saida, "Gerando procedure " + nome);
			String arquivo = pastaDestino + nome + ".sql";
			String procedure = GeraCarga.nomeObjeto(nome, tipoBancoDeDados);
			deletaArquivo(arquivo);
			ArrayList linhas = new ArrayList();
			if (mySql) {
				// DELIMITER $$ keeps the semicolons inside the procedure body from ending the
				// statement.
				linhas.add("DELIMITER $$" + LINE_SEPARATOR);
				if (geraDrop) linhas.add("DROP PROCEDURE IF EXISTS " + procedure + "$$" + LINE_SEPARATOR);
			} else if (geraDrop) {
				// GO splits the script into batches, because SQL Server requires CREATE PROCEDURE
				// to start its own batch.
				linhas.add("IF OBJECT_ID('" + procedure + "') IS NOT NULL DROP PROCEDURE " + procedure + LINE_SEPARATOR
						+ "GO" + LINE_SEPARATOR);
			}
			String[] partes = (String[]) mapa.get(nome);
			String texto = "";
			for (int i = 0; i < partes.length; i++) {
				texto += partes[i];
			}
			// On SQL Server a line separator is added only when the text does not already end in
			// "\n", so GO always sits on its own line, as in "...NR_ORDEM\nGO".
			linhas.add(mySql ? texto + "$$" + LINE_SEPARATOR + "DELIMITER ;" + LINE_SEPARATOR
					: texto + (texto.endsWith("\n") ? "" : LINE_SEPARATOR) + "GO" + LINE_SEPARATOR);
			linhas.addAll(Constantes.getFooterCarimboArquivosList());
			try {
				gravaArquivo(arquivo, linhas, servidor, dataBase);
			} catch (IOException e) {
				// If writing one procedure fails, the error is logged and the next procedure is
				// still generated.
				gravaLog(printStackTraceToString(e));
			}
		}
	}
}

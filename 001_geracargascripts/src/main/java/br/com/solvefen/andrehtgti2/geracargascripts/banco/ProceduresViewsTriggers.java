/*
 * Lists stored procedures, views or triggers of a MySQL or SQL Server database and fetches each
 * one's definition text, chosen by the strings "PROCEDURE", "VIEW" or "TRIGGER". The name methods
 * feed getTodasProceduresViewsTriggers, which calls the matching definition method once per name
 * and maps each name to its text. Each method opens its own Banco connection and releases it in a
 * finally block, so no connection is shared between calls. On SQL Server, names are looked up
 * through synonyms first so they carry a schema prefix. If that finds nothing, the code falls back
 * to schema-joined or bare sysobjects names, and for triggers verificaSeTemSchema picks between
 * the two.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.banco;

import java.awt.TextArea;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

//pega nomes das funcoes
//pega o objeto SP (procedure ou funcao ou view ou trigger tudo dependendo do parametro passado)

public class ProceduresViewsTriggers {

	/**
	 * Returns names of the requested kind, sorted by name. It tries synonyms first. If that yields
	 * nothing or fails, it reconnects; for triggers it asks verificaSeTemSchema whether to prefix
	 * each name with its schema, and otherwise it returns bare sysobjects names. SQL and
	 * driver-class failures are rethrown as a plain Exception carrying a hint. An unknown kind
	 * leaves tipo empty.
	 */
	public String[] getNomeProceduresViewsTriggersMSSqlServer(String servidor, String dataBase,
															  String conectionString, String driverCaminho, String usuario, String senha,
			String procOuViewOuTrigger) throws Exception {
		ArrayList array = new ArrayList();
		Banco banco = null;
		ResultSet rs = null;
		String tipo = "";
		String sql = "";

		try {

			// Maps the kind to the sysobjects xtype code used in every query below: p, v or tr.
			if (procOuViewOuTrigger.equals("PROCEDURE"))
				tipo = "p";
			else if (procOuViewOuTrigger.equals("VIEW"))
				tipo = "v";
			else if (procOuViewOuTrigger.equals("TRIGGER"))
				tipo = "tr";

			banco = new Banco(servidor, dataBase, conectionString, driverCaminho, usuario,
					senha);

			// vou pegar os synonyms para nao ficar apenas com dbo
			try {
				banco.setResultSet("select * from sysobjects so, sys.synonyms ss "
						+ " where so.xtype = '" + tipo + "' and so.name = ss.name "
						+ " order by so.name");
				rs = banco.getResultSet();
				String base_object_name;

				while (rs.next()) {
					base_object_name = rs.getString("base_object_name");
					// Keeps the first bracketed part of base_object_name, its schema. For example,
					// "[abc].[t]" gives "abc", so the entry becomes "abc.<name>". A value without
					// "]" throws, and the catch below drops the names gathered so far.
					array.add(base_object_name.substring(1, base_object_name.indexOf(']')) + "." +
							rs.getString(1)); // nome do sysobject
				}
			} catch (Exception e) {
				// Any failure in the synonym query, including a base_object_name without "]",
				// discards partial results so the fallback below starts from an empty list.
				array.clear();
			}

			if (array.size() == 0) {

				// A fresh connection is opened for the fallback rather than reusing the one from
				// the synonym query.
				banco.releaseConnection();
				banco = new Banco(servidor, dataBase, conectionString, driverCaminho,
						usuario, senha);

				if (procOuViewOuTrigger.equals("TRIGGER")) {
					ProceduresViewsTriggers proceduresViewsTriggers = new ProceduresViewsTriggers();
					// verificaSeTemSchema opens and releases its own connection, separate from
					// banco.
					String retorno = proceduresViewsTriggers
							.verificaSeTemSchema(servidor, dataBase, conectionString,
									driverCaminho, usuario, senha, "TRIGGER");

					if (retorno.equals("TEM_SCHEMA")) {
						// sysobjects.uid is matched to sys.schemas.schema_id, so a trigger trg_x
						// in schema sales becomes "sales.trg_x".
						banco
								.setResultSet(
										"select so.*, sc.name schemaName from sysobjects so, sys.schemas sc where so.uid = sc.schema_id and xtype = 'tr' order by name");
						rs = banco.getResultSet();

						while (rs.next()) {
							array.add(rs.getString("schemaName") + "." + rs.getString(1));
						}

					} else {

						banco.releaseConnection();
						banco = new Banco(servidor, dataBase, conectionString, driverCaminho,
								usuario, senha);
						// Bare names only: column 1 of sysobjects is taken as the object name,
						// with no schema prefix.
						sql = "select * from sysobjects where xtype = '" + tipo
								+ "' order by name";

						banco.setResultSet(sql);
						rs = banco.getResultSet();

						while (rs.next())
							array.add(rs.getString(1)); // nome do sysobject

					}
				} else {

					banco.releaseConnection();
					banco = new Banco(servidor, dataBase, conectionString, driverCaminho,
							usuario, senha);
					sql = "select * from sysobjects where xtype = '" + tipo
							+ "' order by name";

					banco.setResultSet(sql);
					rs = banco.getResultSet();

					while (rs.next())
						array.add(rs.getString(1)); // nome do sysobject
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new Exception(
					" Erro ! Verifique se o número da porta é mesmo o padrão 1433 ou outro, \r\n"
							+ " verifique se o nome da database, servidor, usuario e senha estão "
							+ "corretos ! Erro de configuração da conexão" + e.getMessage()
							+ " - getNomeProceduresViewsTriggersMSSqlServer()");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(
					" Erro ! Verifique se o caminho do driver informado na tela está correto ! "
							+ e.getMessage() + " - getNomeProceduresViewsTriggersMSSqlServer()");
		} finally {
			// The result set, statement and connection are released in that order. An exception
			// thrown here replaces any exception already leaving the try block.
			try {
				if (banco != null) {
					banco.releaseResultSet();
					banco.releaseStatement();
					banco.releaseConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new Exception(
						" Erro no metodo getNomeProceduresViewsTriggersMSSqlServer() - 4"
								+ e.getMessage());
			}
		}

		return (String[]) array.toArray(new String[0]);
	}

	/**
	 * MySQL counterpart: queries INFORMATION_SCHEMA limited to database() and reads ROUTINE_NAME,
	 * TABLE_NAME or TRIGGER_NAME depending on the kind. Names come back without a schema prefix,
	 * in the order the server returns them. An unknown kind passes an empty query string.
	 */
	public String[] getNomeProceduresViewsTriggersMySql(String servidor, String dataBase,
														String conectionString, String driverCaminho, String usuario, String senha,
			String procOuViewOuTrigger) throws Exception {
		ArrayList array = new ArrayList();
		Banco banco = null;
		ResultSet rs = null;
		String tipo = "";

		try {
			if (procOuViewOuTrigger.equals("PROCEDURE"))
				tipo = "SELECT * FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = database() AND ROUTINE_TYPE = 'PROCEDURE';";
			else if (procOuViewOuTrigger.equals("VIEW"))
				tipo = "SELECT * FROM INFORMATION_SCHEMA.VIEWS  WHERE TABLE_SCHEMA = database();";
			else if (procOuViewOuTrigger.equals("TRIGGER"))
				tipo = "SELECT * FROM INFORMATION_SCHEMA.TRIGGERS WHERE TRIGGER_SCHEMA = database();";

			banco = new Banco(servidor, dataBase, conectionString, driverCaminho, usuario,
					senha);
			banco.setResultSet(tipo);
			rs = banco.getResultSet();

			while (rs.next()) {
				if (procOuViewOuTrigger.equals("PROCEDURE")) {
					array.add(rs.getString("ROUTINE_NAME"));
				} else if (procOuViewOuTrigger.equals("VIEW")) {
					array.add(rs.getString("TABLE_NAME"));
				} else if (procOuViewOuTrigger.equals("TRIGGER")) {
					array.add(rs.getString("TRIGGER_NAME"));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();

			throw new Exception(
					" Erro ! Verifique se o número da porta é mesmo o padrão 1433 ou outro, \r\n"
							+ " verifique se o nome da database, servidor, usuario e senha estão "
							+ "corretos ! Erro de configuração da conexão " + e.getMessage()
							+ " - " + "getNomeProceduresViewsTriggersMySql()");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

			throw new Exception(
					" Erro ! Verifique se o caminho do driver informado na tela está correto ! "
							+ e.getMessage() + " - getNomeProceduresViewsTriggersMySql()");
		} finally {
			try {
				if (banco != null) {
					banco.releaseResultSet();
					banco.releaseStatement();
					banco.releaseConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();

				throw new Exception(
						" Erro no metodo getNomeProceduresViewsTriggersMySql() - 4"
								+ e.getMessage());
			}
		}

		return (String[]) array.toArray(new String[0]);
	}

	// MySql
	public String[] getProcedureViewTriggerMySql(String servidor, String dataBase,
												 String procedureViewTrigger, String conectionString, String driverCaminho,
												 String usuario, String senha, String procOuViewOuTrigger) throws Exception {

		// Returns the definition of one MySQL object. A procedure yields one element taken from
		// SHOW CREATE PROCEDURE, a view yields the VIEW_DEFINITION of each matching row, and a
		// trigger yields an empty array.
		Banco banco = null;
		ArrayList array = new ArrayList();
		String tipo = "";
		ResultSet rs = null;

		// The procedure name goes through identificadorMySql and the view or trigger name through
		// literalMySql, so quotes or backticks in a name stay part of it; dataBase is inserted as
		// given.
		if (procOuViewOuTrigger.equals("PROCEDURE"))
			tipo = "SHOW CREATE PROCEDURE " + dataBase + "."
					+ identificadorMySql(procedureViewTrigger);
		else if (procOuViewOuTrigger.equals("VIEW"))
			tipo = "SELECT * FROM INFORMATION_SCHEMA.VIEWS "
					+ " WHERE TABLE_SCHEMA = database() " + " AND TABLE_NAME='"
					+ literalMySql(procedureViewTrigger) + "';";
		else if (procOuViewOuTrigger.equals("TRIGGER"))
			tipo = "SELECT * FROM INFORMATION_SCHEMA.TRIGGERS WHERE TRIGGER_SCHEMA = database() AND TRIGGER_NAME='"
					+ literalMySql(procedureViewTrigger) + "';";

		try {
			banco = new Banco(servidor, dataBase, conectionString, driverCaminho, usuario,
					senha);

			banco.setResultSet(tipo);

			rs = banco.getResultSet();

			if (procOuViewOuTrigger.equals("PROCEDURE")) {
				// The result of next() is not checked. With no row, getString throws, the catch
				// below ends the loop, and an empty string is added.
				rs.next();
				int i = 1;
				String str = "";
				String valor;
				boolean continua = true;

				// procura a coluna que contem o texto de criacao da procedure
				while (continua) {
					// Scans columns from 1 upward until one contains the CREATE text; reading past
					// the last column throws and stops the loop. For example, if column 3 holds
					// "CREATE DEFINER=... PROCEDURE p()", i runs 1, 2, 3 and str takes that value.
					try {
						valor = rs.getString(i);

						if (valor != null) {
							if (valor.contains("CREATE DEFINER")
									|| valor.contains("CREATE PROCEDURE")) {
								str = valor;
								continua = false; // aqui parou
							}
						}

						i = i + 1;
					} catch (Throwable e) {

						continua = false;
						e.printStackTrace();
					}
				}

				// str is added even when no column matched, so a procedure that reaches this point
				// always yields exactly one element, possibly empty.
				array.add(str);
			} else {
				// Views add each row's VIEW_DEFINITION. Trigger rows are read but add nothing, so
				// triggers return an empty array.
				while (rs.next()) {
					if (procOuViewOuTrigger.equals("PROCEDURE"))
						array.add(rs.getString("ROUTINE_DEFINITION"));
					else if (procOuViewOuTrigger.equals("VIEW"))
						array.add(rs.getString("VIEW_DEFINITION"));
					else if (procOuViewOuTrigger.equals("TRIGGER"))
						; // para trigger nada e adicionado
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new Exception(
					" Erro no metodo getProcedureViewTriggerMySql() - 1 - "
							+ e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(
					" Erro no metodo getProcedureViewTriggerMySql() - 2 - "
							+ e.getMessage());
		} finally {
			try {
				if (banco != null) {
					banco.releaseCs();
					banco.releaseConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new Exception(
						" Erro no metodo getProcedureViewTriggerMySql() - 3 - "
								+ e.getMessage());
			}
		}

		return (String[]) array.toArray(new String[0]);
	}

	/**
	 * Escapes a value for a single-quoted MySQL string by doubling backslashes and then quotes:
	 * O'Brien becomes O''Brien and a\b becomes a\\b.
	 */
	private static String literalMySql(String valor) {
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Wraps a name in backticks and doubles any backtick inside it: my`proc becomes `my``proc`.
	 */
	private static String identificadorMySql(String nome) {
		return "`" + nome.replace("`", "``") + "`";
	}

	/**
	 * Runs sp_helptext for the named object and returns column 1 of each row, which is the
	 * definition text split across rows in server order.
	 */
	public String[] getProcedureViewTriggerMsSqlServer(String servidor, String dataBase,
													   String procedureViewTrigger, String conectionString, String driverCaminho,
													   String usuario, String senha) throws Exception {

		Banco banco = null;
		ArrayList array = new ArrayList();
		String sql = "";
		ResultSet rs = null;

		try {
			banco = new Banco(servidor, dataBase, conectionString, driverCaminho, usuario,
					senha);

			// Single quotes in the name are doubled so it stays one string literal; o'x becomes
			// 'o''x'.
			sql = "sp_helptext '" + procedureViewTrigger.replace("'", "''") + "'";
			banco.setCs(sql);

			CallableStatement cs = banco.getCs();
			rs = cs.getResultSet();

			while (rs.next()) {
				array.add(rs.getObject(1));
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new Exception(
					" Erro no metodo getProcedureViewTriggerMsSqlServer() - 3 - "
							+ e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(
					" Erro no metodo getProcedureViewTriggerMsSqlServer() - 3 - "
							+ e.getMessage());
		} finally {
			try {
				if (banco != null) {
					banco.releaseCs();
					banco.releaseConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new Exception(
						" Erro no metodo getProcedureViewTriggerMsSqlServer() - 3 - "
								+ e.getMessage());
			}
		}

		return (String[]) array.toArray(new String[0]);
	}

	/**
	 * Builds a map from each object name to its definition lines, opening one more connection per
	 * name. Any database type other than MY_SQL takes the SQL Server path. The first failure
	 * aborts the whole map.
	 */
	public HashMap getTodasProceduresViewsTriggers(String servidor, String dataBase,
												   String conectionString, String driverCaminho, String usuario, String senha,
			TextArea saida, String procOuViewOuTrigger, Banco.TIPO_BANCO_DE_DADOS tipoBancoDeDados)
			throws Exception {
		HashMap map = new HashMap();

		if (tipoBancoDeDados == Banco.TIPO_BANCO_DE_DADOS.MY_SQL) {
			String[] nomes = getNomeProceduresViewsTriggersMySql(servidor, dataBase,
					conectionString, driverCaminho, usuario, senha, procOuViewOuTrigger);

			for (int i = 0; i < nomes.length; i++) {
				map.put(nomes[i], getProcedureViewTriggerMySql(servidor, dataBase,
						nomes[i], conectionString, driverCaminho, usuario, senha,
						procOuViewOuTrigger));
			}
		} else {
			String[] nomes = getNomeProceduresViewsTriggersMSSqlServer(servidor, dataBase,
					conectionString, driverCaminho, usuario, senha, procOuViewOuTrigger);

			for (int i = 0; i < nomes.length; i++) {
				map.put(nomes[i], getProcedureViewTriggerMsSqlServer(servidor,
						dataBase, nomes[i], conectionString, driverCaminho, usuario,
						senha));
			}
		}

		return map;
	}

	/**
	 * Prints the sp_helptext lines of the object named in args[0], using fixed connection
	 * settings. With no argument, reading args[0] throws.
	 */
	public static void main(String[] args) throws Exception {
		ProceduresViewsTriggers proc = new ProceduresViewsTriggers();
		String conectionString = "jdbc:microsoft:sqlserver://dbserver.example:1434;DatabaseName=EXEMPLO_DB";
		String[] nomes = proc.getProcedureViewTriggerMsSqlServer("dbserver.example",
				"EXEMPLO_DB", args[0], conectionString,
				"com.microsoft.jdbc.sqlserver.SQLServerDriver", "sa", "password");

		for (int i = 0; i < nomes.length; i++) {
			System.out.println(nomes[i]);
		}
	}
	
	/**
	 * Returns "TEM_SCHEMA" when synonyms exist for the kind, or, for triggers, for user tables
	 * (xtype 'u'). Returns "NAO_TEM_SCHEMA" when only plain sysobjects rows exist, and
	 * "NENHUM_OBJETO_ENCONTRADO" when none do. Errors in the synonym probes are ignored, while
	 * errors in the plain query are rethrown.
	 */
	public String verificaSeTemSchema(String servidor, String dataBase,
			String conectionString, String driverCaminho, String usuario, String senha,
			String procOuViewOuTrigger) throws Exception {
		Banco banco = null;
		ArrayList array = new ArrayList();
		ResultSet rs = null;

		try {
			banco = new Banco(servidor, dataBase, conectionString, driverCaminho, usuario,
					senha);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(
					" Erro no metodo verificaSeTemSchema() - 3 - " + e.getMessage());
		}

		String tipo = "";

		if (procOuViewOuTrigger.equals("PROCEDURE"))
			tipo = "p";
		else if (procOuViewOuTrigger.equals("VIEW"))
			tipo = "v";
		else if (procOuViewOuTrigger.equals("TRIGGER"))
			tipo = "tr";

		// banco is set by now, because a failed connection rethrows above, so the finally can
		// release it without a null check; the finally also runs after each early return.
		try {
			// vou pegar os synonyms para nao ficar apenas com dbo
			try {
				banco.setResultSet("select * from sysobjects so, sys.synonyms ss "
						+ " where so.xtype = '" + tipo + "' and so.name = ss.name "
						+ " order by so.name");
				rs = banco.getResultSet();

				if (rs.next())
					return "TEM_SCHEMA";
			} catch (Exception e) {
			}

			if (array.size() == 0) {

				try {
					if (procOuViewOuTrigger.equals("TRIGGER")) {
						try {
							banco
									.setResultSet(
											"select * from sysobjects so, sys.synonyms ss  where so.xtype = 'u' and so.name = ss.name  order by so.name");
							rs = banco.getResultSet();

							if (rs.next())
								return "TEM_SCHEMA";
						} catch (Exception e) {
						}
					}

					// A new connection replaces the one used by the probes before the plain
					// sysobjects query runs.
					banco.releaseConnection();
					banco = new Banco(servidor, dataBase, conectionString, driverCaminho,
							usuario, senha);
					banco.setResultSet("select * from sysobjects where xtype = '" + tipo
							+ "' order by name");

					rs = banco.getResultSet();

					if (rs.next())
						return "NAO_TEM_SCHEMA";
				} catch (Exception e) {
					e.printStackTrace();
					throw new Exception(" Erro no metodo verificaSeTemSchema() - 5 - "
							+ e.getMessage());

				}

				return "NENHUM_OBJETO_ENCONTRADO";
			}

			return "NENHUM_OBJETO_ENCONTRADO";
		} finally {
			banco.releaseConnection();
		}
	}
}

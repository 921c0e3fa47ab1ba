package br.com.solvefen.andrehtgti2.geracargascripts.banco;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Camada responsavel pela conexao com o Banco de Dados e realizar a execucao de alguns comandos.
 * @see setConection para conectar ao servidor do banco de dados.
 * @see setResultSet para realizar um select.
 * @see getResultSet para obter o retorno do select.
 * @see setCs para realizar um comando no proprio dbms.
 * @see getCs para obter o retorno.
 */
public class Banco {
	
	/**
	 * Enumerado que informa o tipo de Banco de Dados.
	 * 
	 */
	public enum TIPO_BANCO_DE_DADOS{
		/*
		 * Informa que eh drive mysql.
		 */
		MY_SQL,
		/*
		 * Informa que eh drive mssql.
		 */
		MS_SQL_SERVER
	}
	
	/**
	 * Null until setConection succeeds. setResultSet and setCs before that throw
	 * NullPointerException.
	 */
	private Connection conection = null;
	private ResultSet resultSet = null;
	private CallableStatement cs = null;
	private Statement st = null;
	
	/**
	 * Leaves no connection; setConection must be called before any query.
	 */
	public Banco(){
		
	}
	
	/**
	 * Inicia a conexao com o Banco de Dados.
	 * Esse metodo inicia a conexao com base nos parametros informado.
	 * @param servidor Nome do Servidor.
	 * @param dataBase Nome do Banco de Dados.
	 * @param conectionString String de conexao JDBC.
	 * @param driverCaminho Nome da classe do Driver.
	 * @param usuario Nome do Usuario.
	 * @param senha Senha do usuario.
	 * @throws ClassNotFoundException caso a classe do Driver nao seja encontrada.
	 * @throws SQLException caso a conexao com o Banco de Dados falhe.
	 */
	public Banco(String servidor, String dataBase, String conectionString, String driverCaminho, String usuario, String senha) throws ClassNotFoundException, SQLException {
		setConection(servidor,dataBase,conectionString, driverCaminho, usuario, senha);
	}
	
	public void setConection(String servidor, String dataBase, String conectionString, String driverCaminho, String usuario, String senha) throws ClassNotFoundException, SQLException {
		Class.forName(driverCaminho);
		// Calling again replaces the held connection; release the previous one first.
		conection = DriverManager.getConnection(conectionString, usuario, senha);
	}

	public Connection getConnection() {
		return conection;
	}
	
	/**
	 * Libera a conexao com o Banco de Dados.
	 * @throws SQLException Caso ocorra alguma falha ao fechar a conexao com o Banco de Dados.
	 */
	public void releaseConnection() throws SQLException {
		// Does nothing without a connection. The field is not cleared, so getConnection still
		// returns the closed connection.
		if(conection != null){
			conection.close();
		}
	}
	
	/**
	 * Esse metodo realiza um comando select no banco de dados.
	 * @param query Comando SQL.
	 * @throws SQLException Caso ocorra algum problema ao tentar fazer o select, ou nao exista o objeto no
	 * Banco de Dados.
	 */
	public void setResultSet(String query) throws SQLException {
		// Overwrites the previous Statement and ResultSet. Release both before the next query. In
		// JDBC, closing the Statement also closes its ResultSet.
		st = conection.createStatement();
		resultSet = st.executeQuery(query);
	}
	
	/**
	 * Obtem os dados do resultado de um comando select executado pela funcao.
	 * @see setResultSet
	 * @return Obtem o resultado do comando select.
	 */
	public ResultSet getResultSet(){
		// Null before the first setResultSet.
		return this.resultSet;
	}
	
	/**
	 * Fecha o ResultSet obtido no ultimo select.
	 * @throws SQLException Caso ocorra alguma falha ao fechar o ResultSet.
	 */
	public void releaseResultSet() throws SQLException {
		if(resultSet != null){
			resultSet.close();
		}
	}
	
	/**
	 * Fecha o Statement usado no ultimo select.
	 * @throws SQLException Caso ocorra alguma falha ao fechar o Statement.
	 */
	public void releaseStatement() throws SQLException {
		if(st != null){
			st.close();
		}
	}
	
	/**
	 * Esse metodo executa uma Stored Procedure no proprio banco de dados.
	 * Caso a Stored Procedure retorne algum dado deve ser feito um getCs().
	 * @param query Comando SQL.
	 * @throws SQLException Caso ocorra algum problema na execucao da Stored Procedure,
	 * ou o objeto nao existe no banco de dados.
	 */
	public void setCs(String query) throws SQLException {
		// Overwrites the previous CallableStatement; call releaseCs before the next call. Results
		// are read afterwards through getCs.
		cs = conection.prepareCall(query);
		cs.execute();
	}
	
	/**
	 * Obtem o resultado caso a Stored Procedure retorne alguma informacao,
	 * devera ser feito um getCs() para obter o resultado.
	 * @see setCs
	 * @return Obtem um CallableStatement.
	 */
	public CallableStatement getCs(){
		return this.cs;
	}
	
	/**
	 * Fecha o CallableStatement da ultima Stored Procedure executada.
	 * @throws SQLException Caso ocorra alguma falha ao fechar o CallableStatement.
	 */
	public void releaseCs() throws SQLException {
		if(cs != null){
			cs.close();
		}
	}
}

package br.com.solvefen.andrehtgti2.geracargascripts.tos;

/**
 * Dados de uma coluna de tabela, lidos por GeraCreateTable para montar o CREATE TABLE.
 */
public interface ITOTabela {

	String getNome();

	String getTipo();

	int getTamanho();

	boolean isNullable();

	boolean isPk();

	int getNumerico();

	int getDecimos();

	String getIdentity();

	String getDefaults();
}

package br.com.solvefen.andrehtgti2.geracargascripts.tos;

/**
 * Guarda os dados de uma coluna: nome, tipo, tamanho, se aceita nulo, se e chave primaria,
 * precisao (numerico) e escala (decimos) dos numeros, identity ("YES" quando auto incremento) e o
 * valor padrao (null quando nao ha).
 */
public abstract class ATOTabela implements ITOTabela {

	private String nome;
	private String tipo;
	private int tamanho;
	private boolean nullable;
	private boolean pk;
	private int numerico;
	private int decimos;
	private String identity;
	private String defaults;

	public ATOTabela(String nome, String tipo, int tamanho, boolean nullable,
			boolean pk, int numerico, int decimos, String identity,
			String defaults) {
		this.nome = nome;
		this.tipo = tipo;
		this.tamanho = tamanho;
		this.nullable = nullable;
		this.pk = pk;
		this.numerico = numerico;
		this.decimos = decimos;
		this.identity = identity;
		this.defaults = defaults;
	}

	public String getNome() {
		return nome;
	}

	public String getTipo() {
		return tipo;
	}

	public int getTamanho() {
		return tamanho;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isPk() {
		return pk;
	}

	public int getNumerico() {
		return numerico;
	}

	public int getDecimos() {
		return decimos;
	}

	public String getIdentity() {
		return identity;
	}

	public String getDefaults() {
		return defaults;
	}
}

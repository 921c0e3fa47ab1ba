package br.com.valnenex.gen.err;

/**
 * Excecao verificada da aplicacao: guarda a causa original e a mensagem.
 */
public class GenericException extends Exception {

	public GenericException(Throwable causa, String mensagem) {
		super(mensagem, causa);
	}
}

/*
 * Builds an ATOTabela that also implements ITOTabela, passing nome, tipo, tamanho, nullable, pk,
 * numerico, decimos, identity and defaults unchanged to its constructor, with no members of its
 * own.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.banco;

import br.com.solvefen.andrehtgti2.geracargascripts.tos.ATOTabela;
import br.com.solvefen.andrehtgti2.geracargascripts.tos.ITOTabela;

/** 
 * Para mais informações veja a classe "ATOTabela.java"
 */
public class TOTabela extends ATOTabela implements ITOTabela {

	public TOTabela(String nome, String tipo, int tamanho, boolean nullable,
			boolean pk, int numerico, int decimos, String identity,
			String defaults) {
		super(nome, tipo, tamanho, nullable, pk, numerico, decimos, identity,
				defaults);
	}
	
}

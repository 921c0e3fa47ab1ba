package br.com.solvefen.andrehtgti2.geracargascripts.tela.main;

/**
 * Titulo do programa, usado no carimbo dos arquivos gerados.
 */
public class TelaAHT {
	public static String tituloTela = Constantes.NOME_PROGRAMA;
}

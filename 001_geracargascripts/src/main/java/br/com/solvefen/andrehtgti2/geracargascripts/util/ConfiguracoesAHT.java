package br.com.solvefen.andrehtgti2.geracargascripts.util;

/**
 * This is a compile-time constant, so classes that read it must be recompiled after a change.
 */
public class ConfiguracoesAHT {
	/**Passar para true caso queira que mostre toda informação de debug do sistema*/
	public static final boolean DEBUG_MODE = false;
}

package br.com.valnenex.gen.util;

import java.math.BigDecimal;

/**
 * Taxa interna de retorno, em percentual a cada 30 dias, de um fluxo de parcelas contado a partir
 * de uma data de inicio: a taxa i em que a soma de parcela / (1 + i/100)^(dias/30) iguala o valor
 * financiado.
 */
public class TaxaInternaRetorno {

	private static final BigDecimal PRECISAO = new BigDecimal("0.000001");

	private BigDecimal valorFinanciado;
	private BigDecimal[] parcelas;
	/** dias de cada vencimento desde o inicio, divididos por 30: o expoente do desconto */
	private BigDecimal[] expoentes;

	private TaxaInternaRetorno(ManipulaJavaUtilDate inicio, BigDecimal valorFinanciado,
			BigDecimal[] parcelas, ManipulaJavaUtilDate[] vencimentos) {
		this.valorFinanciado = valorFinanciado;
		this.parcelas = parcelas;
		expoentes = new BigDecimal[parcelas.length];
		for (int i = 0; i < parcelas.length; i++) {
			int dias = ManipulaJavaUtilDate.numeroDiasCorridosEntre(inicio, vencimentos[i], true, false);
			expoentes[i] = CalculoMat.divide(new BigDecimal(dias), 30);
		}
	}

	public static TaxaInternaRetorno getInstance(ManipulaJavaUtilDate inicio, BigDecimal valorFinanciado,
			BigDecimal[] parcelas, ManipulaJavaUtilDate[] vencimentos) {
		return new TaxaInternaRetorno(inicio, valorFinanciado, parcelas, vencimentos);
	}

	public BigDecimal calcularTir() {
		// menor fica com taxas de residuo positivo e maior com as demais; a taxa dobra a partir
		// de 1% ate o residuo deixar de ser positivo, e a bissecao segue entre as duas.
		BigDecimal menor = CalculoMat.ZERO;
		BigDecimal maior = CalculoMat.getBigDecimal("1");
		int cont;
		for (cont = 0; CalculoMat.ehMaior(residuo(maior), 0) && cont < 100; cont++) {
			menor = maior;
			maior = CalculoMat.multiplica(maior, 2);
		}

		BigDecimal chute = maior;
		BigDecimal teste = residuo(chute);
		for (cont = 0; CalculoMat.ehMaior(CalculoMat.abs(teste), PRECISAO)
				&& CalculoMat.ehMaiorZero(CalculoMat.subtrai(maior, menor)) && cont < 10000; cont++) {
			chute = CalculoMat.divide(CalculoMat.adiciona(menor, maior), 2);
			teste = residuo(chute);
			if (CalculoMat.ehMaior(teste, 0))
				menor = chute;
			else
				maior = chute;
		}
		return chute;
	}

	private BigDecimal residuo(BigDecimal taxa) {
		BigDecimal fator = CalculoMat.adiciona(CalculoMat.divide(taxa, 100), 1);
		BigDecimal soma = CalculoMat.ZERO;
		for (int i = 0; i < parcelas.length; i++) {
			soma = CalculoMat.adiciona(soma, CalculoMat.divide(parcelas[i], CalculoMat.potencia(fator, expoentes[i])));
		}
		return CalculoMat.subtrai(soma, valorFinanciado);
	}
}

/*
 * Checks CalculaCET's annual CET against an independent computation in double. cetEsperado uses
 * bisection to find the yearly rate that discounts the installments back to the amount, using
 * actual days / 365. The cases cover a single installment with an exact 10% answer, first guesses
 * that are too high or too low, and a leading installment with nothing financed.
 */
package br.com.valnenex.gen.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class CalculaCETTest {

	/**
	 * Shared date builder, also imported statically by the subsidy and IRR tests. The month is
	 * 1-based.
	 */
	static Date data(int ano, int mes, int dia) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(ano, mes - 1, dia);
		return cal.getTime();
	}

	static BigDecimal[] bd(String a, String b) {
		return new BigDecimal[] {new BigDecimal(a), new BigDecimal(b)};
	}

	/** CET em % ao ano de duas parcelas, pela formula, com bissecao em double. */
	static double cetEsperado(double liquido, double[] parcelas, int[] dias) {
		// Searches from 0 to 100, that is 0% to 10000% a year. Two hundred halvings shrink the
		// interval far below the 0.011 tolerance used.
		double baixo = 0, alto = 100;
		for (int k = 0; k < 200; k++) {
			double r = (baixo + alto) / 2, soma = 0;
			for (int i = 0; i < parcelas.length; i++)
				soma += parcelas[i] / Math.pow(1 + r, dias[i] / 365.0);
			// The discounted sum falls as r rises, so a sum above liquido means r is still too
			// low.
			if (soma > liquido) baixo = r; else alto = r;
		}
		return baixo * 100;
	}

	@Test
	public void parcelaUnicaDeUmAno() {
		// 1000 plus 100 of interest is paid after exactly 365 days (2023 is not a leap year): 1100
		// / 1000 gives 10%. compareTo ignores the result's scale.
		BigDecimal cet = new CalculaCET(data(2023, 1, 1), new BigDecimal("1000"), CalculoMat.ZERO, new BigDecimal("0.01"),
				new BigDecimal[] {new BigDecimal("1000")}, new BigDecimal[] {new BigDecimal("100")},
				new Date[] {data(2024, 1, 1)}).calculaCET();
		assertEquals(0, new BigDecimal("10").compareTo(cet));
	}

	@Test
	public void primeiroChuteAltoDemaisComTarifa() {
		// primeira parcela: (1100 + 5) / 1000 em 30 dias, chute de cerca de 237% ao ano
		BigDecimal cet = new CalculaCET(data(2024, 1, 1), new BigDecimal("2000"), new BigDecimal("5"), new BigDecimal("0.001"),
				bd("1000", "1000"), bd("100", "10"), new Date[] {data(2024, 1, 31), data(2024, 12, 31)}).calculaCET();
		// 01/01 to 31/01 is 30 days and to 31/12/2024 is 365. Each installment includes the fee of
		// 5: 1000 + 100 + 5 and 1000 + 10 + 5.
		double esperado = cetEsperado(2000, new double[] {1105, 1015}, new int[] {30, 365});
		assertEquals(esperado, cet.doubleValue(), 0.011);
		assertTrue(esperado < 100);
	}

	@Test
	public void primeiroChuteBaixoDemais() {
		// a primeira parcela rende 0,1% ao ano; a segunda puxa a taxa para cima
		BigDecimal cet = new CalculaCET(data(2024, 1, 1), new BigDecimal("2000"), CalculoMat.ZERO, new BigDecimal("0.001"),
				bd("1000", "1000"), bd("1", "500"), new Date[] {data(2024, 12, 31), data(2025, 2, 4)}).calculaCET();
		// 31/12/2024 is 365 days after the start and 04/02/2025 is 400.
		double esperado = cetEsperado(2000, new double[] {1001, 1500}, new int[] {365, 400});
		assertEquals(esperado, cet.doubleValue(), 0.011);
		assertTrue(esperado > 10);
	}

	@Test
	public void pulaParcelasSemValorFinanciadoNoChute() {
		// The first installment has nothing financed, no interest and falls on the start date. The
		// answer is still exactly the 10% of the single real installment.
		BigDecimal cet = new CalculaCET(data(2023, 1, 1), new BigDecimal("1000"), CalculoMat.ZERO, new BigDecimal("0.01"),
				bd("0", "1000"), bd("0", "100"), new Date[] {data(2023, 1, 1), data(2024, 1, 1)}).calculaCET();
		assertEquals(0, new BigDecimal("10").compareTo(cet));
	}
}

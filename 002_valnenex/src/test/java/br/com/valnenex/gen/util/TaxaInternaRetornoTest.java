/*
 * Checks TaxaInternaRetorno in two ways: by putting the returned rate back into the discount
 * formula, and with a zero-interest flow. It also pins the ManipulaJavaUtilDate day counts and
 * month shifts that supply the exponents.
 */
package br.com.valnenex.gen.util;

import static br.com.valnenex.gen.util.CalculaCETTest.data;
import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class TaxaInternaRetornoTest {

	static ManipulaJavaUtilDate dia(int ano, int mes, int d) {
		return ManipulaJavaUtilDate.getInstance(data(ano, mes, d));
	}

	@Test
	public void parcelasDescontadasNaTirSomamOFinanciado() {
		ManipulaJavaUtilDate inicio = dia(2024, 1, 10);
		BigDecimal[] parcelas = {new BigDecimal("400"), new BigDecimal("350.55"), new BigDecimal("420")};
		ManipulaJavaUtilDate[] venctos = {dia(2024, 2, 10), dia(2024, 3, 25), dia(2024, 5, 2)};
		double tir = TaxaInternaRetorno.getInstance(inicio, new BigDecimal("1000"), parcelas, venctos).calcularTir().doubleValue();
		// Counted from 10/01/2024: to 10/02 is 31 days, to 25/03 is 75 (February has 29 days) and
		// to 02/05 is 113.
		int[] dias = {31, 75, 113};
		double soma = 0;
		for (int i = 0; i < 3; i++)
			soma += parcelas[i].doubleValue() / Math.pow(1 + tir / 100, dias[i] / 30.0);
		// The installments add up to 1170.55, so the rate must be clearly positive while the
		// discounted sum returns to 1000 within 0.01.
		assertEquals(1000, soma, 0.01);
		assertTrue(tir > 2);
	}

	@Test
	public void semJurosATirEZero() {
		BigDecimal[] parcelas = {new BigDecimal("500"), new BigDecimal("500")};
		ManipulaJavaUtilDate[] venctos = {dia(2024, 2, 10), dia(2024, 3, 10)};
		// The installments sum to exactly the amount, so the residual at 1% is already negative.
		// The doubling loop never runs, and bisection narrows [0, 1] toward 0.
		BigDecimal tir = TaxaInternaRetorno.getInstance(dia(2024, 1, 10), new BigDecimal("1000"), parcelas, venctos).calcularTir();
		assertEquals(0, tir.doubleValue(), 1e-6);
	}

	@Test
	public void diasCorridosEMeses() {
		// With (true, false) the result is the plain difference: 30. A leap year gives 366,
		// reversed dates give -30, and counting both ends adds 1.
		assertEquals(30, ManipulaJavaUtilDate.numeroDiasCorridosEntre(dia(2024, 1, 1), dia(2024, 1, 31), true, false));
		assertEquals(366, ManipulaJavaUtilDate.numeroDiasCorridosEntre(dia(2024, 1, 15), dia(2025, 1, 15), true, false));
		assertEquals(-30, ManipulaJavaUtilDate.numeroDiasCorridosEntre(dia(2024, 1, 31), dia(2024, 1, 1), true, false));
		assertEquals(31, ManipulaJavaUtilDate.numeroDiasCorridosEntre(dia(2024, 1, 1), dia(2024, 1, 31), true, true));
		// 31/03 moved back one month is clamped to 29/02. The check packs year, month and day the
		// same way getChave does.
		ManipulaJavaUtilDate fev = dia(2024, 3, 31).retrocedeMes(1);
		assertEquals(2024 * 10000 + 2 * 100 + 29, fev.getAno() * 10000 + fev.getMes() * 100 + fev.getDia());
		// 31/01 moved forward one month lands in February (29/02), not in March.
		assertTrue(dia(2024, 1, 31).avancaUmMes().ehDoMesmoMes(dia(2024, 2, 1)));
	}
}

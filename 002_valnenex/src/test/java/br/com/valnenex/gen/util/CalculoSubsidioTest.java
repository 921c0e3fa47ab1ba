/*
 * Checks CalculoSubsidio on six installments of 1750 against 10000, starting 31/01/2024, with 80
 * of interest each month except the third. Expected values are recomputed in double. The
 * installments are discounted at the 1.5% bank rate per 30 days to give the subsidized financed
 * amount, and the subsidy is the gap to 10000. Each row's interest accrues on the running balance
 * over that row's own days. Further tests cover grace, rate equalization, the balloon coefficient
 * and the 360-day and month helpers.
 */
package br.com.valnenex.gen.util;

import static br.com.valnenex.gen.util.CalculaCETTest.data;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

public class CalculoSubsidioTest {

	static final int QTD = 6;
	static final Date INICIO = data(2024, 1, 31);
	static final Date[] VENCTOS = new Date[QTD];
	static final BigDecimal[] PARCELAS = new BigDecimal[QTD];
	static final BigDecimal[] JUROS = new BigDecimal[QTD];
	static {
		for (int i = 0; i < QTD; i++) {
			// The first due date is 29/02 (2024 is a leap year), then the 30th of March to July.
			// That gives 29, 59, 90, 120, 151 and 181 days from the start.
			VENCTOS[i] = data(2024, 2 + i, i == 0 ? 29 : 30);
			PARCELAS[i] = new BigDecimal("1750");
			// The zero interest at i == 2 makes that row's subsidy equal its whole subsidized
			// interest and its factor zero.
			JUROS[i] = new BigDecimal(i == 2 ? "0" : "80");
		}
	}

	static CalculoSubsidio subsidio(String taxaJuros, String tipoCarencia, String equalizaTaxa) {
		return new CalculoSubsidio(new BigDecimal("10000"), PARCELAS, new BigDecimal(taxaJuros), new BigDecimal("1.5"),
				QTD, INICIO, JUROS, VENCTOS, CalculoMat.ZERO, tipoCarencia, "M", equalizaTaxa);
	}

	/**
	 * Present value of the six installments at taxa percent per 30 days, with days / 30 as each
	 * exponent.
	 */
	static double valorPresente(double taxa, int[] dias) {
		double soma = 0;
		for (int i = 0; i < QTD; i++)
			soma += 1750 / Math.pow(1 + taxa / 100, dias[i] / 30.0);
		return soma;
	}

	@Test
	public void fluxoDoSubsidio() {
		CalculoSubsidio sub = subsidio("0.5", "N", "N");
		int[] dias = {29, 59, 90, 120, 151, 181};
		double financiadoSub = valorPresente(1.5, dias);
		assertEquals(financiadoSub, sub.getVlrFinanciadoSub().doubleValue(), 1e-6);
		assertEquals(10000 - financiadoSub, sub.getVlrSubsidio().doubleValue(), 1e-6);
		// The bank IRR equals the bank rate because the subsidized amount is the present value at
		// exactly 1.5%.
		assertEquals(1.5, sub.getTirBanco().doubleValue(), 1e-6);
		double saldo = financiadoSub;
		for (int i = 0; i < QTD; i++) {
			// Interest is (1.015^(gap / 30) - 1) times the balance, where gap is the days since
			// the previous due date or since the start.
			double juros = (Math.pow(1.015, (dias[i] - (i == 0 ? 0 : dias[i - 1])) / 30.0) - 1) * saldo;
			assertEquals(juros, sub.getArrayJurosSub()[i].doubleValue(), 1e-6);
			// The last row clears the whole balance, so the final balance is exactly zero. Earlier
			// rows amortize 1750 minus their interest.
			saldo -= i == QTD - 1 ? saldo : 1750 - juros;
			assertEquals(saldo, sub.getArraySldDevSub()[i].doubleValue(), 1e-6);
			// Each row's subsidy is the subsidized interest minus the contract interest of 80, or
			// of 0 in the third row.
			assertEquals(juros - 80 * (i == 2 ? 0 : 1), sub.getArrayVlrSub()[i].doubleValue(), 1e-6);
		}
		assertEquals(0, sub.getArraySldDevSub()[QTD - 1].signum());
		assertEquals(0, sub.getArrayFatorSub()[2].signum());
		// The factor is subsidized interest over contract interest, minus 1. With zero contract
		// interest the factor is 0 (checked just above).
		assertEquals(sub.getArrayJurosSub()[0].doubleValue() / 80 - 1, sub.getArrayFatorSub()[0].doubleValue(), 1e-9);
	}

	@Test
	public void carenciaAContaTrintaDiasPorParcela() {
		// vencto[0] menos um mes e 29/01, dois dias antes do inicio: 30 + 2 = 32 dias
		assertEquals(valorPresente(1.5, new int[] {32, 62, 92, 122, 152, 182}),
				subsidio("0.5", "A", "N").getVlrFinanciadoSub().doubleValue(), 1e-6);
	}

	@Test
	public void equalizaTaxaS() {
		CalculoSubsidio sub = subsidio("0.5", "N", "S");
		// With "S" the subsidized amount is 10000 divided by fatorSub, and fatorSub above 1 makes
		// it smaller than 10000.
		assertEquals(10000 / sub.getFatorSub().doubleValue(), sub.getVlrFinanciadoSub().doubleValue(), 1e-6);
		assertTrue(sub.getFatorSub().doubleValue() > 1);
		// sem taxa de juros os dois coeficientes saem da taxa do banco e nao ha subsidio
		assertEquals(0, subsidio("0", "N", "S").getVlrSubsidio().signum());
	}

	@Test
	public void balaoEntraNoCoeficiente() {
		// balao de 50% do financiado, prazo de 6 meses
		CalculoSubsidio sub = new CalculoSubsidio(new BigDecimal("10000"), PARCELAS, new BigDecimal("0.5"), new BigDecimal("1.5"),
				QTD, INICIO, JUROS, VENCTOS, new BigDecimal("5000"), "N", "M", "N");
		// With f = 1.015^6, the expected value is the usual payment coefficient i·f / (f - 1),
		// scaled by 1 - 0.5 / f to remove the present value of the 50% balloon.
		double f = Math.pow(1.015, 6);
		assertEquals((1 - 0.5 / f) * 0.015 * f / (f - 1), sub.getCoefSubTaxaBanco().doubleValue(), 1e-9);
	}

	@Test
	public void dias360EMesesEntre() {
		CalculoSubsidio sub = subsidio("0.5", "N", "N");
		// 15/01 to 10/03 is 2 * 30 + (10 - 15) = 55. A 31st counts as the 30th: 60 + (10 - 30) =
		// 40. From 30/01, 31/03 also counts as the 30th, giving 60.
		assertEquals(55, sub.dias360(data(2024, 1, 15), data(2024, 3, 10)));
		assertEquals(40, sub.dias360(data(2024, 1, 31), data(2024, 3, 10)));
		assertEquals(60, sub.dias360(data(2024, 1, 30), data(2024, 3, 31)));
		assertEquals(0, sub.dias360(data(2024, 3, 10), data(2024, 3, 10)));
		// Within one month the flag gives 1 when true and 0 when false. 31/01/2023 to 01/03/2024
		// is 14. Reversed dates or a null start give -1.
		assertEquals(1, CalculoSubsidio.mesesEntre(data(2024, 3, 1), data(2024, 3, 20), true));
		assertEquals(0, CalculoSubsidio.mesesEntre(data(2024, 3, 1), data(2024, 3, 20), false));
		assertEquals(14, CalculoSubsidio.mesesEntre(data(2023, 1, 31), data(2024, 3, 1), false));
		assertEquals(-1, CalculoSubsidio.mesesEntre(data(2024, 3, 20), data(2024, 3, 1), true));
		assertEquals(-1, CalculoSubsidio.mesesEntre(null, data(2024, 3, 1), true));
	}
}

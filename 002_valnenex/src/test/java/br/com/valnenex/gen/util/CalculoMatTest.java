/*
 * Pins CalculoMat's conversions between numbers and text (comma decimal in getString and
 * getBigDecimal, plain dot form in the XSD variants) and its truncation, rounding, division and
 * subtraction rules.
 */
package br.com.valnenex.gen.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class CalculoMatTest {

	@Test
	public void conversoesDeTexto() {
		// A dot as thousands separator and a comma as decimal mark give 1234.56.
		assertEquals(new BigDecimal("1234.56"), CalculoMat.getBigDecimal("1.234,56"));
		assertEquals("1234,5", CalculoMat.getString(new BigDecimal("1234.5")));
		assertEquals(new BigDecimal("1234.5"), CalculoMat.getBigDecimal(CalculoMat.getString(new BigDecimal("1234.5"))));
		// Unparseable text gives null from getBigDecimal and ZERO from getBigDecimalDef. The XSD
		// parser takes "1,5" as unparseable and also gives ZERO.
		assertNull(CalculoMat.getBigDecimal("abc"));
		assertNull(CalculoMat.getBigDecimal("abc", 2));
		assertEquals(CalculoMat.ZERO, CalculoMat.getBigDecimalDef("abc"));
		assertEquals(CalculoMat.ZERO, CalculoMat.getBigDecimalXSD("1,5"));
		assertEquals("1000", CalculoMat.getStringXSD(new BigDecimal("1E+3")));
		assertEquals("", CalculoMat.getString(null));
	}

	@Test
	public void truncaArredondaEDivide() {
		// trunca cuts toward zero (-1.239 to -1.23) and drops trailing zeros (2.5000001 to 2.5,
		// not 2.50).
		assertEquals(new BigDecimal("-1.23"), CalculoMat.trunca(new BigDecimal("-1.239"), 2));
		assertEquals(new BigDecimal("2.5"), CalculoMat.trunca(new BigDecimal("2.5000001"), 2));
		// 2.345 becomes 2.34, not 2.35: the tie goes to the even digit.
		assertEquals(new BigDecimal("2.34"), CalculoMat.arredonda(new BigDecimal("2.345"), 2));
		// 1/3 comes out with 15 decimal places, the last one raised to 4.
		assertEquals(new BigDecimal("0.333333333333334"), CalculoMat.divide(new BigDecimal("1"), new BigDecimal("3")));
		// The first element minus all the others: 10 - 2 - 3 = 5.
		assertEquals(new BigDecimal("5"), CalculoMat.subtrai(new BigDecimal[] {new BigDecimal("10"), new BigDecimal("2"), new BigDecimal("3")}));
		try {
			// A zero divisor written with scale, 0.00, still throws ArithmeticException.
			CalculoMat.divide(new BigDecimal("1"), new BigDecimal("0.00"));
			fail();
		} catch (ArithmeticException e) {
		}
	}
}

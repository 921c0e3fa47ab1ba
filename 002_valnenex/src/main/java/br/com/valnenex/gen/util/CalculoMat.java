/*
 * Static BigDecimal helpers for arithmetic, comparison and text conversion. Sums, differences,
 * products and quotients are truncated toward zero to 15 decimals by trunca, which then strips
 * trailing zeros through cortaZeroDec, so results carry no fixed scale. Most operations return
 * null when an operand is null, while comparisons return false instead. Powers go through double,
 * and text parsing treats ',' as the decimal separator and '.' as a thousands separator.
 */
package br.com.valnenex.gen.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;

public class CalculoMat {

	/**
	 * Scale to which arithmetic results are truncated.
	 */
	private static final int DECIMAIS = 15;

	
	public static final BigDecimal ZERO = new BigDecimal("0"); 
	
	/**
	 * True when the java.version property contains "1.4"; then toString skips toPlainString.
	 */
	private static boolean isJava4 = System.getProperty("java.version").indexOf("1.4") >= 0;

	
    private static boolean validaValores(BigDecimal val1, BigDecimal val2) {
        if (val1 == null)
			return false;
		if (val2 == null)
			return false;
		return true;
    }
    
    /**
     * A negative scale, as in 1E+2 with scale -2, is set to 0, giving 100 with scale 0.
     */
    private static BigDecimal checkScale(BigDecimal b) {
		if (b != null && b.scale() < 0) {
			return b.setScale(0);
		}
		return b;
	}

	public static String toString(BigDecimal b)
	{
		if (!isJava4)
			try {
				// Looked up by reflection so the class loads on runtimes without toPlainString,
				// which avoids exponent notation; any failure prints the stack trace and falls
				// back to toString.
				Method mtoPlainString = BigDecimal.class.getDeclaredMethod("toPlainString", null);
				return (String)mtoPlainString.invoke(b, null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		return b.toString();
	}
	
	/**
	 * Strips trailing zeros only when a separator is present: 12.3400 becomes 12.34, and 12.000
	 * becomes 12 once the bare separator is dropped, while 1200 stays 1200.
	 */
	public static BigDecimal cortaZeroDec(BigDecimal val) {
		if (val == null)
			return null;
		
		String str = toString(val);
		
		if (str.indexOf(",") > -1 || str.indexOf(".") > -1)
			while (str.endsWith("0")) {
				str = str.substring(0, str.length() - 1);
			}
		
		if (str.endsWith(".") || str.endsWith(","))
			str = str.substring(0,str.length()-1);
		
		return checkScale(new BigDecimal(str));
	}
	
	
	public static BigDecimal abs(BigDecimal val) {
		if (val == null)
			return null;
		return val.abs();
	}
	

	public static BigDecimal multiplica(BigDecimal val1, BigDecimal val2) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		// Truncates rather than rounds: 2 times 0.3333333333333337 is 0.6666666666666674, which
		// becomes 0.666666666666667.
		return CalculoMat.trunca(val1.multiply(val2), DECIMAIS);
	}

	/**
	 * Multiplica tres parametros.
	 * Formula  : val1 * (val2 * val3)
	 */
	public static BigDecimal multiplica(BigDecimal val1, BigDecimal val2,
			BigDecimal val3) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		if (val3 == null)
			return null;
		return CalculoMat.trunca(val1.multiply(val2.multiply(val3)), DECIMAIS);
	}

	/**
	 * Multiplica quatro parametros.
	 * Formula  : val1 * (val2 * (val3 * val4))
	 */
	public static BigDecimal multiplica(BigDecimal val1, BigDecimal val2,
			BigDecimal val3, BigDecimal val4) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		if (val3 == null)
			return null;
		if (val4 == null)
			return null;
		return CalculoMat.trunca(val1.multiply(val2.multiply(val3
				.multiply(val4))), DECIMAIS);
	}

	/**
	 * The product is truncated only for two or more elements; a single element is returned
	 * unchanged and an empty array yields null.
	 */
	public static BigDecimal multiplica(BigDecimal[] bigs) {
		if (bigs.length > 1) {
			BigDecimal produto = bigs[0];
			for (int i = 1; i < bigs.length; i++) {
				produto = produto.multiply(bigs[i]);
			}
			return CalculoMat.trunca(produto, DECIMAIS);
		} else if (bigs.length == 1)
			return bigs[0];
		return null;
	}

	/**
	 * The int passes through the double constructor, which is exact for every int value.
	 */
	public static BigDecimal multiplica(BigDecimal val1, int val2) {
		if (val1 == null)
			return null;
		return multiplica(val1, new BigDecimal((double) val2));
	}

	/**
	 * ROUND_DOWN cuts toward zero: -1.239 at two places gives -1.23.
	 */
	public static BigDecimal trunca(BigDecimal val, int dec) {
		if (val == null)
			return null;
		return cortaZeroDec(val.setScale(dec, BigDecimal.ROUND_DOWN));
	}

	/**
	 * Half-even rounding: 2.345 gives 2.34 and 2.355 gives 2.36 at two places.
	 */
	public static BigDecimal arredonda(BigDecimal val, int dec) {
		if (val == null)
			return null;
		return cortaZeroDec(val.setScale(dec, BigDecimal.ROUND_HALF_EVEN));
	}

	
	/**
	 * The quotient is rounded away from zero (BigDecimal.ROUND_UP) at 15
	 * places: 1 / 3 gives 0.333333333333334. A zero divisor throws at any scale, because compareTo
	 * ignores scale.
	 */
	public static BigDecimal divide(BigDecimal val1, BigDecimal val2) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		if (val2.compareTo(ZERO) == 0)
			throw new ArithmeticException("/ by zero");
		// The quotient already has scale 15, so trunca only strips trailing zeros: 1 / 4 gives
		// 0.25.
		return CalculoMat.trunca(val1.divide(val2, DECIMAIS, BigDecimal.ROUND_UP), DECIMAIS);
	}

	public static BigDecimal divide(BigDecimal val1, int val2) {
		if (val1 == null)
			return null;
		if (val2 == 0)
			throw new ArithmeticException("/ by zero");
		return divide(val1, new BigDecimal((double) val2));
	}

	public static BigDecimal adiciona(BigDecimal val1, BigDecimal val2) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		return CalculoMat.trunca(val1.add(val2), DECIMAIS);
	}

	/**
	 * Adiciona tres parametros.
	 * @param val1
	 * @param val2
	 * @param val3
	 * @return java.math.BigDecimal
	 */
	public static BigDecimal adiciona(BigDecimal val1, BigDecimal val2,
			BigDecimal val3) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		if (val3 == null)
			return null;
		// Exact BigDecimal addition makes the grouping irrelevant; only the final sum is
		// truncated.
		return CalculoMat.trunca(val3.add(val1.add(val2)), DECIMAIS);
	}

	/**
	 * Adiciona quatro parametros.
	 * 
	 * @param val1
	 * @param val2
	 * @param val3
	 * @param val4
	 * @return java.math.BigDecimal
	 */
	public static BigDecimal adiciona(BigDecimal val1, BigDecimal val2,
			BigDecimal val3, BigDecimal val4) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		if (val3 == null)
			return null;
		if (val4 == null)
			return null;
		return CalculoMat.trunca(val4.add(val3.add(val1.add(val2))), DECIMAIS);
	}

	/**
	 * A null after the first element makes the result null; a single element is returned
	 * untruncated and an empty array yields null.
	 */
	public static BigDecimal adiciona(BigDecimal[] bigs) {
		if (bigs.length > 1) {
			BigDecimal soma = bigs[0];
			for (int i = 1; i < bigs.length; i++) {
				if (bigs[i] == null)
					return null;
				soma = soma.add(bigs[i]);
			}
			return CalculoMat.trunca(soma, DECIMAIS);
		} else if (bigs.length == 1)
			return bigs[0];
		return null;
	}

	public static BigDecimal adiciona(BigDecimal val1, int val2) {
		if (val1 == null)
			return null;
		return adiciona(val1, new BigDecimal((double) val2));
	}

	public static BigDecimal subtrai(BigDecimal val1, BigDecimal val2) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		return CalculoMat.trunca(val1.subtract(val2), DECIMAIS);
	}

	/**
	 * Subtrai 3parametros.
	 * Formula  : val1 - (val2 + val3)
	 */
	public static BigDecimal subtrai(BigDecimal val1, BigDecimal val2,
			BigDecimal val3) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		if (val3 == null)
			return null;
		return CalculoMat.trunca(val1.subtract(val2.add(val3)), DECIMAIS);
	}

	/**
	 * Subtrai 4parametros.
	 * Formula  : val1 - (val2 + (val3 + val4))
	 */
	public static BigDecimal subtrai(BigDecimal val1, BigDecimal val2,
			BigDecimal val3, BigDecimal val4) {
		if (val1 == null)
			return null;
		if (val2 == null)
			return null;
		if (val3 == null)
			return null;
		if (val4 == null)
			return null;
		return CalculoMat.trunca(val1.subtract(val2.add(val3.add(val4))),
				DECIMAIS);
	}

	/**
	 * Subtracts the sum of all later elements from the first: {10, 2, 3} gives 5.
	 */
	public static BigDecimal subtrai(BigDecimal[] bigs) {
		if (bigs.length > 1) {
			BigDecimal soma = bigs[1];
			for (int i = 2; i < bigs.length; i++) {
				if (bigs[i] == null)
					return null;
				soma = soma.add(bigs[i]);
			}
			return CalculoMat.trunca(bigs[0].subtract(soma), DECIMAIS);
		} else if (bigs.length == 1)
			return bigs[0];
		return null;
	}

	public static BigDecimal potencia(BigDecimal val, BigDecimal exp) {
		if (val == null)
			return null;
		if (exp == null)
			return null;
		try {
			// Both operands become doubles, so precision is that of double. Double.toString may
			// give exponent form such as 1.0E-5, which BigDecimal accepts; NaN or infinity, e.g.
			// from Math.pow(-1, 0.5), makes the constructor throw, and the exception is rethrown
			// with both operands in its message.
			double ret = Math.pow(val.doubleValue(), exp.doubleValue());
			return trunca(new BigDecimal(Double.toString(ret)), DECIMAIS);
		} catch (NumberFormatException e) {
			throw new NumberFormatException("Math.pow("+val.doubleValue()+","+exp.doubleValue()+") "+e.getMessage());
		}
	}

	public static BigDecimal potencia(BigDecimal val, int exp) {
		if (val == null)
			return null;
		return potencia(val, new BigDecimal((double) exp));
	}

	public static double potencia(double val, double exp) {
		return Math.pow(val, exp);
	}

	public static boolean ehZero(BigDecimal val1) {
		if (val1 == null)
			return false;

		// compareTo ignores scale, so 0.00 counts as zero; null gives false.
		return  (val1.compareTo(ZERO) == 0);
	}

	public static boolean ehMaior(BigDecimal val1, BigDecimal val2) {
		// A null on either side gives false, so ehMaior and ehMenorIgual can both be false for the
		// same pair.
		if (!validaValores(val1, val2)) return false;

		return val1.compareTo(val2) > 0;
	}

	public static boolean ehMenor(BigDecimal val1, BigDecimal val2) {
		if (!validaValores(val1, val2)) return false;

		return val1.compareTo(val2) < 0;
	}

	public static boolean ehIgual(BigDecimal val1, BigDecimal val2) {
		if (!validaValores(val1, val2)) return false;

		return val1.compareTo(val2) == 0;
	}

	public static boolean ehMenorIgual(BigDecimal val1, BigDecimal val2) {
		if (!validaValores(val1, val2)) return false;

		// BigDecimal.compareTo returns only -1, 0 or 1, so != 1 means less than or equal.
		return val1.compareTo(val2) != 1;
	}

	public static boolean ehMaiorIgual(BigDecimal val1, BigDecimal val2) {
		if (!validaValores(val1, val2)) return false;

		return val1.compareTo(val2) != -1;
	}

	public static boolean ehMenorZero(BigDecimal val1) {
		if (val1 == null)
			return false;

		return  (val1.compareTo(ZERO) == -1);
	}

	public static boolean ehMaiorZero(BigDecimal val1) {
		if (val1 == null)
			return false;

		return  (val1.compareTo(ZERO) == 1);
	}

	public static boolean ehMenorIgualZero(BigDecimal val1) {

		// Unlike the other zero tests there is no null check, so a null argument throws
		// NullPointerException.
		return  (val1.compareTo(ZERO) != 1);
	}

	public static boolean ehMaiorIgualZero(BigDecimal val1) {
		if (val1 == null)
			return false;

		return  (val1.compareTo(ZERO) != -1);
	}

	public static boolean ehIgual(BigDecimal val1, int val2) {
		if (val1 == null)
			return false;
		return ehIgual(val1, new BigDecimal((double) val2));
	}

	public static boolean ehMenor(BigDecimal val1, int val2) {
		if (val1 == null)
			return false;
		return ehMenor(val1, new BigDecimal((double) val2));
	}

	public static boolean ehMaior(BigDecimal val1, int val2) {
		if (val1 == null)
			return false;
		return ehMaior(val1, new BigDecimal((double) val2));
	}

	public static boolean ehMenorIgual(BigDecimal val1, int val2) {
		if (val1 == null)
			return false;
		return ehMenorIgual(val1, new BigDecimal((double) val2));
	}

	public static boolean ehMaiorIgual(BigDecimal val1, int val2) {
		if (val1 == null)
			return false;
		return ehMaiorIgual(val1, new BigDecimal((double) val2));
	}

	/**
	 * Gera Big decimal com uma scala especifica aplicando arredondamento
	 * 
	 * @param valor
	 * @param scala
	 * @return BigDecimal
	 */
	public static BigDecimal getBigDecimal(String valor, int scala) {
		if (valor == null)
			return null;

		BigDecimal v = CalculoMat.getBigDecimal(valor);
		if (v == null)
			return null;
		// Parses comma text, then rounds half-even: "1,235" at scale 2 gives 1.24.
		return v.setScale(scala, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Gera Big decimal a partir de texto com virgula como separador decimal
	 * 
	 * @param valor
	 * @return BigDecimal, ou null se o texto for invalido
	 */
	public static BigDecimal getBigDecimal(String valor) {

		if (valor == null)
			return null;

		// ',' becomes the decimal point and every '.' is dropped, so "1.234,56" parses as 1234.56
		// but "1.5" parses as 15.
		char[] lista = valor.trim().toCharArray();
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < lista.length; i++) {
			if (lista[i] == ',') {
				sb.append('.');
			} else if (lista[i] == '.') {
				// separador de milhar e ignorado
			} else {
				sb.append(lista[i]);
			}
		}
		// Empty or non-numeric text makes the constructor throw, which is caught and turned into
		// null.
		try {

			if (sb.equals(""))
				return null;

			return new BigDecimal(sb.toString());

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gera Big decimal preservando uma scala especifica aplicando um truncate
	 * 
	 * @param valor
	 * @param escala
	 * @return BigDecimal
	 */
	public static BigDecimal getBigDecimal(BigDecimal valor, int escala) {
		if (valor == null)
			return null;

		// After truncation the value has at most escala decimals, so setScale needs no rounding;
		// it restores the zeros trunca stripped: 1.50009 at scale 4 gives 1.5, then 1.5000.
		return CalculoMat.trunca(valor, escala).setScale(escala);
	}

	/**
	 * Gera Big decimal com uma scala especifica aplicando o arredondamento informado
	 * 
	 * @param valor
	 * @param scala
	 * @param tipoArredondamento
	 * @return BigDecimal
	 */
	public static BigDecimal getBigDecimal(BigDecimal valor, int scala,
			int tipoArredondamento) {
		if (valor == null)
			return null;

		// Rounding follows the caller's mode; with ROUND_UNNECESSARY it throws if digits would be
		// lost.
		return valor.setScale(scala, tipoArredondamento);
	}

	/**
	 * Gera Big decimal a partir de texto; retorna ZERO se o texto for invalido
	 * 
	 * @param valor
	 * @return BigDecimal
	 */
	public static BigDecimal getBigDecimalDef(String valor) {
		if (valor == null)
			return null;
		// Null text returns null rather than ZERO; only unparsable text falls back to ZERO.
		BigDecimal a = CalculoMat.getBigDecimal(valor);
		return a == null ? ZERO : a;
	}

	/**
	 * Gera String com virgula como separador decimal
	 * 
	 * @param valor
	 * @return String
	 */
	public static String getString(BigDecimal valor) {
		if (valor == null)
			return "";
		// Every '.' becomes ',', with no thousands grouping: 1234.5 gives "1234,5", which
		// getBigDecimal reads back as 1234.5.
		return toString(valor).replace('.', ',');
	}

	/**
	 * Gera Big decimal a partir de texto com ponto decimal; retorna ZERO se vazio ou invalido
	 * 
	 * @param valor
	 * @return BigDecimal
	 */
	public static BigDecimal getBigDecimalXSD(String valor) {
		BigDecimal a = ZERO;
		try {
			// Standard BigDecimal syntax with '.' as the decimal point; comma text such as "1,5"
			// fails and leaves ZERO.
			if ((valor != null) && (!valor.equals("")))
				a = new BigDecimal(valor);
		} catch (Exception e) {
		}
		return a;
	}

	/**
	 * Gera String com ponto decimal, sem notacao cientifica
	 * 
	 * @param valor
	 * @return String
	 */
	public static String getStringXSD(BigDecimal valor) {
		if (valor == null)
			return "";
		// Uses toPlainString where available, so 1E+3 prints as 1000 instead of in exponent form.
		return toString(valor);
	}

}

package br.com.valnenex.gen.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Guarda uma data (ano, mes de 1 a 12, dia), sem a hora, e faz contas e comparacoes por dia.
 */
public class ManipulaJavaUtilDate {

	private static final long MILIS_DIA = 24L * 60 * 60 * 1000;

	private int ano;
	private int mes;
	private int dia;

	private ManipulaJavaUtilDate(Calendar cal) {
		ano = cal.get(Calendar.YEAR);
		mes = cal.get(Calendar.MONTH) + 1;
		dia = cal.get(Calendar.DAY_OF_MONTH);
	}

	public static ManipulaJavaUtilDate getInstance(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		return new ManipulaJavaUtilDate(cal);
	}

	public int getAno() {
		return ano;
	}

	public int getMes() {
		return mes;
	}

	public int getDia() {
		return dia;
	}

	/**
	 * Dias corridos de inicio a fim, negativo quando fim e anterior. Com (true, false) e a
	 * diferenca simples: de 1 a 31 de janeiro sao 30. Contar os dois dias soma 1, nao contar
	 * nenhum subtrai 1.
	 */
	public static int numeroDiasCorridosEntre(ManipulaJavaUtilDate inicio, ManipulaJavaUtilDate fim,
			boolean contaPrimeiroDia, boolean contaUltimoDia) {
		int dias = (int) ((fim.getCalendarUTC().getTime().getTime() - inicio.getCalendarUTC().getTime().getTime()) / MILIS_DIA);
		if (contaPrimeiroDia && contaUltimoDia)
			dias++;
		else if (!contaPrimeiroDia && !contaUltimoDia)
			dias--;
		return dias;
	}

	/**
	 * Nova data n meses antes; o dia passa ao ultimo do mes quando este for mais curto.
	 */
	public ManipulaJavaUtilDate retrocedeMes(int n) {
		Calendar cal = getCalendarUTC();
		cal.add(Calendar.MONTH, -n);
		return new ManipulaJavaUtilDate(cal);
	}

	public ManipulaJavaUtilDate avancaUmMes() {
		return retrocedeMes(-1);
	}

	public boolean ehMaiorIgual(ManipulaJavaUtilDate outra) {
		return getChave() >= outra.getChave();
	}

	public boolean ehMenorQue(ManipulaJavaUtilDate outra) {
		return getChave() < outra.getChave();
	}

	public boolean ehDoMesmoMes(ManipulaJavaUtilDate outra) {
		return ano == outra.ano && mes == outra.mes;
	}

	private int getChave() {
		return ano * 10000 + mes * 100 + dia;
	}

	private Calendar getCalendarUTC() {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(ano, mes - 1, dia);
		return cal;
	}
}

/*
 * Runs the library end to end on made-up data. It builds a 12-installment loan of 1000 principal
 * each, with interest falling by 12 per month from 150. It computes and prints the CET and a
 * subsidy schedule for the same flow, row by row. It then gets and releases a connection from
 * PoolDB. The JNDI system properties must be set before acquireConnection, because PoolDB looks up
 * its DataSource through that initial context.
 */
import br.com.valnenex.db.PoolDB;
import br.com.valnenex.gen.util.CalculaCET;
import br.com.valnenex.gen.util.CalculoMat;
import br.com.valnenex.gen.util.CalculoSubsidio;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

/**
 * Exemplo de uso da biblioteca: um CET, um fluxo de subsidio e uma conexao do PoolDB. O
 * simple-jndi e um banco H2 em memoria fazem aqui o papel do servidor de aplicacao.
 */
public class ExemploValnenex {

	public static void main(String[] args) throws Exception {
		int qtdPar = 12;
		Date inicio = data(2024, 1, 15);
		Date[] venctos = new Date[qtdPar];
		BigDecimal[] financiado = new BigDecimal[qtdPar];
		BigDecimal[] juros = new BigDecimal[qtdPar];
		BigDecimal[] parcelas = new BigDecimal[qtdPar];
		for (int i = 0; i < qtdPar; i++) {
			// Month 2 + i reaches 13 at i = 11. Calendar is lenient by default, so that rolls over
			// to 15/01/2025.
			venctos[i] = data(2024, 2 + i, 15);
			financiado[i] = new BigDecimal("1000");
			// Interest runs 150, 138, ... down to 150 - 12 * 11 = 18 in the last month.
			juros[i] = new BigDecimal(String.valueOf(150 - 12 * i));
			parcelas[i] = CalculoMat.adiciona(financiado[i], juros[i]);
		}

		// The 5 is added to every installment, as the CET tests' expected values (1100 + 5) show.
		BigDecimal cet = new CalculaCET(inicio, new BigDecimal("12000"), new BigDecimal("5"),
				new BigDecimal("0.01"), financiado, juros, venctos).calculaCET();
		System.out.println("CET (% ao ano): " + CalculoMat.toString(cet));

		// The ZERO argument is the balloon amount; "N" in the tenth and twelfth positions selects
		// no grace period and no rate equalization, as in CalculoSubsidioTest.
		CalculoSubsidio sub = new CalculoSubsidio(new BigDecimal("12000"), parcelas, new BigDecimal("0.5"),
				new BigDecimal("1.5"), qtdPar, inicio, juros, venctos, CalculoMat.ZERO, "N", "M", "N");
		// Rounding to 2 and 6 places is for display only; the object keeps full precision.
		System.out.println("Subsidio: " + CalculoMat.toString(CalculoMat.arredonda(sub.getVlrSubsidio(), 2)));
		System.out.println("TIR do banco (% a cada 30 dias): " + CalculoMat.toString(CalculoMat.arredonda(sub.getTirBanco(), 6)));
		System.out.println("parcela\tjuros\tamortizacao\tsaldo\tfator\tsubsidio");
		for (int i = 0; i < qtdPar; i++) {
			System.out.println((i + 1) + "\t" + d2(sub.getArrayJurosSub()[i]) + "\t" + d2(sub.getArrayAmortizacaoSub()[i])
					+ "\t" + d2(sub.getArraySldDevSub()[i]) + "\t" + d2(sub.getArrayFatorSub()[i]) + "\t" + d2(sub.getArrayVlrSub()[i]));
		}

		// Writes a simple-jndi property file for an in-memory H2 database. The name "exemplo"
		// later reaches jdbc/EXEMPLO because PoolDB upper-cases it, as PoolDBTest shows.
		File raiz = new File(System.getProperty("java.io.tmpdir"), "valnenex-jndi");
		new File(raiz, "jdbc").mkdirs();
		FileWriter fw = new FileWriter(new File(raiz, "jdbc/EXEMPLO.properties"));
		fw.write("type=javax.sql.DataSource\ndriver=org.h2.Driver\nurl=jdbc:h2:mem:EXEMPLO\nuser=sa\npassword=\n");
		fw.close();
		// Selects simple-jndi as the initial context, roots it at the folder, uses "/" as the
		// separator and mounts it under java:comp/env.
		System.setProperty("java.naming.factory.initial", "org.osjava.sj.SimpleJndiContextFactory");
		System.setProperty("org.osjava.sj.root", raiz.getAbsolutePath());
		System.setProperty("org.osjava.sj.delimiter", "/");
		System.setProperty("org.osjava.sj.space", "java:comp/env");

		Connection con = PoolDB.acquireConnection("exemplo");
		System.out.println("PoolDB conectou em: " + con.getMetaData().getDatabaseProductName() + " / " + con.getCatalog());
		// releaseConnection closes the connection, as PoolDBTest checks with isClosed.
		PoolDB.releaseConnection("exemplo", con);
	}

	private static Date data(int ano, int mes, int dia) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time and milliseconds, so the date is exactly midnight. The
		// 1-based month is then turned into Calendar's 0-based one.
		cal.clear();
		cal.set(ano, mes - 1, dia);
		return cal.getTime();
	}

	private static String d2(BigDecimal valor) {
		return CalculoMat.toString(CalculoMat.arredonda(valor, 2));
	}
}

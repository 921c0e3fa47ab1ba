/*
 * Computes an interest subsidy for a loan. From the financed amount, the installments, the client
 * and bank rates, the due dates and an optional balloon, the constructor derives a subsidised
 * financed value and the subsidy amount. It then builds a per-installment schedule of interest,
 * amortization and balance at the internal rate of return of that subsidised flow. All work runs
 * in the constructor in a fixed order: balloon share, period length and term come first because
 * the rate coefficients read them, then the coefficients, then the subsidised value, then the
 * schedule. Results are read back through getters, and dias360 and mesesEntre supply 30/360 day
 * and month counts.
 */
package br.com.valnenex.gen.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class CalculoSubsidio {
	/**
	 * Per-installment results filled by calculoFluxoSubsidio, each sized qtdPar; entries past the
	 * number of installment values stay null.
	 */
	private BigDecimal[] arrayAmortizacaoSub; 
	private BigDecimal[] arrayJurosSub;
	private BigDecimal[] arraySldDevSub;
	private BigDecimal[] arrayFatorSub;
	private BigDecimal[] arrayVlrSub;
	
	private BigDecimal vlrFinanciado;
	private BigDecimal vlrDiferido;
	/**
	 * Internal rate of the subsidised flow in percent, applied per 30 days of elapsed time; the
	 * schedule divides it by 100.
	 */
	private BigDecimal tirBanco;
	private BigDecimal coefSubTaxaJuros;
	private BigDecimal coefSubTaxaBanco;
	private BigDecimal fatorSub; 
	private BigDecimal vlrSubsidio;
	private int qtdPar;
	
	//	Valores do fluxo
	private BigDecimal vlrFinanciadoSub;
	private BigDecimal[] vlrParcela;
	private Date[] arrayDatVencto;
	private Date datInicio;
	private BigDecimal[] arrayJuros;
	private BigDecimal[] vlrBalao;
	
	private String tipoCarencia;
	private String periodicidade;
	/**
	 * Balloon total as a fraction of the financed value, e.g. 20000 over 100000 gives 0.2.
	 */
	private BigDecimal percBalao;
	private BigDecimal totalBalao;
	/**
	 * Term in periods on a 30/360 basis; it can be fractional.
	 */
	private BigDecimal prazo;
	/**
	 * Months per period from the periodicity code; 0 when the code is not M, B, T, S or A.
	 */
	private int periodicidadeInt;
	
	
	
	public CalculoSubsidio(BigDecimal vlrFinanciado, BigDecimal[] vlrParcela, BigDecimal taxaJuros, BigDecimal taxaBanco,
			int qtdPar, Date datInicio, BigDecimal[] arrayJuros, Date[] arrayDatVencto, BigDecimal vlrBalao
			, String tipoCarencia, String periodicidade, String equalizaTaxa) {
		
		// Gives the result fields defaults before the steps below overwrite them.
		inicial();
		
		this.vlrFinanciado = vlrFinanciado;
		this.datInicio = datInicio;
		this.arrayJuros = arrayJuros;
		this.arrayDatVencto = arrayDatVencto;
		this.qtdPar = qtdPar;
		this.vlrParcela = vlrParcela;
		this.tipoCarencia = tipoCarencia;
		this.periodicidade = periodicidade;
		
		this.totalBalao = vlrBalao;
		percBalao = calculaPercBalao(vlrFinanciado, totalBalao);
		periodicidadeInt = calculaPeriodicidade(periodicidade);
		// The last due date ends the term; an empty arrayDatVencto throws
		// ArrayIndexOutOfBoundsException.
		prazo = calculaPrazo(datInicio, arrayDatVencto[arrayDatVencto.length-1], periodicidadeInt);
		
		// A client rate that is zero or negative falls back to the bank rate, so both coefficients
		// come from the same rate.
		if(CalculoMat.ehMaiorZero(taxaJuros)) {
			this.coefSubTaxaJuros = calculaCoefTaxa(taxaJuros);	
		}
		else {
			this.coefSubTaxaJuros = calculaCoefTaxa(taxaBanco);	
		}
		
		this.coefSubTaxaBanco = calculaCoefTaxa(taxaBanco);	
		this.fatorSub = CalculoMat.divide(coefSubTaxaBanco, coefSubTaxaJuros);
		
		// Passes taxaBanco as the discount rate; the S branch reads both coefficients set above.
		this.vlrFinanciadoSub = calculaCustoSubsidio(vlrParcela, equalizaTaxa, taxaBanco);
		// Subsidy is the drop in financed value, e.g. 100000 - 95000 = 5000.
		this.vlrSubsidio = CalculoMat.subtrai(this.vlrFinanciado, vlrFinanciadoSub);
		
		
		calculoFluxoSubsidio();
	}

	/**
	 * With equalizaTaxa S the expression reduces to vlrFinanciado * coefSubTaxaJuros /
	 * coefSubTaxaBanco. Any other value gives the present value of the installments at the rate in
	 * percent, compounded per 30 elapsed days: at 1% and 60 days an installment is divided by
	 * 1.01^2. A null equalizaTaxa throws NullPointerException.
	 */
	private BigDecimal calculaCustoSubsidio(BigDecimal[] vlrParcela, String equalizaTaxa, BigDecimal taxaJuros) {
		BigDecimal subsidio = CalculoMat.ZERO;
		
		if(equalizaTaxa.equalsIgnoreCase("S")) {
			subsidio = CalculoMat.divide(vlrFinanciado, CalculoMat.adiciona(CalculoMat.subtrai(CalculoMat.divide(coefSubTaxaBanco, coefSubTaxaJuros), new BigDecimal(1)), 1));
		}
		else {
			int[] diasVencto = calculaDiasVencto(datInicio, arrayDatVencto, qtdPar,tipoCarencia);
			BigDecimal[] valorPresente = new BigDecimal[vlrParcela.length];
			BigDecimal taxa = CalculoMat.divide(taxaJuros,100);
			
			// One term per vlrParcela entry with its matching cumulative day count, so vlrParcela
			// must not be longer than qtdPar.
			for(int i = 0; i < vlrParcela.length; i++) {
				subsidio = CalculoMat.adiciona(subsidio, CalculoMat.divide(vlrParcela[i], CalculoMat.potencia(CalculoMat.adiciona(taxa, 1), CalculoMat.divide(new BigDecimal(diasVencto[i]), 30))));
			}
		}
		
		return subsidio;
	}
	
	/**
	 * Cumulative days from the start to each due date, one entry per installment.
	 */
	private int[] calculaDiasVencto(Date inicio, Date[] vencto, int qtdPar, String tipoCarencia) {
		int[] array = new int[qtdPar];
		
		// Grace type A: the first count is one period of 30-day months plus the count
		// numeroDiasCorridosEntre gives from one period before the first due date to the start;
		// later entries step by 30 days.
		if(tipoCarencia.equalsIgnoreCase("A")) {
			array[0] = (30 * periodicidadeInt) + ManipulaJavaUtilDate.numeroDiasCorridosEntre(ManipulaJavaUtilDate.getInstance(vencto[0]).retrocedeMes(periodicidadeInt), ManipulaJavaUtilDate.getInstance(inicio), true, false);
			for(int i=1; i < array.length; i++) {
				array[i] = array[i-1] + 30;
			}
		}
		else {
			// Other types use calendar days: start to first due date, then each gap between
			// consecutive due dates, so vencto needs at least qtdPar dates.
			array[0] = ManipulaJavaUtilDate.numeroDiasCorridosEntre(ManipulaJavaUtilDate.getInstance(inicio), ManipulaJavaUtilDate.getInstance(vencto[0]), true, false); 
			
			for(int i=1; i < array.length; i++) {
				array[i] = array[i-1] + ManipulaJavaUtilDate.numeroDiasCorridosEntre(ManipulaJavaUtilDate.getInstance(vencto[i-1]), ManipulaJavaUtilDate.getInstance(vencto[i]), true, false);
			}
		}
		
		
		return array;
	}

	/**
	 * Converts 30/360 days to periods: 15 Jan to 15 Jan of the next year is 360 days, which is 12
	 * monthly or 4 quarterly periods.
	 */
	private BigDecimal calculaPrazo(Date dataIni, Date dataFim, int periodicidadeInt) {
		return CalculoMat.divide(new BigDecimal(this.dias360(dataIni, dataFim)), CalculoMat.multiplica(new BigDecimal(30), periodicidadeInt));
	}

	private int calculaPeriodicidade(String periodicidade) {
		int meses = 0;
		
		if(periodicidade.equalsIgnoreCase("M"))
			meses = 1;
		else if(periodicidade.equalsIgnoreCase("B"))
			meses =2;
		else if(periodicidade.equalsIgnoreCase("T"))
			meses = 3;
		else if(periodicidade.equalsIgnoreCase("S"))
			meses = 6;
		else if(periodicidade.equalsIgnoreCase("A"))
			meses = 12;
		
		return meses;
	}

	/**
	 * Adds every balloon value; qtdPar does not affect the result.
	 */
	private BigDecimal calculaTotalBalao(BigDecimal[] vlrBalao, int qtdPar){
		BigDecimal total = CalculoMat.ZERO;
		
		for(int i = 0; i < vlrBalao.length; i++) {
			total = CalculoMat.adiciona(total, vlrBalao[i]);
		}
		
		return total;
	}
	
	
	/**
	 * Keeps the share at zero when the financed value is not positive, so there is no division by
	 * it.
	 */
	private BigDecimal calculaPercBalao(BigDecimal vlrFinanciado, BigDecimal totalBalao) {
		BigDecimal perc = CalculoMat.ZERO;
		
		if(CalculoMat.ehMaiorZero(vlrFinanciado))
			perc = CalculoMat.divide(totalBalao, vlrFinanciado);
		
		return perc;
	}

	private void calculoFluxoSubsidio() {
		BigDecimal sldDevedor = this.vlrFinanciadoSub;
		ManipulaJavaUtilDate dataAux = ManipulaJavaUtilDate.getInstance(datInicio);
		
		arrayJurosSub = new BigDecimal[qtdPar];
		arrayAmortizacaoSub = new BigDecimal[qtdPar];
		arraySldDevSub = new BigDecimal[qtdPar];
		arrayFatorSub = new BigDecimal[qtdPar];
		arrayVlrSub = new BigDecimal[qtdPar];
		
		int dias = 0;
		ArrayList arrayVlrParcelas = new ArrayList();
		ArrayList arrayVenctoParcelas = new ArrayList();
		
		// A single installment value is repeated for each of the qtdPar due dates; otherwise
		// values pair with due dates by index.
		if(vlrParcela.length == 1) {
     		for (int i = 0; i < qtdPar; i++) { 
     			arrayVlrParcelas.add(vlrParcela[0]);
     			arrayVenctoParcelas.add(ManipulaJavaUtilDate.getInstance(arrayDatVencto[i]));
     		}
  		}
		else {
			for (int i = 0; i < vlrParcela.length; i++) {
				arrayVlrParcelas.add(vlrParcela[i]);
				arrayVenctoParcelas.add(ManipulaJavaUtilDate.getInstance(arrayDatVencto[i]));
    		}
		}
		
		
		// The internal rate equates the subsidised value at the start date with the installment
		// flow, so amortizing at it drives the balance toward zero.
		TaxaInternaRetorno taxaInterna = TaxaInternaRetorno.getInstance(dataAux, 
				this.vlrFinanciadoSub, (BigDecimal[]) arrayVlrParcelas.toArray(new BigDecimal[0]), 
				(ManipulaJavaUtilDate[]) arrayVenctoParcelas.toArray(new ManipulaJavaUtilDate[0]));
		
		this.tirBanco = taxaInterna.calcularTir();
		BigDecimal tir = CalculoMat.divide(this.tirBanco, 100);
		
		for(int i = 0; i < arrayVlrParcelas.size(); i++) {
			// Days since the previous due date, or since the start for the first installment,
			// because dataAux moves forward at the end of each pass.
			dias = ManipulaJavaUtilDate.numeroDiasCorridosEntre(dataAux, ((ManipulaJavaUtilDate[])arrayVenctoParcelas.toArray(new ManipulaJavaUtilDate[0]))[i], true, false);
			
			// Interest on the open balance for the elapsed days: with tirBanco 1, 30 days and
			// balance 1000, (1.01^1 - 1) * 1000 = 10.
			arrayJurosSub[i] = CalculoMat.multiplica(CalculoMat.subtrai(CalculoMat.potencia(CalculoMat.adiciona(tir, 1), CalculoMat.divide(new BigDecimal(dias), 30)), new BigDecimal(1)), sldDevedor);
			//Trata ultima parcela
			if(i == qtdPar-1) {
				// The last installment amortizes the whole remaining balance, so the recorded
				// final balance is zero.
				arrayAmortizacaoSub[i] = sldDevedor;
			}
			else {
				// Continuing the example, an installment of 100 amortizes 90 and leaves a balance
				// of 910.
				arrayAmortizacaoSub[i] = CalculoMat.subtrai(((BigDecimal[]) arrayVlrParcelas.toArray(new BigDecimal[0]))[i], arrayJurosSub[i]);
			}
			sldDevedor = CalculoMat.subtrai(sldDevedor, arrayAmortizacaoSub[i]);
			arraySldDevSub[i] = sldDevedor; 
			// Zero when the original interest is zero, so there is no division by it; arrayJuros
			// needs one entry per installment.
			arrayFatorSub[i] = CalculoMat.ehZero(arrayJuros[i]) ? CalculoMat.ZERO : CalculoMat.subtrai(CalculoMat.divide(arrayJurosSub[i], arrayJuros[i]), new BigDecimal(1));
			arrayVlrSub[i] = CalculoMat.subtrai(arrayJurosSub[i], arrayJuros[i]);
			
			dataAux = ((ManipulaJavaUtilDate[])arrayVenctoParcelas.toArray(new ManipulaJavaUtilDate[0]))[i];
		}
		
	}

	/**
	 * Payment per unit financed for a rate in percent, net of the balloon share discounted over
	 * prazo: (1 - percBalao/(1+i)^prazo) * i(1+i)^prazo / ((1+i)^qtdPar - 1). For 1%, 12 periods
	 * and no balloon, 0.01*1.126825/0.126825 ≈ 0.08885. It reads percBalao, prazo and qtdPar, so
	 * these must be set first.
	 */
	private BigDecimal calculaCoefTaxa(BigDecimal taxaJuros) {
		BigDecimal taxa = CalculoMat.divide(taxaJuros,100);
		return CalculoMat.divide(CalculoMat.subtrai(new BigDecimal(1), CalculoMat.divide(this.percBalao,
					CalculoMat.potencia(CalculoMat.adiciona(taxa,1), this.prazo))),
				CalculoMat.divide(CalculoMat.subtrai(CalculoMat.potencia(CalculoMat.adiciona(taxa,1), qtdPar), new BigDecimal(1)), CalculoMat.multiplica(taxa, CalculoMat.potencia(CalculoMat.adiciona(taxa,1), prazo))));
	}

	/**
	 * Zero or empty defaults; vlrDiferido is assigned only here.
	 */
	private void inicial() {
		arrayAmortizacaoSub = new BigDecimal[0]; 
		arrayJurosSub = new BigDecimal[0];
		arraySldDevSub = new BigDecimal[0];
		arrayFatorSub = new BigDecimal[0];
		arrayVlrSub = new BigDecimal[0];
		
		arrayDatVencto = new Date[0];
		
		vlrFinanciado = CalculoMat.ZERO;
		vlrDiferido = CalculoMat.ZERO;
		datInicio = null;
		tirBanco = CalculoMat.ZERO;
		coefSubTaxaJuros = CalculoMat.ZERO;
		coefSubTaxaBanco = CalculoMat.ZERO;
		fatorSub = CalculoMat.ZERO; 
		vlrSubsidio = CalculoMat.ZERO;
		qtdPar = 0;
		
		arrayJuros = new BigDecimal[0];
		vlrFinanciadoSub = CalculoMat.ZERO;
		vlrParcela = new BigDecimal[0];
		
		percBalao = CalculoMat.ZERO;
		totalBalao = CalculoMat.ZERO;
		prazo = CalculoMat.ZERO;
		periodicidadeInt = 0;
	}

	/**
	 * The getters return the internal arrays themselves, so changes a caller makes show up here.
	 */
	public BigDecimal[] getArrayAmortizacaoSub() {
		return arrayAmortizacaoSub;
	}
	
	public BigDecimal[] getArrayFatorSub() {
		return arrayFatorSub;
	}

	public BigDecimal[] getArrayJurosSub() {
		return arrayJurosSub;
	}

	public BigDecimal[] getArraySldDevSub() {
		return arraySldDevSub;
	}
	
	public BigDecimal[] getArrayVlrSub() {
		return arrayVlrSub;
	}

	public BigDecimal getCoefSubTaxaBanco() {
		return coefSubTaxaBanco;
	}

	public BigDecimal getCoefSubTaxaJuros() {
		return coefSubTaxaJuros;
	}

	public BigDecimal getFatorSub() {
		return fatorSub;
	}

	public BigDecimal getTirBanco() {
		return tirBanco;
	}

	public BigDecimal getVlrDiferido() {
		return vlrDiferido;
	}
	
	public BigDecimal getVlrFinanciadoSub() {
		return vlrFinanciadoSub;
	}

	public BigDecimal getVlrSubsidio() {
		return vlrSubsidio;
	}

	/**
	 * Day count with 30-day months: 31 Jan to 15 Mar gives 15 - 30 + 30*2 = 45, and 10 Jan to 25
	 * Feb gives 15 + 30 = 45.
	 */
	public int dias360(Date dataIni, Date dataFim)
	{
		//Nao calcula se a data inicial for igual ou posterior a data final
		if(ManipulaJavaUtilDate.getInstance(dataIni).ehMaiorIgual(ManipulaJavaUtilDate.getInstance(dataFim)))
			return 0;
		else
		{
			int diaDatIni = ManipulaJavaUtilDate.getInstance(dataIni).getDia();
			int diaDatFim = ManipulaJavaUtilDate.getInstance(dataFim).getDia();
			//saber se as datas terminam em dia 30 ou 31
			if(diaDatIni == 30 || diaDatIni == 31)
			{
				// When both days are 30 or 31, only whole months count; an end on day 31 after an
				// earlier start day keeps its 31.
				if(diaDatFim == 30 || diaDatFim == 31)
					return ( 30 * mesesEntre(dataIni, dataFim, false) );
				else
					return ( diaDatFim - 30 + (30 * mesesEntre(dataIni, dataFim, false)) );
			}
			else
				return ( (diaDatFim - diaDatIni) + (30 * mesesEntre(dataIni, dataFim, false)) );
		}
	}
	/**
	 * Counts month steps from inicio until it reaches fim's month, so 31 Jan to 15 Mar gives 2. It
	 * returns -1 when either date is null or inicio is not before fim; trataMes0 turns a
	 * same-month 0 into 1.
	 */
	public static final int mesesEntre(java.util.Date inicio, java.util.Date fim, boolean trataMes0)
	{
	  if((inicio != null) && (fim != null))
	  {
	    ManipulaJavaUtilDate dataIni = ManipulaJavaUtilDate.getInstance(inicio);
	    ManipulaJavaUtilDate dataFim = ManipulaJavaUtilDate.getInstance(fim);
	    int meses = 0;
	    if(dataIni.ehMenorQue(dataFim))
	    {
	      while(!dataIni.ehDoMesmoMes(dataFim))
	      {
	        // The advanced date is reassigned. Because dataIni starts before dataFim, each step
	        // moves toward fim's month.
	        dataIni = dataIni.avancaUmMes();
	        meses++;
	      }
	      if (trataMes0)
	      {
	        if (meses == 0)
	          meses = 1;
	      }
	      return meses;
	    }
	    return -1;
	  }
	  return -1;
	}
}

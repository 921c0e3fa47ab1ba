/*
 * Finds the annual rate at which the installments, each increased by a per-installment fee and
 * discounted to the contract start by (1 + rate)^(days / 365), add up to the net contract value.
 * The constructor builds one ParcelaCET per installment, whose value is principal plus interest.
 * calculaCET takes a first guess from the first installment with positive principal, brackets the
 * root by halving or doubling it, then bisects with somaCET as the residual. The result is the
 * rate times 100, rounded to two places.
 */
package br.com.valnenex.gen.util;

import java.math.BigDecimal;
import java.util.Date;

public class CalculaCET
{
	private ParcelaCET[] parcelas;	
	private BigDecimal valorLiquidoContrato;
	private BigDecimal precisao;
	private BigDecimal valorTarifaBoleto;
	private Date dataInicioContrato;
	
	public CalculaCET(
			java.util.Date 		dataInicioContrato				,
			java.math.BigDecimal valorLiquidoContrato			,
			java.math.BigDecimal valorTarifaBoleto				,
			java.math.BigDecimal precisao						,
			java.math.BigDecimal[] valorFinanciadoParcelas 		,
			java.math.BigDecimal[] valorJurosParcelas 			,
			java.util.Date [] venctosParcelas)
	{
		
		// The count comes from the interest array; the principal and due-date arrays must be at
		// least this long.
		int qtdParcelas = valorJurosParcelas.length;
		parcelas = new ParcelaCET[qtdParcelas];
		
		for (int i = 0; i < qtdParcelas; i++) 
		{
			// Each installment value is principal plus interest, e.g. 100 + 10 gives 110; the
			// principal is kept apart for the first guess.
			parcelas[i] = 
				this.new ParcelaCET(
						br.com.valnenex.gen.util.CalculoMat.adiciona(valorFinanciadoParcelas[i],
																	valorJurosParcelas[i])
				 									 				,
						 valorFinanciadoParcelas[i],
						 venctosParcelas[i]);
		}

		this.valorLiquidoContrato= valorLiquidoContrato		   ;
		this.precisao            = precisao          		   ; 
		this.valorTarifaBoleto   = valorTarifaBoleto		   ; 
		this.dataInicioContrato  = dataInicioContrato ;

	}
	
	public java.math.BigDecimal calculaCET()
	{
	
		int qtdParcelas = parcelas.length;
		
		BigDecimal ultMaior = br.com.valnenex.gen.util.CalculoMat.ZERO;
		BigDecimal ultMenor = br.com.valnenex.gen.util.CalculoMat.ZERO;
		
		int cint;
		
		// Empty loop body: leaves cint at the first installment with positive principal. At least
		// one must exist, or the index runs past the array.
		for( cint = 0; br.com.valnenex.gen.util.CalculoMat.ehMenorIgualZero(parcelas[cint].getValorFinanciado());
				cint++ );
		

		// First guess ((value + fee) / principal)^(365 / days) - 1 from that installment alone:
		// value 110, fee 0, principal 100 and 365 days give 1.1^1 - 1 = 0.1. Zero days makes
		// divide throw.
		BigDecimal chute = 

			br.com.valnenex.gen.util.CalculoMat.subtrai(
						br.com.valnenex.gen.util.CalculoMat.potencia(
									br.com.valnenex.gen.util.CalculoMat.divide(
											br.com.valnenex.gen.util.CalculoMat.adiciona(parcelas[cint].getValorParcela(),valorTarifaBoleto),
											parcelas[cint].getValorFinanciado()
									)
									,
									br.com.valnenex.gen.util.CalculoMat.divide(
											br.com.valnenex.gen.util.CalculoMat.getBigDecimal("365")
											,																			
											br.com.valnenex.gen.util.CalculoMat.getBigDecimal(
												Integer.toString(
													br.com.valnenex.gen.util.ManipulaJavaUtilDate.numeroDiasCorridosEntre(
													br.com.valnenex.gen.util.ManipulaJavaUtilDate.getInstance(dataInicioContrato)
													,br.com.valnenex.gen.util.ManipulaJavaUtilDate.getInstance(parcelas[cint].getDataVencto()),true,false))
											)
									)
							)	
							,
							br.com.valnenex.gen.util.CalculoMat.getBigDecimal("1")
			);

		// A zero guess would stay zero under halving and doubling, so 1 is used instead.
		if (br.com.valnenex.gen.util.CalculoMat.ehZero(chute))
		{
			chute = br.com.valnenex.gen.util.CalculoMat.getBigDecimal("1");
		}
		
		BigDecimal teste =
			somaCET(
					parcelas  
					,qtdParcelas  
					,valorLiquidoContrato
					,chute
					,valorTarifaBoleto
					,dataInicioContrato);

		
		// A negative residual means the rate is too high. Each pass stores the rate it is about to
		// test in ultMaior, then halves; on exit ultMaior holds the first rate with a non-negative
		// residual and ultMenor the previous rate, which is twice it.
		if (br.com.valnenex.gen.util.CalculoMat.ehMenor(teste,br.com.valnenex.gen.util.CalculoMat.ZERO))
		{
			while (br.com.valnenex.gen.util.CalculoMat.ehMenor(teste,br.com.valnenex.gen.util.CalculoMat.ZERO))
			{
				ultMaior = br.com.valnenex.gen.util.CalculoMat.getBigDecimal(chute, 4);
				teste = 
					somaCET(
														parcelas  
														,qtdParcelas  
														,valorLiquidoContrato
														,chute
														,valorTarifaBoleto
														,dataInicioContrato);
				chute = br.com.valnenex.gen.util.CalculoMat.divide(chute, br.com.valnenex.gen.util.CalculoMat.getBigDecimal("2"));

			}
			
			ultMenor = 
				br.com.valnenex.gen.util.CalculoMat.multiplica(ultMaior,
						br.com.valnenex.gen.util.CalculoMat.getBigDecimal("2")
						);  
			chute = br.com.valnenex.gen.util.CalculoMat.getBigDecimal(ultMaior, 4);  
		}
		else if (br.com.valnenex.gen.util.CalculoMat.ehMaior(teste,0))
		{
			// A positive residual means the rate is too low, so the guess doubles. Starting at
			// 0.1, with positive residuals at 0.1 and 0.2 and a negative one at 0.4, ultMenor ends
			// at 0.4, ultMaior at 0.2, and chute is reset from 0.8 back to 0.4.
			while (br.com.valnenex.gen.util.CalculoMat.ehMaior(teste,0))
			{
				ultMenor = br.com.valnenex.gen.util.CalculoMat.getBigDecimal(chute, 4);
				teste = 
					somaCET(
														parcelas  
														,qtdParcelas  
														,valorLiquidoContrato
														,chute
														,valorTarifaBoleto
														,dataInicioContrato);
				 chute = br.com.valnenex.gen.util.CalculoMat.multiplica(chute, br.com.valnenex.gen.util.CalculoMat.getBigDecimal("2"));
			}
			
			ultMaior = br.com.valnenex.gen.util.CalculoMat.divide(ultMenor, br.com.valnenex.gen.util.CalculoMat.getBigDecimal("2")); 
			chute = br.com.valnenex.gen.util.CalculoMat.getBigDecimal(ultMenor, 4);  
		}  
		
		
		// Bisection: each pass evaluates the guess, makes it the new ultMaior when the residual is
		// positive or the new ultMenor otherwise, and moves to the midpoint, with bounds truncated
		// to 10 places. The condition tests the previous residual, so the first pass re-evaluates
		// the guess left by bracketing.
		for( cint = 0;
			br.com.valnenex.gen.util.CalculoMat.ehMaior(br.com.valnenex.gen.util.CalculoMat.abs(teste), precisao) 
				 && cint < 10000  ; cint++)
		{
				teste = 
					somaCET(
									parcelas  
									,qtdParcelas  
									,valorLiquidoContrato
									,chute
									,valorTarifaBoleto
									,dataInicioContrato);
				
				if (br.com.valnenex.gen.util.CalculoMat.ehMaior(br.com.valnenex.gen.util.CalculoMat.abs(teste), precisao))
				{
					if (br.com.valnenex.gen.util.CalculoMat.ehMaior(teste, 0)) 
						ultMaior = br.com.valnenex.gen.util.CalculoMat.getBigDecimal(chute, 10);
					else
						ultMenor = br.com.valnenex.gen.util.CalculoMat.getBigDecimal(chute, 10);
					chute =
						br.com.valnenex.gen.util.CalculoMat.divide(br.com.valnenex.gen.util.CalculoMat.adiciona(ultMaior,ultMenor),
								br.com.valnenex.gen.util.CalculoMat.getBigDecimal("2"));  
				}
		}  
		

		// -111 is the marker returned when the final residual's size is still above precisao.
		if (br.com.valnenex.gen.util.CalculoMat.ehMaior(br.com.valnenex.gen.util.CalculoMat.abs(teste),precisao))
		{
			return br.com.valnenex.gen.util.CalculoMat.getBigDecimal("-111"); 
		}
		else
		{
			// Converts to a percentage rounded half-even to two places and strips trailing zeros:
			// 0.123456 gives 12.3456, then 12.35; 0.123 gives 12.30, then 12.3.
			return br.com.valnenex.gen.util.CalculoMat.arredonda(
									br.com.valnenex.gen.util.CalculoMat.multiplica(chute,br.com.valnenex.gen.util.CalculoMat.getBigDecimal("100")),
								2)
							   ; 	
		}
	 
	 
	}
	

	/**
	 * Residual of the rate equation: the sum of (value + fee) / (1 + chute)^(days / 365) over
	 * installments, minus the net value. One installment of 110, fee 0, 365 days and chute 0.1
	 * gives 110 / 1.1 - 100 = 0. The power goes through double.
	 */
	private BigDecimal somaCET(
					ParcelaCET [] parcelas, 
					int numParcelas,
					BigDecimal financiado,  
					BigDecimal chute,
					BigDecimal vlrTEB,
					java.util.Date inicioContrato
							   )
	{
		BigDecimal soma = br.com.valnenex.gen.util.CalculoMat.ZERO;
		
		for (int i = 0; i < numParcelas; i++) 
		{

			soma = 
				br.com.valnenex.gen.util.CalculoMat.adiciona(soma, 
					br.com.valnenex.gen.util.CalculoMat.divide( 

						br.com.valnenex.gen.util.CalculoMat.adiciona(
							parcelas[i].getValorParcela(),vlrTEB
						)
					,
						br.com.valnenex.gen.util.CalculoMat.potencia(

							br.com.valnenex.gen.util.CalculoMat.adiciona(
								br.com.valnenex.gen.util.CalculoMat.getBigDecimal("1"),chute
							)
							,

								br.com.valnenex.gen.util.CalculoMat.divide(

										br.com.valnenex.gen.util.CalculoMat.getBigDecimal(
												Integer.toString(br.com.valnenex.gen.util.ManipulaJavaUtilDate.numeroDiasCorridosEntre(
														br.com.valnenex.gen.util.ManipulaJavaUtilDate.getInstance(inicioContrato)
														,br.com.valnenex.gen.util.ManipulaJavaUtilDate.getInstance(parcelas[i].getDataVencto()),true,false))
												),

											br.com.valnenex.gen.util.CalculoMat.getBigDecimal("365")

									)

							)

						)
					);
					
		}
		
		return br.com.valnenex.gen.util.CalculoMat.subtrai(soma, financiado);
	}
	
	

	
	/**
	 * Inner class, so instances need an enclosing CalculaCET; the no-argument constructor leaves
	 * all three fields null.
	 */
	public class ParcelaCET 
	{
		private BigDecimal valorParcela;
		private BigDecimal valorFinanciado;
		private java.util.Date dataVencto;
		
		
		public ParcelaCET()
		{
			
		}
		
		public ParcelaCET(
				BigDecimal 			valorParcela,	
				BigDecimal 			valorFinanciado,
				java.util.Date 		dataVencto) 
		{
			this.valorParcela = valorParcela;
			this.valorFinanciado = valorFinanciado;
			this.dataVencto = dataVencto;
		}
		
		
		public Date getDataVencto()
		{
			return dataVencto;
		}

		public BigDecimal getValorFinanciado()
		{
			return valorFinanciado;
		}

		public BigDecimal getValorParcela()
		{
			return valorParcela;
		}

		
	}

}

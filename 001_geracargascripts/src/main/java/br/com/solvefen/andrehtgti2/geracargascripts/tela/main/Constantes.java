/*
 * Holds the program's identity strings and a help text built from them. It also builds the footer
 * stamp added to generated files. HELP is assembled once when the class is loaded, while the
 * footer is rebuilt on each call and takes the current time and the screen title from TelaAHT.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.tela.main;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Constantes {
	public static String NOME_PROGRAMA = "GeraCargaScriptsSqlAHT"; 
	public static String NOME_PROGRAMA_DETALHADO = "Gera Scripts de Cargas e Creates de Tabelas e Procedures - SQlServer/MySQL/Windows/Linux "; 
	public static String VERSAO_PROGRAMA = "V13.0";
	public static String DATA_PROGRAMA = "2016-03-18";
	public static String AD_TANAKA ="Exemplo Sistemas SA";
	public static String AD_SITE = "www.vendor.example";
	public static String AD_EMAIL = "contato@vendor.example";

	/**
	 * Concatenated during class initialization from the fields declared above it. Those fields
	 * must stay above it, because static fields are initialized in text order and a forward
	 * reference would not compile.
	 */
	public static String HELP = 
			NOME_PROGRAMA+" - "+NOME_PROGRAMA_DETALHADO+" - "+VERSAO_PROGRAMA+" - "+DATA_PROGRAMA+"\r\n"+
					AD_TANAKA+" - "+AD_SITE+" - "+AD_EMAIL+"\r\n"+
					"\r\n"+
					"Esse programa gera scripts para:\r\n"+
					"\r\n"+
					"=>Criar CARGA de Tabelas (INSERT)\r\n"+
					"=>Criar Tabelas\r\n"+
					"=>Criar Procedures\r\n"+
					"=>Criar Views\r\n"+
					"=>Criar Triggers\r\n"+
					"=>Criar Synonyms\r\n"+
					"\r\n"+
					"O Programa permite que seja escolhido de quais tabelas seja gerado as cargas das tabelas,\r\n"+
					"     e essa lista de tabelas escolhidas pode ser salva para uso posterior\r\n"+
					"\r\n"+
					"O Programa gera esses scripts para:\r\n"+
					"=>Microsoft SQL Server\r\n"+
					"=>MySQL\r\n"+
					"\r\n"+
					"Os campos 'Max qtd de registros lidos do BD por Array' e 'Max qtd de Inserts por Array de escrita'\r\n" +
					"com valores padrao de 50000 e 1000 respectivamente interferem diretamente na velocidade de\r\n" +
					"de geração de carga das tabelas e no consumo de memoria utilizada pelo programa.\r\n" +
					"Numeros maiores geram os scripts de carga mais rapidamente porem consome mais memoria,\r\n" +
					"numeros menores geram os scripts de carga mais devagar porem consome menos memoria.\r\n" +
					"A memoria consumida depende diretamente do tamanho dos registros de cada linha da tabela\r\n" +
					"\r\n" +
					"A porta utilizada normalmente para os servidores de banco de dados são:\r\n" +
					"=>Microsoft SQL Server: 1433 ou 1434\r\n" +
					"=>MySQL 3306\r\n" +
					"\r\n" +
					"\r\n"+
					NOME_PROGRAMA+" - "+NOME_PROGRAMA_DETALHADO+" - "+VERSAO_PROGRAMA+" - "+DATA_PROGRAMA+"\r\n";
	

	/**
	 * "hh" is the 12-hour hour and the pattern has no AM/PM marker, so 14:05:09 prints as
	 * "02h05m09s".
	 */
	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy - hh'h'mm'm'ss's'");

	public static String getFooterCarimboArquivos() {
		return "/* Arquivo Gerado pelo "+TelaAHT.tituloTela+" - "+VERSAO_PROGRAMA+" - "+AD_SITE+" - "+AD_TANAKA+" - "+AD_EMAIL+" - Gerado em: "+simpleDateFormat.format(new Date())+" */";
	}
	
	/**
	 * Returns a new one-element raw list holding a fresh footer, with its timestamp taken at the
	 * moment of the call.
	 */
	public static ArrayList getFooterCarimboArquivosList() {
		ArrayList lista = new ArrayList();
		lista.add(getFooterCarimboArquivos());
		return lista;
	}
}

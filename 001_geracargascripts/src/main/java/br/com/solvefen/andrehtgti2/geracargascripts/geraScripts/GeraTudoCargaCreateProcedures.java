/*
 * Generates three kinds of SQL scripts in sequence against one fixed SQL Server database: table
 * data loads (INSERT scripts), procedure creation scripts and table creation scripts. Each
 * generator gets the same server, database name, JDBC URL, driver class and login. Each writes
 * into its own folder under one output folder per server and database, and the folder name carries
 * the current date. The steps run one after another. An SQLException or ClassNotFoundException
 * thrown by any step ends main, so the later steps do not run.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.geraScripts;

import br.com.solvefen.andrehtgti2.geracargascripts.banco.Banco;
import br.com.valnenex.gen.util.ManipulaJavaUtilDate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class GeraTudoCargaCreateProcedures {
	
		/**
		 * Taken from the JVM's "file.separator" property, so paths use "\" on Windows and "/" on
		 * Linux.
		 */
		public static String FILE_SEPARATOR = System.getProperty("file.separator");

        /**
         * Para gerar cargas, create de tabelas, procedures, etc
         * @throws ClassNotFoundException 
         * @throws SQLException 
         */
        public static void main(String[] args) throws SQLException, ClassNotFoundException{
                ArrayList<String> arrayTabelas = new ArrayList<String>();
                arrayTabelas.add("COLUNADRL");
                arrayTabelas.add("CONTADRL");
                arrayTabelas.add("DEPARACONTABIL");
                arrayTabelas.add("SUBCONTADRL");
                arrayTabelas.add("VALORESDRL");

                
                ArrayList<String> arrayCargas = new ArrayList<String>();
                arrayCargas.add("COLUNADRL");
                arrayCargas.add("CONTADRL");
                arrayCargas.add("DEPARACONTABIL");
                arrayCargas.add("SUBCONTADRL");

                ArrayList<String> arrayProcedures = new ArrayList<String>();
                arrayProcedures.add("SP_GERAXML_DRL");
                arrayProcedures.add("SP_RELDRLQUADROAD");
                arrayProcedures.add("SP_RELDRLQUADROF");
                arrayProcedures.add("SP_RELDRLQUADROF4");
                arrayProcedures.add("SP_RELDRLQUADROG");
                arrayProcedures.add("SP_RM_FAIXADRL");
                
                System.out.println("Criando cargas das tabelas.....");
                //Cria cargas
                String servidorBD = "dbserver.example";   //Servidor onde esta o banco de dados
                String nomeBD = "AB_NCR_RISCO";   //Nome do Banco de Dados
                // Ends with a separator so a folder name can be appended directly. With "\" as
                // separator this yields "C:\SQLGERADO\dbserver.example_AB_NCR_RISCO\".
                String pastaDestino = "C:"+FILE_SEPARATOR+"SQLGERADO"+FILE_SEPARATOR+servidorBD+"_"+nomeBD+FILE_SEPARATOR; 
                // Port 1434 is hard-coded here. The help text in Constantes names 1433 or 1434 as
                // the usual SQL Server ports.
                String conectionString = "jdbc:microsoft:sqlserver://"+servidorBD+":1434;DatabaseName="+nomeBD;
                Date dataAtual = new Date();

                // All three parts come from the single dataAtual instant. Year, month and day are
                // joined by underscores and used as the prefix of each step's output folder.
                String dataStamp = ManipulaJavaUtilDate.getInstance(dataAtual).getAno()+"_"+ManipulaJavaUtilDate.getInstance(dataAtual).getMes()+"_"+ManipulaJavaUtilDate.getInstance(dataAtual).getDia();

                // The object is not kept, so the generation happens inside the constructor call.
                // The numbers 50000 and 1000 match the defaults the help text gives for max
                // records read from the database per array and max inserts per write array. Per
                // that text, larger values run faster but use more memory.
                new GeraCarga(
                                servidorBD, 
                                nomeBD, 
                                pastaDestino+dataStamp+"_Carga"+FILE_SEPARATOR, //Pasta onde serao salvos os arquivos gerado.
                                null, 
                                conectionString,  
                                "com.microsoft.jdbc.sqlserver.SQLServerDriver", 
                                "sa", 
                                "CHANGE_ME",
                                null, 
                                50000, 
                                1000,
                                Banco.TIPO_BANCO_DE_DADOS.MS_SQL_SERVER
                );
                // Printed only after the load constructor returns, because an exception would
                // leave main first.
                System.out.println("Geração concluida!");
                
                System.out.println("Gerando procedures.....");
                //Cria Procedures
                 new GeraCreateProcedures(
                                servidorBD, 
                                nomeBD, 
                                pastaDestino+dataStamp+"_Procedure"+FILE_SEPARATOR, //Pasta onde serao salvos os arquivos gerado.
                                false, 
                                null, 
                                conectionString, 
                                "com.microsoft.jdbc.sqlserver.SQLServerDriver", 
                                "sa", 
                                    "CHANGE_ME",
                                null,
                                /**
                                 * Preencher com dados do Banco da origem
                                 */
                                Banco.TIPO_BANCO_DE_DADOS.MS_SQL_SERVER
                );
                System.out.println("Geração concluida!");
                
                // Runs last, so table creation scripts are produced only if both earlier steps
                // finished without throwing.
                System.out.println("Gerando create das tabelas.....");
                //Cria tabelas
                 new GeraCreateTable(
                                servidorBD, 
                                nomeBD, 
                                pastaDestino+dataStamp+"_Create"+FILE_SEPARATOR, //Pasta onde serao salvos os arquivos gerado.
                                false, 
                                null, 
                                conectionString, 
                                "com.microsoft.jdbc.sqlserver.SQLServerDriver", 
                                "sa", 
                                "CHANGE_ME",
                                null,
                                true,
                                Banco.TIPO_BANCO_DE_DADOS.MS_SQL_SERVER
                );
                System.out.println("Geração concluida!");
                System.out.println("TUDO CONCLUÍDO!");
        }
}

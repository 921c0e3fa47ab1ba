/*
 * Writes generated text to disk: gravaArquivo appends a list of strings to a file after creating
 * its parent directories, deletaArquivo removes a file, and gravaLog appends timestamped entries
 * to a log in the working directory. The paths given to gravaArquivo and deletaArquivo first go
 * through replaceFileUniversalPathAHT, so that forward or back slashes match the running
 * platform's separator. printStackTraceToString formats an exception as banner-framed text.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.arquivo;

import br.com.valnenex.gen.util.ManipulaJavaUtilDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GravaArquivo {
	
	public static String ARQUIVO_LOG = "Log_Execucao_SQL.txt";
	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public Date dataAtual = new Date();
	/**
	 * Year, month and day of the creation instant, as returned by ManipulaJavaUtilDate, joined
	 * with underscores; the value is fixed when the instance is built.
	 */
	public String dataStamp = ManipulaJavaUtilDate.getInstance(dataAtual).getAno()+"_"+ManipulaJavaUtilDate.getInstance(dataAtual).getMes()+"_"+ManipulaJavaUtilDate.getInstance(dataAtual).getDia();
	public static String FILE_SEPARATOR = System.getProperty("file.separator");
	public static String LINE_SEPARATOR = System.getProperty("line.separator");
	
	public void gravaArquivo(String arquivo, ArrayList array, String servidor, String bancoDeDados) throws IOException{
		FileOutputStream out = null;
		try {
			if(array != null){
				// Every element must be a String, otherwise toArray throws ArrayStoreException,
				// which the catch below rethrows as IOException; a null list writes nothing and
				// creates no file.
				String[] conteudo = (String[])array.toArray(new String[0]);
				arquivo = replaceFileUniversalPathAHT(arquivo);
				File file = new File(arquivo);
				String caminhoDir = file.getParentFile().getAbsolutePath();
				caminhoDir = replaceFileUniversalPathAHT(caminhoDir);
				File diretorio = new File(caminhoDir);
				// Directories are created before createNewFile, which fails when the parent is
				// missing.
				diretorio.mkdirs();
				System.out.println(file.getAbsolutePath());
				if(!file.exists()) file.createNewFile();
				// Append mode, so repeated calls add to the file instead of overwriting it.
				out = new FileOutputStream(file, true);
				for (int i = 0; i < conteudo.length; i++) {
					// Collapses a doubled carriage return, e.g. "a\r\r\nb" becomes "a\r\nb"; bytes
					// use the platform default charset.
					out.write(conteudo[i].replaceAll("\r\r\n", "\r\n").getBytes());
				}
				out.flush();
				out.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure, including runtime errors, reaches callers as IOException with the
			// original as cause.
			throw new IOException(e.getMessage(), e);
		} finally {
			try {if(out != null) out.close(); } catch (Throwable e2) {}
		}
	}
	
	public void deletaArquivo(String arquivo){
		if(arquivo.endsWith("CAD_DOMINIOS_TIPOS.sql")){
			System.out.println("");
		}
		arquivo = replaceFileUniversalPathAHT(arquivo);
		File file = new File(arquivo);
		if(file.exists()){
			file.delete();
		}
	}
	public static String replaceFileUniversalPathAHT(String path){
		if(FILE_SEPARATOR.trim().equals("/")){
			// The regex "\\\\" matches one backslash, so "C:\dir\f.sql" becomes "C:/dir/f.sql".
			path = path.replaceAll("\\\\", FILE_SEPARATOR);
			path = path.replaceAll("\\\\\\\\", FILE_SEPARATOR);
		}else if(FILE_SEPARATOR.trim().equals("\\")){
			// In a replaceAll replacement a backslash escapes the next one, so each "/" becomes a
			// single "\".
			path = path.replaceAll("/", FILE_SEPARATOR+FILE_SEPARATOR);
			path = path.replaceAll("//", FILE_SEPARATOR+FILE_SEPARATOR);
		}
		return path;
	}
	
	/**
	 * Grava o texto no arquivo de log.
	 * @param txt texto a ser gravado.
	 */
	public void gravaLog(String txt){
		FileWriter fileWriter = null;
		PrintWriter printWriter = null;
		try {
			File file = new File(ARQUIVO_LOG);
			if(!file.exists())file.createNewFile();
			fileWriter = new FileWriter(file, true);
			printWriter = new PrintWriter(fileWriter, true);
			// No line separator is added, so callers must end txt with one to keep entries apart;
			// failures are only printed, never thrown.
			printWriter.append(simpleDateFormat.format(new Date())+" - "+txt);
			printWriter.flush();
			fileWriter.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {printWriter.close();fileWriter.close(); } catch (Throwable e2) {}
		}
	}
	
	/**
	 * Returns the stack trace of t framed by three banner lines above and three below, each ending
	 * in CRLF.
	 */
	protected String printStackTraceToString(Throwable t){
		StringWriter errors = new StringWriter();
		t.printStackTrace(new PrintWriter(errors));
		String ret = "";
		ret += "...##################################################################################################################################\r\n";
		ret += "...##################### PrintStackTrace ############################################################################################\r\n";
		ret += "...##################################################################################################################################\r\n";
		ret += errors.toString();
		ret += "...##################################################################################################################################\r\n";
		ret += "...##################################################################################################################################\r\n";
		ret += "...##################################################################################################################################\r\n";
		return ret;
	}
	
}

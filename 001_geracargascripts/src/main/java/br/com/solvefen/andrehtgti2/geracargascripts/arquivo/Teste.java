/*
 * Standalone check of path normalization: main prints "C:/SQLGerado" before and after conversion,
 * which gives "C:\SQLGerado" where the separator is a backslash and leaves it unchanged where it
 * is "/".
 */
package br.com.solvefen.andrehtgti2.geracargascripts.arquivo;

public class Teste {

	public static void main(String[] args) {
		String path = "C:/SQLGerado";
		System.out.println("Antes: "+path);
		path = replaceFileUniversalPathAHT(path);
		System.out.println("Depois: "+path);
	}
	
	public static String replaceFileUniversalPathAHT(String path){
		String FILE_SEPARATOR = System.getProperty("file.separator");
		if(FILE_SEPARATOR.trim().equals("/")){
			path = path.replaceAll("\\\\", FILE_SEPARATOR);
			path = path.replaceAll("\\\\\\\\", FILE_SEPARATOR);
		}else if(FILE_SEPARATOR.trim().equals("\\")){
			path = path.replaceAll("/", FILE_SEPARATOR+FILE_SEPARATOR);
			path = path.replaceAll("//", FILE_SEPARATOR+FILE_SEPARATOR);
		}
		return path;
	}

}

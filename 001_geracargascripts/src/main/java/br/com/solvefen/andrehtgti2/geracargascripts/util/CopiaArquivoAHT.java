package br.com.solvefen.andrehtgti2.geracargascripts.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopiaArquivoAHT {

	/**
	 * Copia o stream para o arquivo, substituindo o arquivo existente quando substitui e true (se
	 * nao, um arquivo existente fica como esta), e fecha os dois.
	 */
	public static void copyFileFromStream(InputStream in, File destino, boolean substitui) throws IOException {
		try {
			if (destino.exists() && !substitui) {
				return;
			}
			OutputStream out = new FileOutputStream(destino);
			try {
				byte[] buffer = new byte[8192];
				int lidos;
				while ((lidos = in.read(buffer)) > 0) {
					out.write(buffer, 0, lidos);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

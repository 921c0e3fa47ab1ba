/*
 * Runs a real SMTPS round trip against an in-process GreenMail server. The test copies out
 * GreenMail's bundled PKCS12 keystore and points the javax.net.ssl trust properties at it. It then
 * starts the server on port 465 with one account and sends one HTML message through
 * EmailCommonsMailGmail. Finally it checks the subject, body, sender and recipient of the single
 * message the server stored. The trust properties must be set before the JVM's first TLS
 * connection, because the default SSL context reads them only once.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.tela.main;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * smtp.gmail.com:465 e aqui um servidor SMTPS local do GreenMail: o arquivo hosts dos testes
 * (jdk.net.hosts.file no pom) aponta o nome para 127.0.0.1 e o truststore confia no certificado
 * do GreenMail.
 */
public class EmailCommonsMailGmailTest {

	@Test
	public void enviaHtmlPeloSmtps() throws Throwable {
		File truststore = new File("target/greenmail.p12");
		// The keystore is copied to a file because javax.net.ssl.trustStore takes a file path, not
		// a classpath resource. REPLACE_EXISTING lets repeated runs overwrite it.
		Files.copy(GreenMail.class.getResourceAsStream("/greenmail.p12"), truststore.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("javax.net.ssl.trustStore", truststore.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		GreenMail servidor = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		// This login and password are the ones passed to enviaEmailFormatoHtml below, so SMTP
		// authentication succeeds.
		servidor.setUser("origem@example.com", "usuario", "senha");
		servidor.start();
		try {
			new EmailCommonsMailGmail().enviaEmailFormatoHtml("Origem", "origem@example.com", "Destino", "destino@example.com",
					"Relatorio", "<html><b>Carga gerada</b></html>", "usuario", "senha", false, false);
			MimeMessage[] recebidas = servidor.getReceivedMessages();
			assertEquals(1, recebidas.length);
			assertEquals("Relatorio", recebidas[0].getSubject());
			assertTrue(GreenMailUtil.getBody(recebidas[0]).contains("<html><b>Carga gerada</b></html>"));
			// The display names given to the sender become the personal part of the addresses,
			// which toString renders as "Name <address>".
			assertEquals("Origem <origem@example.com>", recebidas[0].getFrom()[0].toString());
			assertEquals("Destino <destino@example.com>", recebidas[0].getAllRecipients()[0].toString());
		} finally {
			// Stopping in finally frees port 465 even when an assertion fails, so a later test can
			// bind it again.
			servidor.stop();
		}
	}
}

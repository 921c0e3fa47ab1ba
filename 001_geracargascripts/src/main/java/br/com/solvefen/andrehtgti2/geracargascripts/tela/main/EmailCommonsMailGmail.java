package br.com.solvefen.andrehtgti2.geracargascripts.tela.main;

import org.apache.commons.mail.HtmlEmail;

/**
 * Sends one HTML message through smtp.gmail.com on port 465 with SSL, authenticating with user and
 * pass.
 */
public class EmailCommonsMailGmail{		
	
	
	/**
	 * Para mandar e-mail para o e-mail destino via SSL
	 * 
	 * @param oriNome
	 * @param oriEmail
	 * @param desNome
	 * @param desEmail
	 * @param assunto
	 * @param html em codigo html
	 * @param user 
	 * @param pass
	 * @param exibeLogSaidaSystemOut
	 * @param mostraJoptionPaneErro 
	 * @throws Throwable 
	 */
	
	public void enviaEmailFormatoHtml(final String oriNome, final String oriEmail, final String desNome, final String desEmail,  final String assunto, final String html, final String user, final String pass, final boolean exibeLogSaidaSystemOut, final boolean mostraJoptionPaneErro) throws Throwable { 
	      // Create the email message
		
		HtmlEmail email = new HtmlEmail();
		
		email.setHtmlMsg(html);
		email.setHostName("smtp.gmail.com");
	
		email.addTo(desEmail, desNome);
		email.setFrom(oriEmail, oriNome);
		email.setSubject(assunto);
	
		email.setAuthentication(user, pass);
				
		email.setSmtpPort(465);
		email.setSSL(true);
		email.setTLS(true);
		
		
		//Em caso de erro tenta reenviar apos uma espera, ate relancar o ultimo erro:
		try{
			// send the email
			
			email.send();
			
		}catch (Throwable e) {
			// After the first attempt there are up to six retries, waiting 10 s, 30 s, 60 s, 12 s,
			// 5 min and 10 min (1012 s, about 16 min 52 s in all). The calling thread blocks
			// throughout. Only the last error is rethrown; earlier ones are discarded.
			try{
				Thread.sleep(1000*10);
				email.send();
			}catch (Throwable e2) {
				try{
					Thread.sleep(1000*30);
					email.send();
				}catch (Throwable e3) {
					try{
						Thread.sleep(1000*60);
						email.send();
					}catch (Throwable e4) {
						try{
							Thread.sleep(1000*12);
							email.send();
						}catch (Throwable e5) {
							try{
								Thread.sleep(1000*60*5);
								email.send();
							}catch (Throwable e6) {
								try{
									Thread.sleep(1000*60*10);
									email.send();
								}catch (Throwable e7){
									throw e7;
								}
							}
						}
					}
				}
			}
		}
	}
}

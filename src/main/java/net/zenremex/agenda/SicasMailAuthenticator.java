/*
 * Supplies a fixed user name and password to JavaMail whenever the session asks for
 * authentication; FachadaMail builds it from the mail host user and password properties.
 */
package net.zenremex.agenda;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * @clase <b>SicasMailAuthenticator</b>
 */
 public class SicasMailAuthenticator extends Authenticator {
  String sUsername = null;
  String sPassword = null;
  
  public SicasMailAuthenticator(String username, String password) {
    this.sUsername = username;
    this.sPassword = password;
  }

  protected PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(sUsername, sPassword);
  }
}

/*
 * Sends plain-text mail over SMTP, using server settings that a ConfigManager resolves for the
 * given session object. The two shorter sendSimpleMail overloads pass null for the missing CC and
 * BCC lists and call the full overload. The full overload builds Properties from the
 * configuration, chooses a Session with or without an Authenticator to match those properties,
 * turns each address array into Address objects, fills a MimeMessage and sends it. MailConfig
 * lists the configuration keys, types and defaults that these lookups read, and SMTPAuthenticator
 * returns one fixed user and password pair.
 */
package com.quarino.utils;

import com.quarino.dictionaries.ClassType;
import com.quarino.entities.application.configurations.adapter.ConfigDictAdapter;
import com.quarino.exception.FPMException;
import com.quarino.managers.ConfigManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Utilidades para enviar mail
 * 
 * 
 */
public class MailUtils {
 /**
  * Envia un mail simple a una o varias cuentas
  */
 public static void sendSimpleMail(ConfigManager _manager, Object _session, String _emailFROM, String[] _emailTO, String _subject, String _content) throws FPMException, MessagingException {
   // Passing null for CC and BCC makes the full overload skip setting those recipient types.
   sendSimpleMail(_manager, _session, _emailFROM, _emailTO, null, null, _subject, _content);
 }

 /**
  * Envia un mail simple a una o varias cuentas, con copia
  */
 public static void sendSimpleMail(ConfigManager _manager, Object _session, String _emailFROM, String[] _emailTO, String[] _emailCC, String _subject, String _content) throws FPMException, MessagingException {
   // Passing null for BCC leaves that recipient type unset.
   sendSimpleMail(_manager, _session, _emailFROM, _emailTO, _emailCC, null, _subject, _content);
 }

  /**
   * Envia un mail simple a una o varias cuentas, con copia y copia oculta
   */
  public static void sendSimpleMail(ConfigManager _manager, Object _session, String _emailFROM, String[] _emailTO, String[] _emailCC, String[] _emailBCC, String _subject, String _content) throws FPMException, MessagingException {
    MimeMessage reply = null;
    Session mailSession = null;
    // The properties are built first because the choice of session below depends on the
    // mail.smtp.auth entry they may hold.
    Properties mailProperties = getMailProperties(_session, _manager, _emailFROM);

    // Boolean.valueOf is true only for the text "true", in any case, and false for null.
    // getMailProperties sets "true" only when the auth type is "PLAIN", so an auth type such as
    // "LOGIN" leads to a session with no authenticator.
    if (Boolean.valueOf(mailProperties.getProperty("mail.smtp.auth"))) {
      // The authenticator reads the user and password again from the manager for the same session
      // object.
      mailSession = Session.getInstance(mailProperties, getAuthenticator(_session, _manager));
    } else {
      mailSession = Session.getInstance(mailProperties);
    }

    reply = new MimeMessage(mailSession);

    // A null array leaves that header unset. An array whose entries are all blank makes
    // getAddresses return null, and that null is passed on to setRecipients.
    if (_emailTO != null) {
      reply.setRecipients(Message.RecipientType.TO, getAddresses(reply, _emailTO));
    }

    if (_emailCC != null) {
      reply.setRecipients(Message.RecipientType.CC, getAddresses(reply, _emailCC));
    }

    if (_emailBCC != null) {
      reply.setRecipients(Message.RecipientType.BCC, getAddresses(reply, _emailBCC));
    }

    reply.setSubject(_subject);
    // Stamps the message with the current time from the default calendar.
    reply.setSentDate(Calendar.getInstance().getTime());
    // The body is sent as text/plain with no charset given here.
    reply.setContent(_content, "text/plain");

    // The From header is the mail.from property set in getMailProperties.
    reply.setFrom();
    // Transport.send uses the host, port and authenticator held by the message's session.
    Transport.send(reply);
  }

  /**
   * Procesa si tenemos direcciones InterNet y retorna un array
   *
   * @throws AddressException
   */
  private static Address[] getAddresses(MimeMessage _message, String[] _addresses) throws AddressException {
    // Blank entries are already dropped by getInetAddresses, so the list can be empty even when
    // the input is not.
    List<Address> inetAddresses = getInetAddresses(_addresses);
    Address[] reply = null;

    // An empty or null list gives a null result instead of an empty array.
    if (inetAddresses != null && inetAddresses.size() > 0) {
      reply = inetAddresses.toArray(new Address[inetAddresses.size()]);
    }

    return reply;
  }

  /**
   * Devuelve una lista de direcciones Internet
   *
   * @throws AddressException
   */
  private static List<Address> getInetAddresses(String[] _addresses) throws AddressException {
    // Stays null when the input array is null.
    List<Address> reply = null;

    if (_addresses != null) {
      // The capacity equals the input length, which is also the upper bound on how many addresses
      // get added.
      reply = new ArrayList<Address>(_addresses.length);

      for (String address: _addresses) {
        // Entries that are only whitespace are skipped. For example, {"a@x", " "} yields one
        // address.
        if (address.trim().length() > 0) {
          // Non-strict parsing. A string that still cannot be parsed throws AddressException,
          // which ends the whole send.
          reply.add(new InternetAddress(address, false));
        }
      }
    }

    return reply;
  }

  /**
   * Return the default properties for a session
   */
  private static Properties getMailProperties(Object _session, ConfigManager _manager, String _emailFrom) throws FPMException {
    Properties reply = new Properties();
    // The value is replaced below by the configured port before it is compared.
    Long serverPort = 0L;

    // Obtenemos la direccion del servidor
    reply.put("mail.smtp.host", (String)_manager.getConfiguration(_session, MailConfig.MAILSERVERADDRESS));
    // The port is set only when it is positive. With 0, the entry is left out and JavaMail falls
    // back to its default SMTP port.
    if ((serverPort = (Long)_manager.getConfiguration(_session, MailConfig.MAILSERVERPORT)) > 0)
      reply.put("mail.smtp.port", serverPort.toString());
    // Obtenemos el email que aparece en el from
    reply.put("mail.from", _emailFrom);

    // Si el tipo de autenticacion es PLAIN...
    if ("PLAIN".equals(_manager.getConfiguration(_session, MailConfig.MAILSERVERAUTHTYPE))) {
      // The value is the text "true" because sendSimpleMail reads it back with Boolean.valueOf.
      reply.put("mail.smtp.auth", "true");
      // The same configured user is passed again to SMTPAuthenticator for the login itself.
      reply.put("mail.user", (String)_manager.getConfiguration(_session, MailConfig.MAILSERVERAUTHUSER));
    }

    return reply;
  }

  /**
   * Obtiene el autenticador
   */
  private static Authenticator getAuthenticator(Object _session, ConfigManager _manager) throws FPMException {
    // Both values are cast to String, so the configuration must store them as strings.
    Authenticator reply = new SMTPAuthenticator((String)_manager.getConfiguration(_session, MailConfig.MAILSERVERAUTHUSER), (String)_manager.getConfiguration(_session, MailConfig.MAILSERVERAUTHPASSWORD));

    return reply;
  }

  /**
   * Autenticador para mandar mails
   * 
   * 
   */
  private static class SMTPAuthenticator extends Authenticator {
    /**
     * Built once in the constructor and returned unchanged on every request.
     */
    private PasswordAuthentication authentication = null;

    public SMTPAuthenticator(String _user, String _password) {
      authentication = new PasswordAuthentication(_user, _password);
    }

    /**
     * JavaMail calls this when the SMTP server asks for credentials.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
      return authentication;
    }
  }

  /**
   * Configuraciones para mandar mail
   * 
   * 
   */
  private enum MailConfig implements ConfigDictAdapter {
    // Servidor SMTP
    MAILSERVERADDRESS("mail.server.address", "SMTP address of mail server", ClassType.MIDDLESTRING, "mail.example", true, true),
    /**
     * The default is a Long because getMailProperties casts this value to Long and compares it
     * with zero.
     */
    MAILSERVERPORT("mail.server.port", "SMTP port of mail server", ClassType.LONG, 25L, true, true),
    MAILSERVERAUTHTYPE("mail.server.auth.type", "Authentication type for mail server", ClassType.MIDDLESTRING, "PLAIN", true, true),
    MAILSERVERAUTHUSER("mail.server.auth.user", "Authentication account user for mail server", ClassType.MIDDLESTRING, "mailuser", true, true),
    MAILSERVERAUTHPASSWORD("mail.server.auth.password", "Authentication password for mail server", ClassType.MIDDLESTRING, "CHANGE_ME", true, true),
    // Cuenta de origen para los mails
    MAILCONTACTACCOUNT("mail.contact.account", "Mail contact origin account", ClassType.LONGSTRING, "mailuser@mail.example", true, true);

    /**
     * These fields hold the constructor arguments and are exposed through the ConfigDictAdapter
     * getters.
     */
    private String code = null;
    private String description = null;
    private ClassType type = null;
    private Object defaultValue = null;
    private boolean updatable = false;
    private boolean editable = false;

    MailConfig(String _code, String _description, ClassType _type, Object _defaultValue, boolean _updatable, boolean _editable) {
      code = _code;
      description = _description;
      type = _type;
      defaultValue = _defaultValue;
      editable = _editable;
      updatable = _updatable;
    }

    public String getCode() {
      return code;
    }

    public String getDescription() {
      return description;
    }

    /**
     * Return the type of attribute
     */
    public ClassType getType() {
      return type;
    }

    public Object getDefaultValue() {
      return defaultValue;
    }

    public boolean isEditable() {
      return editable;
    }

    public boolean isUpdatable() {
      return updatable;
    }
  }
}

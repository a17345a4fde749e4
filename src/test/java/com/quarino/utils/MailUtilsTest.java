/*
 * Sends a mail through MailUtils to a GreenMail SMTP server that requires authentication. The
 * server address, port and credentials are stored as configuration through a TestConfigManager and
 * a Hibernate session. setting() builds the minimal config entry that setConfiguration needs for
 * each code. The session and the server are closed in finally, whether the assertions pass or
 * fail.
 */
package com.quarino.utils;

import static org.junit.Assert.assertEquals;

import javax.mail.internet.MimeMessage;

import org.hibernate.Session;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.quarino.TestConfigManager;
import com.quarino.dictionaries.ClassType;
import com.quarino.entities.application.configurations.adapter.ConfigDictAdapter;
import com.quarino.managers.ConfigManager;

public class MailUtilsTest {

	/** An entry under a code that MailUtils reads, so that the test can store its value. */
	private static ConfigDictAdapter setting(final String _code, final ClassType _type) {
		return new ConfigDictAdapter() {
			public String getCode() { return _code; }
			public String getDescription() { return _code; }
			public ClassType getType() { return _type; }
			public boolean isEditable() { return true; }
			public boolean isUpdatable() { return true; }
			public Object getDefaultValue() { return null; }
		};
	}

	@Test
	public void aMailGoesThroughTheConfiguredSmtpServerWithItsSender() throws Exception {
		// dynamicPort() has GreenMail choose a free port, which is read back below to store
		// mail.server.port.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// Authentication is required, so the mail only arrives if the stored user and password are
		// used.
		smtp.getManagers().getSmtpManager().getUserManager().setAuthRequired(true);
		smtp.setUser("mailer@example.org", "mailer", "secret");
		smtp.start();
		Session session = TestConfigManager.factory().openSession();
		try {
			ConfigManager manager = new TestConfigManager();
			String[][] values = { { "mail.server.address", "localhost" }, { "mail.server.auth.type", "PLAIN" },
					{ "mail.server.auth.user", "mailer" }, { "mail.server.auth.password", "secret" } };
			for (String[] value : values) {
				// Text settings are stored as MIDDLESTRING, while the port is stored as LONG.
				manager.setConfiguration(session, setting(value[0], ClassType.MIDDLESTRING), value[1], "test", true);
			}
			manager.setConfiguration(session, setting("mail.server.port", ClassType.LONG), String.valueOf(smtp.getSmtp().getPort()), "test", true);

			// The blank second To address must be skipped. GreenMail keeps one message per
			// recipient, so one To plus one Cc gives two.
			MailUtils.sendSimpleMail(manager, session, "sender@example.org", new String[] { "to@example.org", " " }, new String[] { "cc@example.org" }, "Hi", "Hello");
			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals(2, received.length);
			// The From header is the sender passed in, not the SMTP login user.
			assertEquals("sender@example.org", received[0].getFrom()[0].toString());
			assertEquals("Hi", received[0].getSubject());
			assertEquals("Hello", GreenMailUtil.getBody(received[0]).trim());
		} finally {
			session.close();
			smtp.stop();
		}
	}
}

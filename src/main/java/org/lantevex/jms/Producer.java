/*
 * Sends text messages through an ActiveMQ broker to a single queue or topic fixed at construction.
 * The constructor opens the connection, session and producer; sendMessage reuses them for every
 * message; close shuts the connection, which also ends the session.
 */
package org.lantevex.jms;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

public class Producer {


	Connection connection = null;
	Destination destination = null;
	Session session = null;
	MessageProducer producer = null;

	// mode true: send to a queue; otherwise to a topic
	public Producer(String URL, String destination, boolean mode) throws JMSException {
		// If a later step fails, the opened connection is closed before the exception is rethrown.
		try {
			ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(URL);
			connection = connectionFactory.createConnection();
			// The session is non-transacted, so each send takes effect without a commit.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			if(mode)
				this.destination = session.createQueue(destination);
			else
				this.destination = session.createTopic(destination);
			producer = session.createProducer(this.destination);
			connection.start();
		} catch (JMSException e) {
			if(connection != null)
				close();
			throw e;
		}
	}

	public void sendMessage(String message) throws JMSException {
		try {
			TextMessage textmessage = session.createTextMessage(message);
			producer.send(textmessage);
		} catch (JMSException e) {
			System.err.println("SOS Failed to create or send message");
			// The failure is logged and still reaches the caller.
			throw e;
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

}

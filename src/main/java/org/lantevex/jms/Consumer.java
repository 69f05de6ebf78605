package org.lantevex.jms;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

public class Consumer implements MessageListener {

	Connection connection = null;
	Destination destination = null;
	Session session = null;
	MessageConsumer consumer = null;
	boolean mode;
	String messagereceived = null;
	MessageListener ml;

	/**
	 * Always subscribes to a topic, whatever mode is; mode only picks how receiveMessage gets
	 * messages. A JMSException closes the connection and is thrown.
	 */
	public Consumer(String URL, String destination, boolean mode, MessageListener ml) throws JMSException {
		try {
			this.mode = mode;
			this.ml = ml;
			ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(URL);
			connection = connectionFactory.createConnection();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			this.destination = session.createTopic(destination);
			consumer = session.createConsumer(this.destination);
			// Messages are delivered only once the connection is started.
			connection.start();
		} catch (JMSException e) {
			if(connection != null)
				close();
			throw e;
		}
	}

	// mode true: blocking receive; otherwise the given listener is registered
	public void receiveMessage() {
		if(mode) {
			try {
				// Waits with no timeout until a message arrives; a non-text message makes the cast
				// throw; null comes back if the consumer is closed meanwhile.
				TextMessage textmessage = (TextMessage)consumer.receive();
				messagereceived = textmessage == null ? null : textmessage.getText();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				// Registers ml, not this object, so messagereceived changes here only if ml is
				// this consumer.
				consumer.setMessageListener(ml);
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onMessage(Message msg) {
		try {
			TextMessage textmessage = (TextMessage)msg;
			messagereceived = textmessage.getText();
		} catch (JMSException e) {
			e.printStackTrace();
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

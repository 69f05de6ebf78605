/*
 * Runs Producer and Consumer against an in-memory vm broker: queue order is checked through a
 * plain JMS reader, topic delivery in both blocking and listener modes, and JMSException is
 * expected from a closed Producer or an unreachable URL.
 */
package org.lantevex.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

// Each test keeps a connection open while it works, so the embedded vm broker stays up.
public class ProducerConsumerTest {

	/**
	 * broker.persistent=false keeps the embedded broker's messages in memory only, so nothing is
	 * stored between runs.
	 */
	static final String URL = "vm://localhost?broker.persistent=false";

	static String text(Message message) throws JMSException {
		// A timed-out receive returns null and fails here with NullPointerException, so a missed
		// message fails the test.
		return ((TextMessage)message).getText();
	}

	@Test(timeout = 20000)
	public void queueProducerSendsInOrder() throws Exception {
		Connection connection = new ActiveMQConnectionFactory(URL).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer reader = session.createConsumer(session.createQueue("q"));
		Producer producer = new Producer(URL, "q", true);
		producer.sendMessage("first");
		producer.sendMessage("second");
		// Closing the Producer before reading shows that the queue holds both messages after the
		// sender is gone.
		producer.close();
		assertEquals("first", text(reader.receive(5000)));
		assertEquals("second", text(reader.receive(5000)));
		connection.close();
	}

	@Test(timeout = 20000)
	public void blockingConsumerReceivesTopicMessages() throws Exception {
		Consumer consumer = new Consumer(URL, "t", true, null);
		Producer producer = new Producer(URL, "t", false);
		producer.sendMessage("hello");
		consumer.receiveMessage();
		assertEquals("hello", consumer.messagereceived);
		producer.sendMessage("");
		consumer.receiveMessage();
		assertEquals("", consumer.messagereceived);
		producer.close();
		consumer.close();
	}

	@Test(timeout = 20000)
	public void listenerConsumerHandsOnTopicMessages() throws Exception {
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
		// given hands each message to got through got::add, while self is made its own listener;
		// here receiveMessage starts listening rather than blocking.
		Consumer given = new Consumer(URL, "l", false, got::add);
		Consumer self = new Consumer(URL, "l", false, null);
		self.ml = self;
		given.receiveMessage();
		self.receiveMessage();
		Producer producer = new Producer(URL, "l", false);
		producer.sendMessage("a");
		producer.sendMessage("b");
		assertEquals("a", text(got.poll(5, TimeUnit.SECONDS)));
		assertEquals("b", text(got.poll(5, TimeUnit.SECONDS)));
		// Listener delivery runs on another thread, so this polls until self has recorded the last
		// message, and the test timeout ends a hang.
		while(!"b".equals(self.messagereceived))
			Thread.sleep(50);
		producer.close();
		given.close();
		self.close();
	}

	@Test(timeout = 20000)
	public void failuresAreThrown() throws Exception {
		Producer producer = new Producer(URL, "q", true);
		producer.close();
		assertThrows(JMSException.class, () -> producer.sendMessage("lost"));
		// Construction itself connects, so both constructors must throw when the tcp URL cannot be
		// reached.
		assertThrows(JMSException.class, () -> new Producer("tcp://localhost:1", "q", true));
		assertThrows(JMSException.class, () -> new Consumer("tcp://localhost:1", "t", true, null));
	}

}

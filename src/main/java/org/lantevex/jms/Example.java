/*
 * Command-line round trip: Producer and Consumer are built on the same URL and topic, and both are
 * closed only after every message has been sent and received.
 */
package org.lantevex.jms;

import javax.jms.JMSException;

public class Example {

	// Sends each message on a topic and prints what a blocking Consumer receives.
	public static void main(String[] args) throws JMSException {
		// Fewer than three arguments leaves no message to send.
		if(args.length < 3) {
			System.err.println("usage: Example URL TOPIC MESSAGE...");
			return;
		}
		// The Consumer subscribes first: a topic keeps nothing for later subscribers.
		Consumer consumer = new Consumer(args[0], args[1], true, null);
		Producer producer = new Producer(args[0], args[1], false);
		for(int i = 2; i < args.length; i++) {
			producer.sendMessage(args[i]);
			consumer.receiveMessage();
			System.out.println("received: " + consumer.messagereceived);
		}
		producer.close();
		consumer.close();
	}

}

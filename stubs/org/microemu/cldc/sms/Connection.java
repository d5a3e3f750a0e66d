// Stand-in for the phone's SMS network: MicroEmulator opens "sms://<number>" as this class,
// found ahead of microemu-jsr-120's no-op one. Sending a text message prints its address and
// its text on one line of standard output instead of sending it over a network. A number that is
// not digits, with an optional leading + and port, is refused as a network would.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages are sent here: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public void send(Message message) throws IOException {
		Text text = (Text) message;
		if (text.address == null || !text.address.matches("sms://\\+?\\d+(:\\d+)?")) {
			throw new IOException("no such number: " + text.address);
		}
		System.out.println("SMS to " + text.address + ": " + text.payload.replace("\n", "\\n"));
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() {
		throw new UnsupportedOperationException("no messages arrive here");
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String payload = "";

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}
}

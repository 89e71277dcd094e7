package de.dortaria.stubs.tv;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the TV graphics server (the renderer is not rebuilt): a plain receiver. It accepts
 * TCP connections, prints every line it receives (UTF-8) and answers each one with an OK line, the
 * TEST line of the connection test included. It also answers the QUERY datagram of the server
 * discovery with its address and port. The discovery socket joins the group when its address is a
 * multicast one, otherwise it is bound to that address.
 *
 * Start: java ... de.dortaria.stubs.tv.TVReceiver [port [discovery address [discovery port]]]
 * (defaults 3001, 127.0.0.1, 5001). It listens on 127.0.0.1 only.
 */
public class TVReceiver {

	private ServerSocket serverSocket;
	private DatagramSocket lookupSocket;
	private List<Socket> clients = new ArrayList<Socket>();
	private List<String> received = new ArrayList<String>();

	/**
	 * Starts listening. Port 0 takes a free port for the connections or the discovery.
	 */
	public TVReceiver(int port, String lookupAddress, int lookupPort) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		InetAddress group = InetAddress.getByName(lookupAddress);
		if (group.isMulticastAddress()) {
			MulticastSocket socket = new MulticastSocket(lookupPort);
			socket.joinGroup(group);
			lookupSocket = socket;
		} else {
			lookupSocket = new DatagramSocket(new InetSocketAddress(group, lookupPort));
		}
		startThread("TVReceiver accept", new Runnable() {
			public void run() {
				acceptClients();
			}
		});
		startThread("TVReceiver lookup", new Runnable() {
			public void run() {
				answerQueries();
			}
		});
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public int getLookupPort() {
		return lookupSocket.getLocalPort();
	}

	/**
	 * The lines received so far, in order.
	 */
	public List<String> getReceived() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/**
	 * Closes the listening sockets and every open connection.
	 */
	public void close() throws IOException {
		serverSocket.close();
		lookupSocket.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}

	private void startThread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void acceptClients() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket client = serverSocket.accept();
				synchronized (clients) {
					clients.add(client);
				}
				System.out.println("connected: " + client.getRemoteSocketAddress());
				startThread("TVReceiver client", new Runnable() {
					public void run() {
						serve(client);
					}
				});
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * Answers every line of one connection with an OK line until the peer or close() ends it.
	 */
	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = client.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println("received: " + line);
				synchronized (received) {
					received.add(line);
				}
				out.write("<OK/>\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			// connection closed
		}
		System.out.println("disconnected: " + client.getRemoteSocketAddress());
	}

	/**
	 * Answers each QUERY datagram with a SERVER datagram to its sender.
	 */
	private void answerQueries() {
		byte[] buffer = new byte[1024];
		while (!lookupSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				lookupSocket.receive(packet);
				System.out.println("lookup from " + packet.getSocketAddress() + ": " + new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
				String root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(buffer, 0, packet.getLength())).getDocumentElement().getTagName();
				if ("QUERY".equals(root)) {
					String reply = "<SERVER Server=\"" + serverSocket.getInetAddress().getHostAddress() + "\" Port=\"" + getPort() + "\"/>";
					byte[] replyBytes = reply.getBytes(StandardCharsets.UTF_8);
					lookupSocket.send(new DatagramPacket(replyBytes, replyBytes.length, packet.getSocketAddress()));
				}
			} catch (Exception e) {
				if (!lookupSocket.isClosed()) {
					System.out.println("lookup: " + e);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 3001;
		String lookupAddress = (args.length > 1) ? args[1] : "127.0.0.1";
		int lookupPort = (args.length > 2) ? Integer.parseInt(args[2]) : 5001;
		TVReceiver receiver = new TVReceiver(port, lookupAddress, lookupPort);
		System.out.println("TV receiver on 127.0.0.1:" + receiver.getPort() + ", discovery on " + lookupAddress + ":" + receiver.getLookupPort());
		Thread.currentThread().join();
	}
}

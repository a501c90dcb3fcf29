/*
 * Opens one TCP connection to an RCON server and logs in while being constructed, then sends each
 * command over that same socket. Each request writes one packet and reads back exactly one answer
 * header, skipping the rest of the answer. The socket and the request counter are shared by every
 * call, so one answer must be read before the next request goes out.
 */
package com.bravimex.bungee.RCON;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the Source/Minecraft RCON protocol: little-endian length, request id and type, then an
 * ASCII body and two NUL bytes.
 */
public class RCON {
	private static final int LOGIN = 3;
	private static final int COMMAND = 2;

	private final Socket socket;
	private int requestId;

	public RCON(String host, int port, char[] password) throws IOException {
		socket = new Socket(host, port);
		// A refused login is answered with id -1. Any other id counts as success, and the socket
		// stays open for send.
		if (request(LOGIN, new String(password)) == -1) {
			socket.close();
			throw new IOException("RCON login to " + host + ":" + port + " refused: wrong password");
		}
	}

	public void send(String command) throws IOException {
		request(COMMAND, command);
	}

	// Returns the id of the answer, -1 when the server refused the login
	private int request(int type, String body) throws IOException {
		byte[] payload = body.getBytes(StandardCharsets.US_ASCII);
		// The 14 extra bytes are the length, id and type ints plus the two NULs. The length field
		// leaves out its own 4 bytes, so a body "abc" gives length 13 in a 17-byte packet.
		ByteBuffer packet = ByteBuffer.allocate(14 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		packet.putInt(10 + payload.length).putInt(++requestId).putInt(type).put(payload).put((byte) 0).put((byte) 0);
		socket.getOutputStream().write(packet.array());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] head = new byte[8];
		in.readFully(head);
		ByteBuffer answer = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		int length = answer.getInt();
		int id = answer.getInt();
		// The length counts the 4 id bytes already read, so length - 4 bytes remain (the answer's
		// type, body and NULs), and all of them are dropped.
		in.skipNBytes(length - 4);
		return id;
	}
}

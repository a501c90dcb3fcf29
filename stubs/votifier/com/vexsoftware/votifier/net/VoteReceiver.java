// Stand-in for the vote listener library (not served by any registry). Speaks the protocol of the
// voting sites: greets each connection with "VOTIFIER <version>", reads one 256-byte block
// encrypted with the public key (RSA, PKCS#1 v1.5) holding
// "VOTE\n<service>\n<username>\n<address>\n<timestamp>\n", and hands the vote to the plug-in.
package com.vexsoftware.votifier.net;

import com.bravimex.bungee.UltimateBungee;
import com.vexsoftware.votifier.model.Vote;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.crypto.Cipher;

public class VoteReceiver extends Thread {
    private final UltimateBungee plugin;
    private final ServerSocket server;

    public VoteReceiver(UltimateBungee plugin, String host, int port) throws Exception {
        this.plugin = plugin;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(host, port));
    }

    public void shutdown() {
        try {
            server.close();
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the vote listener", e);
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                // The greeting always names version 1.9 here, where Votifier sends its own
                // version.
                socket.getOutputStream().write("VOTIFIER 1.9\n".getBytes(StandardCharsets.US_ASCII));
                byte[] block = new byte[256];
                new DataInputStream(socket.getInputStream()).readFully(block);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, UltimateBungee.getInstance().getKeyPair().getPrivate());
                String[] fields = new String(cipher.doFinal(block), StandardCharsets.US_ASCII).split("\n");
                if (!fields[0].equals("VOTE")) {
                    throw new IllegalArgumentException("Not a vote: " + fields[0]);
                }
                Vote vote = new Vote();
                // Only the username reaches the vote here; Votifier also sets the service name,
                // address and timestamp from fields 1, 3 and 4.
                vote.setUsername(fields[2]);
                UltimateBungee.sendVote(vote);
            } catch (Exception e) {
                if (!server.isClosed()) {
                    plugin.getLogger().log(Level.WARNING, "Could not read a vote", e);
                }
            }
        }
    }
}

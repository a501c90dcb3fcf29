// Stand-in for a Minecraft server's RCON side (the game server itself is not rebuilt): answers the
// login, refusing a wrong password, and prints and keeps each command it receives.
// Run: java -cp stubs/target/proxy-all.jar stubs.RconServer <port> <password>
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RconServer extends Thread {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final String password;

    public RconServer(int port, String password) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.password = password;
        setDaemon(true);
        start();
    }

    public static void main(String[] args) throws Exception {
        new RconServer(Integer.parseInt(args[0]), args[1]).join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            boolean loggedIn = false;
            while (true) {
                byte[] head = new byte[12];
                in.readFully(head);
                ByteBuffer packet = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int length = packet.getInt();
                int id = packet.getInt();
                int type = packet.getInt();
                byte[] body = new byte[length - 8];
                in.readFully(body);
                String text = new String(body, 0, body.length - 2, StandardCharsets.US_ASCII);
                if (type == 3) {
                    loggedIn = text.equals(password);
                    answer(socket.getOutputStream(), loggedIn ? id : -1, 2);
                } else if (type == 2 && loggedIn) {
                    System.out.println("RCON " + getPort() + " ran: " + text);
                    received.add(text);
                    // Each command gets a reply with an empty body here, where a Minecraft server
                    // returns the command's output in that body.
                    answer(socket.getOutputStream(), id, 0);
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private static void answer(OutputStream out, int id, int type) throws IOException {
        out.write(ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putInt(10).putInt(id).putInt(type).putShort((short) 0).array());
    }
}

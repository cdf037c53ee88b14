package mods.hexagon.craftcompute;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small RFB 3.8 server on a loopback port: it answers the handshake with no security and a
 * 640x480 screen, then records the key and pointer events a VNC client sends.
 */
public final class RfbRecorder implements AutoCloseable {
    /** Key events as {keysym, down}, pointer events as {mask, x, y}. */
    public final List<int[]> keys = new CopyOnWriteArrayList<>();
    public final List<int[]> pointers = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private volatile boolean ready;
    private volatile boolean gone;

    public RfbRecorder() throws IOException {
        server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "rfb-recorder");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** True once the client has finished its handshake and asked for a frame. */
    public boolean ready() {
        return ready;
    }

    /** True once the client has closed its connection. */
    public boolean gone() {
        return gone;
    }

    private void serve() {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
            in.readFully(new byte[12]);
            out.write(new byte[] {1, 1});
            in.readUnsignedByte();
            out.writeInt(0);
            in.readUnsignedByte();
            out.writeShort(640);
            out.writeShort(480);
            out.write(new byte[] {32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
            out.writeInt(2);
            out.write("vm".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (true) {
                int type = in.readUnsignedByte();
                switch (type) {
                    case 0 -> in.readFully(new byte[19]);
                    case 2 -> {
                        in.readUnsignedByte();
                        in.readFully(new byte[4 * in.readUnsignedShort()]);
                    }
                    case 3 -> {
                        in.readFully(new byte[9]);
                        ready = true;
                    }
                    case 4 -> {
                        boolean down = in.readUnsignedByte() != 0;
                        in.readUnsignedShort();
                        keys.add(new int[] {in.readInt(), down ? 1 : 0});
                    }
                    case 5 -> pointers.add(new int[] {in.readUnsignedByte(), in.readUnsignedShort(), in.readUnsignedShort()});
                    case 6 -> {
                        in.readFully(new byte[3]);
                        in.readFully(new byte[in.readInt()]);
                    }
                    default -> throw new IOException("Unknown client message " + type);
                }
            }
        } catch (IOException e) {
            // The client went away.
            gone = true;
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

package app.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class InstanceLauncher {

    /**
     * Both sides encode and decode the command line with this charset so the byte count sent in
     * the header matches what is read.
     */
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Sent first by both senders and compared by the listener; a mismatch gets RESPONSE_ERROR and
     * no handler call.
     */
    private static final long signature = 1242977390158120L;
    private static final int COMMAND_LAUNCH = 1;
    private static final int COMMAND_ACTIVATE = 2;
    private static final int RESPONSE_OK = 1;
    private static final int RESPONSE_ERROR = 2;

    /**
     * Set once by the first startListening call and invoked from the listener thread, not the
     * caller's thread.
     */
    private static LaunchHandler handler;
    private static ServerSocket serverSocket;
    private static boolean listening = true;

    public static void startListening(LaunchHandler h) throws IOException {
        // Only the first call does anything; later calls keep the original handler and socket.
        if (serverSocket == null) {
            handler = h;
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            // A null address binds an ephemeral port on a local address; locality is enforced per
            // connection in listenLoop instead.
            serverSocket.bind(null);
            // The thread starts before the port file is written, so a sender that finds the file
            // reaches a socket that is already bound and accepting.
            new Thread(new ListenerTask(), "Launch Listener").start();
            int port = serverSocket.getLocalPort();
            File portFile = DataMoverSettings.getPortFile();
            // Overwrites any port file left by an earlier process. If this write fails the
            // IOException reaches the caller, but the listener thread is already running.
            FileOutputStream out = new FileOutputStream(portFile);
            try {
                byte[] buffer = new byte[4];
                // Same 4-byte layout that readPort decodes with ByteCodec.readInt.
                ByteCodec.writeInt(buffer, 0, port);
                out.write(buffer);
                out.flush();
            } finally {
                out.close();
            }
        }
    }

    /**
     * The header is 16 bytes: an 8-byte signature, a 4-byte command and a 4-byte payload length.
     * LAUNCH is followed by that many UTF-8 bytes. An I/O error on one connection, a read timeout
     * included, is logged and the loop goes on; any other Throwable is logged and ends the loop.
     */
    protected static void listenLoop() {
        while (listening) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    // Non-loopback peers get no reply; the socket is simply closed in the finally
                    // block.
                    if (isLocalConnection(socket)) {
                        // Connections are served one at a time, so a client that stops sending is
                        // dropped after a second rather than stalling the loop.
                        socket.setSoTimeout(1000); // 1 second
                        InputStream in = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();
                        byte[] buffer = new byte[16];
                        StreamUtils.readFully(in, buffer);
                        int index = 0;
                        long foundSignature = ByteCodec.readLong(buffer, index);
                        index += 8;
                        int command = ByteCodec.readInt(buffer, index);
                        index += 4;
                        int length = ByteCodec.readInt(buffer, index);
                        index += 4;
                        // The payload is not read on a bad signature; the ERROR reply is sent and
                        // the socket closed.
                        if (foundSignature != signature) {
                            writeResponse(out, RESPONSE_ERROR);
                        } else {
                            // Unknown commands get no reply at all, so the sender's readFully
                            // fails and it returns false.
                            switch (command) {
                                case COMMAND_LAUNCH:
                                    // The length comes from sendLaunch's header and is the UTF-8
                                    // byte count, e.g. 3 for "a b".
                                    byte[] dataBuffer = new byte[length];
                                    StreamUtils.readFully(in, dataBuffer);
                                    String commandLine = new String(dataBuffer, utf8Charset);
                                    // The reply goes out before the handler runs, so the sender
                                    // does not wait on handler work. The next connection does
                                    // wait, since the handler runs on this thread.
                                    writeResponse(out, RESPONSE_OK);
                                    handler.onLaunch(commandLine);
                                    break;
                                case COMMAND_ACTIVATE:
                                    writeResponse(out, RESPONSE_OK);
                                    handler.onActivate();
                                    break;
                            }
                        }
                    }
                } catch (IOException e) {
                    ErrorLog.log("Handling launch request", e);
                } finally {
                    socket.close();
                }
            } catch (Throwable t) {
                // Runtime exceptions thrown by the handler also land here, because only
                // IOException is caught per connection.
                ErrorLog.log("Accepting launch request", t);
                return;
            }
        }
    }

    /**
     * Compares with equals against getLoopbackAddress, so only that exact address counts. Any
     * exception is treated as non-local.
     */
    private static boolean isLocalConnection(Socket socket) {
        try {
            if (!socket.getInetAddress().equals(InetAddress.getLoopbackAddress()))
                return false;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Flushed so the sender's 4-byte readFully completes before the socket is closed.
     */
    private static void writeResponse(OutputStream outputStream, int response) throws IOException {
        byte[] responseBuffer = new byte[4];
        ByteCodec.writeInt(responseBuffer, 0, response);
        outputStream.write(responseBuffer);
        outputStream.flush();
    }

    /**
     * Returns -1 when the port file is missing, shorter than 4 bytes or unreadable; both senders
     * treat -1 as no listener.
     */
    private static int readPort() {
        File portFile = DataMoverSettings.getPortFile();

        int port;
        try {
            FileInputStream in = new FileInputStream(portFile);
            try {
                byte[] buffer = new byte[4];
                StreamUtils.readFully(in, buffer);
                port = ByteCodec.readInt(buffer, 0);
            } finally {
                in.close();
            }
        } catch (Throwable t) {
            return -1;
        }
        return port;
    }

    /**
     * Returns false on a missing port file, a refused connection (e.g. a stale file from a process
     * that has exited), any I/O error, or a non-OK reply.
     */
    public static boolean sendLaunch(String commandLine) {
        int port = readPort();
        if (port == -1)
            return false;

        try {
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
            try {
                // The header and payload are small, so Nagle buffering is disabled to send them at
                // once.
                socket.setTcpNoDelay(true);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();

                // Also reused below to receive the 4-byte reply.
                byte[] sendBuffer = new byte[16];
                byte[] commandLineBytes = commandLine.getBytes(utf8Charset);
                int index = 0;

                ByteCodec.writeLong(sendBuffer, index, signature);
                index += 8;
                ByteCodec.writeInt(sendBuffer, index, COMMAND_LAUNCH);
                index += 4;
                // Byte length rather than character count, e.g. "é" contributes 2.
                ByteCodec.writeInt(sendBuffer, index, commandLineBytes.length);
                index += 4;

                out.write(sendBuffer);
                out.write(commandLineBytes);
                out.flush();

                StreamUtils.readFully(in, sendBuffer, 0, 4);

                // Only RESPONSE_OK yields true; RESPONSE_ERROR or any other code yields false.
                switch (ByteCodec.readInt(sendBuffer, 0)) {
                    case RESPONSE_OK:
                        return true;
                }
                return false;
            } finally {
                socket.close();
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Sends ACTIVATE with no payload. True means a listener at the recorded port accepted the
     * signature and answered OK.
     */
    public static boolean sendPing() {
        int port = readPort();
        if (port == -1)
            return false;

        try {
            // The listener only accepts connections from the loopback address
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
            try {
                socket.setTcpNoDelay(true);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();

                byte[] buffer = new byte[16];

                int index = 0;

                ByteCodec.writeLong(buffer, index, signature);
                index += 8;
                ByteCodec.writeInt(buffer, index, COMMAND_ACTIVATE);
                index += 4;
                // Zero length; the listener reads no payload for ACTIVATE.
                ByteCodec.writeInt(buffer, index, 0);
                index += 4;

                out.write(buffer);
                out.flush();

                StreamUtils.readFully(in, buffer, 0, 4);

                switch (ByteCodec.readInt(buffer, 0)) {
                    case RESPONSE_OK:
                        return true;
                }
                return false;
            } finally {
                socket.close();
            }
        } catch (Throwable t) {
            return false;
        }
    }
}

/*
 * Adapts a connected Socket to Connection. Reads go through a buffered stream. Writes made through
 * getOutputStream are buffered on top of a CountingOutputStream over the socket, while write(key,
 * k, headersMoved) goes to the counting stream directly. flush drains the buffer and then calls
 * finishWrite, so buffered bytes reach the counting stream before it finishes. close shuts the
 * socket once and interrupts the thread field if it is set.
 */
package app.upload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection implements Connection {

    private InetAddress address;
    private Socket socket;
    private InputStream input;
    /**
     * Kept apart from output so that write and flush can reach the counting layer beneath the
     * buffer.
     */
    private CountingOutputStream throttledOutput;
    private OutputStream output;
    private Thread thread;

    public SocketConnection(Socket socket, InetAddress i, int timeoutMs)
            throws IOException {
        this.socket = socket;
        address = i;

        this.input = new BufferedInputStream(this.socket.getInputStream());
        this.throttledOutput = new CountingOutputStream(
                this.socket.getOutputStream());
        // Writes go through this buffer; flush empties it into the counting stream underneath.
        this.output = new BufferedOutputStream(this.throttledOutput);
    }

    @Override
    public InputStream getInputStream() {
        return input;
    }

    @Override
    public InetAddress getAddress() {
        return address;
    }

    @Override
    public OutputStream getOutputStream(long i) {
        return output;
    }

    @Override
    public void write(CallOptions key, long k, boolean headersMoved) {
        // Goes straight to the counting stream, bypassing any bytes still held in the buffer above
        // it.
        throttledOutput.write(key, k, headersMoved);
    }

    @Override
    public void flush() throws IOException {
        output.flush();
        // Runs after the buffer flush, so the counting stream has received every buffered byte
        // before finishWrite.
        throttledOutput.finishWrite();
    }

    @Override
    public synchronized void close() throws IOException {
        // Nulling socket makes a second close do nothing, and synchronized keeps two concurrent
        // closers from both passing this check.
        if (socket != null) {
            socket.close();
            socket = null;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    @Override
    public int setSoTimeout(int newTimeout) throws SocketException {
        // Returns the previous timeout so that a caller can restore it later.
        int ret = socket.getSoTimeout();
        socket.setSoTimeout(newTimeout);
        return ret;
    }

    @Override
    public int setSendBufferSize(int newBufferSize) throws SocketException {
        socket.setSendBufferSize(newBufferSize);
        // Returns the size the socket reports after the call, which the platform may set
        // differently from the requested value.
        return socket.getSendBufferSize();
    }

    @Override
    public int setReceiveBufferSize(int newBufferSize) throws SocketException {
        socket.setReceiveBufferSize(newBufferSize);
        return socket.getReceiveBufferSize();
    }

}

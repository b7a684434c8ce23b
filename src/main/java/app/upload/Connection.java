/*
 * Describes a network connection for the upload code. It offers an address, input and output
 * streams, a write taking CallOptions, flush and close, and setters for timeout and buffer sizes
 * that each return an int.
 */
package app.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

public interface Connection {

    public InetAddress getAddress();

    public int setSendBufferSize(int newBufferSize) throws SocketException;

    public int setReceiveBufferSize(int newBufferSize) throws SocketException;

    public InputStream getInputStream();

    public OutputStream getOutputStream(long i);

    public void write(CallOptions key, long k, boolean headersMoved);

    public void flush() throws IOException;

    public void close() throws IOException;

    public int setSoTimeout(int newTimeout) throws SocketException;

}

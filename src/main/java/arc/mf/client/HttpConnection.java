/*
 * Sends each request as an HTTP/1.1 POST with a DIME body over a plain or TLS socket and reads the
 * reply as a DIME message from the response body. The constructor opens the first socket; send
 * opens a new one when the current one was already used, is missing or is older than IDLE_REUSE,
 * then writes the head and the body with Content-Length or chunked coding. receive parses the
 * status line and headers from the same socket and wraps the body in a bounded or chunk-decoding
 * stream for DimeReader. send, receive and onDisconnect share the connection field, so receive
 * reads the reply to the last send.
 */
package arc.mf.client;

import app.upload.CharArrayProvider;
import app.upload.DefaultTrustManagerProvider;
import app.upload.DimeMessage;
import app.upload.DimeReader;
import app.upload.DimeRecordSource;
import app.upload.KeyStoreConfig;
import app.upload.KeyStorePassword;
import app.upload.KeyStoreProvider;
import app.upload.ServerConnection;
import app.upload.SocketConnection;
import app.upload.TransferMonitor;
import arc.message.DimeRecord;
import arc.network.secure.KeyStoreManagerFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

/**
 * A connection to a remote server: each request is an HTTP/1.1 POST of the DIME request message, and
 * the reply is the DIME message in the response body. Over TLS when the server is encrypted.
 */
class HttpConnection extends ServerConnection {

	private static final int CONNECT_TIMEOUT = 30000;
	/**
	 * A socket connected more than this many milliseconds (10 s) ago is not used for a request.
	 */
	private static final long IDLE_REUSE = 10000;
	/**
	 * Built once by tls() and then shared by every connection in the process.
	 */
	private static SSLSocketFactory tls;

	private final RemoteServer server;
	private SocketConnection connection;
	/**
	 * Set once a request has gone out and never cleared by connect, so every send after the first
	 * opens a fresh socket.
	 */
	private boolean used;
	private long opened;

	/** Connects at once, so that an unreachable server shows as RemoteServer.ExConnect. */
	HttpConnection(RemoteServer server) throws IOException {
		super(server);
		this.server = server;
		connection = connect();
	}

	private String url() {
		return (server.isEncrypted() ? "https" : "http") + "://" + server.getHost() + ":" + server.getPort();
	}

	private SocketConnection connect() throws IOException {
		// The plain socket connects first, with a timeout, and is then layered with TLS; passing
		// true makes closing the TLS socket close the plain one too.
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), CONNECT_TIMEOUT);
			if (server.isEncrypted()) {
				socket = tls().createSocket(socket, server.getHost(), server.getPort(), true);
				((SSLSocket) socket).startHandshake();
			}
			// Stamped only after any handshake, so the age checked in send counts from a usable
			// connection.
			opened = System.currentTimeMillis();
			return new SocketConnection(socket, socket.getInetAddress(), CONNECT_TIMEOUT);
		} catch (IOException | GeneralSecurityException e) {
			// Closes the socket being built and wraps the cause, so DNS, timeout, refusal and
			// handshake failures all reach callers as ExConnect.
			socket.close();
			throw new RemoteServer.ExConnect("Cannot connect to server: " + url(), e);
		}
	}

	/** TLS over the trust store of the platform (javax.net.ssl.trustStore, else the JDK's cacerts). */
	private static synchronized SSLSocketFactory tls() throws GeneralSecurityException {
		// Synchronized on the class so that concurrent first connections build the factory only
		// once.
		if (tls == null) {
			// Follows the standard JSSE system properties for the trust store file, password and
			// type.
			File file = new File(System.getProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts"));
			String password = System.getProperty("javax.net.ssl.trustStorePassword");
			KeyStoreProvider store = new KeyStoreManagerFactory().create(new KeyStoreConfig() {
				@Override
				public String getType() {
					return System.getProperty("javax.net.ssl.trustStoreType");
				}

				@Override
				public File getFile() {
					return file;
				}

				@Override
				public KeyStorePassword getStorePassword() {
					return password == null ? null : new CharArrayProvider(password.toCharArray());
				}

				@Override
				public KeyStorePassword getKeyPassword() {
					return null;
				}
			});
			SSLContext context = SSLContext.getInstance("TLS");
			// Only the trust managers are given; null key managers and a null random leave those
			// to the platform defaults.
			context.init(null, new TrustManager[] { new DefaultTrustManagerProvider(store).getTrustManager() }, null);
			tls = context.getSocketFactory();
		}
		return tls;
	}

	@Override
	protected void send(DimeMessage message, TransferMonitor monitor) throws DimeRecord.ExInvalidDIMEFormat, ServerClient.ExRetry, IOException {
		// one request a socket: the server closes it after the reply; a socket left idle may be closed too
		if (used || connection == null || System.currentTimeMillis() - opened > IDLE_REUSE) {
			// Closes the old socket first; onDisconnect here ignores its flags.
			onDisconnect(true, false);
			connection = connect();
		}
		used = true;
		// A negative length selects chunked transfer coding for the body.
		long length = message.length();
		OutputStream out = connection.getOutputStream(length);
		// For a length of 1234 the head ends "Content-Length: 1234" and a blank line; Connection:
		// close asks the server to end the socket after replying.
		String head = "POST / HTTP/1.1\r\nHost: " + server.getHost() + ":" + server.getPort() + "\r\nContent-Type: application/dime\r\n"
			+ "Connection: close\r\n" + (length >= 0 ? "Content-Length: " + length : "Transfer-Encoding: chunked") + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		if (monitor != null) {
			// The monitor sees one item of the message's length and is ended in finally even when
			// writing fails.
			monitor.begin(1, length);
		}
		try {
			if (length >= 0) {
				message.write(out, monitor);
			} else {
				// Each time the 64 KiB (1 << 16) buffer empties its bytes become one chunk;
				// closing HttpChunks appends the final zero chunk but leaves the socket open.
				try (HttpChunks chunks = new HttpChunks(out)) {
					message.write(new BufferedOutputStream(chunks, 1 << 16), monitor);
				}
			}
			// Pushes the whole request out before receive starts waiting for the reply.
			connection.flush();
		} finally {
			if (monitor != null) {
				monitor.end(1);
			}
		}
	}

	@Override
	@SneakyThrows
	protected DimeRecordSource receive(int timeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException {
		if (connection == null) {
			throw new ServerClient.ExIO("Not connected to " + url());
		}
		// The timeout applies to each blocking read, starting with the status line.
		connection.setSoTimeout(timeout);
		InputStream in = connection.getInputStream();
		String status;
		try {
			// A timeout here becomes ExReceiveTimeout; any other failure, such as the socket
			// closing, becomes ExIO.
			status = line(in);
		} catch (SocketTimeoutException e) {
			throw new ServerClient.ExReceiveTimeout(e);
		} catch (IOException e) {
			throw new ServerClient.ExIO("No reply from " + url(), e);
		}
		// At most three parts, so "HTTP/1.1 404 Not Found" gives the version, the code and the
		// whole reason phrase.
		String[] parts = status.split(" ", 3);
		if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
			throw new ServerClient.ExIO("Not an HTTP reply from " + url() + ": " + status);
		}
		long length = -1;
		boolean chunked = false;
		// Reads headers up to the blank line; names before a colon are trimmed and lower-cased, so
		// Content-Length matches in any case.
		for (String h = line(in); !h.isEmpty(); h = line(in)) {
			int colon = h.indexOf(':');
			String name = colon < 0 ? h : h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String value = colon < 0 ? "" : h.substring(colon + 1).trim();
			if (name.equals("content-length")) {
				length = Long.parseLong(value);
			} else if (name.equals("transfer-encoding")) {
				// A coding list such as "gzip, chunked" also counts as chunked.
				chunked = value.toLowerCase(Locale.ROOT).contains("chunked");
			}
		}
		// Checked only after the headers are read; any code but 200 fails, e.g. with "answered 500
		// Internal Server Error".
		if (!parts[1].equals("200")) {
			throw new ServerClient.ExIO("The server " + url() + " answered " + status.substring(parts[0].length()).trim());
		}
		// Chunked coding wins over Content-Length; with neither, the body is the raw stream up to
		// the socket's end.
		InputStream body = chunked ? new HttpChunkedInput(in) : length >= 0 ? new Bounded(in, length) : in;
		return new DimeReader(new DataInputStream(body));
	}

	@Override
	protected void onDisconnect(boolean close, boolean force) throws IOException {
		// Closes and forgets the socket whatever the flags, so a later send reconnects and receive
		// reports not connected.
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	/** Reads a header line (without its CRLF). */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads byte by byte up to LF and drops every CR, so CRLF and a bare LF both end a line;
		// end of stream first is an EOFException.
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new EOFException("The connection closed before the reply");
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		// ISO-8859-1 maps each byte to one char, so no header byte is rejected.
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	/** A body of Content-Length bytes. */
	private static final class Bounded extends InputStream {
		private final InputStream in;
		private long left;

		Bounded(InputStream in, long left) {
			this.in = in;
			this.left = left;
		}

		@Override
		public int read() throws IOException {
			// Goes through the array read so the remaining count stays right.
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// After Content-Length bytes it reports end of stream without reading more from the
			// socket.
			if (left == 0) {
				return -1;
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n < 0) {
				throw new EOFException("The reply ends " + left + " bytes short");
			}
			left -= n;
			return n;
		}
	}

	/** A body in HTTP/1.1 chunked transfer coding. */
	private static final class HttpChunkedInput extends InputStream {
		private final InputStream in;
		private long left;
		private boolean done;

		HttpChunkedInput(InputStream in) {
			this.in = in;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// At a chunk start, reads the hex size and ignores any extension: "1a;name=x" gives 26
			// bytes.
			if (left == 0 && !done) {
				String size = line(in);
				int semi = size.indexOf(';');
				left = Long.parseLong((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
				// A zero size is the last chunk: trailer lines are skipped to the blank line, and
				// every later read returns -1.
				if (left == 0) {
					done = true;
					while (!line(in).isEmpty()) {
						// trailers
					}
				}
			}
			if (done) {
				return -1;
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n < 0) {
				throw new EOFException("The reply ends inside a chunk");
			}
			left -= n;
			// The CRLF after the chunk data is read once the chunk is used up, so the next read
			// starts at a size line.
			if (left == 0) {
				line(in);
			}
			return n;
		}
	}

	/** Writes a request body in HTTP/1.1 chunked transfer coding; close ends it without closing the socket. */
	private static final class HttpChunks extends OutputStream {
		private final OutputStream out;

		HttpChunks(OutputStream out) {
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Empty writes are skipped because a zero-size chunk would end the body; writing 300
			// bytes sends "12c", CRLF, the bytes, CRLF.
			if (len > 0) {
				out.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(b, off, len);
				out.write('\r');
				out.write('\n');
			}
		}

		@Override
		public void close() throws IOException {
			// Writes the last chunk and an empty trailer without closing the underlying stream, so
			// flush and receive still use the socket.
			out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		}
	}
}

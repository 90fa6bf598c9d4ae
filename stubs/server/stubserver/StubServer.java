package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the school's web services (not the school's code): an HTTPS server on this machine
 * that answers every endpoint the app calls, by the last segment of the path, from the data in
 * stubs/data and the request's parameters. Writes change that data, so later reads show them.
 * The host names the app uses point here through stubs/hosts; the build makes the TLS key.
 *
 * System properties: stub.address (127.0.0.1), stub.port (443), stub.keystore, stub.data.
 */
public class StubServer
{
	/** Answers one request with the reply body. */
	public interface Endpoint
	{
		Object answer(Request request) throws Exception;
	}

	static StubServer s_instance;

	final Map<String, Endpoint> m_endpoints = new HashMap<String, Endpoint>();
	final List<Request> m_requests = new ArrayList<Request>();
	final Db m_db;
	HttpsServer m_server;

	StubServer(String strDataDir)
	{
		m_db = new Db(strDataDir);
		School.register(this);
		Accounts.register(this);
		Students.register(this);
		Fees.register(this);
		Attendance.register(this);
		Exams.register(this);
		Admin.register(this);
		Transport.register(this);
		Home.register(this);
	}

	/** Starts the one stand-in of this JVM, or returns it when it runs already. */
	public static synchronized StubServer start() throws Exception
	{
		if (s_instance == null)
		{
			StubServer server = new StubServer(System.getProperty("stub.data", "stubs/data"));
			server.listen(System.getProperty("stub.address", "127.0.0.1"), Integer.parseInt(System.getProperty("stub.port", "443")),
					System.getProperty("stub.keystore", "target/stub.p12"));
			s_instance = server;
		}
		return s_instance;
	}

	public static StubServer get()
	{
		return s_instance;
	}

	/** Puts the data back as it ships and forgets the requests seen. */
	public synchronized void reset()
	{
		m_db.load();
		synchronized (m_requests)
		{
			m_requests.clear();
		}
	}

	public Db db()
	{
		return m_db;
	}

	public Table table(String strName)
	{
		return m_db.table(strName);
	}

	/** The requests answered so far, oldest first. */
	public List<Request> requests()
	{
		synchronized (m_requests)
		{
			return new ArrayList<Request>(m_requests);
		}
	}

	/** The last request to the endpoint, or null. */
	public Request lastRequest(String strEndpoint)
	{
		List<Request> requests = requests();
		for (int i = requests.size() - 1; i >= 0; i--)
		{
			if (requests.get(i).m_strEndpoint.equalsIgnoreCase(strEndpoint))
			{
				return requests.get(i);
			}
		}
		return null;
	}

	/** Registers an endpoint by the last segment of its path, or by a whole path that starts with "/". */
	public void on(String strName, Endpoint endpoint)
	{
		m_endpoints.put(strName.toLowerCase(), endpoint);
	}

	void listen(String strAddress, int nPort, String strKeyStore) throws Exception
	{
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(strKeyStore))
		{
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		m_server = HttpsServer.create(new InetSocketAddress(strAddress, nPort), 50);
		m_server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		m_server.setExecutor(Executors.newFixedThreadPool(4));
		m_server.createContext("/", this::handle);
		m_server.start();
		// One handshake now sets up the JDK's TLS classes before Robolectric adds its own
		// security provider, whose curves the JDK's server side cannot use.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, trust.getTrustManagers(), null);
		try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket(strAddress, nPort))
		{
			socket.startHandshake();
		}
	}

	void handle(HttpExchange exchange)
	{
		try
		{
			Request request = new Request(exchange, readAll(exchange.getRequestBody()));
			Endpoint endpoint = m_endpoints.get(request.m_strPath.toLowerCase());
			if (endpoint == null)
			{
				endpoint = m_endpoints.get(request.m_strEndpoint.toLowerCase());
			}
			synchronized (m_requests)
			{
				m_requests.add(request);
			}
			int nStatus = 200;
			Object reply;
			if (endpoint == null && request.m_strPath.startsWith("/images/"))
			{
				endpoint = r -> m_db.file(r.m_strPath.substring(1));
			}
			if (endpoint == null)
			{
				System.err.println("[stand-in] no endpoint for " + request.m_strPath);
				nStatus = 404;
				reply = "Endpoint not found";
			}
			else
			{
				synchronized (this)
				{
					reply = endpoint.answer(request);
				}
				if (reply == null)
				{
					nStatus = 404;
					reply = "Not found";
				}
			}
			byte[] body = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
			exchange.sendResponseHeaders(nStatus, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				exchange.sendResponseHeaders(500, -1);
			}
			catch (Exception e1)
			{
				// The client has gone.
			}
		}
		finally
		{
			exchange.close();
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in: its path, the endpoint (last path segment), the query parameters
 * (decoded once), headers and body.
 */
public class Request
{
	public final String m_strPath;
	public final String m_strEndpoint;
	public final Map<String, String> m_params = new LinkedHashMap<String, String>();
	public final Map<String, String> m_headers = new LinkedHashMap<String, String>();
	public final byte[] m_body;

	Request(HttpExchange exchange, byte[] body)
	{
		m_strPath = exchange.getRequestURI().getRawPath();
		String strTrimmed = m_strPath.replaceAll("/+$", "");
		m_strEndpoint = strTrimmed.substring(strTrimmed.lastIndexOf('/') + 1);
		String strQuery = exchange.getRequestURI().getRawQuery();
		if (strQuery != null)
		{
			for (String strPair : strQuery.split("&"))
			{
				int nEquals = strPair.indexOf('=');
				if (nEquals > 0)
				{
					m_params.put(decode(strPair.substring(0, nEquals)), decode(strPair.substring(nEquals + 1)));
				}
			}
		}
		for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet())
		{
			m_headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
		}
		m_body = body;
	}

	static String decode(String strValue)
	{
		try
		{
			return URLDecoder.decode(strValue, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return strValue;
		}
	}

	/** A parameter by name, ignoring case; "" when absent. */
	public String get(String strName)
	{
		for (Map.Entry<String, String> param : m_params.entrySet())
		{
			if (param.getKey().equalsIgnoreCase(strName))
			{
				return param.getValue();
			}
		}
		return "";
	}

	/** A header by name, ignoring case; "" when absent. */
	public String header(String strName)
	{
		String strValue = m_headers.get(strName.toLowerCase());
		return strValue == null ? "" : strValue;
	}

	@Override
	public String toString()
	{
		return m_strEndpoint + m_params;
	}
}

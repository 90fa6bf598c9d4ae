package stubserver;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes replies in the shape of a .NET DataSet: {"Table":[{...}], "Table1":[...]}. Every value is
 * written as a JSON string.
 */
public class Json
{
	/** Pairs of table name and rows: tables("Table", rows, "Table1", List.of(row(...))). */
	public static String tables(Object... namesAndRows)
	{
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i + 1 < namesAndRows.length; i += 2)
		{
			if (i > 0)
			{
				json.append(',');
			}
			json.append(quote((String) namesAndRows[i])).append(':');
			array(json, (Collection<?>) namesAndRows[i + 1]);
		}
		return json.append('}').toString();
	}

	/** One row from pairs of column and value. */
	public static Map<String, String> row(String... columnsAndValues)
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < columnsAndValues.length; i += 2)
		{
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return row;
	}

	/** A status reply as the services send it: {"Table1":[{"status": text}]}. */
	public static String status(String strStatus)
	{
		return tables("Table1", java.util.List.of(row("status", strStatus)));
	}

	static void array(StringBuilder json, Collection<?> rows)
	{
		json.append('[');
		Iterator<?> it = rows.iterator();
		while (it.hasNext())
		{
			Map<?, ?> row = (Map<?, ?>) it.next();
			json.append('{');
			Iterator<? extends Map.Entry<?, ?>> cells = row.entrySet().iterator();
			while (cells.hasNext())
			{
				Map.Entry<?, ?> cell = cells.next();
				json.append(quote(String.valueOf(cell.getKey()))).append(':');
				if (cell.getValue() instanceof Collection)
				{
					array(json, (Collection<?>) cell.getValue());
				}
				else
				{
					json.append(quote(cell.getValue() == null ? "" : String.valueOf(cell.getValue())));
				}
				if (cells.hasNext())
				{
					json.append(',');
				}
			}
			json.append('}');
			if (it.hasNext())
			{
				json.append(',');
			}
		}
		json.append(']');
	}

	public static String quote(String strText)
	{
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : strText.toCharArray())
		{
			switch (c)
			{
				case '"': quoted.append("\\\""); break;
				case '\\': quoted.append("\\\\"); break;
				case '\n': quoted.append("\\n"); break;
				case '\r': quoted.append("\\r"); break;
				case '\t': quoted.append("\\t"); break;
				default:
					if (c < 0x20)
					{
						quoted.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						quoted.append(c);
					}
			}
		}
		return quoted.append('"').toString();
	}
}

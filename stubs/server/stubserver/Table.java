package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of one stand-in table, each a map from column name to text, in column order. Look-ups
 * match values ignoring case; where() takes pairs of column and value.
 */
public class Table
{
	public final String m_strName;
	final List<String> m_columns;
	final List<Map<String, String>> m_rows = new ArrayList<Map<String, String>>();

	Table(String strName)
	{
		m_strName = strName;
		m_columns = new ArrayList<String>();
	}

	/** Puts the rows of a file in place of this table's: the first line names the columns. */
	synchronized void read(List<String> lines)
	{
		m_columns.clear();
		m_rows.clear();
		if (!lines.isEmpty())
		{
			m_columns.addAll(Arrays.asList(lines.get(0).split("\t", -1)));
		}
		for (int i = 1; i < lines.size(); i++)
		{
			if (lines.get(i).isEmpty())
			{
				continue;
			}
			String[] values = lines.get(i).split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int c = 0; c < m_columns.size(); c++)
			{
				row.put(m_columns.get(c), c < values.length ? values[c] : "");
			}
			m_rows.add(row);
		}
	}

	public synchronized List<Map<String, String>> rows()
	{
		return new ArrayList<Map<String, String>>(m_rows);
	}

	/** The rows whose columns hold the given values: where("ClassId", "5", "SectionId", "1"). */
	public synchronized List<Map<String, String>> where(String... columnsAndValues)
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : m_rows)
		{
			if (matches(row, columnsAndValues))
			{
				found.add(row);
			}
		}
		return found;
	}

	/** The first row that matches, or null. */
	public synchronized Map<String, String> first(String... columnsAndValues)
	{
		List<Map<String, String>> found = where(columnsAndValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row from pairs of column and value; columns not given are "". */
	public synchronized Map<String, String> insert(String... columnsAndValues)
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String strColumn : m_columns)
		{
			row.put(strColumn, "");
		}
		for (int i = 0; i + 1 < columnsAndValues.length; i += 2)
		{
			if (!m_columns.contains(columnsAndValues[i]))
			{
				m_columns.add(columnsAndValues[i]);
			}
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		m_rows.add(row);
		return row;
	}

	/** Removes the rows that match and tells how many went. */
	public synchronized int delete(String... columnsAndValues)
	{
		int nBefore = m_rows.size();
		m_rows.removeIf(row -> matches(row, columnsAndValues));
		return nBefore - m_rows.size();
	}

	/** One more than the largest number in the column, 1 for an empty table. */
	public synchronized int nextId(String strColumn)
	{
		int nMax = 0;
		for (Map<String, String> row : m_rows)
		{
			try
			{
				nMax = Math.max(nMax, Integer.parseInt(row.get(strColumn).trim()));
			}
			catch (RuntimeException e)
			{
				// Not a number: not counted.
			}
		}
		return nMax + 1;
	}

	static boolean matches(Map<String, String> row, String[] columnsAndValues)
	{
		for (int i = 0; i + 1 < columnsAndValues.length; i += 2)
		{
			String strValue = row.get(columnsAndValues[i]);
			if (strValue == null || !strValue.equalsIgnoreCase(columnsAndValues[i + 1]))
			{
				return false;
			}
		}
		return true;
	}
}

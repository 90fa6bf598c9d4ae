package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in's data: one table a file, stubs/data/NAME.tsv, whose first line names the
 * columns. Tables live in memory; load() reads the files again.
 */
public class Db
{
	final String m_strDir;
	final Map<String, Table> m_tables = new TreeMap<String, Table>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, byte[]> m_files = new TreeMap<String, byte[]>();

	Db(String strDir)
	{
		m_strDir = strDir;
		load();
	}

	/** Reads the files again into the same tables, so endpoints may keep a table they looked up. */
	public synchronized void load()
	{
		m_files.clear();
		for (Table table : m_tables.values())
		{
			table.m_rows.clear();
		}
		File[] files = new File(m_strDir).listFiles();
		if (files == null)
		{
			throw new IllegalStateException("no stand-in data in " + new File(m_strDir).getAbsolutePath());
		}
		for (File file : files)
		{
			String strName = file.getName();
			if (strName.endsWith(".tsv"))
			{
				try
				{
					table(strName.substring(0, strName.length() - 4)).read(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
				}
				catch (java.io.IOException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The table by name; a name with no file is an empty table made on first use. */
	public synchronized Table table(String strName)
	{
		Table table = m_tables.get(strName);
		if (table == null)
		{
			table = new Table(strName);
			m_tables.put(strName, table);
		}
		return table;
	}

	/** Keeps a file written through the stand-in (an upload) until the next load(). */
	public synchronized void putFile(String strRelativePath, byte[] data)
	{
		m_files.put(strRelativePath, data);
	}

	/** A file kept beside the tables, such as an image, or one put since; null when there is none. */
	public synchronized byte[] file(String strRelativePath) throws java.io.IOException
	{
		if (m_files.containsKey(strRelativePath))
		{
			return m_files.get(strRelativePath);
		}
		File file = new File(m_strDir, strRelativePath);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}
}

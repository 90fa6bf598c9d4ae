// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfWriter (iText is not used here): the file the PDF goes to.
package com.itextpdf.kernel.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens the file at once, as iText does, so a file that cannot be written fails here. OpenPDF
 * writes into the stream when the layout Document closes. getOutputStream is the stand-in's own
 * link, not an iText member.
 */
public class PdfWriter
{
	final OutputStream m_out;

	public PdfWriter(File file) throws FileNotFoundException
	{
		m_out = new FileOutputStream(file);
	}

	public OutputStream getOutputStream()
	{
		return m_out;
	}

	public void close() throws IOException
	{
		m_out.close();
	}
}

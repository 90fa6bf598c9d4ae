// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfDocument (iText is not used here): a writer and a page size.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

/**
 * Keeps what the layout Document needs to write the PDF through OpenPDF when it closes. The page
 * size is A4 until setDefaultPageSize. getWriter and getDefaultPageSize are the stand-in's own links.
 */
public class PdfDocument
{
	final PdfWriter m_writer;
	PageSize m_pageSize = null;

	public PdfDocument(PdfWriter writer)
	{
		m_writer = writer;
	}

	public void setDefaultPageSize(PageSize pageSize)
	{
		m_pageSize = pageSize;
	}

	public PdfWriter getWriter()
	{
		return m_writer;
	}

	/** The page size set, or null for A4. */
	public PageSize getDefaultPageSize()
	{
		return m_pageSize;
	}
}

// Stand-in for iText 7's com.itextpdf.kernel.geom.PageSize (iText is not used here): hands on to OpenPDF's page sizes.
package com.itextpdf.kernel.geom;

import com.lowagie.text.Rectangle;

/**
 * A page size the app names. toOpenPdf is the stand-in's own link to OpenPDF, not an iText member.
 */
public class PageSize
{
	public static final PageSize A6 = new PageSize(com.lowagie.text.PageSize.A6);

	final Rectangle m_rectangle;

	PageSize(Rectangle rectangle)
	{
		m_rectangle = rectangle;
	}

	public Rectangle toOpenPdf()
	{
		return m_rectangle;
	}
}

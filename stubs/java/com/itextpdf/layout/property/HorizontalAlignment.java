// Stand-in for iText 7's com.itextpdf.layout.property.HorizontalAlignment (iText is not used here).
package com.itextpdf.layout.property;

/**
 * Where a block sits across the page. toOpenPdf gives OpenPDF's alignment (the stand-in's own link).
 */
public enum HorizontalAlignment
{
	CENTER(com.lowagie.text.Element.ALIGN_CENTER);

	final int m_nOpenPdf;

	HorizontalAlignment(int nOpenPdf)
	{
		m_nOpenPdf = nOpenPdf;
	}

	public int toOpenPdf()
	{
		return m_nOpenPdf;
	}
}

// Stand-in for iText 7's com.itextpdf.layout.property.TextAlignment (iText is not used here).
package com.itextpdf.layout.property;

/**
 * How the lines of a paragraph are aligned. toOpenPdf gives OpenPDF's alignment (the stand-in's own link).
 */
public enum TextAlignment
{
	CENTER(com.lowagie.text.Element.ALIGN_CENTER);

	final int m_nOpenPdf;

	TextAlignment(int nOpenPdf)
	{
		m_nOpenPdf = nOpenPdf;
	}

	public int toOpenPdf()
	{
		return m_nOpenPdf;
	}
}

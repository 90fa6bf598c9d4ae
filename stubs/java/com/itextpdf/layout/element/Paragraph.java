// Stand-in for iText 7's com.itextpdf.layout.element.Paragraph (iText is not used here): hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Font;

/**
 * A line of text in Helvetica, 12 pt unless set. toOpenPdf is the stand-in's own link to OpenPDF.
 */
public class Paragraph
{
	final String m_strText;
	boolean m_bBold = false;
	float m_fFontSize = 12f;
	TextAlignment m_alignment = null;

	public Paragraph(String strText)
	{
		m_strText = strText;
	}

	public Paragraph setBold()
	{
		m_bBold = true;
		return this;
	}

	public Paragraph setFontSize(float fFontSize)
	{
		m_fFontSize = fFontSize;
		return this;
	}

	public Paragraph setTextAlignment(TextAlignment alignment)
	{
		m_alignment = alignment;
		return this;
	}

	public com.lowagie.text.Paragraph toOpenPdf()
	{
		com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(m_strText,
				new Font(Font.HELVETICA, m_fFontSize, m_bBold ? Font.BOLD : Font.NORMAL));
		if (m_alignment != null)
		{
			paragraph.setAlignment(m_alignment.toOpenPdf());
		}
		return paragraph;
	}
}

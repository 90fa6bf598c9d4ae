// Stand-in for iText 7's com.itextpdf.layout.element.Cell (iText is not used here): hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

/**
 * A table cell holding paragraphs. toOpenPdf is the stand-in's own link to OpenPDF.
 */
public class Cell
{
	final List<Paragraph> m_paragraphs = new ArrayList<Paragraph>();

	public Cell()
	{
	}

	public Cell add(Paragraph paragraph)
	{
		m_paragraphs.add(paragraph);
		return this;
	}

	public PdfPCell toOpenPdf()
	{
		PdfPCell cell = new PdfPCell();
		for (Paragraph paragraph : m_paragraphs)
		{
			cell.addElement(paragraph.toOpenPdf());
		}
		return cell;
	}
}

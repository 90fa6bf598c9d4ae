// Stand-in for iText 7's com.itextpdf.layout.Document (iText is not used here): writes the PDF with OpenPDF.
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the blocks in order and, on close, writes them with OpenPDF into the PdfWriter's file,
 * on pages of the PdfDocument's size (A4 unless set) with the margins given (36 pt unless set).
 */
public class Document
{
	final PdfDocument m_pdfDocument;
	final List<Element> m_elements = new ArrayList<Element>();
	float m_fTop = 36f, m_fRight = 36f, m_fBottom = 36f, m_fLeft = 36f;

	public Document(PdfDocument pdfDocument)
	{
		m_pdfDocument = pdfDocument;
	}

	public void setMargins(float fTop, float fRight, float fBottom, float fLeft)
	{
		m_fTop = fTop;
		m_fRight = fRight;
		m_fBottom = fBottom;
		m_fLeft = fLeft;
	}

	public Document add(Image image)
	{
		m_elements.add(image.toOpenPdf());
		return this;
	}

	public Document add(Paragraph paragraph)
	{
		m_elements.add(paragraph.toOpenPdf());
		return this;
	}

	public Document add(Table table)
	{
		m_elements.add(table.toOpenPdf());
		return this;
	}

	public void close()
	{
		Rectangle pageSize = m_pdfDocument.getDefaultPageSize() != null ? m_pdfDocument.getDefaultPageSize().toOpenPdf()
				: com.lowagie.text.PageSize.A4;
		com.lowagie.text.Document document = new com.lowagie.text.Document(pageSize, m_fLeft, m_fRight, m_fTop, m_fBottom);
		com.lowagie.text.pdf.PdfWriter.getInstance(document, m_pdfDocument.getWriter().getOutputStream());
		document.open();
		for (Element element : m_elements)
		{
			document.add(element);
		}
		document.close();
	}
}

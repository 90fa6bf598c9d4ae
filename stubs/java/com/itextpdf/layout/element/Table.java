// Stand-in for iText 7's com.itextpdf.layout.element.Table (iText is not used here): hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.property.HorizontalAlignment;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A table whose columns have the given widths in points; cells fill it row by row. toOpenPdf is the
 * stand-in's own link to OpenPDF.
 */
public class Table
{
	final float[] m_widths;
	final List<Cell> m_cells = new ArrayList<Cell>();
	HorizontalAlignment m_alignment = null;

	public Table(float[] widths)
	{
		m_widths = widths.clone();
	}

	public Table setHorizontalAlignment(HorizontalAlignment alignment)
	{
		m_alignment = alignment;
		return this;
	}

	public Table addCell(Cell cell)
	{
		m_cells.add(cell);
		return this;
	}

	public PdfPTable toOpenPdf()
	{
		PdfPTable table = new PdfPTable(m_widths);
		table.setTotalWidth(m_widths);
		table.setLockedWidth(true);
		if (m_alignment != null)
		{
			table.setHorizontalAlignment(m_alignment.toOpenPdf());
		}
		for (Cell cell : m_cells)
		{
			table.addCell(cell.toOpenPdf());
		}
		table.completeRow();
		return table;
	}
}

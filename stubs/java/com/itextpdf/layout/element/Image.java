// Stand-in for iText 7's com.itextpdf.layout.element.Image (iText is not used here): hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.property.HorizontalAlignment;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An image placed in the flow, at one point per pixel unless a width is set (the height follows).
 * toOpenPdf is the stand-in's own link to OpenPDF.
 */
public class Image
{
	final com.lowagie.text.Image m_image;

	public Image(ImageData imageData)
	{
		try
		{
			m_image = com.lowagie.text.Image.getInstance(imageData.getData());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public Image(PdfFormXObject xObject)
	{
		m_image = com.lowagie.text.Image.getInstance(xObject.getImage());
	}

	public Image setWidth(float fWidth)
	{
		m_image.scaleAbsolute(fWidth, m_image.getHeight() * fWidth / m_image.getWidth());
		return this;
	}

	public Image setHorizontalAlignment(HorizontalAlignment alignment)
	{
		m_image.setAlignment(alignment.toOpenPdf());
		return this;
	}

	public com.lowagie.text.Image toOpenPdf()
	{
		return m_image;
	}
}

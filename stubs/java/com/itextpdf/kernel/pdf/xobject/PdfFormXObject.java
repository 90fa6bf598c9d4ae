// Stand-in for iText 7's com.itextpdf.kernel.pdf.xobject.PdfFormXObject (iText is not used here): a drawing to place as an image.
package com.itextpdf.kernel.pdf.xobject;

/**
 * What BarcodeQRCode makes: here an OpenPDF image of the drawing. The constructor and getImage are
 * the stand-in's own links, not iText members.
 */
public class PdfFormXObject
{
	final com.lowagie.text.Image m_image;

	public PdfFormXObject(com.lowagie.text.Image image)
	{
		m_image = image;
	}

	public com.lowagie.text.Image getImage()
	{
		return m_image;
	}
}

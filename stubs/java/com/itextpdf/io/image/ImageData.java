// Stand-in for iText 7's com.itextpdf.io.image.ImageData (iText is not used here): the bytes of an image file.
package com.itextpdf.io.image;

/**
 * The encoded image (PNG, JPEG, ...) as ImageDataFactory was given it.
 */
public class ImageData
{
	final byte[] m_data;

	ImageData(byte[] data)
	{
		m_data = data;
	}

	public byte[] getData()
	{
		return m_data;
	}
}

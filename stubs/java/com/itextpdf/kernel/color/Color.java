// Stand-in for iText 7's com.itextpdf.kernel.color.Color (iText is not used here): an RGB colour.
package com.itextpdf.kernel.color;

/**
 * A colour as FeeDetails passes it to BarcodeQRCode. getColorValue is what the stand-in's
 * barcode reads; the app itself uses only the type.
 */
public class Color
{
	final float[] m_values;

	Color(float fRed, float fGreen, float fBlue)
	{
		m_values = new float[] { fRed, fGreen, fBlue };
	}

	/** Red, green and blue, each 0..1. */
	public float[] getColorValue()
	{
		return m_values.clone();
	}
}

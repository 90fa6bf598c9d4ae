// Stand-in for iText 7's com.itextpdf.barcodes.BarcodeQRCode (iText is not used here): the QR code comes from zxing core.
package com.itextpdf.barcodes;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * A QR code of the text (UTF-8), drawn one pixel per module in the given colour on white, with
 * zxing's quiet zone, as an OpenPDF image.
 */
public class BarcodeQRCode
{
	final String m_strCode;

	public BarcodeQRCode(String strCode)
	{
		m_strCode = strCode;
	}

	public PdfFormXObject createFormXObject(Color foreground, PdfDocument document)
	{
		BitMatrix matrix;
		try
		{
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			matrix = new QRCodeWriter().encode(m_strCode, BarcodeFormat.QR_CODE, 0, 0, hints);
		}
		catch (WriterException e)
		{
			throw new IllegalArgumentException(e);
		}
		float[] rgb = foreground.getColorValue();
		int nWidth = matrix.getWidth();
		int nHeight = matrix.getHeight();
		byte[] pixels = new byte[nWidth * nHeight * 3];
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				for (int c = 0; c < 3; c++)
				{
					pixels[(y * nWidth + x) * 3 + c] = (byte) (matrix.get(x, y) ? Math.round(rgb[c] * 255) : 255);
				}
			}
		}
		return new PdfFormXObject(com.lowagie.text.Image.getInstance(nWidth, nHeight, 3, 8, pixels));
	}
}

// Stand-in for iText 7's com.itextpdf.io.image.ImageDataFactory (iText is not used here).
package com.itextpdf.io.image;

/**
 * Wraps the bytes of an image file; they are read when the image is placed.
 */
public class ImageDataFactory
{
	public static ImageData create(byte[] bytes)
	{
		return new ImageData(bytes);
	}
}

// Stand-in for iText 7's com.itextpdf.kernel.color.ColorConstants (iText is not used here).
package com.itextpdf.kernel.color;

/**
 * The colours the app names.
 */
public class ColorConstants
{
	public static final Color BLACK = new Color(0f, 0f, 0f);
}

/*
 * Looks up the argument as a file extension such as "pdf" in Android's MimeTypeMap.
 */
package app.util2;

import android.webkit.MimeTypeMap;

public final class MimeTypes
{
	private static final String FLV_EXTENSION = "flv";
	private static final String DWG_EXTENSION = "dwg";
	private static final String DXF_EXTENSION = "dxf";
	private static final String DXR_EXTENSION = "dxr";

	private MimeTypes()
	{
	}

	public static String getMimeType(final String fileName)
	{
		final MimeTypeMap myMime = MimeTypeMap.getSingleton();
		final String mimeType = myMime.getMimeTypeFromExtension(fileName);

		if (StringUtils.isNullOrEmpty(mimeType))
		{
			if(FLV_EXTENSION.equalsIgnoreCase(fileName))
			{
				return "video/x-flv";
			}
			if(DWG_EXTENSION.equalsIgnoreCase(fileName) || DXF_EXTENSION.equalsIgnoreCase(fileName) || DXR_EXTENSION.equalsIgnoreCase(fileName))
			{
				return "application/x-autocad";
			}
			return "*/*";
		}
		return mimeType;
	}
}

package com.valmebex.hotshots.http;

import android.content.Context;

import java.io.File;

/**
 * Finds the image file that RestClient uploads with a multipart request.
 */
class UploadImage
{
	UploadImage(Context context)
	{
	}

	/**
	 * @return the file at path, or null when there is none
	 */
	File execute(String path)
	{
		File image = new File(path);
		// isFile, not exists: a directory or a missing path gives null, which the caller must
		// check.
		return image.isFile() ? image : null;
	}
}

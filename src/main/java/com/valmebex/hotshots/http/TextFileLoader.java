package com.valmebex.hotshots.http;

import android.content.Context;
import android.os.AsyncTask;

import com.valmebex.hotshots.util.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

//
//  LOAD THE CONTENTS OF AN APPLICATION RESOURCE IN A BACKGROUND TASK
//
@SuppressWarnings({"WhileLoopReplaceableByForEach", "BooleanMethodIsAlwaysInverted", "ClassWithoutLogger", "resource", "IfStatementWithIdenticalBranches"})
public class TextFileLoader extends AsyncTask<String, Void, String>
{
	// Tag used with the Utility log calls.
	private String TAG = this.getClass().getName();

	private IFileContentsHandler mHandler = null;
	private Context c = null;
	private String filePath = null;


	//
	//  THE FILE TO READ MUST NOT HAVE A FILENAME WITH A TRAILING MIME_TYPE (I.E. XX.jpg, .txt, etc.)
	//
	public TextFileLoader  (IFileContentsHandler mHandler, Context c, String filePath) throws IllegalArgumentException
	{

		// A dotted or null name is refused here with an IllegalArgumentException, not later in the
		// background task.
		try
		{
			this.mHandler = mHandler;
			this.c = c;
			this.filePath = filePath;
			if ( filePath.contains(".") )
			{
				throw new IllegalArgumentException("Resource files should be specified without the trailing mime-type: (.txt)");
			}
		} catch (Exception error)
		{
			throw new IllegalArgumentException(error.getMessage(), error);
		}
	}

	@Override
	protected String doInBackground (String... params)
	{
		StringBuilder text = new StringBuilder();

		// getIdentifier returns 0 for an unknown name, which gives no text rather than opening
		// resource 0.
		int resourceId = c.getResources().getIdentifier(filePath, "raw", c.getPackageName());
		if (resourceId == 0)
		{
			return(text.toString());
		}
		InputStream inputStream = c.getResources().openRawResource(resourceId);

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		try
		{
			if (inputStream != null)
			{
				while ((line = bufferedReader.readLine()) != null)
				{
					// Every line, the last included, ends with "\n".
					text.append(line).append("\n");
				}
				inputStream.close();
			}
		} catch (Exception error)
		{
			Utility.logException(error, this.TAG);
		} finally
		{
			try
			{
				bufferedReader.close();
			} catch (Exception error)
			{
				Utility.logException(error, this.TAG);
			}
		}
		Utility.logMessage(this.TAG, "AsyncTask: " + text.toString());
		return(text.toString());
	} // End doInBackground


	@Override
	protected void onPostExecute (String result)
	{
		super.onPostExecute(result);
		// Runs on the UI thread; a null handler throws here.
		mHandler.onContents(result);
	}

} // End TextFileLoader

/*
 * Runs one background job that either reads a version line from a check URL or downloads a file
 * into the app's files directory, then reports back through AsyncTaskInterface on the main thread.
 * The method argument, "check" or "download", picks the branch; doInBackground fills fields that
 * onPostExecute then hands to the callback. Downloads are written to a temporary file and renamed
 * to the update file only on an HTTP 200 response. Caught failures are swallowed, leaving check
 * fields at their defaults or the download flag false.
 */
package com.quanetec.nadaapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class Update extends AsyncTask<Void, Integer, String>
	{
	/**
	 * Static, so one listener is shared by all tasks and outlives each of them.
	 */
	private static AsyncTaskInterface _activity;
	int _remoteVersion;
	String _remoteSize;
	String _remoteFilename;
	int _remoteTimeStamp;
	String _downloadUrl;
	boolean _downloadSuccess = false;
	String _method;
	String _checkUrl;
	String _scope;
	String _downloadPath;
	String _remoteFilePath;
	String _tmpFilePath;
	String _updateFilePath;
	String _filesDir;
	
	public Update(AsyncTaskInterface activity, String scope, String method, String checkUrl, String downloadPath, String filesDir, 
			String tmpFilePath, String updateFilePath, String remoteFilePath)
		{		
		// A null listener keeps the one stored by an earlier task.
		_activity = (activity == null) ? _activity : activity;
	    _method = method;
	    _checkUrl = checkUrl;
	    _downloadPath = downloadPath;  // prefix of the download url
	    _tmpFilePath = tmpFilePath;  // in files directory
	    _updateFilePath = updateFilePath;  // in files directory
	    _remoteFilePath = remoteFilePath;  // external file location
	    _filesDir = filesDir;
	    _scope = scope;
		}
	    
	@Override
	protected void onPreExecute()
		{
		}
	
	@Override
	protected String doInBackground(Void... params)
		{
		Log.v("NOTICE", "---------doInBackground----------");
		
		if (_method.equals("check"))
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(_checkUrl).openStream())))
				{
				// Expected format is version;size;filename with an optional fourth timestamp, e.g.
				// "12;3MB;data.zip;1700" gives version 12, filename data.zip and timestamp 1700.
				String line = in.readLine();  // only the first line is read
				if (line != null)
					{
					String[] lineItems = line.split(";");
					// At least three fields and an all-digit version are required; otherwise the
					// fields stay at 0 and null.
					if (lineItems.length > 2 && lineItems[0].matches("^[0-9]+$"))
						{
						_remoteVersion = Integer.parseInt(lineItems[0]);
						_remoteSize = lineItems[1];
						_remoteFilename = lineItems[2];
						_remoteTimeStamp = lineItems.length > 3 ? Integer.parseInt(lineItems[3]) : 0;
						// The configured prefix and the filename are joined with no separator
						// added.
						_downloadUrl = _downloadPath + _remoteFilename;
						Log.v("NOTICE", "*****download url: " + _downloadUrl);
						}
					}
				}
			catch (MalformedURLException e)
				{}
			catch (IOException e)
				{}
	    else if (_method.equals("download"))
	    	{
	    	_downloadSuccess = false;
	    	// An empty remote path skips the download, so success stays false.
	    	if (_remoteFilePath.length() > 0)
		    	{
		        File tmpFile;
				try
					{
					tmpFile = new File(_filesDir + "/", _tmpFilePath);
			        File updateFile = new File(_filesDir + "/", _updateFilePath);
					// Opening the temp file here means a FileNotFoundException reaches the outer
					// catch before any request is sent.
					FileOutputStream os = new FileOutputStream(tmpFile);
			        DefaultHttpClient client = new DefaultHttpClient(); 
			        HttpGet get = new HttpGet(_remoteFilePath);  // external file location
					// The stream, response and body are all closed when this block ends, also on
					// exceptions.
					try (os; CloseableHttpResponse response = client.execute(get); InputStream is = response.getEntity().getContent())
						{
				        byte[] buffer = new byte[1024];
				        int rc = 0;
				        // Copies in 1024-byte chunks until read reports end of stream.
				        while((rc = is.read(buffer)) > 0) 
				    		{
				    	    os.write(buffer, 0, rc);
				    		}		    
				        // Closed before the rename so every byte is in the temp file; the later
				        // automatic close has no further effect.
				        os.close();
				        // On any other status the body stays in the temp file and the update file
				        // is left as it was.
				        if (tmpFile.exists() && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				    		{
				    	    tmpFile.renameTo(updateFile);
				    	    Log.v("NOTICE", "*****UPDATED FILE: " + _filesDir + "/" + _updateFilePath);
				    	    _downloadSuccess = true;
				    	    }
						}
					catch (ClientProtocolException e)
						{}
					catch (IOException e)
						{}
					}
				catch (FileNotFoundException e1)
					{}
		    	}
	    	}
		// onPostExecute ignores this value and branches on _method instead.
		return "postExecute";
		}
	
	@Override
    protected void onProgressUpdate(Integer... values)
		{
		}

    @Override
    protected void onPostExecute(String result)
    	{
    	Log.v("NOTICE", "onPostExecute: " + _method );
    	// Runs on the main thread; a method other than check or download triggers no callback.
    	if (_method.equals("check"))
            _activity.remoteStatus(_scope, _remoteVersion, _remoteTimeStamp, _remoteSize, _remoteFilename, _downloadUrl);
        else if (_method.equals("download"))
        	_activity.downloadComplete(_scope, _downloadSuccess);
    	}
	}

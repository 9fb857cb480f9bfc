/*
 * Turns Serializable objects into Base64 text and back with Java serialization, and reads or
 * writes whole text files in the app's private file storage. Failures are sent to Crashlytics and
 * absorbed rather than thrown. The converters return null, the reader returns null or empty text,
 * and the writer just returns.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

public class StorageHelper 
{
	/**
	 * Serializes to bytes first, then Base64-encodes them with Base64.DEFAULT, which breaks the
	 * text into lines; deserializeFromBase64 decodes that same form. A non-serializable object
	 * throws NotSerializableException, an IOException, so the result is null.
	 */
	public static String serializeToBase64(Serializable object)
	{
		String serializedString = null;
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream;
		
		try 
		{
	      objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
	      objectOutputStream.writeObject(object);
	      byte[] data = byteArrayOutputStream.toByteArray();
	      byteArrayOutputStream.close();

	      ByteArrayOutputStream aBOS = new ByteArrayOutputStream();
	      Base64OutputStream base64OutputStream = new Base64OutputStream(aBOS, Base64.DEFAULT);
	      base64OutputStream.write(data);
	      base64OutputStream.close();
	      aBOS.close();

	      // Get the Base64 string
		  serializedString = new String(aBOS.toByteArray());
		} 
		catch (IOException e1) 
		{
			FirebaseCrashlytics.getInstance().recordException(e1);
			e1.printStackTrace();
		}

		return serializedString;
	}

	/**
	 * Reverses serializeToBase64. Any failure, including a null or malformed string or a missing
	 * class, yields null, so callers cannot tell a failure from a stored null and must cast the
	 * result.
	 */
	public static Object deserializeFromBase64(String base64EncodedString)
	{
		Object object = null;
		
		ObjectInputStream objectInputStream = null;
        
	    try 
	    {
		    byte[] bytes = base64EncodedString.getBytes();
	        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	        Base64InputStream base64InputStream = new Base64InputStream(bais, Base64.DEFAULT);

			objectInputStream = new ObjectInputStream(base64InputStream);
			
            object = objectInputStream.readObject();
		} 
	    catch (Exception e) 
	    {
	    	FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		
		return object;
	}

	
	/**
	 * Lines are appended without separators, so a file holding "a" and "b" on two lines comes back
	 * as "ab". A missing file is created empty through openFileOutput and "" is returned. Null
	 * comes back only if that creation fails or reading throws another IOException.
	 */
	public static String readFileText(Context context, String filePath) 
	{
		StringBuffer fileText = new StringBuffer();

		try 
		{
			InputStream inputStream = context.openFileInput(filePath);

			if (inputStream != null) 
			{
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String line = "";

				while ((line = bufferedReader.readLine()) != null) 
				{
					fileText.append(line);
				}
				
				inputStream.close();
			}
			
		} 
		catch (FileNotFoundException e) 
		{
			FirebaseCrashlytics.getInstance().recordException(e);

			try
			{
				context.openFileOutput(filePath, 0);
			}
			catch (FileNotFoundException e1)
			{
				FirebaseCrashlytics.getInstance().recordException(e1);
				e1.printStackTrace();
				
				return null;
			}
		} 
		catch (IOException e) 
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		} 

		return fileText.toString();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so the file is replaced, not appended to. Errors are
	 * reported and swallowed, leaving the caller no sign of failure, and the finally block closes
	 * the writer, then the stream.
	 */
	public static void writeFileText(Context context, String fileText, String filePath) 
	{
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;

		try 
		{
			fileOutputStream = context.openFileOutput(filePath, 0);
			outputStreamWriter = new OutputStreamWriter(fileOutputStream);
			outputStreamWriter.write(fileText);
			outputStreamWriter.flush();
		} 
		catch (Exception e) 
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if (outputStreamWriter != null) 
				{
					outputStreamWriter.close();
				}
				
				if (fileOutputStream != null) 
				{
					fileOutputStream.close();
				}
				
			} 
			catch (IOException e) 
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
		}
	}
}

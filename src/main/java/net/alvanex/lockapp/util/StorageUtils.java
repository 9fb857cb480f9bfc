/*
 * Converts Serializable objects to Base64 text and back, and writes and reads whole text files in
 * the app's private storage. Text from serialize can be saved with writeFile and restored with
 * readFile followed by deserialize. Every method reports failures to Crashlytics and the console
 * instead of throwing, and returns null or an empty string, so callers must check the results.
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

public class StorageUtils {

    /**
     * Java-serializes the object to bytes, then Base64-encodes them with DEFAULT flags, which wrap
     * lines with newlines. Returns null when writing fails, for example with
     * NotSerializableException.
     */
    public static String serialize(Serializable o) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oout = new ObjectOutputStream(bout);

            oout.writeObject(o);

            byte[] buf = bout.toByteArray();

            bout.close();

            // encode stuff
            bout = new ByteArrayOutputStream();
            Base64OutputStream b64out = new Base64OutputStream(bout, Base64.DEFAULT);
            b64out.write(buf);
            // Closing the Base64 stream flushes the final partial group and its padding, so it
            // must happen before the bytes are read.
            b64out.close();
            bout.close();

            return new String(bout.toByteArray());

        } catch (java.io.IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes Base64 while reading and rebuilds the object; any failure, including null text,
     * corrupt data or an unknown class, yields null. Because readFile drops line breaks, it passes
     * in plain Base64, which still decodes.
     */
    public static Object deserialize(String text) {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(text.getBytes());
            Base64InputStream b64in = new Base64InputStream(bin, Base64.DEFAULT);

            ObjectInputStream oin = new ObjectInputStream(b64in);

            return oin.readObject();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the file's whole contents, since MODE_PRIVATE does not append, using the platform
     * default charset; failures are only logged, so the caller cannot tell whether the write
     * succeeded.
     */
    public static void writeFile(Context context, String text, String fileName) {
        FileOutputStream output = null;
        OutputStreamWriter outputWriter=null;
        try {
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputWriter=new OutputStreamWriter(output);
            outputWriter.write(text);
            outputWriter.flush();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            try {
                if (outputWriter!=null)
                    outputWriter.close();
                if (output!=null)
                    output.close();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Concatenates the lines with their line breaks removed, so a file holding the lines a and b
     * reads back as ab.
     */
    public static String readFile(Context context, String fileName) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(fileName);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuffer stringBuffer = new StringBuffer();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuffer.append(receiveString);
                }

                inputStream.close();
                ret = stringBuffer.toString();
            }
        }
        catch (FileNotFoundException e) {
            // A missing file is created empty and the empty string is returned; null is returned
            // only if creating the file also fails.
            FirebaseCrashlytics.getInstance().recordException(e);
            try {
                context.openFileOutput(fileName, Context.MODE_PRIVATE);
            } catch (FileNotFoundException e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
                e1.printStackTrace();
                ret = null;
            }
        } catch (IOException e) {
            // Other read errors yield null, which differs from the empty string returned for a
            // missing file.
            FirebaseCrashlytics.getInstance().recordException(e);
            ret = null;
        }

        return ret;
    }
}

package com.zallevia.touch.android.utils;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtils {
	
	public static String getDocumentName(String documentType) {
		// Date is rendered as year-month-day, for example 2024-03-07-style, using the default
		// locale.
		String date = String.format(Locale.getDefault(), "%1$tY-%1$tm-%1$td", new Date());
		String prefix = null;
		
		// Document types are compared with their leading dot.
		if (".txt".equals(documentType))
			prefix = "Texte";
		else if (".jpg".equals(documentType))
			prefix = "Photo";
		else if (".3gp".equals(documentType))
			prefix = "Audio";
		else if (".mp4".equals(documentType))
			prefix = "Vidéo";
		
		return prefix+" "+date;
	}
	
	public static String getDocumentFileName(String documentId, String documentType) {
		return documentId+documentType;
	}
	
	/**
	 * Computes document file path from document ID and type.
	 */
	public static String getDocumentPath(String documentId, String documentType) {
		// For example, id 42 and type .jpg give <storage>/CARLTouch/data/42.jpg.
		return documentsDir()+"/"+getDocumentFileName(documentId, documentType);
	}
	
	/**
	 * Computes the filename extension if present, and returns defaultExtension otherwise.<br/>
	 * Example: taking 'recording.3gpp' as filename, this will return '.3gpp', and calling the same
	 * method with 'recording' as filename will return whatever defaultExtension is provided.
	 */
	public static String fileNameExtension(String fileName, String defaultExtension) {
		if (fileName != null) {
			// Uses the last dot, so a.tar.gz yields .gz.
			int idx = fileName.lastIndexOf('.');
			if (idx != -1)
				defaultExtension = fileName.substring(idx);
		}
		return defaultExtension;
	}
	
	/**
	 * 
	 * @return path to this app's directory on the SD card
	 */
	public static String storageDir() {
		return Environment.getExternalStorageDirectory()+"/CARLTouch";
	}

	
	/**
	 * 
	 * @return path to the directory on the SD card where documents are stored
	 */
	public static String documentsDir() {
		return storageDir()+"/data";
	}

	public static List<String> getFiles()
    {
        return null;
    }

    public static String getFileExtension(String fileName) {
		// Returns the text after the last dot without the dot. A name with no dot is returned
		// whole, for example readme gives readme.
		int dotPosition = (fileName == null) ? -1 : fileName.lastIndexOf(".");
		return (fileName == null) ? null : fileName.substring(dotPosition + 1, fileName.length()) ;
    }
    
    /**
     * Copies until end of stream. Neither stream is closed or flushed here; the caller owns both.
     */
    public static	void copyStreams(InputStream in, OutputStream out, int buffersize) throws IOException {
    	byte[] bytes = new byte[buffersize];
    	int bytesRead = in.read(bytes);
    	while (bytesRead>-1) {
    		out.write(bytes,0,bytesRead);
    		bytesRead = in.read(bytes);
    	}
    }
    
    /**
     * Closes a stream that may be null; a failure to close is only logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("CARLTouch", e.getMessage(), e);
        }
    }

    public static void deleteFile(File file) {
    	   // Children are deleted first because File.delete fails on a non-empty directory.
    	   if (file.isDirectory()) {
    		      String[] children = file.list();
    		      for (String child : children == null ? new String[0] : children) {
    		         deleteFile(new File(file, child));
    		      }
    		   }
    		   file.delete();
    }
}

/*
 * Wraps one file path for lazy, incremental reading and writing. The first write creates the
 * parent directories and opens the file, which truncates it, and later writes go through the same
 * open writer. The first read opens a buffered reader, and later reads continue from where it
 * stopped. close() releases whichever streams were opened.
 */
package baseapp.gphone.main.util;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileWorker {
	private final File file;
	private FileReader reader;
	private BufferedReader br;
	private FileWriter writer;
	
	public FileWorker(String fileFullName) {
		file = new File(fileFullName);
		reader = null;
		writer = null;
	}
	
	/**
	 * Uses the path of the intent's data URI, trimmed to start at "/sdcard/" when that segment
	 * occurs.
	 */
	public FileWorker(Intent intent) {
		file = new File(parseAndroidUriToFilePath(intent.getData().getPath()));
		reader = null;
		writer = null;
	}
	
	public String getFileFullName() {
		return file.toString();
	}
	
	public void write(String text) throws IOException {
		if (writer == null) {
			file.getParentFile().mkdirs();
			writer = new FileWriter(file);
		}
		writer.write(text);
		writer.flush();
	}
	
	public void close() throws IOException {
		if (writer != null) {
			writer.close();
		}
		if (reader != null) {
			reader.close();
		}
	}
	
	public String readLine() throws IOException {
		if (reader == null) {
			reader = new FileReader(file);
			br = new BufferedReader(reader);
		}
		return br.readLine();
	}
	
	public String readAll() throws IOException {
		String ret = "";
		if (reader == null) {
			reader = new FileReader(file);
			br = new BufferedReader(reader);
		}
		for (String tmp = br.readLine(); tmp != null; tmp = br.readLine()) {
			// Line breaks are dropped, so "a\nb" reads as "ab"; reading continues from wherever
			// readLine stopped.
			ret += tmp;
		}
		return ret;
	}
	
	private String parseAndroidUriToFilePath(String uri) {
		int idx = uri.indexOf("/sdcard/");
		// For example, "/mnt/sdcard/x.txt" becomes "/sdcard/x.txt"; a path without that segment
		// passes through unchanged.
		return idx < 0 ? uri : uri.substring(idx);
	}
}

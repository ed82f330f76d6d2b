/*
 * Static file helpers. check and createDir test for a path or create one. The writeFile overloads
 * copy a stream or a UTF-8 string to a file. The readFile overloads read a whole file or stream
 * into a UTF-8 string. Every stream handed to or opened by these methods is closed before they
 * return, including when they fail.
 */
package com.sylaza.wademobile.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作：检查、建目录、读写
 */
public class FileOper {

	/**
	 * The charset for both string writes and reads, so text written here reads back unchanged.
	 */
	private static final String encode = "UTF-8";

	public static boolean check(String path) {
		// Also true for a directory, not only for a file.
		return new File(path).exists();
	}

	public static void createDir(String path) {
		// The result of mkdirs is ignored, so an existing directory, or a failure, passes
		// silently.
		new File(path).mkdirs();
	}

	public static void writeFile(InputStream in, String filePath) throws Exception {
		File file = new File(filePath);
		// getParentFile is null for a bare file name, which is then created relative to the
		// working directory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buff = new byte[8192];
			// read returns -1 at the end of the stream, and only the n bytes read in each pass are
			// written.
			for (int n = in.read(buff); n != -1; n = in.read(buff)) {
				out.write(buff, 0, n);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			// The caller's input stream is closed as well, so it cannot be reused after this call.
			in.close();
		}
	}

	public static void writeFile(String content, String filePath, boolean append) throws Exception {
		// The stream opened here is closed by the overload below; append true adds to the end of
		// the file, and false replaces it.
		writeFile(content, new FileOutputStream(filePath, append));
	}

	public static void writeFile(String content, OutputStream out) throws Exception {
		try {
			out.write(content.getBytes(encode));
		} finally {
			// Closes the caller's stream even when the write throws.
			out.close();
		}
	}

	public static String readFile(String filePath) throws Exception {
		return readFile(new FileInputStream(filePath));
	}

	public static String readFile(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buff = new byte[8192];
			for (int n = in.read(buff); n != -1; n = in.read(buff)) {
				out.write(buff, 0, n);
			}
		} finally {
			in.close();
		}
		// The bytes are decoded only after all of them are collected, so a multi-byte UTF-8
		// character split across two reads still decodes correctly.
		return out.toString(encode);
	}
}

/*
 * File helpers: creating a directory, reading a whole file into memory, and closing a stream while
 * ignoring errors. Each method stands alone; none shares state with another.
 */
package com.valvalio.appclient.tools;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具。
 */
public class FileUtils {

	/**
	 * 建目录（含上级目录）。绝对路径原样使用，相对路径放在SD卡根目录下。
	 *
	 * @throws IOException 目录建不成时
	 */
	public File createSDDir(String dirName) throws IOException {
		File dir = new File(dirName);
		// A relative name is placed under external storage, so "pics" becomes the directory pics
		// at that root.
		if (!dir.isAbsolute()) {
			dir = new File(Environment.getExternalStorageDirectory(), dirName);
		}
		// An existing directory is returned as is; mkdirs fails, and an IOException is thrown,
		// when a plain file has that name or the parent cannot be written.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("无法创建目录: " + dir);
		}
		return dir;
	}

	/**
	 * 读出整个文件（图片）的字节；读不出时为空数组。
	 */
	public byte[] ImageToArray(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			LogUtil.e("FileUtils", "读取文件失败: " + file + " " + e);
			// On a read error, any bytes already read are dropped, so callers get either the whole
			// file or an empty array.
			return new byte[0];
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * 关闭流，null时什么也不做；关闭出错只打印。
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// Close errors are only printed and never thrown, so this method can be called from
			// finally blocks without hiding an earlier exception.
			e.printStackTrace();
		}
	}
}

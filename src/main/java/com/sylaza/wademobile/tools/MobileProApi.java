/*
 * A Properties subclass that loads from a stream or a file path and can copy its entries into a
 * plain HashMap. The path of the last successful file load is kept only for the message printed
 * when there are no entries to copy.
 */
package com.sylaza.wademobile.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class MobileProApi extends Properties {

	private static final long serialVersionUID = 5250040804288728227L;
	private String path = "";

	public MobileProApi() {
		super();
	}

	/**
	 * Load errors are printed rather than thrown, which leaves the object empty, and the stream is
	 * closed here whether or not loading works.
	 */
	public MobileProApi(InputStream in) {
		try {
			super.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public MobileProApi(String path) throws IOException {
		super();
		this.load(path);
	}

	/**
	 * path is recorded only after loading succeeds; an IOException propagates, other exceptions
	 * are printed, and the stream is closed whenever it was opened.
	 */
	public void load(String path) throws IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			super.load(in);
			this.path = path;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null)
				in.close();
		}
	}

	/**
	 * Returns null rather than an empty map when no entries are loaded; otherwise it copies each
	 * entry and prints it as key|value.
	 */
	public HashMap getProMap() {
		if(this.isEmpty()) {
			System.out.println("加载配置文件为空:" + this.path);
			return null;
		}
		HashMap<Object, Object> map = new HashMap();
		Iterator it = this.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry typeEntry = (Map.Entry) it.next();
			map.put(typeEntry.getKey(), typeEntry.getValue());
			System.out.println(typeEntry.getKey().toString() + "|" + typeEntry.getValue().toString());
		}
		return map;
	}
}

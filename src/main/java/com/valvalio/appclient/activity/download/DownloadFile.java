package com.valvalio.appclient.activity.download;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载文件实体：文件名、大小、下载地址、状态（"下载"/"完成"）、已下载大小。
 * DownFileTask fills it on its worker thread while the download list reads it, so the values
 * that change during a download are volatile. Each instance gets its own id (the list's item id).
 */
public class DownloadFile {

	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final long id;
	private volatile String fileName;
	/** 文件大小（字节） */
	private volatile int fileSize;
	private volatile String downLoadAddress;
	/** 下载状态 */
	private volatile String downloadState;
	/** 已下载大小（字节） */
	private volatile int downloadSize;

	public DownloadFile() {
		id = NEXT_ID.getAndIncrement();
	}

	public long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownLoadAddress(String downLoadAddress) {
		this.downLoadAddress = downLoadAddress;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}
}

/*
 * Uploads one local file to a servlet as a multipart/form-data POST, shows its progress, and
 * returns a result to the calling screen. onCreate reads the file path, target name and folder
 * from the launching Intent, builds the upload URL, creates a Handler and starts a worker thread
 * that runs uploadFile. The worker writes fileSize and uploadFileSize and posts numbered messages
 * through sendMsg. The Handler, created on the UI thread, reads those fields to update widgets,
 * record the uploaded name, and finish with result code 18.
 */
package com.valvalio.appclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.AddInfoMainActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadDemoActivity extends JSONWadeActivity {

	private ProgressBar pBar;

	private TextView tView;
	private Intent mIntent;

	private Handler handler;
	public final static String FILE_PATH = "FILE_PATH";
	public final static String UPLOAD_PARAM = "UPLOAD_PARAM";

	public final String encode = "UTF-8";

	// 超时时间
	public static final int timeout = 15000;

	/**
	 * The value set here is always overwritten in onCreate before the upload thread starts.
	 */
	private String uploadUrl;
	{
		uploadUrl = ServletUrl + "uploadHttpServlet";
	}

	// 文件总大小
	int fileSize;

	private int result;
	// 已上传文件总大小
	int uploadFileSize;

	private String newName = "image.jpg";
	private String path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.fileprogressbar);

		pBar = (ProgressBar) findViewById(R.id.fileProgressBar);

		tView = (TextView) findViewById(R.id.fileTextView);
		mIntent = getIntent();
		final String filePath = mIntent.getStringExtra("filePath");

		// A missing "newName" extra still yields a name, "null.jpg", through string concatenation.
		newName = mIntent.getStringExtra("newName") + ".jpg";
		path = mIntent.getStringExtra("path");
		// Example: newName "a1.jpg" and path "docs" give the query
		// "?newName=a1.jpg&filePath=upload/docs"; both values are appended as they are.
		uploadUrl = JsonAConUtil.UpServletUrl + "uploadHttpServlet"
				+ "?newName=" + newName + "&filePath=upload/" + path;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Places the label 40 pixels above half the display height.
		lp.setMargins(-1, (screenHeight / 2) - 40, -1, -1);
		tView.setLayoutParams(lp);
		tView.setGravity(Gravity.CENTER);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 线程被中断时不处理消息
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// Case 0 has no break, so after setting the maximum it falls through to case 1
					// and also draws the first progress value.
					case 0:
						// 设置pBar最大进度
						pBar.setMax(fileSize);
						// 继续刷新进度
					case 1:
						// 已上传文件总大小
						pBar.setProgress(uploadFileSize);
						// 百分比
						int progress = fileSize > 0 ? (int) ((long) uploadFileSize * 100 / fileSize) : 0;
						// Example: 4096 of 16384 bytes gives 25; the long cast keeps
						// uploadFileSize*100 from overflowing int for files over about 21 MB.
						tView.setText(progress + "%");
						break;
					case 2:
						// Appends path/newName to the comma-separated list under p_fileName: with
						// "a/1.jpg" stored, path "b" and name "2.jpg" it becomes
						// "a/1.jpg,b/2.jpg".
						SharedPreferences.Editor editor = settings.edit();
						String t_fileName = settings.getString("p_fileName", "");
						if (StringUtil.isNotEmpty(t_fileName)) {
							t_fileName = t_fileName + "," + path + "/"
									+ newName;
						} else {
							t_fileName = path + "/" + newName;
						}
						editor.putString("p_fileName", t_fileName);
						editor.commit();
						showMsg("上传成功");

						mIntent.setClass(UploadDemoActivity.this,
								AddInfoMainActivity.class);
						mIntent.putExtra("isSuccess", true);
						// Both outcomes return code 18 with an isSuccess extra, so the caller can
						// tell them apart.
						setResult(18, mIntent);
						finish();
						break;
					case 3:
						showMsg("上传失败");
						mIntent.setClass(UploadDemoActivity.this,
								AddInfoMainActivity.class);
						mIntent.putExtra("isSuccess", false);
						setResult(18, mIntent);
						finish();
						break;
					case -1:
						String error = msg.getData().getString("error");
						showMsg(error);
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		// Network I/O runs off the UI thread, and uploadFile reports back only through handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				uploadFile(filePath, null);

			};
		}.start();
	}

	/**
	 * android上传文件到服务器
	 * 
	 * @param filePath
	 *            需要上传的文件的路径
	 */
	private void uploadFile(String filePath, String param) {

		String BOUNDARY = "----------7db23219a08a6";

		String CONTENT_TYPE = "multipart/form-data";

		String endline = "\r\n";
		String twoHyphens = "--";

		InputStream in = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;

		try {

			URL url = new URL(uploadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty(
					"user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);

			ds = new DataOutputStream(conn.getOutputStream());
			// The body is a "--"-prefixed boundary line, the part header, a blank line, the raw
			// file bytes, CRLF, then the closing boundary ending in "--". The boundary must match
			// the one in the Content-Type header.
			ds.writeBytes(twoHyphens + BOUNDARY + endline);
			// 文件部分的头信息，filename取路径中的文件名
			ds.writeBytes(("Content-Disposition: form-data; "
					+ "name=\"file\"; filename=\"" + filePath
					.substring(filePath.lastIndexOf("/") + 1)) + "\"" + endline);
			ds.writeBytes(endline);
			// 字节流
			fStream = new FileInputStream(filePath);
			// The file size sets the bar maximum via message 0 before any file bytes are written.
			fileSize = fStream.available();

			sendMsg(0);
			// 读取文件内容
			byte[] buffer = new byte[8192];
			int length = 0;
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
				uploadFileSize += length;
				result = (int) ((long) uploadFileSize * 100 / fileSize);
				// 百分比变化时才刷新进度
				if (lastProgress != result) {
					// lastProgress starts at 0 and result never decreases, so message 1 is first
					// posted at 1 percent and at most 100 times per upload.
					sendMsg(1);
					lastProgress = result;

				}
			}
			ds.writeBytes(endline);
			ds.flush();
			fStream.close();

			ds.writeBytes(twoHyphens + BOUNDARY + twoHyphens + endline);

			in = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(in, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			// Both branches read and discard the first response line; any run that reaches this
			// point without an exception posts message 2.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				br.readLine();
			} else
				br.readLine();
			sendMsg(2);

		} catch (Exception e) {
			// Any exception, such as a missing file or a 15000 ms connect timeout, posts message
			// 3, so the screen reports failure and finishes.
			sendMsg(3);
			Log.e("NETWORK EXCEPTION", "上传错误:" + e.getMessage());
			String failure = "0" + "|" + e.getMessage() + "";
			e.printStackTrace();

		} finally {

			// An IOException thrown while closing is ignored.
			try {

				if (fStream != null)
					fStream.close();
				if (ds != null)
					ds.close();
				if (in != null)
					in.close();

			} catch (IOException ex) {

			}
		}
		return;

	}

	/**
	 * handleMessage runs later on the UI thread, so it reads the field values current at that
	 * time, not those at sending.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private int lastProgress = 0;

	private String encode(String value) throws Exception {
		return URLEncoder.encode(value, encode);
	}

	public void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the global flag is set, System.exit ends the whole process, not just this screen.
		if (ApplicationGlobal.isFinishing) {
			this.finish();
			System.exit(0);
		}
	}
}

/*
 * Sends HTTP requests and downloads files. Every public method but upload starts an AsyncTask and
 * blocks on get(), so it hands the background result back synchronously, and calling it on the
 * main thread stalls that thread for the whole request. URLConnectionPostByte and
 * FileParameterPost first store their payload in static fields that the task reads when it runs,
 * and upload reads the map left by the last FileParameterPost. Failures are logged and turned into
 * null, an empty string or a fixed failure message, depending on the method.
 */
package com.misanix.teacher.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private static final String TAG = "HttpUtils";


	/**
	 * MyAsyncTask returns an empty string when the request fails, so null comes back only if
	 * waiting on the task itself throws.
	 */
	public static String URLConnectionPost(String url) {
		String response = null;

		MyAsyncTask myAsyncTask = new MyAsyncTask();

		try {
			response = myAsyncTask.execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}


	/**
	 * Carries the body from URLConnectionPostByte to MyAsyncTask2, which reads it on the
	 * background thread. A second call made before the task writes replaces it.
	 */
	private static byte[] requestBody;

	/**
	 * Blocks until the POST of the given bytes finishes and returns the reply text, or null if
	 * waiting on the task fails.
	 */
	public static String URLConnectionPostByte(String url, byte[] by) {
		requestBody = null;
		requestBody = by;
		String response = null;

		MyAsyncTask2 myAsyncTask = new MyAsyncTask2();

		try {
			response = myAsyncTask.execute(url).get();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			e.printStackTrace();
		}
		return response;
	}

	public static String PictureDownload(String imageUrl, String id) {
		String response = null;

		MyAsyncTask3 myAsyncTask = new MyAsyncTask3();

		try {
			String[] string = imageUrl.split(("\\?"));
			response = myAsyncTask.execute(string[0], id).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Carries the text fields from FileParameterPost to MyAsyncTask4, and upload reads it as well.
	 * It stays set after the call returns.
	 */
	private static Map<String, String> maps;

	/**
	 * Uploads the file and the map's entries as one multipart POST. Returns the server text, null
	 * for a non-200 reply, or a fixed failure message if the request throws.
	 */
	public static String FileParameterPost(String url, String filePath,
			Map<String, String> map) {
		maps = null;
		maps = map;
		String response = null;

		MyAsyncTask4 myAsyncTask = new MyAsyncTask4();

		try {
			response = myAsyncTask.execute(url, filePath).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * All four arguments reach MyAsyncTask5 as strings, and user_type decides whether the id is
	 * sent as teacherId or as schoolId.
	 */
	public static String PlayList(String url, String token, String schoolId,String user_type) {
		String response = null;

		MyAsyncTask5 myAsyncTask = new MyAsyncTask5();

		try {

			response = myAsyncTask.execute(url, token, schoolId,user_type).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Returns the local path of the .amr file, an empty string for a non-200 reply, or a fixed
	 * failure message.
	 */
	public static String DownloadVoice(String url, String name) {
		String result = null;
		MyDownload_voice downloadVoice = new MyDownload_voice();
		try {
			result = downloadVoice.execute(url, name).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Downloads params[0] with GET and saves it as params[1] + ".jpg" on external storage, so id
	 * "42" gives ".../DDWX/.nomedia/42.jpg". Returns the absolute path on HTTP 200, an empty
	 * string for other codes, and a fixed failure message if anything throws.
	 */
	static class MyAsyncTask3 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String contents = new String();
			String savePath = null;
			// Here ".nomedia" is created as a directory, and files are written inside it.
			savePath = Environment.getExternalStorageDirectory()
					+ "/DDWX/.nomedia";
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setConnectTimeout(10 * 1000);
				httpURLConnection.setRequestMethod("GET");
				int response = httpURLConnection.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					File file1 = new File(savePath);
					if (!file1.exists()) {
						File file = new File(savePath);
						file.mkdirs();
					}

					String fileName = params[1];
					fileName += ".jpg";
					inputStream = httpURLConnection.getInputStream();
					File file = new File(file1, fileName);
					// An existing file with the same name is truncated by the FileOutputStream and
					// overwritten by the new download.
					if (!file.exists()) {
						file.createNewFile();
					}
					fileOutputStream = new FileOutputStream(file);
					byte[] buffer = new byte[10240];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
					}
					fileOutputStream.flush();
					contents = file.getAbsolutePath();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (Exception e) {
				return "加载失败".toString();
			}
			return contents.toString();
		}
	}


	/**
	 * POSTs to params[0] with no body and reads the whole reply as text. readLine drops line
	 * breaks, so a multi-line reply comes back joined into one line. Any exception leaves whatever
	 * was read so far, often an empty string.
	 */
	static class MyAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			StringBuffer stringBuffer = new StringBuffer();
			String strJson = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Connecting waits up to 5 s and each read up to 3 s.
				conn.setReadTimeout(3000);
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Content-type", "text/html");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("contentType", "utf-8");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				conn.connect();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					String str = new String(line.getBytes(), "utf-8");
					stringBuffer.append(str);
				}
				bufferedReader.close();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			strJson = stringBuffer.toString();

			return strJson.toString();
		}
	}

	/**
	 * POSTs the bytes in requestBody and reads the reply the same way as MyAsyncTask.
	 */
	static class MyAsyncTask2 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			StringBuffer stringBuffer = new StringBuffer();
			String strJson = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(3000);
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-type", "jpg");
				DataOutputStream out = new DataOutputStream(
						conn.getOutputStream());
				// getOutputStream already opens the connection, so the body is written before
				// connect(), which then has no effect.
				out.write(requestBody);
				conn.connect();
				out.flush();
				out.close();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					String str = new String(line.getBytes(), "utf-8");

					stringBuffer.append(str);

				}
				bufferedReader.close();
				conn.disconnect();
			} catch (Exception e) {
				Log.i(TAG, e.toString());
				e.printStackTrace();
			}
			strJson = stringBuffer.toString();

			return strJson.toString();
		}
	}

	/**
	 * Sends the token plus one id as a form-encoded POST. result stays null unless the server
	 * answers 200.
	 */
	static class MyAsyncTask5 extends AsyncTask<String, String, String> {
		private String result;

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("token",params[1]));
				// A type of "1" sends the id as teacherId, and any other number sends it as
				// schoolId. A non-numeric type throws NumberFormatException, which the catch turns
				// into a null result.
				if(Integer.parseInt(params[3])== 1){
					parameters.add(new BasicNameValuePair("teacherId",params[2]));
				}else{
					parameters.add(new BasicNameValuePair("schoolId",params[2]));
				}

				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						parameters);
				httpPost.setEntity(urlEncodedFormEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Builds a multipart body with the file under the part name "video" and each map entry as a
	 * UTF-8 text part. Allows 10 s to connect and 60 s between reads.
	 */
	static class MyAsyncTask4 extends AsyncTask<String, String, String> {
		private String result;

		@Override
		protected String doInBackground(String... params) {
			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				MultipartEntityBuilder builder = MultipartEntityBuilder
						.create();

				File file = new File(params[1]);

				builder.addBinaryBody("video", file);
				Set<String> keys = maps.keySet();

				for (String key : keys) {
					builder.addPart(key, new StringBody(maps.get(key), ContentType.create("text/plain", Consts.UTF_8)));
				}
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				httpPost.setEntity(builder.build());

				HttpResponse httpResponse = client.execute(httpPost);
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception yields the failure message, but a non-200 reply leaves result null,
				// so callers see two kinds of failure.
				result = "上传失败";
			}
			return result;
		}
	}

	/**
	 * Saves strings[0] as strings[1] + ".amr" in the same folder as the pictures and returns its
	 * absolute path. A non-200 reply gives an empty string.
	 */
	static class MyDownload_voice extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {
			StringBuilder contents = new StringBuilder();
			FileOutputStream outStream = null;
			InputStream stream = null;
			try {
				String savePath = Environment.getExternalStorageDirectory()
						+ "/DDWX/.nomedia";
				URL url = new URL(strings[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					File file1 = new File(savePath);
					if (!file1.exists()) {
						File file = new File(savePath);
						file.mkdirs();
					}
					String fileName = strings[1];

					fileName += ".amr";

					stream = conn.getInputStream();
					File file = new File(file1, fileName);
					// A file already on disk is reused as it is, and its path is returned without
					// reading the reply. The finally block still closes the stream opened above.
					if (file.exists()) {

						contents.append(file.getAbsolutePath());
						return contents.toString();
					}
					file.createNewFile();
					outStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int leng;

					while ((leng = stream.read(buffer)) != -1) {
						outStream.write(buffer, 0, leng);
					}
					outStream.flush();
					contents.append(file.getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (outStream != null) { // a part of the voice is not kept as the whole of it
					new File(Environment.getExternalStorageDirectory() + "/DDWX/.nomedia", strings[1] + ".amr").delete();
				}
				return  "加载失败";
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return contents.toString();
		}
	}

	/**
	 * Posts the token through ResponseWelcome and returns the reply text, or null on a non-200
	 * reply or any failure.
	 */
	public static String welcomeData(String url, String token) {
		String result = null;
		ResponseWelcome RW = new ResponseWelcome();
		try {
			result = RW.execute(url, token).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	static class ResponseWelcome extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// The token is sent as a multipart field, not form-encoded, with 10 s allowed for
				// both connecting and reading.
				builder.addPart("token", new StringBody(params[1]));
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				httpPost.setEntity(builder.build());
				HttpResponse httpResponse = httpClient.execute(httpPost);
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Runs on the calling thread without an AsyncTask. It reads maps as left by FileParameterPost;
	 * if none has run, maps is null and the NullPointerException is caught, returning null. Only a
	 * 60 s connect timeout is set.
	 */
	public static String upload(String url,String filePath) {
		String result = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			File file = new File(filePath);
			builder.addBinaryBody("video", file);
			Set<String> keys = maps.keySet();
			for (String key : keys) {
				builder.addPart(key, new StringBody(maps.get(key), ContentType.create("text/plain", Consts.UTF_8)));
			}
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);

			httpPost.setEntity(builder.build());
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				result = EntityUtils.toString(httpEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

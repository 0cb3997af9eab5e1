package server;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.misanix.teacher.fastdfs.ProtoCommon;
import com.mpush.util.crypto.MD5Utils;

/**
 * Stand-in for the FastDFS file server over HTTP (DDWXUrl.uploading_vodia, download_voice). A multipart POST to
 * /FdfsHttp/fdfs_uploadFile.action stores its file part under "group1" and answers
 * {"code":"1","groupName":…,"fileName":…}; GET /<group>/<fileName> gives the file back. Both need token and ts
 * (query or form parts) with token = ProtoCommon.getToken(the request path, or the file name for a GET, ts).
 */
public class FileServer {
	public static final String UPLOAD = "/FdfsHttp/fdfs_uploadFile.action";
	private static final String GROUP = "group1";
	private final HttpStandIn http = new HttpStandIn(null);
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	public FileServer() throws IOException {
		http.handle(UPLOAD.substring(1), this::upload);
		http.handle(GROUP + "/", this::download);
	}

	/** The base URL, ending in "/". */
	public String url() {
		return http.url();
	}

	/** Stores a file as an upload would and returns its name within group1. */
	public String put(byte[] bytes, String ext) {
		String fileName = "M00/00/00/" + MD5Utils.encrypt(bytes) + ext;
		files.put(GROUP + "/" + fileName, bytes);
		return fileName;
	}

	private Object upload(HttpStandIn.Request r) {
		byte[] file = r.file("video");
		if (!"POST".equals(r.method) || file == null || !tokenOk(UPLOAD, r)) {
			return 403;
		}
		String name = String.valueOf(r.fileName("video"));
		JsonObject answer = new JsonObject();
		answer.addProperty("code", "1");
		answer.addProperty("groupName", GROUP);
		answer.addProperty("fileName", put(file, name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
		return answer;
	}

	private Object download(HttpStandIn.Request r) {
		if (!"GET".equals(r.method) || !tokenOk(r.path.substring(GROUP.length() + 1), r)) {
			return 403;
		}
		return files.get(r.path);
	}

	private static boolean tokenOk(String name, HttpStandIn.Request r) {
		try {
			return r.param("token") != null
					&& r.param("token").equals(ProtoCommon.getToken(name, Integer.parseInt(r.param("ts"))));
		} catch (Exception e) {
			return false;
		}
	}
}

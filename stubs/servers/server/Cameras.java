package server;

import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in data of the live-video servers: the cameras of the seed's "cameras" section (school, teachers,
 * open hours per weekday, online flag, viewer limit, and whether the app lists the media server's address for
 * the direct path). The app server lists them, the control server finds the media server for one, and the media
 * server logs viewers in against them. Online flags, open hours and viewer counts change in memory.
 */
public final class Cameras {
	private final List<JsonObject> cameras = new ArrayList<>();
	private final Map<String, Integer> viewers = new HashMap<>();

	public Cameras(JsonObject seed) {
		for (JsonElement camera : seed.getAsJsonArray("cameras")) {
			cameras.add(camera.getAsJsonObject());
		}
	}

	/** The camera with this id, or null. */
	public synchronized JsonObject camera(String id) {
		for (JsonObject camera : cameras) {
			if (camera.get("cameraSignature").getAsString().equals(id)) {
				return camera;
			}
		}
		return null;
	}

	public synchronized List<JsonObject> ofTeacher(String teacherId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject camera : cameras) {
			for (JsonElement id : camera.getAsJsonArray("teacherIds")) {
				if (id.getAsString().equals(teacherId)) {
					found.add(camera);
				}
			}
		}
		return found;
	}

	public synchronized List<JsonObject> ofSchool(String schoolId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject camera : cameras) {
			if (camera.get("schoolId").getAsString().equals(schoolId)) {
				found.add(camera);
			}
		}
		return found;
	}

	/**
	 * The app server's camera list (camera/getCameraByTeacherId with teacherId, camera/getCameraBySchoolId with
	 * schoolId): {state:"1", cameras:[{cameraName, cameraSignature, transIp, transPort, openTimes}]}, the media
	 * server's address on the cameras of the direct path and openTimes as JSON text; {state:"-28"} for an unknown
	 * token.
	 */
	public synchronized JsonObject list(HttpStandIn.Request request, MediaServer media) {
		JsonObject answer = new JsonObject();
		answer.addProperty("state", request.user() == null ? "-28" : "1");
		if (request.user() == null) {
			return answer;
		}
		JsonArray list = new JsonArray();
		String teacherId = request.param("teacherId");
		for (JsonObject camera : teacherId != null ? ofTeacher(teacherId) : ofSchool(request.param("schoolId"))) {
			boolean direct = camera.get("direct").getAsBoolean();
			JsonObject row = new JsonObject();
			row.add("cameraName", camera.get("cameraName"));
			row.add("cameraSignature", camera.get("cameraSignature"));
			row.addProperty("transIp", direct ? media.host() : "");
			row.addProperty("transPort", direct ? String.valueOf(media.port()) : "");
			row.addProperty("openTimes", camera.get("openTimes").toString());
			list.add(row);
		}
		answer.add("cameras", list);
		return answer;
	}

	public synchronized boolean isOnline(String id) {
		JsonObject camera = camera(id);
		return camera != null && camera.get("online").getAsBoolean();
	}

	public synchronized void setOnline(String id, boolean online) {
		camera(id).addProperty("online", online);
	}

	/** Today's open hours of the camera become this one slot, e.g. "08:00" to "09:30". */
	public synchronized void setTodaysHours(String id, String start, String end) {
		JsonObject slot = new JsonObject();
		slot.addProperty("start_time", start);
		slot.addProperty("end_time", end);
		JsonArray day = new JsonArray();
		day.add(slot);
		camera(id).getAsJsonObject("openTimes").add(today(LocalDateTime.now()), day);
	}

	/** Whether the time falls in one of the camera's slots of that weekday; a slot's end minute is inside. */
	public synchronized boolean isOpen(String id, LocalDateTime now) {
		LocalTime time = now.toLocalTime().truncatedTo(ChronoUnit.MINUTES);
		for (JsonElement slot : camera(id).getAsJsonObject("openTimes").getAsJsonArray(today(now))) {
			LocalTime start = LocalTime.parse(slot.getAsJsonObject().get("start_time").getAsString());
			LocalTime end = LocalTime.parse(slot.getAsJsonObject().get("end_time").getAsString());
			if (!time.isBefore(start) && !time.isAfter(end)) {
				return true;
			}
		}
		return false;
	}

	/** Counts one more viewer, unless the camera's limit is reached. */
	public synchronized boolean addViewer(String id) {
		int count = viewers.getOrDefault(id, 0);
		if (count >= camera(id).get("maxViewers").getAsInt()) {
			return false;
		}
		viewers.put(id, count + 1);
		return true;
	}

	public synchronized void removeViewer(String id) {
		viewers.merge(id, -1, Integer::sum);
	}

	public synchronized int viewers(String id) {
		return viewers.getOrDefault(id, 0);
	}

	/** One line a camera: id, name, online or offline, open now or closed, viewers of the limit. */
	public synchronized void print(PrintStream out) {
		for (JsonObject camera : cameras) {
			String id = camera.get("cameraSignature").getAsString();
			out.println(id + " " + camera.get("cameraName").getAsString() + (isOnline(id) ? " online" : " offline")
					+ (isOpen(id, LocalDateTime.now()) ? " open" : " closed") + " viewers " + viewers(id) + "/"
					+ camera.get("maxViewers").getAsInt());
		}
	}

	private static String today(LocalDateTime now) {
		return now.getDayOfWeek().name().toLowerCase(Locale.ROOT);
	}
}

package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.HttpStandIn.Request;

/**
 * The school-bus part of the app server stand-in (AppServer answers the five track/ paths with it), on the seed's
 * "buses" section: the children (name, photo of stubs/files, parents' numbers) and the buses of each school
 * (machineId, plate, the seed users riding along as teachers, trips). A trip has an id, start and end in ms,
 * points [latitude, longitude] and the boardings of its children ({child, off once the child got off}). The trip
 * without an end is the bus's current one: the bus is on duty (onBus 2) and, once that trip has a point, on the
 * road (1); a bus without one is parked (0). Every reply carries state (1 = ok; 0 for an unknown token, bus or trip)
 * and its lists, empty when there is nothing. move() adds a point to a bus's current trip (the start's movebus).
 */
public class Buses {
	private final HttpStandIn server;
	private final JsonObject data;

	Buses(HttpStandIn server) {
		this.server = server;
		data = server.seed.getAsJsonObject("buses");
	}

	/** token, teacherId: onBus of the teacher's bus, the children on it (studentsOn) and off it (studentsOff). */
	synchronized Object attendance(Request r) {
		JsonObject answer = answer(r, "studentsOn", "studentsOff");
		if (r.user() == null) {
			return answer;
		}
		JsonObject bus = null;
		for (JsonElement e : data.getAsJsonArray("buses")) {
			for (JsonElement teacher : e.getAsJsonObject().getAsJsonArray("teachers")) {
				JsonObject user = Seed.user(server.seed, teacher.getAsString());
				if (bus == null && user.get("teacherId").getAsString().equals(r.param("teacherId"))) {
					bus = e.getAsJsonObject();
				}
			}
		}
		JsonObject trip = bus == null ? null : current(bus);
		answer.addProperty("onBus", onBus(bus));
		for (JsonElement b : trip == null ? new JsonArray() : boardings(trip)) {
			JsonObject child = child(b.getAsJsonObject().get("child").getAsInt());
			JsonObject student = new JsonObject();
			student.add("childName", child.get("childName"));
			student.addProperty("photoPath", server.fileUrl(child.get("photo").getAsString()));
			JsonArray parents = new JsonArray();
			for (JsonElement mobile : child.getAsJsonArray("parents")) {
				JsonObject parent = new JsonObject();
				parent.add("mobile", mobile);
				parents.add(parent);
			}
			student.add("parents", parents);
			answer.getAsJsonArray(off(b) ? "studentsOff" : "studentsOn").add(student);
		}
		return answer;
	}

	/** token, schoolId: the school's buses with onBus, machineId, plate (bus), studentCount and teachers. */
	synchronized Object statuses(Request r) {
		JsonObject answer = answer(r, "busStatuses");
		if (r.user() == null) {
			return answer;
		}
		for (JsonElement e : data.getAsJsonArray("buses")) {
			JsonObject bus = e.getAsJsonObject();
			if (bus.get("schoolId").getAsString().equals(r.param("schoolId"))) {
				JsonObject status = new JsonObject();
				status.addProperty("onBus", onBus(bus));
				status.add("machineId", bus.get("machineId"));
				status.add("bus", bus.get("bus"));
				status.addProperty("studentCount", studentCount(bus));
				status.add("teachers", teachers(bus));
				answer.getAsJsonArray("busStatuses").add(status);
			}
		}
		return answer;
	}

	/** token, machineId: studentCount, the newest point of the bus's newest trip that has one (x, y), teachers. */
	synchronized Object location(Request r) {
		JsonObject answer = answer(r, "teachers");
		JsonObject bus = r.user() == null ? null : bus(r, answer);
		if (bus != null) {
			for (JsonObject trip : trips(bus)) {
				JsonArray points = trip.getAsJsonArray("points");
				if (!answer.has("x") && points.size() > 0) {
					JsonArray last = points.get(points.size() - 1).getAsJsonArray();
					answer.add("x", last.get(0));
					answer.add("y", last.get(1));
				}
			}
			answer.addProperty("studentCount", studentCount(bus));
			answer.add("teachers", teachers(bus));
		}
		return answer;
	}

	/** token, machineId, cursor, size: the bus's ended trips, newest first, from cursor up to (not with) size. */
	synchronized Object histories(Request r) {
		JsonObject answer = answer(r, "tracks");
		JsonObject bus = r.user() == null ? null : bus(r, answer);
		List<JsonObject> ended = new ArrayList<JsonObject>();
		for (JsonObject trip : bus == null ? new ArrayList<JsonObject>() : trips(bus)) {
			if (trip.has("end")) {
				ended.add(trip);
			}
		}
		int from = Math.max(0, Integer.parseInt(r.param("cursor")));
		for (int i = from; i < Math.min(ended.size(), Integer.parseInt(r.param("size"))); i++) {
			JsonObject track = new JsonObject();
			for (String key : new String[] {"id", "start", "end"}) {
				track.add(key, ended.get(i).get(key));
			}
			answer.getAsJsonArray("tracks").add(track);
		}
		return answer;
	}

	/** id, token: the trip's points as locations {x, y}. */
	synchronized Object track(Request r) {
		JsonObject answer = answer(r, "locations");
		if (r.user() == null) {
			return answer;
		}
		JsonObject trip = null;
		for (JsonElement bus : data.getAsJsonArray("buses")) {
			for (JsonObject t : trips(bus.getAsJsonObject())) {
				trip = t.get("id").getAsString().equals(r.param("id")) ? t : trip;
			}
		}
		answer.addProperty("state", trip != null ? 1 : 0);
		for (JsonElement point : trip != null ? trip.getAsJsonArray("points") : new JsonArray()) {
			JsonObject location = new JsonObject();
			location.add("x", point.getAsJsonArray().get(0));
			location.add("y", point.getAsJsonArray().get(1));
			answer.getAsJsonArray("locations").add(location);
		}
		return answer;
	}

	/** Adds the point to the bus's current trip; says what it did. */
	public synchronized String move(long machineId, double latitude, double longitude) {
		for (JsonElement e : data.getAsJsonArray("buses")) {
			JsonObject trip = current(e.getAsJsonObject());
			if (e.getAsJsonObject().get("machineId").getAsLong() == machineId && trip != null) {
				JsonArray point = new JsonArray();
				point.add(latitude);
				point.add(longitude);
				trip.getAsJsonArray("points").add(point);
				return "bus " + machineId + " trip " + trip.get("id").getAsString() + ": "
						+ trip.getAsJsonArray("points").size() + " points";
			}
		}
		throw new IllegalArgumentException("no bus " + machineId + " on duty");
	}

	/** {state: 1 for a known token, else 0, and each list empty}. */
	private static JsonObject answer(Request r, String... lists) {
		JsonObject answer = new JsonObject();
		answer.addProperty("state", r.user() != null ? 1 : 0);
		for (String list : lists) {
			answer.add(list, new JsonArray());
		}
		return answer;
	}

	/** The bus of the machineId param, or null with state 0. */
	private JsonObject bus(Request r, JsonObject answer) {
		for (JsonElement e : data.getAsJsonArray("buses")) {
			if (e.getAsJsonObject().get("machineId").getAsString().equals(r.param("machineId"))) {
				return e.getAsJsonObject();
			}
		}
		answer.addProperty("state", 0);
		return null;
	}

	/** The bus's trips, newest (latest start) first. */
	private static List<JsonObject> trips(JsonObject bus) {
		List<JsonObject> trips = new ArrayList<JsonObject>();
		for (JsonElement trip : bus.getAsJsonArray("trips")) {
			trips.add(trip.getAsJsonObject());
		}
		trips.sort(Comparator.comparingLong((JsonObject trip) -> trip.get("start").getAsLong()).reversed());
		return trips;
	}

	private static JsonObject current(JsonObject bus) {
		for (JsonElement trip : bus.getAsJsonArray("trips")) {
			if (!trip.getAsJsonObject().has("end")) {
				return trip.getAsJsonObject();
			}
		}
		return null;
	}

	private static int onBus(JsonObject bus) {
		JsonObject trip = bus == null ? null : current(bus);
		return trip == null ? 0 : trip.getAsJsonArray("points").size() > 0 ? 1 : 2;
	}

	private static JsonArray boardings(JsonObject trip) {
		return trip.has("boardings") ? trip.getAsJsonArray("boardings") : new JsonArray();
	}

	private static boolean off(JsonElement boarding) {
		return boarding.getAsJsonObject().has("off") && boarding.getAsJsonObject().get("off").getAsBoolean();
	}

	/** The children on the bus's current trip who have not got off. */
	private static int studentCount(JsonObject bus) {
		int count = 0;
		for (JsonElement boarding : current(bus) == null ? new JsonArray() : boardings(current(bus))) {
			count += off(boarding) ? 0 : 1;
		}
		return count;
	}

	private JsonObject child(int id) {
		for (JsonElement child : data.getAsJsonArray("children")) {
			if (child.getAsJsonObject().get("id").getAsInt() == id) {
				return child.getAsJsonObject();
			}
		}
		throw new IllegalStateException("no child " + id + " in the seed");
	}

	private JsonArray teachers(JsonObject bus) {
		JsonArray teachers = new JsonArray();
		for (JsonElement id : bus.getAsJsonArray("teachers")) {
			JsonObject teacher = new JsonObject();
			teacher.add("nick", Seed.user(server.seed, id.getAsString()).get("nick"));
			teachers.add(teacher);
		}
		return teachers;
	}
}

package server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in data: the seed file stubs/seed.json that every stand-in server reads its part of (users and schools
 * are shared). Each call gives a fresh copy, so a server may change what it holds.
 */
public final class Seed {
	public static final Path FILE = Path.of("stubs", "seed.json");

	private Seed() {
	}

	public static JsonObject load() {
		try (Reader in = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + FILE, e);
		}
	}

	/** The seed user with this chat user id, or null. */
	public static JsonObject user(JsonObject seed, String chatUserId) {
		for (JsonElement user : seed.getAsJsonArray("users")) {
			if (user.getAsJsonObject().get("chatUserId").getAsString().equals(chatUserId)) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}

	/** The seed user holding this token, or null. */
	public static JsonObject userByToken(JsonObject seed, String token) {
		JsonArray users = seed.getAsJsonArray("users");
		for (JsonElement user : users) {
			if (user.getAsJsonObject().get("token").getAsString().equals(token)) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}
}

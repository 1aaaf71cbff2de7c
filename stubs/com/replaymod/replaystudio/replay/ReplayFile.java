// Stand-in for ReplayMod's replay file: a small JSON file of the stand-in's own,
// {"duration": ms, "selfId": id, "players": [names], "entities": [{"id", "name", "positions": [[ms, x, y, z], ...]}]}.
package com.replaymod.replaystudio.replay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ReplayFile {
    private final JsonObject json;

    public ReplayFile(Path path) throws IOException { json = JsonParser.parseString(Files.readString(path)).getAsJsonObject(); }

    public ReplayMetaData getMetaData() throws IOException {
        JsonArray players = json.has("players") ? json.getAsJsonArray("players") : new JsonArray();
        String[] names = new String[players.size()];
        for (int i = 0; i < names.length; i++) names[i] = players.get(i).getAsString();
        return new ReplayMetaData(json.has("selfId") ? json.get("selfId").getAsInt() : -1, names);
    }

    public int getDuration() { return json.get("duration").getAsInt(); }

    public JsonArray getEntities() { return json.has("entities") ? json.getAsJsonArray("entities") : new JsonArray(); }

    public static String name(JsonElement entity) { return entity.getAsJsonObject().get("name").getAsString(); }

    public static int id(JsonElement entity) { return entity.getAsJsonObject().get("id").getAsInt(); }
}

// Stand-in for the game's text component: literal text, or a translation key looked up in each
// loaded mod's assets/<mod id>/lang/en_us.json, with %s filled from the arguments in turn; the key
// itself where no mod has it.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class Component {
    private static Map<String, String> language;
    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null); }

    public static Component translatable(String key, Object... args) { return new Component(key, args); }

    public static Component empty() { return literal(""); }

    public String getString() {
        if (args == null) return text;
        String result = language().getOrDefault(text, text);
        for (Object arg : args) {
            String value = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            // Only plain %s is filled, in order, unlike the game, which also fills positional %1$s
            // and turns %% into %, so those stay as written here.
            result = result.replaceFirst("%s", Matcher.quoteReplacement(value));
        }
        return result;
    }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            // Only each mod's en_us file is read, unlike the game, which loads the chosen language
            // from all resource packs.
            URL file = Thread.currentThread().getContextClassLoader().getResource("assets/" + mod.getMetadata().getId() + "/lang/en_us.json");
            if (file == null) continue;
            try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    language.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return language;
    }
}

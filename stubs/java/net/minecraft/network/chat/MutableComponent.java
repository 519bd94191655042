// Stand-in for Minecraft's MutableComponent (host stub for the GTOEX build): resolves translation keys from every
// assets/<ns>/lang/en_us.json on the class path (loaded once, on first use).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private Style style = Style.f_131099_;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    // %s / %1$s are filled with the arguments (components by their text); an unknown key is its own format,
    // and a format that does not fit its arguments is shown as it is.
    private String translate() {
        String format = Language.TRANSLATIONS.getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            // String.format also fills conversions such as %d or %n, which the game's translation
            // formatting rejects as unsupported, so a format that is filled in here can fail in
            // the game.
            return String.format(format, shown);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    private static final class Language {
        static final Map<String, String> TRANSLATIONS = load();

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Enumeration<URL> roots = (loader != null ? loader : MutableComponent.class.getClassLoader()).getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("file")) {
                        try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI()))) {
                            for (Path ns : namespaces.toList()) {
                                Path file = ns.resolve("lang/en_us.json");
                                if (Files.isRegularFile(file)) {
                                    read(Files.newInputStream(file), map);
                                }
                            }
                        }
                    } else if (root.getProtocol().equals("jar")) {
                        URL jarUrl = ((JarURLConnection) root.openConnection()).getJarFileURL();
                        try (JarFile jar = new JarFile(Paths.get(jarUrl.toURI()).toFile())) {
                            for (JarEntry entry : Collections.list(jar.entries())) {
                                if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                    read(jar.getInputStream(entry), map);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                org.slf4j.LoggerFactory.getLogger(MutableComponent.class).warn("Could not load the en_us translations", e);
            }
            return map;
        }

        private static void read(InputStream in, Map<String, String> map) throws IOException {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    map.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}

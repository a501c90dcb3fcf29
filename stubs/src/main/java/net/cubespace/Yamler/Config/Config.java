// Stand-in for the Yamler config library (not served by any registry), working on SnakeYAML.
// Each non-static field a subclass declares is a YAML key of the field's own name; nested Configs,
// Lists and Maps round-trip; @Comments and @Comment lines are written as # lines above their key.
package net.cubespace.Yamler.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Config {
    private File file;

    public void save(File file) throws InvalidConfigurationException {
        this.file = file;
        save();
    }

    public void save() throws InvalidConfigurationException {
        StringBuilder out = new StringBuilder();
        try {
            write(this, "", out);
            Files.writeString(file.toPath(), out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new InvalidConfigurationException("Could not save " + file, e);
        }
    }

    public void load(File file) throws InvalidConfigurationException {
        this.file = file;
        reload();
    }

    public void reload() throws InvalidConfigurationException {
        try {
            Object root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            read(this, root == null ? Map.of() : (Map<?, ?>) root);
        } catch (Exception e) {
            throw new InvalidConfigurationException("Could not load " + file, e);
        }
    }

    public void init() throws InvalidConfigurationException {
        if (file.exists()) {
            reload();
        } else {
            save();
        }
    }

    private static List<Field> fields(Config config) {
        List<Field> fields = new ArrayList<>();
        for (Field f : config.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static void write(Config config, String indent, StringBuilder out) throws IllegalAccessException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Yaml yaml = new Yaml(options);
        for (Field f : fields(config)) {
            List<String> comments = new ArrayList<>();
            if (f.isAnnotationPresent(Comments.class)) {
                Collections.addAll(comments, f.getAnnotation(Comments.class).value());
            }
            if (f.isAnnotationPresent(Comment.class)) {
                comments.add(f.getAnnotation(Comment.class).value());
            }
            for (String c : comments) {
                out.append(indent).append(("# " + c).trim()).append('\n');
            }
            Object value = f.get(config);
            if (value instanceof Config) {
                out.append(indent).append(f.getName()).append(":\n");
                write((Config) value, indent + "  ", out);
            } else {
                for (String line : yaml.dump(Collections.singletonMap(f.getName(), plain(value))).split("\n")) {
                    out.append(indent).append(line).append('\n');
                }
            }
        }
    }

    // Configs inside Maps and Lists become plain Maps for SnakeYAML to dump.
    private static Object plain(Object value) throws IllegalAccessException {
        if (value instanceof Config) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Field f : fields((Config) value)) {
                map.put(f.getName(), plain(f.get(value)));
            }
            return map;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(e.getKey(), plain(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(plain(o));
            }
            return list;
        }
        return value;
    }

    // A key missing from the file keeps the field's current value.
    private static void read(Config config, Map<?, ?> map) throws ReflectiveOperationException {
        for (Field f : fields(config)) {
            if (map.containsKey(f.getName())) {
                f.set(config, convert(map.get(f.getName()), f.getGenericType(), f.get(config)));
            }
        }
    }

    private static Object convert(Object raw, Type type, Object current) throws ReflectiveOperationException {
        Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == null) {
            return cls.isPrimitive() ? current : null;
        }
        if (Config.class.isAssignableFrom(cls)) {
            Config config = current != null ? (Config) current : (Config) cls.getDeclaredConstructor().newInstance();
            read(config, (Map<?, ?>) raw);
            return config;
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[] {Object.class, Object.class};
        if (Map.class.isAssignableFrom(cls)) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
                map.put(convert(e.getKey(), args[0], null), convert(e.getValue(), args[1], null));
            }
            return map;
        }
        if (List.class.isAssignableFrom(cls)) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) raw) {
                list.add(convert(o, args[0], null));
            }
            return list;
        }
        if (cls == String.class) {
            return String.valueOf(raw);
        }
        if (cls == Integer.class || cls == int.class) {
            return Integer.valueOf(String.valueOf(raw));
        }
        return raw;
    }
}

// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Values under keys in insertion order; a dotted path such as "a.b.c" walks nested sections, and
 * setting it creates the sections on the way (replacing a plain value that stands there).
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        return deep ? getValues(true).keySet() : new LinkedHashSet<>(map.keySet());
    }

    /** With deep, the values of nested sections too, under their full paths. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (Map.Entry<String, Object> sub : ((ConfigurationSection) e.getValue()).getValues(true).entrySet()) {
                    out.put(e.getKey() + "." + sub.getKey(), sub.getValue());
                }
            }
        }
        return out;
    }

    /**
     * An empty path looks up the key "" here, while Bukkit returns the section itself for an empty
     * path.
     */
    public Object get(String path) {
        ConfigurationSection sec = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object o = sec.map.get(keys[i]);
            if (!(o instanceof ConfigurationSection)) return null;
            sec = (ConfigurationSection) o;
        }
        return sec.map.get(keys[keys.length - 1]);
    }

    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection sec = this;
        if (dot >= 0) {
            Object o = get(path.substring(0, dot));
            sec = o instanceof ConfigurationSection ? (ConfigurationSection) o : createSection(path.substring(0, dot));
        }
        String key = path.substring(dot + 1);
        if (value == null) {
            sec.map.remove(key);
        } else if (value instanceof Map) {
            sec.createSection(key, (Map<?, ?>) value);
        } else {
            sec.map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection sec = new ConfigurationSection();
        int dot = path.lastIndexOf('.');
        ConfigurationSection parent = this;
        if (dot >= 0) {
            Object o = get(path.substring(0, dot));
            parent = o instanceof ConfigurationSection ? (ConfigurationSection) o : createSection(path.substring(0, dot));
        }
        parent.map.put(path.substring(dot + 1), sec);
        return sec;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection sec = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            sec.set(String.valueOf(e.getKey()), e.getValue());
        }
        return sec;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object o = get(path);
        return o instanceof ConfigurationSection ? (ConfigurationSection) o : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object o = get(path);
        // A section under the path gives the default here, while Bukkit gives the section's
        // toString.
        return o == null || o instanceof ConfigurationSection ? def : o.toString();
    }

    public int getInt(String path, int def) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).intValue() : def;
    }

    public long getLong(String path, long def) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).longValue() : def;
    }

    public double getDouble(String path, double def) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).doubleValue() : def;
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) {
        Object o = get(path);
        return o instanceof Boolean ? (Boolean) o : def;
    }

    public List<String> getStringList(String path) { return list(path, o -> o instanceof ConfigurationSection ? null : o.toString()); }
    /**
     * Strings are parsed as a double and then truncated, so "2.7" gives 2, where Bukkit's integer
     * parse would skip the element.
     */
    public List<Integer> getIntegerList(String path) { return list(path, o -> number(o) == null ? null : number(o).intValue()); }
    public List<Long> getLongList(String path) { return list(path, o -> number(o) == null ? null : number(o).longValue()); }
    public List<Double> getDoubleList(String path) { return list(path, o -> number(o) == null ? null : number(o).doubleValue()); }
    /**
     * Only Boolean elements count here, while Bukkit also accepts the strings "true" and "false".
     */
    public List<Boolean> getBooleanList(String path) { return list(path, o -> o instanceof Boolean ? (Boolean) o : null); }

    private static Number number(Object o) {
        if (o instanceof Number) return (Number) o;
        try {
            return Double.valueOf(o.toString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** The elements that convert; an absent path or a value that is no list gives an empty list. */
    private <T> List<T> list(String path, Function<Object, T> convert) {
        List<T> out = new ArrayList<>();
        Object o = get(path);
        if (o instanceof List) {
            for (Object e : (List<?>) o) {
                T t = e == null ? null : convert.apply(e);
                if (t != null) out.add(t);
            }
        }
        return out;
    }
}

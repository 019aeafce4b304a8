// Part of the API server replacement: its in-memory data. Rows are JSON-like maps, shaped as the
// app's model classes that read them; ids count up per table.
package com.calnelor.app.ojiasns.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store {

    /** token -> user id of each signed-in user. */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Lets the table's next ids count on from after this one. */
    public synchronized void idsAfter(String table, long last) {
        lastIds.putIfAbsent(table, last);
    }

    /** Adds a row under the next id ("id"), unless it holds one, and returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        if (!copy.containsKey("id")) {
            copy.put("id", lastIds.merge(table, 1L, Long::sum));
        }
        table(table).add(copy);
        return copy;
    }

    public synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (where.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized Map<String, Object> one(String table, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> found = find(table, where);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized Map<String, Object> byId(String table, long id) {
        return one(table, row -> row.get("id") != null && ((Number) row.get("id")).longValue() == id);
    }

    public synchronized int delete(String table, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> rows = table(table);
        int before = rows.size();
        rows.removeIf(where);
        return before - rows.size();
    }

    /** A row from key, value pairs: row("id", 1, "name", "x"). */
    public static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }
}

package net.dratenix.metadao.api;

import java.util.Map;

public interface DtoInterface {

    void put(String column, Object value);

    /**
     * The column's value as text, or null when it is absent or null.
     */
    String get(String column);

    /**
     * Null for rows built by runQuery.
     */
    String table();

    /**
     * insert writes the columns in this map's order.
     */
    Map<String, Object> values();
}

package net.dratenix.metadao.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import net.dratenix.metadao.api.DtoInterface;

/**
 * One row of a table: its column values in the order they were put. Written as JSON, it is an
 * object of its columns.
 */
public class Dto implements DtoInterface {

    private final String table;
    /**
     * Keeps put order, which sets insert's column order. Putting an existing column again keeps
     * its first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    private Dto(String table) {
        this.table = table;
    }

    /**
     * table may be null, as it is for rows read by a query.
     */
    public static Dto of(String table) {
        return new Dto(table);
    }

    @Override
    public void put(String column, Object value) {
        values.put(column, value);
    }

    @Override
    public String get(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    @Override
    public String table() {
        return table;
    }

    @Override
    @JsonAnyGetter
    public Map<String, Object> values() {
        // Returns the live map, so changes made through it change the row.
        return values;
    }
}

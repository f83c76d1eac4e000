/*
 * Subclasses supply only the connection manager and the dialect setter. Each method opens its
 * connection from that manager inside try-with-resources, so no connection, statement or result
 * set outlives the call. insert builds a parameterized statement from a Dto's table and column
 * map. runQuery copies every result row into a Dto with no table, keyed by column label.
 */
package net.dratenix.metadao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dratenix.metadao.api.DtoInterface;
import net.dratenix.metadao.api.PersistenceManager;
import net.dratenix.metadao.connection.AbstractDbConnectionManager;
import net.dratenix.metadao.dto.Dto;

/**
 * Runs statements over JDBC, one connection per call. A failing statement is rethrown unchecked
 * with the driver's message.
 */
public abstract class AbstractPersistenceManager implements PersistenceManager {

    protected String sqlDialect;

    public abstract AbstractDbConnectionManager getDbConnectionManager();

    public abstract void setSQLDialect(String sqlDialect);

    @Override
    public int execute(String sql) {
        try (Connection connection = getDbConnectionManager().getConnection();
                Statement statement = connection.createStatement()) {
            statement.execute(sql);
            // getUpdateCount gives -1 when the statement produced a result set or no count, and
            // that becomes 0 here.
            return Math.max(statement.getUpdateCount(), 0);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public int insert(DtoInterface dto) {
        Map<String, Object> values = dto.values();
        // Columns and placeholders come from one map in its iteration order. For example, a Dto
        // holding id and email gives "insert into shp_account (id,email) values (?,?)". The loop
        // below binds the values in that same order. Table and column names are joined into the
        // text, not bound.
        String sql = "insert into " + dto.table() + " (" + String.join(",", values.keySet()) + ") values ("
                + String.join(",", Collections.nCopies(values.size(), "?")) + ")";

        try (Connection connection = getDbConnectionManager().getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            int index = 1;
            for (Object value : values.values()) {
                // JDBC parameter indexes start at 1.
                statement.setObject(index++, value);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public List<DtoInterface> runQuery(String sql) {
        List<DtoInterface> rows = new ArrayList<>();
        try (Connection connection = getDbConnectionManager().getConnection();
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                // A query row may join several tables, so it belongs to none.
                Dto row = Dto.of(null);
                for (int column = 1; column <= metaData.getColumnCount(); column++) {
                    // The label is used rather than the name, so an alias in the select becomes
                    // the key; a later column with the same label overwrites the earlier one in
                    // the Dto.
                    row.put(metaData.getColumnLabel(column), resultSet.getObject(column));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return rows;
    }
}

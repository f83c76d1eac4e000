package net.dratenix.metadao.api;

import java.util.List;

/**
 * Callers supply whole SQL text to execute and runQuery; only insert binds values.
 */
public interface PersistenceManager {

    /**
     * Runs one statement; returns the update count the driver reports, 0 when it reports none.
     */
    int execute(String sql);

    /**
     * Writes the Dto as one row of its table.
     */
    int insert(DtoInterface dto);

    /**
     * Returns one Dto per row, keyed by column label.
     */
    List<DtoInterface> runQuery(String sql);
}

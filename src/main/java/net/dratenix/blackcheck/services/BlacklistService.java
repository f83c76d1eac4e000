/*
 * Checks a hostname against a blacklist by running the external agent, keeping each parsed JSON
 * array in a five-minute expiring cache, and records every request in request_domain so counts per
 * domain can be queried. All callers share INSTANCE and therefore its single cache.
 */
package net.dratenix.blackcheck.services;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import net.dratenix.blackcheck.Context;
import net.dratenix.blackcheck.cache.SelfExpiringHashMap;
import net.dratenix.blackcheck.cache.SelfExpiringMap;
import net.dratenix.blackcheck.config.Setup;
import net.dratenix.blackcheck.db.BlackCheckPersistenceManager;
import net.dratenix.blackcheck.runtime.BlacklistAgent;
import net.dratenix.metadao.api.DtoInterface;
import net.dratenix.metadao.dto.Dto;

import org.json.JSONArray;

public class BlacklistService {
  /**
   * 5 * 60 * 1000 = 300000 ms, so a cached result lives for five minutes.
   */
  private static final long CACHE_EXPIRY_MILLIS = 5 * 60 * 1000;
  private static final int CACHE_INITIAL_CAPACITY = 10;
  private static BlackCheckPersistenceManager persistenceManager = Context.getPersistenceManager();
  public static final BlacklistService INSTANCE = new BlacklistService(new Setup());
  private final Setup setup;
  private SelfExpiringMap<String, Object> cache =
    new SelfExpiringHashMap<>(CACHE_EXPIRY_MILLIS, CACHE_INITIAL_CAPACITY);

  private BlacklistService(Setup setup) {
    this.setup = setup;
  }

  public JSONArray checkHostName(String hostname) {
    String key = "host:" + hostname;

    // The request row is written before the cache lookup, so requests answered from the cache are
    // counted too.
    writeDomain(hostname);

    // If the host has been already checked (cached)
    if (cache.containsKey(key)) {
      // Get the cached result
      return (JSONArray) cache.get(key);
    }
    String results = BlacklistAgent.checkHost(setup, hostname);

    // The agent's stdout lines are joined without separators; output that is not a JSON array
    // makes this constructor throw, and then nothing is cached for the host.
    JSONArray jsonArray = new JSONArray(results);

    // Cache the result
    cache.put(key, jsonArray);

    return jsonArray;
  }

  private void writeDomain(String hostname) {
    Dto dto = Dto.of("request_domain");

    dto.put("id", UUID.randomUUID().toString());
    dto.put("domain_name", hostname);
    // created and updated come from two separate now() calls, so they can differ by one second
    // when a second boundary falls between them.
    dto.put("created", Instant.now().getEpochSecond());
    dto.put("updated", Instant.now().getEpochSecond());

    persistenceManager.insert(dto);
  }

  public Integer countByDomain(String hostname) {
    String sql = String.format("select count(*) as total from request_domain " +
      "where domain_name ='%s'", escape(hostname));

    // count(*) yields a single row, whose total column is parsed as an int; it counts every row
    // writeDomain inserted for this exact hostname.
    return Integer.parseInt(persistenceManager.runQuery(sql).get(0).get("total"));
  }

  public List<DtoInterface> countAll() {
    String sql = "select domain_name, count(id) as total from request_domain group by domain_name";

    return persistenceManager.runQuery(sql);
  }

  // Doubles single quotes so the value can be embedded in a quoted literal
  private static String escape(String value) {
    return value == null ? null : value.replace("'", "''");
  }
}

package net.dratenix.shape.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.HexFormat;
import java.util.UUID;

import net.dratenix.blackcheck.Context;
import net.dratenix.blackcheck.selfprovisioning.ShapeConstants;
import net.dratenix.metadao.api.PersistenceManager;
import net.dratenix.metadao.dto.Dto;
import net.dratenix.metadao.helper.StrictCheck;

public class ConfManager {
  private final PersistenceManager persistenceManager;

  public ConfManager(PersistenceManager persistenceManager) {
    this.persistenceManager = persistenceManager;
  }

  /**
   * Inserts one row into shp_user with a fresh random id.
   */
  public void registerUser(String name, String surname, String nickname, String password, String email) {
    Dto dto = Dto.of(ShapeConstants.USER_TABLE);
    dto.put("id", UUID.randomUUID().toString());
    dto.put("email", email);
    dto.put("name", name);
    dto.put("surname", surname);
    // isBlank also covers the empty string. A null, empty or whitespace-only nickname, e.g. "  ",
    // is replaced by the email, which then becomes the login name.
    if (nickname == null || nickname.isEmpty() || nickname.isBlank()) {
      dto.put("nickname", email);
    } else {
      dto.put("nickname", nickname);
    }
    // A null password makes hashPassword throw NullPointerException before anything is inserted.
    dto.put("password", hashPassword(password));
    try {
      // If formatting throws, the row is inserted without created and updated values.
      dto.put("created", Context.formatInstant(Instant.now()));
      dto.put("updated", Context.formatInstant(Instant.now()));
    } catch (Exception e) {
    }

    persistenceManager.insert(dto);
  }

  public static void main(String[] args) {
    ConfManager confManager = new ConfManager(Context.getPersistenceManager());
    confManager.createGroup("GroupZero", "A boring group of users");
  }

  /**
   * Create a new user group.
   * It corresponds to a record in table shp_usergroup
   *
   * @param name        new group name
   * @param description new group description
   * @return new group id
   */
  public String createGroup(String name, String description) {
    StrictCheck.isNotNull(name);
    StrictCheck.isNotNull(description);

    // The id is generated here and returned, so callers need not read the row back.
    String idGroup = UUID.randomUUID().toString();
    // toTimestamp(now()) is evaluated by the database, so created and updated use its clock. IF
    // NOT EXISTS only matters if the random id already exists.
    String sql = String.format("insert into %s (id,name,description,created,updated) values " +
      "('%s','%s','%s', toTimestamp(now()),toTimestamp(now())) IF NOT EXISTS",
      ShapeConstants.USERGROUP_TABLE, idGroup, escape(name), escape(description));
    persistenceManager.execute(sql);
    return idGroup;
  }

  /**
   * Create a new role.
   * It corresponds to a record in table shp_role
   *
   * @param name        new role name
   * @param description new role description
   * @return new role id
   */
  public String createRole(String name, String description) {
    StrictCheck.isNotNull(name);
    StrictCheck.isNotNull(description);

    String idRole = UUID.randomUUID().toString();
    String sql = String.format("insert into %s (id,name,description,created,updated) values " +
      "('%s','%s','%s', toTimestamp(now()),toTimestamp(now())) IF NOT EXISTS",
      ShapeConstants.ROLE_TABLE, idRole, escape(name), escape(description));
    persistenceManager.execute(sql);
    return idRole;
  }

  /**
   * Create a new account associating a user to a role, into a user group.
   */
  public boolean createAccount(String userid, String group_name, String role_name) {
    return false; // TODO
  }

  /**
   * Activate a user account, after he/she confirmed the email
   */
  public boolean activateAccount(String email, String account_id) {
    StrictCheck.isNotNull(email);
    StrictCheck.isNotNull(account_id);

    // Only a row matching both email and account id gets active=1.
    String sql = String.format("update %s set active=1 where email='%s' and id='%s'", ShapeConstants.ACCOUNT_TABLE, escape(email), escape(account_id));
    persistenceManager.execute(sql);
    return false; // TODO
  }

  public boolean deactivateAccount(String account_id) {
    return false; // TODO
  }

  /**
   * Deletes a role. Not implemented.
   */
  public boolean deleteRole(String rolename) {
    throw new IllegalStateException("not implemented");
  }

  /**
   * Installs a resource in the role-based security system.
   */
  public boolean installResource(String resName) { // TODO
    return false;
  }

  /**
   * Removes a resource from the role-based security system.
   */
  public boolean deleteResource(String resName) {
    return false; // TODO
  }

  /**
   * Adds a resource to a role.
   */
  public boolean addResourceToRole(String resName, String roleName) {
    return false; // TODO
  }

  /**
   * Removes a resource from a role.
   */
  public boolean removeResourceFromRole(String resName, String roleName) {
    return false; // TODO
  }

  // The user table keeps the password's SHA-256 in lower-case hex, the hashed password that login compares
  private static String hashPassword(String password) {
    try {
      // UTF-8 bytes make the hash independent of the platform charset. The 32-byte digest becomes
      // 64 lower-case hex characters.
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-256, so this is not expected in practice.
      throw new IllegalStateException(e);
    }
  }

  // Doubles single quotes so the value can be embedded in a quoted literal
  private static String escape(String value) {
    // A null value stays null and String.format writes it as 'null'; the callers here check for
    // null first.
    return value == null ? null : value.replace("'", "''");
  }
}

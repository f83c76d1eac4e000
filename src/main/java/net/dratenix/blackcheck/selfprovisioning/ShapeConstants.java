/*
 * Table names for the shp_ schema, each built from the shared prefix plus a suffix, so USER_TABLE
 * is "shp_user"; the auth code splices these into its SQL.
 */
package net.dratenix.blackcheck.selfprovisioning;

public class ShapeConstants {
  private static final String prefix = "shp_";
  public static final String USER_TABLE = prefix + "user";
  public static final String ROLE_TABLE = prefix + "role";
  public static final String ACCOUNT_TABLE = prefix + "account";
  public static final String USERGROUP_TABLE = prefix + "usergroup";
  public static final String POLICY_TABLE = prefix + "policy";
  public static final String SESSION_TABLE = prefix + "session";
}

/*
 * Implements AuthManager without touching any store, so every login, role lookup and token lookup
 * yields no result and both resource checks deny access.
 */
package net.dratenix.shape.auth;

/*
Stub implementation: every method returns null or false.
 */
public class NoSqlAuthManager implements AuthManager {

  @Override
  public String login(String nickname, String hashedPassword) {
    return null;
  }

  @Override
  public String selectRole(String userToken, String role) {
    return null;
  }

  @Override
  public boolean authResourceByCommonName(String cname, String resource_id) {
    return false;
  }

  @Override
  public boolean authResourceByToken(String token, String resource_id) {
    return false;
  }

  /**
   * Unlike RelationalAuthManager, this returns null instead of throwing IllegalAccessException.
   */
  @Override
  public String getRoleIdByToken(String token) throws IllegalAccessException {
    return null;
  }

  @Override
  public String getUserIdByToken(String userToken) {
    return null;
  }

}

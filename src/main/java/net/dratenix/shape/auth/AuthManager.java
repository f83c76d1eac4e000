package net.dratenix.shape.auth;

/**
 * login returns a user token; selectRole turns it into a role token. authResourceByToken takes a
 * role token, and authResourceByCommonName takes a certificate common name instead.
 */
public interface AuthManager {
	/**
	 *
	 * @param nickname clear text username, as typed by user
	 * @param hashedPassword hashed password
	 * @return a valid user token
	 */
	String login(String nickname, String hashedPassword);

	/**
	 *
	 * @param userToken a valid user token
	 * @param role string representing a role belonging to this user
	 * @return a valid role token
	 */
	String selectRole(String userToken, String role);

	/**
	 *
	 * @param cname common name from certificate
	 * @param resource_id resource id
	 * @return true if authorized, false otherwise
	 */
	boolean authResourceByCommonName(String cname, String resource_id);

	/**
	 *
	 * @param token a valid role token
	 * @param resource_id resource id
	 * @return true if authorized, false otherwise
	 */
	boolean authResourceByToken(String token, String resource_id);

  /**
   * Retrieve the Role ID associated to a given temporary token
   */
  String getRoleIdByToken(String token) throws IllegalAccessException;

	/**
	 * 
	 * @param userToken a valid user token
	 * @return user id, as String
	 */
	String getUserIdByToken(String userToken);
}

/*
 * Answers AuthManager queries with SQL over the shp_ user, account, role, usergroup and policy
 * tables, run through one PersistenceManager. login turns a nickname and hashed password into the
 * token of an active account; selectRole, authResourceByToken and getUserIdByToken then look the
 * account up by that token. Each lookup reads only the first returned row, and a failing query or
 * missing row is caught and logged, giving null or false instead of an exception.
 */
package net.dratenix.shape.auth;

import net.dratenix.blackcheck.Context;
import net.dratenix.blackcheck.db.BlackCheckPersistenceManager;
import net.dratenix.blackcheck.selfprovisioning.ShapeConstants;
import net.dratenix.metadao.api.DtoInterface;
import net.dratenix.metadao.api.PersistenceManager;

import org.apache.log4j.Logger;

public class RelationalAuthManager implements AuthManager {

	static Logger log = Logger.getLogger("AuthManagerImpl");

	PersistenceManager pm;

	/**
	 * Uses the application-wide persistence manager from Context; the other constructor lets
	 * callers supply one.
	 */
	public RelationalAuthManager() {
		this.pm = Context.getPersistenceManager();
	}

	public RelationalAuthManager(BlackCheckPersistenceManager pm) {
		this.pm = pm;
	}

	@Override
	public String login(String nickname, String hashedPassword) {
		String userToken = null;

	    // The password is compared exactly as stored, so the caller must pass the same lowercase
	    // SHA-256 hex that ConfManager writes; only accounts whose active is '1' match.
	    String getTokenSql = "select a.token as token from "+ShapeConstants.USER_TABLE+" u, "+ShapeConstants.ACCOUNT_TABLE+" a  where "+
					"u.id = a.ID_User and a.active='1' and u.nickname ='" + escape(nickname) + "' and u.password ='"+escape(hashedPassword)+"'";

		try {
			// If no row matches, get(0) throws and the catch leaves userToken null.
			userToken = pm.runQuery(getTokenSql).get(0).get("token").toString();
			log.debug("GOT userToken");
		} catch (Exception e) {
			log.error(e);
		}

		return userToken;
	}

	@Override
	public String selectRole(String userToken, String role) {
	  // role missing, do not use now
		String roleId = null;

	    // Resolves the role through the active account holding this token; when several rows
	    // match, the first one wins.
	    String roleIdSql = "select r.ID as roleId from "+ShapeConstants.ROLE_TABLE+" r, "+ShapeConstants.ACCOUNT_TABLE+" a  where "+
					"r.ID = a.ID_Role and a.active='1'  and a.token ='" + escape(userToken) + "'";

		try {
			roleId = pm.runQuery(roleIdSql).get(0).get("roleId").toString();
			log.debug("GOT roleId=[" + roleId + "]");
		} catch (Exception e) {
			log.error(e);
		}

		return roleId;
	}
	
	@Override
	public boolean authResourceByCommonName(String cname, String resource_id) {
		boolean authorized = false;

		String roleId = "";
		String userId = "";

        try {
            // The certificate common name selects an active account; if none exists, get(0) throws
            // and the method denies access.
            DtoInterface authDto = pm.runQuery("select * from "+ShapeConstants.ACCOUNT_TABLE+" where cname='"+escape(cname)+"' and active='1'").get(0);

            roleId = authDto.get("id_role").toString();
            userId = authDto.get("id_user").toString();
        } catch (Exception e) {
			log.debug(""+e);
			return false;
        }
		
    	// Inner joins mean the account's user, role and usergroup must all exist and the role must
    	// have a policy for the resource; for example a count of "2" parses to 2 > 0 and grants
    	// access, while "0" denies it.
    	String authSql = "select count(*) as authorized from "+ShapeConstants.ACCOUNT_TABLE+" a " +
					    " join "+ShapeConstants.USER_TABLE+" u on u.ID = a.ID_User " +
					    " join "+ShapeConstants.ROLE_TABLE+" r on  r.ID = a.ID_Role"+
					    " join "+ShapeConstants.USERGROUP_TABLE+" g on g.ID = a.ID_Usergroup"+
					    " join "+ShapeConstants.POLICY_TABLE+" p on p.ID_Role = r.ID"+
					    " where u.ID = '" + userId +"' and "+
					    "  r.ID = '" + roleId +"' and "+
					    "  p.ID_Resource = '"+escape(resource_id)+"'";
			try {
				String authorizedCount = pm.runQuery(authSql).get(0).get("authorized").toString();
				if (Long.parseLong(authorizedCount) > 0) {
					authorized = true;
				}
			} catch (Exception e) {
				authorized = false;
			}
		return authorized;
	}

	@Override
	public boolean authResourceByToken(String token, String resource_id) {
		boolean authorized = false;

		String roleId = "";
		String userId = "";

        try {
            // Same two-step check as authResourceByCommonName, except that the active account is
            // found by its token.
            DtoInterface authDto = pm.runQuery("select * from "+ShapeConstants.ACCOUNT_TABLE+" where token='"+escape(token)+"' and active='1'").get(0);

            roleId = authDto.get("id_role").toString();
            userId = authDto.get("id_user").toString();
        } catch (Exception e) {
			log.debug(""+e);
			return false;
        }
		
    	String authSql = "select count(*) as authorized from "+ShapeConstants.ACCOUNT_TABLE+" a " +
					    " join "+ShapeConstants.USER_TABLE+" u on u.ID = a.ID_User " +
					    " join "+ShapeConstants.ROLE_TABLE+" r on  r.ID = a.ID_Role"+
					    " join "+ShapeConstants.USERGROUP_TABLE+" g on g.ID = a.ID_Usergroup"+
					    " join "+ShapeConstants.POLICY_TABLE+" p on p.ID_Role = r.ID"+
					    " where u.ID = '" + userId +"' and "+
					    "  r.ID = '" + roleId +"' and "+
					    "  p.ID_Resource = '"+escape(resource_id)+"'";
			try {
				String authorizedCount = pm.runQuery(authSql).get(0).get("authorized").toString();
				if (Long.parseLong(authorizedCount) > 0) {
					authorized = true;
				}
			} catch (Exception e) {
				authorized = false;
			}
		return authorized;
	}

	@Override
	public String getRoleIdByToken(String token) throws IllegalAccessException {
		throw new IllegalAccessException("Unimplemented");
	}

	@Override
	public String getUserIdByToken(String userToken) {
		String id_user = null;
		
		// Unlike the other token lookups, this does not filter on active, so the token of an
		// inactive account still resolves to its user.
		String sql = "select u.id as id_user from "+ShapeConstants.USER_TABLE+" u, "+ShapeConstants.ACCOUNT_TABLE+" a"+
				  		" where a.id_user = u.id  and a.token='" + escape(userToken) + "'";
		
		try {
			id_user = pm.runQuery(sql).get(0).get("id_user").toString();
			log.debug("GOT id_user=[" + id_user + "]");
		} catch (Exception e) {
			log.error(e);
		}

		return id_user;
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

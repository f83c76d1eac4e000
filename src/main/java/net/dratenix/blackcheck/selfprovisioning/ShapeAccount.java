/*
 * Immutable record of one account, tying a user to a role within a user group; the user, role and
 * group ids are checked non-null on construction, while the account id is not.
 */
package net.dratenix.blackcheck.selfprovisioning;

import net.dratenix.metadao.helper.StrictCheck;

public class ShapeAccount {
  public final String idAccount;
  public final String idUser;
  public final String idRole;
  public final String idUsergroup;

  ShapeAccount(String idAccount, String idUser, String idRole, String idUsergroup) {
    StrictCheck.isNotNull(idUser);
    StrictCheck.isNotNull(idRole);
    StrictCheck.isNotNull(idUsergroup);

    this.idAccount = idAccount;
    this.idUser = idUser;
    this.idRole = idRole;
    this.idUsergroup = idUsergroup;
  }
}

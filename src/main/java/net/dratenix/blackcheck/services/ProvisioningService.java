/*
 * Exposes user self-registration as a shared singleton; each call builds a fresh ConfManager over
 * the common persistence manager.
 */
package net.dratenix.blackcheck.services;

import net.dratenix.blackcheck.Context;
import net.dratenix.blackcheck.config.Setup;
import net.dratenix.blackcheck.db.BlackCheckPersistenceManager;
import net.dratenix.shape.auth.ConfManager;

public class ProvisioningService {
  public static final ProvisioningService INSTANCE = new ProvisioningService(new Setup());
  private static BlackCheckPersistenceManager persistenceManager = Context.getPersistenceManager();
  private final Setup setup;

  private ProvisioningService(Setup setup) {
    this.setup = setup;
  }

  /**
   * Arguments are reordered for registerUser, which takes the email last; it hashes the password
   * and uses the email as nickname when the nickname is blank.
   */
  public void provisionUser(String email, String name, String surname, String nickname, String password) {
    ConfManager confManager = new ConfManager(persistenceManager);
    confManager.registerUser(name, surname, nickname, password, email);
  }

}

/*
 * Accepted and rejected inputs for each validator, one assertion per rule.
 */
package net.dratenix.blackcheck.selfprovisioning;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UserValidationHelperTest {

  @Test
  void emailNeedsOneAtADotAfterItAndNoSpaces() {
    assertTrue(UserValidationHelper.validateEmail("a.b@example.org"));
    // No '@' at all.
    assertFalse(UserValidationHelper.validateEmail("a.example.org"));
    // Two '@' characters.
    assertFalse(UserValidationHelper.validateEmail("a@b@example.org"));
    // No dot after the '@'.
    assertFalse(UserValidationHelper.validateEmail("a.b@example"));
    // A space anywhere in the address rejects it.
    assertFalse(UserValidationHelper.validateEmail("a b@example.org"));
    assertFalse(UserValidationHelper.validateEmail(null));
  }

  @Test
  void namesAndPasswordMustBePresentAndNotBlank() {
    assertTrue(UserValidationHelper.validateFirstName("Ada"));
    assertTrue(UserValidationHelper.validateSurname("Lovelace"));
    assertTrue(UserValidationHelper.validatePassword("secret"));
    // Whitespace alone counts as blank, the same as the empty string and null.
    assertFalse(UserValidationHelper.validateFirstName(" "));
    assertFalse(UserValidationHelper.validateSurname(""));
    assertFalse(UserValidationHelper.validatePassword(null));
  }
}

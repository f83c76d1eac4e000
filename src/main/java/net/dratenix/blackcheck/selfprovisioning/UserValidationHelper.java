/*
 * Static checks on sign-up fields: a shape test for the email, and a not-blank test shared by both
 * names and the password.
 */
package net.dratenix.blackcheck.selfprovisioning;

public class UserValidationHelper {

  private UserValidationHelper() {
  }

  /**
   * One '@', a dot in the part after it, and no white space.
   */
  public static boolean validateEmail(String email) {
    if (email == null || email.chars().anyMatch(Character::isWhitespace)) {
      return false;
    }
    int at = email.indexOf('@');
    return at >= 0 && at == email.lastIndexOf('@') && email.indexOf('.', at) > at;
  }

  public static boolean validateFirstName(String firstName) {
    return isPresent(firstName);
  }

  public static boolean validateSurname(String surname) {
    return isPresent(surname);
  }

  public static boolean validatePassword(String password) {
    return isPresent(password);
  }

  private static boolean isPresent(String value) {
    return value != null && !value.isBlank();
  }
}

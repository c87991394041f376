/*
 * Tells whether a role is built in or user-defined.
 */
package t3.utils.auth.roles;

/**
 * Whether a role is one of MongoDB's built-in roles or one a user defined.
 */
public enum RoleType {
  BUILT_IN,
  USER
}

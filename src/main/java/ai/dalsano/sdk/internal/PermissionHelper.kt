package ai.dalsano.sdk.internal

/**
 * Holds runtime-permission lookups and a set of blocked permissions.
 */
internal class PermissionHelper(
  val isGranted: (String) -> Boolean,
  val shouldShowRationale: (String) -> Boolean,
) {
  /**
   * Permissions the user denied; the screen answers them as deniedBlocked.
   * Mutable and empty at construction; this class never adds to it.
   */
  val blockedPermissions = mutableSetOf<String>()
}

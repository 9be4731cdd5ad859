package ai.dalsano.sdk.internal

/**
 * Holds runtime-permission lookups and a set of requested permissions.
 */
internal class PermissionHelper(
  val isGranted: (String) -> Boolean,
  val shouldShowRationale: (String) -> Boolean,
) {
  /**
   * Mutable and empty at construction; this class never adds to it.
   */
  val requested = mutableSetOf<String>()

  /**
   * Permissions the user denied; the screen answers them as deniedBlocked.
   */
  val blockedPermissions: MutableSet<String>
    get() = requested
}

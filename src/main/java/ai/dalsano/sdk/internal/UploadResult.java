/*
 * Abstract base class with no members.
 */
package ai.dalsano.sdk.internal;

public abstract class UploadResult {
}

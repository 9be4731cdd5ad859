/*
 * Marker interface for template segments, implemented by HostSegment.
 */
package ai.dalsano.sdk.internal;

public interface TemplateSegment {
}

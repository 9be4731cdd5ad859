/*
 * Holds one shared, immutable formatter that prints an Instant as ISO-8601 UTC with exactly three
 * fractional-second digits.
 */
package ai.dalsano.sdk.internal;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

public abstract class InstantFormatting {
    public static final DateTimeFormatter instantFormatter = new DateTimeFormatterBuilder().appendInstant(3).toFormatter();
}

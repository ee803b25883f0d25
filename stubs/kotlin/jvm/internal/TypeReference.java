// Stands in for the Kotlin stdlib's TypeReference: renders a type argument as text.
package kotlin.jvm.internal;

import kotlin.reflect.KTypeProjection;

public final class TypeReference {
    public static String asString(TypeReference reference, KTypeProjection projection) {
        if (projection.getVariance() == null) {
            return "*";
        }
        return switch (projection.getVariance()) {
            case IN -> "in " + projection.getType();
            case OUT -> "out " + projection.getType();
            case INVARIANT -> String.valueOf(projection.getType());
        };
    }
}

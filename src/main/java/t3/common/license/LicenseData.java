/*
 * Holds one immutable pair of re-verification state and last verified instant, and converts it to
 * and from a map of strings. toMap and fromMap mirror each other: the state goes by its enum name,
 * and lastVerified goes as decimal epoch millis, left out when null.
 */
package t3.common.license;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored state of the licence re-verification: the last state and when the licence was last
 * verified.
 */
public class LicenseData {

    private final VerificationState state;
    private final Instant lastVerified;

    public LicenseData(VerificationState state, Instant lastVerified) {
        this.state = state;
        this.lastVerified = lastVerified;
    }

    public VerificationState getState() {
        return state;
    }

    public Instant getLastVerified() {
        return lastVerified;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("state", state.name());
        if (lastVerified != null) {
            // Epoch millis drop any precision below a millisecond, so a round trip through the map
            // can shorten the instant.
            map.put("lastVerified", Long.toString(lastVerified.toEpochMilli()));
        }
        return map;
    }

    public static LicenseData fromMap(Map map) {
        Object lastVerified = map.get("lastVerified");
        // valueOf throws IllegalArgumentException for an unknown state name and
        // NullPointerException when "state" is missing. parseLong throws NumberFormatException on
        // non-numeric text.
        return new LicenseData(VerificationState.valueOf((String) map.get("state")),
            lastVerified == null ? null : Instant.ofEpochMilli(Long.parseLong((String) lastVerified)));
    }
}

/*
 * Turns a payload into a licence. create loads the text as Properties, requires customer,
 * editions, users, start and end, and parses each field. Any missing or unparsable field gives
 * null rather than an exception. The result is a LicenseStatus whose validity compares today's
 * date with start and end, so the same object can turn invalid over time. key is not read from the
 * payload and is set only through setKey.
 */
package t3.common.license2;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import t3.common.licensing.LicenseStatus;
import t3.utils.Edition;

/**
 * A licence read from a verified payload. The payload is plain "name=value" lines:
 * customer, company, editions (comma-separated Edition names), users (a number or "volume"),
 * start and end (ISO dates), support (a SupportLevel) and modules (as ModuleFlags joins them).
 * A licence is valid from its start date through its end date.
 */
public class License extends LicenseStatus {

    private String key;
    private String customerName;
    private String company;
    private final List<Edition> editions = new ArrayList<>();
    private boolean volumeLicense;
    private int userCount;
    private LocalDate startDate;
    private LocalDate endDate;
    private SupportLevel supportLevel = SupportLevel.UNDEFINED;
    private String modules = "";

    /**
     * @return the licence, or null when the payload lacks a field or has an unreadable one
     */
    public static License create(LicenseManager manager, String payload) {
        // A null payload gives null, the same as an unreadable one.
        if (payload == null) {
            return null;
        }
        Properties fields = new Properties();
        License license = new License();
        try {
            // The payload follows Properties syntax, so lines starting with # are ignored and a
            // repeated name keeps its last value.
            fields.load(new StringReader(payload));
            license.customerName = required(fields, "customer");
            license.company = fields.getProperty("company", "");
            // Each comma-separated name is trimmed before lookup, so a space after a comma is
            // accepted. An unknown name makes valueOf throw, which makes the whole licence null.
            for (String edition : required(fields, "editions").split(",")) {
                license.editions.add(Edition.valueOf(edition.trim()));
            }
            String users = required(fields, "users");
            license.volumeLicense = "volume".equals(users);
            // "volume" gives a volume licence with userCount 0, and "25" gives 25. Anything else,
            // such as "ten", throws NumberFormatException and yields null.
            license.userCount = license.volumeLicense ? 0 : Integer.parseInt(users);
            // Dates must be in ISO form (year-month-day), or LocalDate.parse throws
            // DateTimeParseException.
            license.startDate = LocalDate.parse(required(fields, "start"));
            license.endDate = LocalDate.parse(required(fields, "end"));
            // A missing support field gives UNDEFINED. An empty or unknown value makes valueOf
            // throw, so the licence is null.
            license.supportLevel = SupportLevel.valueOf(fields.getProperty("support", "UNDEFINED"));
            license.modules = fields.getProperty("modules", "");
        } catch (IOException | IllegalArgumentException | DateTimeParseException e) {
            return null;
        }
        return license;
    }

    private static String required(Properties fields, String name) {
        String value = fields.getProperty(name);
        // An empty value counts as missing, so a line like "users=" rejects the payload.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return value;
    }

    public static boolean isValidPayload(String payload) {
        License license = create(null, payload);
        // A payload passes only if it parses and today falls within its dates.
        return license != null && license.isValidStatus();
    }

    /**
     * Valid on the days from its start date through its end date.
     */
    @Override
    public boolean isValidStatus() {
        // Today comes from the system clock in the default time zone.
        LocalDate today = LocalDate.now();
        // Both ends are inclusive. A licence whose start and end fall on the same day is valid for
        // that whole day only.
        return !today.isBefore(startDate) && !today.isAfter(endDate);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Edition> getEditions() {
        // This returns the list itself, not a copy, so changes made by a caller alter this
        // licence.
        return editions;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCompany() {
        return company;
    }

    public boolean isVolumeLicense() {
        return volumeLicense;
    }

    public int getUserCount() {
        return userCount;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public SupportLevel getSupportLevel() {
        return supportLevel;
    }

    public String getModules() {
        return modules;
    }
}

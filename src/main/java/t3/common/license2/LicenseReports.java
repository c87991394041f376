package t3.common.license2;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.Edition;

/**
 * Formats license details and a wrapped key block as plain text between "---" marker lines.
 */
public class LicenseReports {



    /**
     * Builds a description for a license with its original signed key.
     *
     * @param license as a valid and verified license.
     * @return the report describing this license.
     *
     */
    public static String describeLicense(License license) {
        // Uses the key held by the license itself, so the report shows the key as the license
        // stored it.
        return buildLicenseReport(license, license.getKey());
    }

    /**
     * Builds a description for a license with the provided key.
     *
     * @param license the license to describe, may be null.
     * @param key to attach, may be null.
     * @return the report describing this license.
     *
     */
    public static String buildLicenseReport(License license, String key) {
        StringBuilder reportBuilder = new StringBuilder();

        reportBuilder.append("---");
        reportBuilder.append(System.lineSeparator());
        reportBuilder.append("Software License Details");
        reportBuilder.append(System.lineSeparator());
        reportBuilder.append(System.lineSeparator());

        // With a null license only the header, the key block and the closing marker are written.
        if (null != license) {
           // The locale is fixed to US so month abbreviations don't change with the user's locale.
           final DateTimeFormatter formatter =
                   DateTimeFormatter.ofPattern("dd MMM yyyy").withLocale(Locale.US);
           String edt = "";
           // Each edition adds its name followed by two spaces; editions without a case add
           // nothing, and no editions leave the field empty.
           for (Edition e : license.getEditions()) {
               switch (e) {
                   case CORE:
                       edt += "Studio 3T Basic  ";
                       break;
                   case PRO:
                       edt += "Studio 3T Pro  ";
                       break;
                   case ENTERPRISE:
                       edt += "Studio 3T Ultimate  ";
                       break;
               }
           }
            // Volume licenses show the text "Volume License" in place of a user count; missing
            // dates print as "-".
            reportBuilder.append(String.format(
                " Customer Name: %s%n Company: %s%n Edition: %s%n Number of users: %s%n License Period: %s - %s",
                license.getCustomerName(),
                license.getCompany(),
                edt,
                    license.isVolumeLicense() ? "Volume License" : ""+license.getUserCount(),
                license.getStartDate() != null ? formatter.format(license.getStartDate()) : "-",
                license.getEndDate() != null ? formatter.format(license.getEndDate()) : "-"
            ));
            reportBuilder.append(System.lineSeparator());
            // UNDEFINED and any other unlisted level add no support line.
            switch(license.getSupportLevel()) {
                default:
                case UNDEFINED:
                    break;
                case PRIORITY:
                case COMPLIMENTARY:
                    reportBuilder.append(" Support Level: ");
                    reportBuilder.append(license.getSupportLevel().toDescriptionString());
                    reportBuilder.append(System.lineSeparator());
                    break;
            }
        }

        reportBuilder.append(System.lineSeparator());

        // Add a multi-lined key representation.
        if (null != key) {
            // The extracted key is wrapped in '#' so the printed block can be fed back through
            // extractLicenseKey.
            String singleLineKey = "#" + LicenseReports.extractLicenseKey(key) + "#";
            // Splits the wrapped key into lines of at most 70 characters, e.g. a 150-character key
            // plus two '#' gives lines of 70, 70 and 12.
            final Pattern re = Pattern.compile(".{1,70}");
            Matcher m = re.matcher(singleLineKey);
            StringBuilder multiLinedKeyBuilder = new StringBuilder();
            while (m.find()) {
                multiLinedKeyBuilder.append(
                    singleLineKey.substring(m.start(), m.end())
                );
                multiLinedKeyBuilder.append(System.lineSeparator());
            }
            reportBuilder.append(multiLinedKeyBuilder.toString());
        }

        reportBuilder.append("---");
        reportBuilder.append(System.lineSeparator());

        return reportBuilder.toString();
    }

    /**
     * Removes any characters other than BASE-64 characters and backslashes.
     *
     * @param signedString to modify.
     * @return all BASE-64 characters and backslashes from a provided string.
     */
    static String stripNonBase64(String signedString) {
        // Backslashes are kept because they separate the version, payload and signature parts.
        return signedString.replaceAll("[^0-9a-zA-Z/=+\\\\]", "");
    }

    /**
     * Extracts the satisfactory key string from a delimited string #...#...#..#..#
     *
     * @param signedString to extract the key from.
     * @return the key value.
     */
    public static String extractLicenseKey(String signedString) {
        String key = signedString;
        // split drops trailing empty strings, so "#A#B#" gives ["", "A", "B"] and the
        // second-to-last part "A" is taken.
        String[] parts = signedString.split("#");
        if (parts.length > 2) {
            key = parts[parts.length - 2];
        } else if (parts.length == 2) {
            key = parts[1];
        }
        // With no '#' the whole input is kept; in every case non-Base64 characters are removed.
        return stripNonBase64(key);
    }

}

package t3.common.license2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to work with submodule product versions.
 *
 */
public class ModuleFlags {

    /**
     * Joins module submodule flags with dot separators.
     *
     * @param hasSubModule flag
     * @param hasNcModule flag
     * @param hasPocModule flag
     * @param hasProjModule flag
     * @return the resulting string of submodule flags.
     */
    public static String joinModules(boolean hasSubModule, boolean hasNcModule,
        boolean hasPocModule, boolean hasProjModule) {
        // Modules are always added in the order sub, nc, poc, proj; with none set the result is an
        // empty string.
        List<String> modules = new ArrayList<String>();
        if (hasSubModule) {
            modules.add("sub");
        }
        if (hasNcModule) {
            modules.add("nc");
        }
        if (hasPocModule) {
            modules.add("poc");
        }
        if (hasProjModule) {
            modules.add("proj");
        }
        return StringUtils.join(modules, ".");
    }

    /**
     * Relies on joinModules always placing "sub" first, so a prefix check is enough.
     */
    public static boolean isSubModule(String allModules) {
        return allModules.startsWith("sub");
    }

    public static boolean isNcModule(String allModules) {
        // split takes a regex, so the dot is quoted to split on a literal '.'.
        final String[] allModulesL = allModules.split(Pattern.quote("."));
        return Arrays.asList(allModulesL).contains("nc");
    }

    public static boolean isPocModule(String allModules) {
        final String[] allModulesL = allModules.split(Pattern.quote("."));
        return Arrays.asList(allModulesL).contains("poc");
    }

    public static boolean isProjModule(String allModules) {
        final String[] allModulesL = allModules.split(Pattern.quote("."));
        return Arrays.asList(allModulesL).contains("proj");
    }
}

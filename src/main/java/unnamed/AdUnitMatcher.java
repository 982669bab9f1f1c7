/*
 * Picks an effective ad unit id from a JSON config by testing an input string against regex lists
 * kept in each config entry. getEffectiveAdUnitId returns an empty string when a config flag is
 * off, when the config or the array under the given key is absent, or when no entry matches.
 * Otherwise it returns the id of the first entry whose "including" patterns match and whose
 * "excluding" patterns do not, and it uses hasAnyRegexMatch for both tests.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdUnitMatcher {

    /**
     * A null pattern array or null input counts as no match, so a missing "excluding" array never
     * blocks an entry and a missing "including" array never selects one.
     */
    public static boolean hasAnyRegexMatch(JSONArray patterns, String input) {
        if (patterns == null || input == null) {
            return false;
        }
        for (int i = 0; i < patterns.length(); ++i) {

            String pattern = patterns.optString(i);

            try {

                // lookingAt anchors only at the start of the input, so pattern "ab" matches "abc"
                // but not "cab". Each pattern is compiled again on every call.
                Matcher matcher = Pattern.compile(pattern).matcher(input);
                if (matcher.lookingAt()) {
                    return true;
                }

            } catch (PatternSyntaxException ex) {
                // A malformed pattern is reported and skipped, so the later patterns in the array
                // are still tried.
                ScionBridge.getExceptionReporter().report(ex, "RtbAdapterMap.hasAtleastOneRegexMatch");
            }
        }
        return false;
    }

    public static String getEffectiveAdUnitId(JSONObject config, String input, String key) {
        if (!AdsConfigHolder.getInstance().get(ConfigKeys.effectiveAdUnitIdEnabled).booleanValue()) {
            return "";
        }
        if (config == null) {
            return "";
        }
        JSONArray adUnits = config.optJSONArray(key);
        if (adUnits == null) {
            return "";
        }
        for (int i = 0; i < adUnits.length(); ++i) {
            JSONObject adUnit = adUnits.optJSONObject(i);
            if (adUnit == null) {
                continue;
            }
            JSONArray include = adUnit.optJSONArray("including");
            JSONArray exclude = adUnit.optJSONArray("excluding");
            if (hasAnyRegexMatch(include, input) && !hasAnyRegexMatch(exclude, input)) {
                // The first matching entry wins; an entry without the id field yields an empty
                // string.
                return adUnit.optString("effective_ad_unit_id", "");
            }
        }
        return "";
    }
}

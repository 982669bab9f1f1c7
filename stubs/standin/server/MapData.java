// A plain stand-in for the game's server; it is not the real game server. This part answers
// GET /api/map/ with turfs and bases computed from the asked region: turfs sit at the centres of
// a 0.01 degree grid, bases at the centres of a 0.1 degree grid, and ids come from the grid cell,
// so the same place always gives the same item. A wide region is answered for a smaller box
// around its centre (MAX_SPAN) that lists every item in it. It also answers GET /api/map/geocoder:
// streets run along every 0.005 degree line, a point within 0.001 degrees of one is satisfactory, and
// the place is named after the point's base cell (town) and whole degree (region).
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

final class MapData {
    static final double TURF_STEP = 0.01;
    static final double BASE_STEP = 0.1;
    /** Widest answered span: at most 20 x 20 turf cells; the app downloads again when its view leaves the box. */
    static final double MAX_SPAN = 0.18;
    static final String[] OWNERS = {"Red Crew", "Blue Line", "Green Gang", "Gold Set", "Violet Mob", "Teal Ring"};
    static final int[] COLOURS = {0xFFCC3333, 0xFF3366CC, 0xFF33AA55, 0xFFDDAA22, 0xFF8844BB, 0xFF22AAAA};
    static final int[] BASE_FLAGS = {4, 2, 1};
    static final double STREET_STEP = 0.005;
    static final double NEAR_STREET = 0.001;

    private MapData() {
    }

    static String answer(Map<String, String> query) throws JSONException {
        double lat;
        double lon;
        double latSpan;
        double lonSpan;
        int zoom;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
            latSpan = Math.min(MAX_SPAN, Math.abs(Double.parseDouble(query.get("ltspn"))));
            lonSpan = Math.min(MAX_SPAN, Math.abs(Double.parseDouble(query.get("lnspn"))));
            zoom = (int) Math.round(Double.parseDouble(query.get("zs")));
        } catch (RuntimeException e) {
            return "{\"status\":{\"code\":0,\"msg\":\"Bad map request\",\"ts\":" + now() + "}}";
        }
        double minLat = lat - latSpan / 2;
        double maxLat = lat + latSpan / 2;
        double minLon = lon - lonSpan / 2;
        double maxLon = lon + lonSpan / 2;
        JSONObject bounds = new JSONObject().put("min_lat", minLat).put("max_lat", maxLat)
                .put("min_lon", minLon).put("max_lon", maxLon).put("zoom", zoom);
        // A turf's largest zone (crad 400 m) and a base's (crad 2000 m) may reach into the box
        // from outside it, so the cells are taken from a slightly larger box.
        JSONArray turfs = new JSONArray();
        for (long i = cell(minLat - 0.004, TURF_STEP); i <= cell(maxLat + 0.004, TURF_STEP); i++) {
            for (long j = cell(minLon - 0.004, TURF_STEP); j <= cell(maxLon + 0.004, TURF_STEP); j++) {
                turfs.put(turf(i, j));
            }
        }
        JSONArray bases = new JSONArray();
        for (long i = cell(minLat - 0.02, BASE_STEP); i <= cell(maxLat + 0.02, BASE_STEP); i++) {
            for (long j = cell(minLon - 0.02, BASE_STEP); j <= cell(maxLon + 0.02, BASE_STEP); j++) {
                bases.put(base(i, j));
            }
        }
        // The app reads the entries by position: status first, then data {bounds, items}.
        return "{\"status\":{\"code\":1,\"msg\":\"OK\",\"ts\":" + now() + "},"
                + "\"data\":{\"bounds\":" + bounds + ",\"items\":{\"3\":" + turfs + ",\"8\":" + bases + "}}}";
    }

    static JSONObject revgeo(Map<String, String> query) throws JSONException {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            return GameServer.reply(0, "Bad geocoder request", null);
        }
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            return GameServer.reply(0, "Bad geocoder request", null);
        }
        JSONObject revgeo = new JSONObject()
                .put("satisfactory", nearStreet(lat) || nearStreet(lon) ? 1 : 0)
                .put("city", "Town " + code(cell(lat, BASE_STEP), cell(lon, BASE_STEP)))
                .put("state", String.format(Locale.US, "Region %d %d", cell(lat, 1), cell(lon, 1)));
        return GameServer.reply(1, "OK", new JSONObject().put("revgeo", revgeo)
                .put("reqid", GameServer.parseInt(query.get("reqid"), 0)));
    }

    private static boolean nearStreet(double degrees) {
        double lines = degrees / STREET_STEP;
        return Math.abs(lines - Math.rint(lines)) * STREET_STEP <= NEAR_STREET;
    }

    /** Cell i covers [i*step, (i+1)*step); its item sits at the centre. */
    private static long cell(double degrees, double step) {
        return (long) Math.floor(degrees / step);
    }

    private static JSONObject turf(long i, long j) throws JSONException {
        long enid = (i + 9000) * 36001 + (j + 18000) + 1;
        int owner = (int) Math.floorMod(i * 31 + j * 17, (long) OWNERS.length);
        JSONObject player = new JSONObject().put("name", OWNERS[owner]).put("enid", owner + 1)
                .put("inf", 10 + owner * 7);
        return new JSONObject()
                .put("enid", enid)
                .put("name", String.format(Locale.US, "Turf %d", enid))
                .put("inf", 1 + Math.floorMod(i * 13 + j * 7, 50L))
                .put("lat", centre(i, TURF_STEP))
                .put("lon", centre(j, TURF_STEP))
                .put("irad", 100.0)
                .put("crad", 400.0)
                .put("erad", 60.0)
                .put("clr", COLOURS[owner])
                .put("ko", Math.floorMod(i * 7 + j * 3, 13L) == 0)
                .put("player", player);
    }

    private static JSONObject base(long i, long j) throws JSONException {
        long enid = 10_000_000_000L + (i + 900) * 3601 + (j + 1800) + 1;
        String code = code(i, j);
        return new JSONObject()
                .put("enid", enid)
                .put("name", "Base " + code)
                .put("code", code)
                .put("lat", centre(i, BASE_STEP))
                .put("lon", centre(j, BASE_STEP))
                .put("crad", 2000.0)
                .put("us", BASE_FLAGS[(int) Math.floorMod(i + j, 3L)])
                .put("tier", 1 + (int) Math.floorMod(i * 3 + j, 3L));
    }

    private static String code(long i, long j) {
        return new String(new char[]{
                (char) ('A' + Math.floorMod(i, 26L)), (char) ('A' + Math.floorMod(j, 26L)),
                (char) ('A' + Math.floorMod(i + j, 26L))});
    }

    private static double centre(long i, double step) {
        return Math.round((i + 0.5) * step * 1e6) / 1e6;
    }

    private static String now() {
        return String.format(Locale.US, "%.1f", System.currentTimeMillis() / 1000.0);
    }
}

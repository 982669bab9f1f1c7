/*
 * Exercises the map tab, meaning MapFragment, its TurfTileProvider listener, TileProjection and
 * MapItem, against a GameServer whose turf grid is given in the class comment. Helpers log in,
 * feed a fix at the known turf straight to the tracker, select tab 2 and wait for the first region
 * download. Tests then drive taps, info-window clicks and menu items through the listeners the
 * fragment installed, and check tiles, selection, labels and the request lines the server
 * recorded. Request lists are copied into an ArrayList before streaming, so each check runs on a
 * snapshot.
 */
package unnamed;

import android.Manifest;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;
import com.solrito.turfwars.TutorialHintView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import standin.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map tab against the stand-in server, whose turfs sit at the centres of a 0.01 degree grid
 * (irad 100 m, crad 400 m, erad 60 m): one is at 51.505, -0.125 with the id below.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest extends AppTestSupport {
    /**
     * The centre of one grid cell; TURF_ID is the server's id for the turf placed there.
     */
    static final double TURF_LAT = 51.505;
    static final double TURF_LON = -0.125;
    static final Long TURF_ID = 509432138L;

    /**
     * Both fields are filled by logIn and openMap or openMapAtTurf, and the tests read them
     * afterwards.
     */
    MainActivity activity;
    MapFragment map;

    void logIn() throws Exception {
        server = AppTestSupport.startServer();
        app = AppTestSupport.startLoggedIn();
        activity = app.get();
    }

    /** The map tab opened once the first download has finished. */
    MapFragment openMap() {
        // Tab 2 is the map; it counts as ready only when the GoogleMap exists, the progress bar is
        // gone and at least one rectangle has been downloaded.
        activity.screenManager.selectTab(2);
        MapFragment m = MapFragment.getInstance();
        AppTestSupport.waitFor("the map's data", () -> m.map != null && m.progressBar.getVisibility() == View.GONE
                && !m.mapListener.downloadedRects.isEmpty());
        return m;
    }

    /** Logs in with a location fix at the turf, so the map opens around it. */
    TurfTileProvider openMapAtTurf() throws Exception {
        logIn();
        // The fix is given before the map opens, so the first camera position and download centre
        // on the turf.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(TURF_LAT, TURF_LON);
        map = openMap();
        // Confirms that the first download covered the turf.
        assertTrue(map.mapListener.turfs.containsKey(TURF_ID));
        return map.mapListener;
    }

    static void fix(double lat, double lon) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // Calls the tracker's listener method directly, bypassing the LocationManager shadow.
        TurfWarsApplication.getInstance().getLocationManager().onLocationChanged(fix);
    }

    /** Tile x, y holding a point at a zoom (a 1 px tile projection gives tile units). */
    static int[] tileAt(double lat, double lon, int zoom) {
        // With 1 px tiles and tile 0,0 as origin, world pixels equal tile units and truncation
        // gives the index: at zoom 1, longitude 90 maps to 270/360 × 2 = 1.5, so tile x is 1.
        TileProjection unit = new TileProjection(1, 0, 0, zoom);
        return new int[]{(int) unit.worldX(lon), (int) unit.worldY(lat)};
    }

    String screen() {
        // Pending page loads are finished first so the description shows the loaded page.
        AppTestSupport.finishPageLoads(activity);
        return AppTestSupport.describeScreen(activity);
    }

    long mapRequests() {
        // Counts region downloads, as distinct from geocoder or page requests.
        return new ArrayList<>(server.requests).stream().filter(r -> r.startsWith("GET /api/map/?")).count();
    }

    @Test
    public void downloadsTheViewedRegionAndDrawsTilesOnlyWhereTurfsAre() throws Exception {
        TurfTileProvider tiles = openMapAtTurf();
        // The first download is centred on the fix, with lat and lon printed to four decimals; the
        // span part is not checked.
        assertTrue(server.requests.toString(), new ArrayList<>(server.requests).stream()
                .anyMatch(r -> r.startsWith("GET /api/map/?nm=2&lat=51.5050&lon=-0.1250&ltspn=")));

        // At zoom 15 the turf's tile is a real image as wide as tileSizePx.
        int[] turf = tileAt(TURF_LAT, TURF_LON, 15);
        Tile tile = tiles.getTile(turf[0], turf[1], 15);
        assertNotNull(tile);
        assertNotSame(TileProvider.NO_TILE, tile);
        assertEquals(tiles.tileSizePx, tile.width);
        assertTrue(tile.data.length > 0);
        // Between two rows of turfs: downloaded, with nothing on it.
        int[] gap = tileAt(51.5100, TURF_LON, 17);
        assertSame(TileProvider.NO_TILE, tiles.getTile(gap[0], gap[1], 17));
        // Never downloaded: no tile yet.
        int[] far = tileAt(40.0, 10.0, 15);
        // A region never downloaded gives null rather than NO_TILE.
        assertNull(tiles.getTile(far[0], far[1], 15));

        // Refresh downloads the region again; a failed download shows its error and ends loading.
        long before = mapRequests();
        // Refresh must add exactly one region request.
        map.onOptionsItemSelected(new RoboMenuItem(R.id.mapview_refresh));
        AppTestSupport.waitFor("the data again", () -> map.progressBar.getVisibility() == View.GONE
                && !tiles.downloadedRects.isEmpty());
        assertEquals(before + 1, mapRequests());
        // Stopping the server makes the next download fail; the field is cleared first, so the
        // stopped server is no longer reachable through it.
        GameServer gone = server;
        server = null;
        gone.stop();
        map.onOptionsItemSelected(new RoboMenuItem(R.id.mapview_refresh));
        // The progress bar is shown at once, before the failure comes back.
        assertEquals(View.VISIBLE, map.progressBar.getVisibility());
        AppTestSupport.waitFor("the error", () -> map.labelView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, map.progressBar.getVisibility());
        // A failed refresh leaves no downloaded rectangles, so the earlier data counts as gone.
        assertTrue(tiles.downloadedRects.isEmpty());
    }

    @Test
    public void aTapSelectsTheNearestTurfAndItsInfoWindowOpensItsPage() throws Exception {
        TurfTileProvider tiles = openMapAtTurf();
        // Uses the click listener the fragment installed on the map.
        GoogleMap.OnMapClickListener tap = map.map.onMapClickListener;

        // This point is about 22 m from the turf centre, so the turf is the nearest item.
        tap.onMapClick(new LatLng(51.5052, -0.1251));
        assertEquals(TURF_ID, tiles.selectedItem.id);
        Marker marker = tiles.infoWindowMarker;
        assertTrue(marker.infoWindowShown);
        assertEquals("Turf " + TURF_ID, marker.title);
        // A tap away from every turf and base clears the selection.
        tap.onMapClick(new LatLng(51.5100, TURF_LON));
        assertNull(tiles.selectedItem);
        assertTrue(marker.removed);

        tap.onMapClick(new LatLng(51.5052, -0.1251));
        // Clicking the info window opens the turf's page, which is fetched by its enid.
        map.map.onInfoWindowClickListener.onInfoWindowClick(tiles.infoWindowMarker);
        AppTestSupport.waitFor("the turf's page", () -> screen().contains("Turf " + TURF_ID + " A turf on the map."));
        assertTrue(server.requests.contains("GET /map/turf?enid=" + TURF_ID));
    }

    @Test
    public void claimModeRefusesExclusionZonesAsksTheGeocoderAndOpensBaseCreation() throws Exception {
        openMapAtTurf();
        // The new-turf menu item switches both the fragment and its listener into omBaseCreation.
        map.onOptionsItemSelected(new RoboMenuItem(R.id.mapview_newturf));
        assertEquals(MapMode.omBaseCreation, map.mapMode);
        assertEquals(MapMode.omBaseCreation, map.mapListener.mode);
        GoogleMap.OnMapClickListener tap = map.map.onMapClickListener;

        // 22 m from the turf: inside its exclusion zone, refused without asking the server.
        tap.onMapClick(new LatLng(51.5052, TURF_LON));
        assertEquals(activity.getString(R.string.mapview_turf_creation_blocked), map.labelView.getText().toString());
        assertFalse(server.requests.toString().contains("geocoder"));

        // Outside every creation zone: the geocoder is asked and the place is refused by the app.
        tap.onMapClick(new LatLng(51.5200, -0.1200));
        String outside = activity.getString(R.string.base_creation_location_not_in_creation_zone, "Town VYT", "Region 51 -1");
        AppTestSupport.waitFor("the refusal", () -> outside.equals(map.labelView.getText().toString()));
        // The geocoder gets eight-decimal coordinates and reqid 1, as this is the first geocoder
        // call.
        assertTrue(server.requests.contains("GET /api/map/geocoder?lat=51.52000000&lon=-0.12000000&reqid=1"));

        // 255 m from the turf: in its creation zone, so the base creation page opens with the fix.
        tap.onMapClick(new LatLng(51.5073, TURF_LON));
        AppTestSupport.waitFor("the base creation page", () -> screen().contains("Create a base At 51.50730000, -0.12500000."));
        String page = new ArrayList<>(server.requests).stream().filter(r -> r.startsWith("GET /map/basecreate?")).findFirst().get();
        // substring(4) strips the "GET " prefix so the rest parses as a URI.
        Uri uri = Uri.parse(page.substring(4));
        assertEquals("1", uri.getQueryParameter("osmgc"));
        // ploc carries the player's fix at the turf (51.505), not the tapped point.
        assertEquals("51.50500", new JSONObject(uri.getQueryParameter("ploc")).getString("lat"));
    }

    @Test
    public void theTutorialShowsOnceAndRecentresTheMapOnTheNextFix() throws Exception {
        logIn();
        map = openMap();
        // With no stored preference the tutorial opens on the first map, and 2 is stored while it
        // is still showing.
        assertTrue(map.tutorialDialog.isShowing());
        TutorialHintView hint = (TutorialHintView) ((ViewGroup) map.tutorialDialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("map_tutorial_shown", 0));

        fix(TURF_LAT, TURF_LON);
        // While the tutorial is up, a fix recentres the camera on it at zoom 14.
        AppTestSupport.waitFor("the recentred map", () -> map.map.getCameraPosition().zoom == 14.0f);
        assertEquals(new LatLng(TURF_LAT, TURF_LON), map.map.getCameraPosition().target);
        AppTestSupport.waitFor("the data there", () -> map.progressBar.getVisibility() == View.GONE
                && map.mapListener.turfs.containsKey(TURF_ID));
        // Once the tutorial is gone, fixes no longer move the map.
        map.tutorialDialog.dismiss();
        // Dismissal clears both the location observer and the dialog field.
        AppTestSupport.waitFor("the tutorial gone", () -> map.locationObserver == null && map.tutorialDialog == null);
        // A hidden hint can be shown again.
        hint.show(0, 2000, new Point(10, 10));
        assertTrue(hint.active);
        fix(48.0, 2.0);
        AppTestSupport.waitFor("the fix handled", () -> true);
        // A fix at 48, 2 after dismissal leaves the camera on the turf.
        assertEquals(new LatLng(TURF_LAT, TURF_LON), map.map.getCameraPosition().target);

        // The next start of the app shows the map without the tutorial.
        app.pause().stop().destroy();
        // Only singletons are reset, so the stored preference survives into the new start and the
        // server stays the same.
        AppTestSupport.resetSingletons(server.getBaseUrl());
        app = AppTestSupport.startApp();
        activity = app.get();
        AppTestSupport.waitFor("the tabs", () -> activity.screenManager.getTopFragment() != null);
        MapFragment again = openMap();
        // The new start builds a fresh fragment, which skips the tutorial.
        assertNotSame(map, again);
        assertNull(again.tutorialDialog);
    }

    @Test
    public void aPageOpensTheMapAtBoundsWithItsTurfSelected() throws Exception {
        logIn();
        WebViewFragment home = (WebViewFragment) activity.screenManager.getTopFragment();
        // The bounds are the four cell edges around the turf; their centre longitude is exactly
        // -0.125, but the camera centres in Mercator space, so latitude drifts slightly from
        // 51.505 and gets a looser tolerance.
        new JsBridge(home).openMap("[51.50, -0.13, 51.51, -0.12]", TURF_ID.toString());
        AppTestSupport.waitFor("the map tab", () -> activity.screenManager.selectedTab == 2);
        map = openMap();
        LatLng centre = map.map.getCameraPosition().target;
        assertEquals(TURF_LAT, centre.latitude, 1e-3);
        assertEquals(TURF_LON, centre.longitude, 1e-9);
        // Selection waits until the download brings the turf.
        AppTestSupport.waitFor("the turf selected", () -> map.mapListener.selectedItem != null);
        assertEquals(TURF_ID, map.mapListener.selectedItem.id);
        assertTrue(map.mapListener.infoWindowMarker.infoWindowShown);
    }

    @Test
    public void tileProjectionPlacesKnownPointsOnTheirPixels() {
        // Zoom 1, 256 px tiles: tile (1, 0) is the north-east quarter of a 512 px world; 90 E is
        // 3/4 across it and 66.513 N a quarter down.
        TileProjection tp = new TileProjection(256, 1, 0, 1);
        TileProjection.ProjectedPoint p = new TileProjection.ProjectedPoint(0, 0);
        // 90 E is 384 px into the 512 px world, which is 128 px into tile (1, 0).
        tp.toTilePoint(new LatLng(66.51326044311186, 90.0), p);
        assertEquals(128.0, p.x, 1e-6);
        assertEquals(128.0, p.y, 1e-6);
        LatLngBounds b = tp.getBounds();
        // Tile (1, 0) at zoom 1 spans from the equator and the prime meridian up to the Mercator
        // limit of 85.0511 N.
        assertEquals(0.0, b.southwest.latitude, 1e-9);
        assertEquals(0.0, b.southwest.longitude, 1e-9);
        assertEquals(85.0511, b.northeast.latitude, 1e-4);

        // A 100 m zone at 51.5 N, zoom 15, 512 px tiles is a circle of 67 px radius.
        LatLng c = new LatLng(51.5, -0.12);
        int[] t = tileAt(c.latitude, c.longitude, 15);
        RectF r = new RectF();
        // At zoom 15 with 512 px tiles the world is 16,777,216 px wide, about 2.389 m per px at
        // the equator and 1.487 m at 51.5 N (cos 0.6225), so 100 m is about 67.2 px. Equal
        // half-width and half-height show a round zone.
        new TileProjection(512, t[0], t[1], 15).toTileRect(MapItem.zoneAround(c, 100.0), r);
        assertEquals(67.2, (r.right - r.left) / 2, 0.1);
        assertEquals(67.2, (r.bottom - r.top) / 2, 0.1);
    }
}

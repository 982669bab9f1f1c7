/*
 * Renders turfs, bases and the player's creation area into Google Maps tile images, and keeps the
 * item data those tiles are drawn from. Camera moves check the visible region against the
 * downloaded rectangles and, when it is not fully covered, queue a MapDataLoader on a
 * single-thread executor. Results come back through addDownloadedData or reportDownloadError,
 * which post UI work to the main looper; addDownloadedData also clears the tile cache so getTile
 * redraws with the new items. getTile may run off the main thread, so the item maps and userTile
 * are guarded by itemsLock and the rectangle list by rectsLock. Taps either select the nearest
 * item or, in base creation mode, check creation flags and pass the point to the geocode
 * requester, and mode picks which of two drawing styles getTile uses.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every listener interface itself, so one set of state serves tile drawing, camera
 * moves, map taps, info-window taps and location updates.
 */
public class TurfTileProvider implements TileProvider, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, Observer {
    /**
     * Id of an item to reselect when the next download arrives; being static, it is shared by all
     * instances. addDownloadedData looks it up, and selectItem resets it to null whenever it
     * actually changes the selection.
     */
    public static Long selectedId = null;

    /**
     * Edge length of a tile in pixels, multiplied by the screen density in the constructor (256 at
     * density 2.0 becomes 512); it sizes both the returned Tile and each thread's drawing bitmap.
     */
    public int tileSizePx = 256;
    public final float density;
    /**
     * With density 2.0 this is 0.5; getTile multiplies it by the zoom level to get the minimum
     * turf radius and outline threshold.
     */
    public final float strokeScale;
    public final Bitmap airportIcon;
    public final Bitmap knockedOutIcon;
    public final Bitmap knockedOutBgIcon;
    /**
     * DST_IN keeps destination pixels only where the source drawn over them is opaque, which
     * getTile uses to cut an owner-coloured fill into the knocked-out icon's shape.
     */
    public final PorterDuffXfermode clearXfermode;

    /**
     * Gives each rendering thread its own reusable tile bitmap, so concurrent getTile calls never
     * draw into the same one; initialValue runs on a thread's first get, after the constructor has
     * already scaled tileSizePx.
     */
    public class TileBitmapCache extends ThreadLocal<Bitmap> {
        @Override
        public Bitmap initialValue() {
            return Bitmap.createBitmap(tileSizePx, tileSizePx, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Result of coverageOf: none when no downloaded rectangle overlaps the bounds, partial when
     * one overlaps without containing them, full when it contains them.
     */
    public enum Coverage { none, partial, full };

    // Fields:
    public final GoogleMap map;
    public final MapUiCallbacks uiCallbacks;
    /**
     * rectsLock guards downloadedRects and itemsLock guards turfs, bases and userTile; keeping
     * them separate lets coverage checks run while items are being replaced.
     */
    public final ReadWriteLock rectsLock;
    public final ReadWriteLock itemsLock;

    /**
     * Set when onCameraChange queues a download and cleared by addDownloadedData,
     * reportDownloadError and stopExecutor; while it is true, camera moves start no further
     * download.
     */
    public boolean isDownloading;
    /**
     * Chooses the drawing style in getTile and is part of each tile's taskId; modes other than
     * omNormal and omBaseCreation produce empty tiles.
     */
    public MapMode mode = MapMode.omNotInitialized;
    /**
     * Player's creation area, rebuilt by updateUserLocation and set to null when no location is
     * given or the data is cleared.
     */
    public UserLocationData userTile;
    // Map from item id to the item:
    public final HashMap<Long, TurfPolygon> turfs;
    public final HashMap<Long, TurfBase> bases;
    /**
     * Every bounds that has been downloaded, in arrival order; coverageOf scans it linearly and
     * only clearData empties it.
     */
    public final ArrayList<LatLngBounds> downloadedRects;

    /**
     * Item whose info window is open; set only through selectItem and read by onInfoWindowClick.
     */
    public MapItem selectedItem = null;
    public Marker infoWindowMarker = null;
    public ExecutorService executor;
    /**
     * Static multiplier on the turf fill alpha in omNormal tiles, kept between 0.25 and 4.0 by
     * setTileScale.
     */
    public static float tileScale = 1.0f;
    /**
     * Created anew on each switch into omBaseCreation and set to null on returning to omNormal;
     * onMapClick routes creation taps through it.
     */
    public GeocodeRequester creationTool;

    public ErrorLogger logger = ErrorLogger.getInstance();
    public TileOverlay tileOverlay;
    public final TileBitmapCache bitmapCache;
    /**
     * Reused for every selection marker; alpha 0 hides the marker itself so only its info window
     * shows, anchored at the window's bottom centre.
     */
    public final MarkerOptions markerOptions;

    public TurfTileProvider(GoogleMap googleMap, MapUiCallbacks callbacks) {
        super();

        map = googleMap;
        uiCallbacks = callbacks;
        isDownloading = false;

        TurfWarsApplication app = TurfWarsApplication.getInstance();

        // onCameraChange creates the executor again if stopExecutor has since set it to null.
        createExecutor();
        rectsLock = new ReentrantReadWriteLock();
        itemsLock = new ReentrantReadWriteLock();

        // Initial capacities only size the maps; they grow past these counts as items arrive.
        turfs = new HashMap<Long, TurfPolygon>(4096);
        bases = new HashMap<Long, TurfBase>(2);
        downloadedRects = new ArrayList<LatLngBounds>(64);
        bitmapCache = new TileBitmapCache();

        // Get the screen density:
        DisplayMetrics metrics = new DisplayMetrics();
        // When no window manager is returned the density stays 1.0, leaving tiles at 256 pixels
        // and strokeScale at 0.25.
        WindowManager wm = (WindowManager) app.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            density = metrics.scaledDensity;
        } else {
            density = 1.0f;
        }
        // Adjust tile size for density:
        tileSizePx *= density;
        // Scale of the outlines relative to the screen density:
        strokeScale = density * 0.25f;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The icons are drawn into rectangles computed from zoom and density in getTile, so their
        // decoded size does not set their on-screen size.
        opts.inScreenDensity = DisplayMetrics.DENSITY_DEFAULT;
        opts.inPreferQualityOverSpeed = true;
        airportIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_airport, opts);
        knockedOutIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.base_knockedout, opts);
        knockedOutBgIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.base_knockedout_bg, opts);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        markerOptions = new MarkerOptions();
        markerOptions.infoWindowAnchor(0.5f, 1.0f);
        markerOptions.alpha(0.0f);

        // Listen for location updates:
        app.getLocationManager().addObserver(this);
    }

    // TileProvider:
    @Override
    // Get a tile
    public Tile getTile(final int x, final int y, final int zoom) {
        // Rejects tiles with no downloaded coverage, collects the items whose boxes meet the tile
        // under the read lock, draws them in the current mode's style into this thread's bitmap,
        // then PNG-encodes it. Returning null (no coverage or an exception) tells Maps the tile is
        // unavailable for now, while NO_TILE (no items or an unhandled mode) marks it as empty.
        long start = new Date().getTime();
        Tile result = null;
        int width = tileSizePx;
        int height = width;

        String taskId = "";
        Bitmap bitmap;

        // Convert tile position, zoom to lat/lng:
        try {
            // TileProjection supplies both the tile's geographic bounds and the mapping of item
            // areas and points to pixels within the density-scaled width.
            TileProjection tp = new TileProjection(width, x, y, zoom);
            // Identifies the tile by mode ordinal, position and zoom; mode ordinal 1 at x 5, y 7,
            // zoom 12 gives "1:5|7|12".
            taskId = String.format(Locale.US, "%d:%d|%d|%d", mode.ordinal(), x, y, zoom);
            LatLngBounds bounds = tp.getBounds();
            String text = "Map requested tile at " + x + "," + y + ":" + zoom + ", convert: " + bounds.southwest.latitude + "," + bounds.southwest.longitude + ", " + downloadedRects.size() + " rects downloaded";

            // Partial coverage still renders, drawing whatever items have been downloaded so far;
            // only none skips the tile.
            Coverage cov = coverageOf(bounds);
            switch (cov) {
                case none:
                    text = "tile " + taskId + "does not intersect! Discovered in " + (new Date().getTime() - start) + "ms";
                    return null;
                default:
                    bitmap = bitmapCache.get();
                    // The cached bitmap is reused, so clear it before rendering:
                    bitmap.eraseColor(Color.TRANSPARENT);
            }
            Canvas canvas = new Canvas(bitmap);

            // Get the items intersecting the bounds rect:
            ArrayList<TurfPolygon> ownTurfs = new ArrayList<TurfPolygon>(256);
            ArrayList<TurfBase> bpts = new ArrayList<TurfBase>(2);
            MapItem highlightItem = null;
            boolean hasKnockedOut = false;

            double eastLng = bounds.northeast.longitude;
            double westLng = bounds.southwest.longitude;
            double southLat = bounds.southwest.latitude;
            double northLat = bounds.northeast.latitude;
            itemsLock.readLock().lock();
            for(Iterator<TurfPolygon> iter = turfs.values().iterator(); iter.hasNext();) {
                TurfPolygon item = iter.next();
                // Box overlap test with strict comparisons, so an item whose box only touches the
                // tile edge still counts; this lets circles that spill over the border be drawn on
                // both neighbouring tiles.
                if (!(eastLng < item.bounds.southwest.longitude ||
                      westLng > item.bounds.northeast.longitude ||
                      northLat < item.bounds.southwest.latitude ||
                      southLat > item.bounds.northeast.latitude)) {
                     ownTurfs.add(item);
                    // Recorded so the knocked-out icon bitmaps are built at most once per tile,
                    // and only when at least one such turf is visible.
                    hasKnockedOut = hasKnockedOut || item.knockedOut;
                }
            }

            for(Iterator<TurfBase> iter = bases.values().iterator(); iter.hasNext();) {
                TurfBase item = iter.next();
                if (!(eastLng < item.bounds.southwest.longitude ||
                      westLng > item.bounds.northeast.longitude ||
                      northLat < item.bounds.southwest.latitude ||
                      southLat > item.bounds.northeast.latitude)) {
                    bpts.add(item);
                }
            }

            // The user area is only kept for drawing; omNormal ignores it and omBaseCreation draws
            // its creation zone.
            if (    userTile != null &&
                    eastLng >= userTile.bounds.southwest.longitude &&
                    westLng <= userTile.bounds.northeast.longitude &&
                    northLat >= userTile.bounds.southwest.latitude &&
                    southLat <= userTile.bounds.northeast.latitude)
                highlightItem = userTile;

            itemsLock.readLock().unlock();

            // The user area alone does not make a tile: with no turfs or bases the tile is empty
            // even when highlightItem is set.
            int itemCount = ownTurfs.size() + bpts.size();
            if (itemCount == 0)
                return TileProvider.NO_TILE;

            // Sorting uses the items' own natural ordering and fixes the paint order, so items
            // later in a list are painted over earlier ones.
            Collections.sort(ownTurfs);
            Collections.sort(bpts);
            // Create Paint objects:
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);

            PointF center = new PointF();
            RectF rs = new RectF();

            if (this.mode == MapMode.omNormal) {
                // Fill alpha fades as zoom rises; with tileScale 1.0 at zoom 15 it is 15 × -0.135
                // + 2.285 = 0.26, and the clamp keeps it between 0.1 and 0.8.
                float alpha = tileScale * ((float) zoom * -0.135f + 2.285f);
                alpha = Math.max(0.1f, Math.min(0.8f, alpha));
                // Moves the alpha into the top byte of an ARGB int: 0.26 × 255 = 66.3 truncates to
                // 66, giving 66 << 24.
                final int alphaInt = (int)(255.0 * (double)alpha) << 24;
                final int whiteMask = 0x00FFFFFF;

                // strokeScale is a tweak to match styles at different densities
                float strokeSize = strokeScale * (float)zoom;
                float outlineIfSmaller = strokeSize;
                // Side of the knocked-out icon in tile pixels; at density 2.0 and zoom 15
                // strokeSize is 7.5 and this is round(30.0) = 30.
                float koIconSize = Math.round(4.0f * outlineIfSmaller);

                Paint basePaint = new Paint();
                Paint iconPaint = new Paint();
                Paint baseTextPaint = new Paint(paint);
                paint.setColor(0x5A000000);
                basePaint.setStyle(Paint.Style.FILL);
                baseTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                baseTextPaint.setTextAlign(Paint.Align.CENTER);
                iconPaint.setColor(0xFFFF0000);
                iconPaint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0.5f * density);
                // Text size doubles per zoom level from 14; at density 2.0 it is 12 px at zoom 14
                // and 48 px at zoom 16.
                baseTextPaint.setTextSize(6.0f * density * (float)Math.pow(2, zoom - 14));

                Bitmap scaledKoIcon;
                Bitmap scaledKoBgIcon;
                Bitmap koBitmap;
                RectF koRect;
                Paint koPaint;
                Canvas koCanvas;

                if (hasKnockedOut) {
                    // Initialize the icon mask objects:
                    int knockedOutWidth = Math.round(density * koIconSize);
                    scaledKoIcon = Bitmap.createScaledBitmap(knockedOutIcon, knockedOutWidth, knockedOutWidth, true);
                    scaledKoBgIcon = Bitmap.createScaledBitmap(knockedOutBgIcon, knockedOutWidth, knockedOutWidth, true);
                    koRect = new RectF(0.0f, 0.0f, knockedOutWidth, knockedOutWidth);
                    koBitmap = Bitmap.createBitmap(knockedOutWidth, knockedOutWidth, Bitmap.Config.ARGB_8888);
                    koCanvas = new Canvas(koBitmap);
                    koPaint = new Paint(basePaint);
                } else {
                    koCanvas = null;
                    koRect = null;
                    scaledKoIcon = null;
                    scaledKoBgIcon = null;
                    koBitmap = null;
                    koPaint = null;
                }

                int darkColor = 0xFF000000;
                for (TurfPolygon item : ownTurfs) {
                    // th is half the projected width of the turf area and serves as the circle
                    // radius; the circle is centred on the area's rectangle, not on the item
                    // position.
                    tp.toTileRect(item.area, rs);
                    center.x = rs.centerX();
                    center.y = rs.centerY();
                    float th = (rs.right - rs.left) * 0.5f;

                    if (item.knockedOut) {
                        // Center the icons on the turf point:
                        float halfIconWidth = koIconSize * 0.5f;
                        rs.left = center.x - halfIconWidth;
                        rs.right = center.x + halfIconWidth;
                        rs.top = center.y - halfIconWidth;
                        rs.bottom = center.y + halfIconWidth;

                        // koPaint is non-null whenever hasKnockedOut is true, which any
                        // knocked-out turf in ownTurfs has already made so.
                        if (koPaint != null) {
                            // Fill the canvas with the owner color:
                            koPaint.setColor(item.color);
                            koPaint.setXfermode(null);
                            koCanvas.drawRect(koRect, koPaint);

                            // Mask the fill with the icon:
                            koPaint.setXfermode(clearXfermode);
                            // With DST_IN, the fill survives only where the icon is opaque, so
                            // koBitmap becomes the icon shape in the owner colour.
                            koCanvas.drawBitmap(scaledKoIcon, null, koRect, koPaint);

                            // Draw the composited icon onto the main canvas:
                            canvas.drawBitmap(scaledKoBgIcon, null, rs, null);
                            canvas.drawBitmap(koBitmap, null, rs, null);
                        }
                        // Knocked-out turfs show only the icon, with no circle or label.
                        continue;
                    }

                    // Outline turfs above the minimum size; smaller ones are drawn at the minimum size:
                    int c = darkColor;
                    // A turf whose projected radius does not exceed strokeSize gets the else
                    // branch below.
                    boolean drawOutline = th > outlineIfSmaller;
                    if (drawOutline) {
                        // Keep the dark outline once the fill is above 80% alpha:
                        if (!(alpha > 0.8f)) {
                            // Use a grey outline for very bright fill colors:
                            if (((item.color & 0x00FF0000) >> 16) +
                                ((item.color & 0x0000FF00) >> 8) +
                                (item.color & 0x000000FF) > 600)

                                c = 0xFF5A5A5A;
                            else
                                c = item.color;
                        }
                        // Adding whiteMask keeps all RGB bits, and the AND replaces the top byte
                        // by item alpha AND alphaInt; for an opaque item colour the fill alpha
                        // becomes alphaInt, 66 in the zoom 15 example.
                        basePaint.setColor(item.color & (alphaInt + whiteMask));
                    } else {
                        // Small turfs are enlarged to the minimum radius and filled opaque with a
                        // dark outline, so they stay visible at low zoom.
                        th = outlineIfSmaller;
                        c = darkColor;
                        basePaint.setColor(item.color);
                    }
                    paint.setColor(c);
                    // Filled first and outlined second, so the outline stays visible over the
                    // fill.
                    canvas.drawCircle(center.x, center.y, th, basePaint);
                    canvas.drawCircle(center.x, center.y, th, paint);

                    // Draw a text label at the center of the turf, only when it isn't clipped:
                    if (zoom >= 14 && baseTextPaint.measureText(item.name) <= th * 2.0f) {
                        // Shifting the baseline down by half the text size places the label
                        // roughly centred on the circle vertically.
                        float yOffset = baseTextPaint.getTextSize() * 0.5f;
                        canvas.drawText(item.name, center.x, center.y + yOffset, baseTextPaint);
                    }
                }

                // paint bases:
                TileProjection.ProjectedPoint pt = new TileProjection.ProjectedPoint(0.0, 0.0);
                // Half the base icon side grows linearly with zoom; at density 2.0 and zoom 15 it
                // is 45 px, a 90 px icon.
                float wh = 1.5f * density * (float)zoom;
                RectF iconRect;
                for (TurfBase b : bpts) {
                    // Base icons are centred on the projected base position, not on a zone
                    // rectangle.
                    tp.toTilePoint(b.position, pt);
                    iconRect = new RectF((float)pt.x - wh, (float)pt.y - wh, (float)pt.x + wh, (float)pt.y + wh);
                    canvas.drawBitmap(airportIcon, null, iconRect, iconPaint);
                }
            } else if (this.mode == MapMode.omBaseCreation) {
                // Draw the creation areas of the bases and of the user location:
                Paint basePaint = new Paint(paint);
                basePaint.setAntiAlias(true);
                Paint tplPaint = new Paint(basePaint);
                basePaint.setStyle(Paint.Style.FILL);
                basePaint.setColor(0xFF66FF66);
                tplPaint.setStrokeWidth(1.0f * density);
                Paint basePointPaint = new Paint(basePaint);
                // Everything drawn until restore goes into an offscreen layer that is then
                // composited at alpha 128 of 255, so the zones appear about half transparent.
                canvas.saveLayerAlpha(0.0f, 0.0f, tileSizePx, tileSizePx, 128, Canvas.ALL_SAVE_FLAG);
                for (TurfBase b : bpts) {
                    tp.toTileRect(b.creationZone, rs);
                    center.x = rs.centerX();
                    center.y = rs.centerY();
                    double radius = (rs.right - rs.left) * 0.5f;
                    // Color the base by its flags:
                    if ((b.flags & 4) > 0)
                        basePointPaint.setColor(0xFF4DE64D);
                    else if ((b.flags & 2) > 0)
                        basePointPaint.setColor(0xFFFFFF1A);
                    else
                        basePointPaint.setColor(0xFFFF941A);

                    canvas.drawCircle(center.x, center.y, (float) radius, basePointPaint);
                }
                // Draw the creation area around the user location, if it's visible:
                if (highlightItem != null) {
                    // highlightItem is userTile here, so this fills the player's own creation zone
                    // in the same colour as the turf creation zones.
                    tp.toTileRect(highlightItem.creationZone, rs);
                    center.x = rs.centerX();
                    center.y = rs.centerY();
                    double radius = (rs.right - rs.left) * 0.5f;
                    canvas.drawCircle(center.x, center.y, (float) radius, basePaint);
                }

                // Collect the turf outlines, creation areas and exclusion areas:
                Path strokePath = new Path();
                Path fillPath = new Path();
                Path baseFillPath = new Path();
                // All circles of one kind go into a single path, so overlapping zones are filled
                // once as one shape rather than stacked.
                for (TurfPolygon t : ownTurfs) {
                    tp.toTileRect(t.area, rs);
                    center.x = rs.centerX();
                    center.y = rs.centerY();
                    float th = (rs.right - rs.left) * 0.5f;
                    baseFillPath.addCircle(center.x, center.y, th, Path.Direction.CW);
                    float bh;
                    if (t.creationZone != null) {
                        tp.toTileRect(t.creationZone, rs);
                        bh = (rs.right - rs.left) * 0.5f;
                        strokePath.addCircle(center.x, center.y, bh, Path.Direction.CW);
                    }
                    if (t.exclusionZone != null) {
                        tp.toTileRect(t.exclusionZone, rs);
                        bh = (rs.right - rs.left) * 0.5f;
                        fillPath.addCircle(center.x, center.y, bh, Path.Direction.CW);
                    }
                }
                // Creation zones are filled by basePaint, which is in fill style; exclusion zones
                // are outlined and then filled with tplPaint.
                canvas.drawPath(strokePath, basePaint);
                tplPaint.setStyle(Paint.Style.STROKE);
                tplPaint.setColor(0xFFB30000);
                canvas.drawPath(fillPath, tplPaint);

                tplPaint.setStyle(Paint.Style.FILL);
                tplPaint.setColor(0xFFFF6666);
                canvas.drawPath(fillPath, tplPaint);

                // Restores the layer opened by saveLayerAlpha; the turf outlines drawn after this
                // are not reduced to half opacity.
                canvas.restore();

                paint.setStrokeWidth(0.25f * density);

                int shadeColor = 0x5A000000;
                paint.setColor(shadeColor);
                // paint is still in stroke style, so only the outlines of the turf circles are
                // shaded.
                canvas.drawPath(baseFillPath, paint);
            } else {
                return TileProvider.NO_TILE;
            }
        } catch (Exception ex) {
            logger.logException(ex);
            return null;
        }

        // compress copies the pixels into PNG bytes, so the thread's bitmap can be erased and
        // reused by its next getTile call once this returns.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            result = new Tile(width, height, bitmapdata);
            String text = "Rendered tile " + taskId + " in " + (new Date().getTime() - start) + "ms";
        } catch (Exception ex) {
            logger.logException(ex);
            return null;
        }
        return result;
    }

    /**
     * Scans downloadedRects under the read lock and stops at the first rectangle that overlaps the
     * bounds; rectangles are not combined, so bounds covered only by two rectangles together count
     * as partial. For bounds spanning longitude 10 to 11 inside a rectangle spanning 9 to 12 (and
     * latitudes inside) the result is full; for bounds spanning 10.5 to 12.5 it is partial.
     */
    public final Coverage coverageOf(LatLngBounds bounds) {
        // Determine check boundary coordinates:
        double eastLng = bounds.northeast.longitude;
        double westLng = bounds.southwest.longitude;
        double northLat = bounds.northeast.latitude;
        double southLat = bounds.southwest.latitude;

        Coverage result = Coverage.none;
        Coverage tmpResult;

        // Check against the list of rects that've been downloaded:
        rectsLock.readLock().lock();
        for (LatLngBounds tileBounds : downloadedRects) {
            // Skip rects that don't intersect the bounds:
            if (eastLng <= tileBounds.southwest.longitude
                    || westLng >= tileBounds.northeast.longitude
                    || northLat <= tileBounds.southwest.latitude
                    || southLat >= tileBounds.northeast.latitude) {
                continue;
            }

            // The first intersecting rect decides between full and partial coverage:
            tmpResult = Coverage.partial;
            if (eastLng <= tileBounds.northeast.longitude
                    && westLng >= tileBounds.southwest.longitude
                    && northLat <= tileBounds.northeast.latitude
                    && southLat >= tileBounds.southwest.latitude) {
                tmpResult = Coverage.full;
            }

            result = tmpResult;
            break;
        }
        rectsLock.readLock().unlock();
        return result;
    }

    /**
     * Combines CreationFlags ordinals as bits. A turf exclusion zone containing the point adds the
     * exclusion bit and stops the scan, though turfs checked before it may already have added the
     * creation bit; without an exclusion, the user area and any base creation zone containing the
     * point also add the creation bit.
     */
    public final int creationFlagsAt(LatLng latLng) {
        int result = CreationFlags.bcsNone.ordinal();
        itemsLock.readLock().lock();
        for(Iterator<TurfPolygon> iter = turfs.values().iterator(); iter.hasNext();) {
            TurfPolygon tp = iter.next();
            if (tp.inExclusionZone(latLng)) {
                result |= CreationFlags.bcsExclusion.ordinal();
                break;
            }
            if (tp.inCreationZone(latLng))
                result |= CreationFlags.bcsCreation.ordinal();
        }
        // Only check the user location and bases if there's no exclusion:
        if ((result & CreationFlags.bcsExclusion.ordinal()) == 0) {
            if (userTile != null && userTile.inCreationZone(latLng))
                result |= CreationFlags.bcsCreation.ordinal();
            for(Iterator<TurfBase> iter = bases.values().iterator(); iter.hasNext();) {
                TurfBase tb = iter.next();
                if (tb.inCreationZone(latLng))
                    result |= CreationFlags.bcsCreation.ordinal();
            }
        }
        itemsLock.readLock().unlock();
        return result;
    }

    /**
     * Clears the data and overlay before shutting down the executor; stopExecutor may wait up to 3
     * seconds for a running download.
     */
    public void resetAll() {
        clearData();
        removeOverlay();
        stopExecutor();

    }

    public final void createExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * selectItem runs first to remove any open info-window marker; when nothing is selected it
     * returns early and selectedId is left as it was.
     */
    public void clearData() {
        selectItem(null, false);
        rectsLock.writeLock().lock();
        downloadedRects.clear();
        rectsLock.writeLock().unlock();
        itemsLock.writeLock().lock();
        turfs.clear();
        bases.clear();
        userTile = null;
        itemsLock.writeLock().unlock();
        if (tileOverlay != null)
            tileOverlay.clearTileCache(); // invalidation is sufficient to clear
    }

    public void removeOverlay() {
        // The null check lets this run repeatedly; onCameraChange adds a fresh overlay on the next
        // camera move.
        if (tileOverlay == null) return;
        tileOverlay.remove();
        tileOverlay = null;
    }

    /**
     * Each call adds another overlay with this provider; onCameraChange calls it only while
     * tileOverlay is null.
     */
    public void addOverlay() {
        TileOverlayOptions opts = new TileOverlayOptions();
        opts.tileProvider(this);
        tileOverlay = map.addTileOverlay(opts);
        tileOverlay.setVisible(true);
    }

    /**
     * The flag is cleared on the calling thread so later camera moves can retry, and the error
     * callback is posted to the main looper so it runs on the UI thread.
     */
    public void reportDownloadError(final int code, final String msg) {
        isDownloading = false;
        Handler mainLooperHandler = new Handler(TurfWarsApplication.getInstance().getBaseContext().getMainLooper());
        mainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                uiCallbacks.onMapError(code, msg);
            }
        });
    }

    /**
     * Records the downloaded bounds, merges new or changed turfs and bases under the write lock,
     * finds the item named by selectedId, then posts the reselection, loading-indicator update and
     * tile-cache clear to the main looper.
     */
    public void addDownloadedData(LatLngBounds downloadedBounds, ArrayList<TurfPolygon> newTurfs, ArrayList<TurfBase> newBases)
    {
        isDownloading = false;

        // Add the rect:
        rectsLock.writeLock().lock();
        // The rectangle is recorded before the items are stored, so a tile drawn in between may
        // miss items; the posted cache clear makes those tiles redraw.
        downloadedRects.add(downloadedBounds);
        rectsLock.writeLock().unlock();

        itemsLock.writeLock().lock();
        TurfPolygon old;
        // Don't replace an item that equals the stored one:
        for (TurfPolygon item : newTurfs) {
            old = turfs.get(item.id);
            // Items equal to the stored one are not replaced, so prepare runs only on new or
            // changed items.
            if (old == null || !old.equals(item)) {
                item.prepare();
                turfs.put(item.id, item);
            }
        }
        // Find the previously selected item among the stored turfs:
        MapItem reselectStandby = null;
        if (selectedId != null) {
            for (TurfPolygon item : turfs.values()) {
                if (item.id.equals(selectedId)) {
                    reselectStandby = item;
                    break;
                }
            }
        }
        TurfBase oldBase;
        for (TurfBase item : newBases) {
            oldBase = bases.get(item.id);
            if (oldBase == null || !oldBase.equals(item)) {
                item.prepare();
                bases.put(item.id, item);
            }
        }
        // Otherwise look for it among the stored bases:
        if (reselectStandby == null && selectedId != null) {
            for (TurfBase item : bases.values()) {
                if (item.id.equals(selectedId)) {
                    reselectStandby = item;
                    break;
                }
            }
        }

        // Captured as final for the runnable; the lookup ran under the write lock, so it sees the
        // merged maps.
        final MapItem toSelect = reselectStandby;
        itemsLock.writeLock().unlock();
        // post to the main UI handler:
        Handler mainLooperHandler = new Handler(TurfWarsApplication.getInstance().getBaseContext().getMainLooper());
        mainLooperHandler.post(new Runnable() {
            @Override
            public void run() {

                // Restore the previous selection:
                if (toSelect != null) {
                    // selectItem resets selectedId to null, so a stored selection is restored at
                    // most once.
                    TurfTileProvider.selectItemFor(TurfTileProvider.this, toSelect, true);
                }

                // Notify the updater:
                uiCallbacks.hideLoading();

                // Invalidate the previous tiles now that the state is consistent:
                if (TurfTileProvider.getTileOverlay(TurfTileProvider.this) != null)
                    TurfTileProvider.getTileOverlay(TurfTileProvider.this).clearTileCache();
            }
        });
    }

    // GoogleMap.OnMapClickListener:
    @Override
    public void onMapClick(LatLng latLng) {
        // Any mode other than omNormal takes the creation path.
        if (mode == MapMode.omNormal)
            selectAt(latLng, true);
        else {
            int flags = creationFlagsAt(latLng);
            if ((flags & CreationFlags.bcsExclusion.ordinal()) != 0)
                uiCallbacks.showLabel(TurfWarsApplication.getInstance().getResources().getString(R.string.mapview_turf_creation_blocked), true);
            else {
                try {
                    // Outside base creation mode creationTool can be null; the resulting
                    // NullPointerException is caught and the tap is ignored.
                    creationTool.requestGeocode(latLng, flags);
                } catch (NullPointerException ex) {
                }
            }
        }
    }

    /**
     * Collects every turf and base whose box meets a small window around the tap and selects the
     * one whose position is nearest, after first closing the current selection.
     */
    public final void selectAt(LatLng latLng, boolean showMarker)
    {
        String dbgStr = "Map tapped at " + latLng.latitude + "," + latLng.longitude;
        selectItem(null, false);
        // Find base or turf closest to selected point:
        LatLngBounds vr = map.getProjection().getVisibleRegion().latLngBounds;
        // The window's half-size is 1/80 of the visible span, capped at 0.005 degrees: a view 0.8
        // degrees wide gives 0.01, capped to 0.005, while one 0.2 degrees wide gives 0.0025.
        double lngSel = ((vr.northeast.longitude - vr.southwest.longitude) / 80.0);
        lngSel = Math.min(lngSel, 0.005);
        double latSel = ((vr.northeast.latitude - vr.southwest.latitude) / 80.0);
        latSel = Math.min(latSel, 0.005);
        // selection radius:
        LatLng sw = new LatLng(latLng.latitude - latSel, latLng.longitude - lngSel);
        LatLng ne = new LatLng(latLng.latitude + latSel, latLng.longitude + lngSel);

        // The keys are only used to maintain ascending distance precedence of the items:
        SortedMap<Double, MapItem> hits = new TreeMap<Double, MapItem>();

        double eastLng = ne.longitude;
        double westLng = sw.longitude;
        double northLat = ne.latitude;
        double southLat = sw.latitude;
        itemsLock.readLock().lock();
        for (TurfPolygon item : turfs.values()) {
            if (eastLng < item.bounds.southwest.longitude ||
                    westLng > item.bounds.northeast.longitude ||
                    northLat < item.bounds.southwest.latitude ||
                    southLat > item.bounds.northeast.latitude) {
                continue;
            }
            // The key is the squared distance in degrees; equal keys overwrite, so of items at the
            // same distance the one stored last wins.
            hits.put((item.position.latitude - latLng.latitude) * (item.position.latitude - latLng.latitude) + (item.position.longitude - latLng.longitude) * (item.position.longitude - latLng.longitude), item);
        }

        for (TurfBase item : bases.values()) {
            if (eastLng < item.bounds.southwest.longitude ||
                    westLng > item.bounds.northeast.longitude ||
                    northLat < item.bounds.southwest.latitude ||
                    southLat > item.bounds.northeast.latitude) {
                continue;
            }
            hits.put((item.position.latitude - latLng.latitude) * (item.position.latitude - latLng.latitude) + (item.position.longitude - latLng.longitude) * (item.position.longitude - latLng.longitude), item);
        }

        dbgStr = String.format(Locale.US, "%d SELECTION CANDIDATES: %s", hits.size(), hits.toString());
        if (hits.size() > 0) {
            // Get the first item in the list; it should be the closest due to the map's ordering
            selectItem(hits.get(hits.firstKey()), true);
        } else {
            // Nothing was hit, so close any current marker:
            selectItem(null, false);
        }
        itemsLock.readLock().unlock();
    }

    public void showMessage(String msg, boolean longTimeout) {
        uiCallbacks.showLabel(msg, longTimeout);
    }

    public void notifyTapped(LatLng latLng) {
        uiCallbacks.createBaseAt(latLng);
    }

    // GoogleMap.OnCameraChangeListener:
    @Override
    public void onCameraChange(CameraPosition camPos) {
        // Check if the new bounds are covered by the downloaded rects.
        // If not, start a download task

        if (tileOverlay == null)
            addOverlay();

        // Only full coverage of the visible region skips loading; partial coverage still starts a
        // download of the whole visible bounds.
        Coverage cov = coverageOf(map.getProjection().getVisibleRegion().latLngBounds);
        if (cov == Coverage.full)
            return;

        if (isDownloading) {
            return;
        }
        isDownloading = true;

        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        String downloadingCamera = "Map moved to " + bounds.getCenter().latitude + "," + bounds.getCenter().longitude
                + ": zoom " + camPos.zoom;

        uiCallbacks.showLoading();
        if (executor == null)
            createExecutor();
        try {
            // MapDataLoader gets the provider itself and reports back through addDownloadedData or
            // reportDownloadError.
            executor.execute(new MapDataLoader(bounds, camPos.zoom, this));
        } catch (RejectedExecutionException ex) {
            String rejectedRequest = String.format(Locale.US, "Request to download Map data at %s rejected: %s",
                    bounds.toString(), ex.getMessage());

            // Routing the rejection through reportDownloadError resets isDownloading, so a later
            // camera move can try again.
            reportDownloadError(0, ex.getMessage());
        }
        return;
    }

    // GoogleMap.OnInfoWindowClickListener:
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Taps on an info window do nothing when no item is selected.
        if (selectedItem != null) {
            String text = "TAPPED INFO WINDOW for item: " + selectedItem.name + ", url is" + selectedItem.getUrl();
            uiCallbacks.openPage(selectedItem);
        }
    }

    public void setMode(MapMode newMode) {
        if (newMode != mode) {
            mode = newMode;

            // Check if the phone's last location is acceptable:
            TurfWarsApplication app = TurfWarsApplication.getInstance();
            LocationTracker lt = app.getLocationManager();
            Location userLoc = lt.getLastLocation();
            boolean locationIsValid = false;
            // A location counts as valid when its reported accuracy is under 5000 metres and the
            // tracker's last-location time is at most 24 hours old.
            if (userLoc != null && userLoc.getAccuracy() < 5000) {
                Date now = new Date();
                if (now.getTime() - lt.getLastLocationTime().getTime() <= 24 * 60 * 60 * 1000) {  //  24 hours in milliseconds
                    // Accuracy and age are both acceptable
                    locationIsValid = true;
                }
            }
            String validateLocationText = "Valid location? acc ";
            if (userLoc != null) {
                Date now = new Date();
                float ageSeconds = ((float) (now.getTime() - userLoc.getTime())) / 1000.0f;
                validateLocationText = validateLocationText + userLoc.getAccuracy() + ", age: " + ageSeconds;
            } else
                validateLocationText = validateLocationText + "N/A";

            if (newMode == MapMode.omBaseCreation) {
                // A fresh location request is sent each time creation mode is entered, and later
                // results reach update.
                TurfWarsApplication.getInstance().getLocationManager().requestLocation();

                creationTool = new GeocodeRequester(this);
                if (locationIsValid) {
                    // No invalidation here, since the tile cache is cleared once at the end of
                    // this method.
                    updateUserLocation(app.getLocationManager().getLastLocation(), false);
                    uiCallbacks.showLabel("Tap in any of the green areas to claim new turf.", false);
                } else {
                    uiCallbacks.showLabel("GPS error \u2013 you can only create turf near your existing turf.  Try refreshing the Map.", true);

                    String invalidLocation = "Invalid location for turf creation: accuracy: " + (userLoc != null ? userLoc.getAccuracy() : -1.0) + ", age: ";
                    ErrorLogger.getInstance().logMessage(invalidLocation);
                }
                // Entering creation mode closes any selected item's info window.
                selectItem(null, false);
            } else if (newMode == MapMode.omNormal) {
                uiCallbacks.showLabel(null, false);
                creationTool = null;
            }
            // Make updates visible:
            if (tileOverlay != null)
                tileOverlay.clearTileCache(); // invalidation is sufficient
        }
    }

    /**
     * Replaces the selection: removes any existing marker, stores the item and, when displayBubble
     * is set, adds a hidden marker at the item position and opens its info window. The early
     * return when both old and new are null leaves selectedId untouched.
     */
    public final void selectItem(MapItem item, boolean displayBubble) {
        if (item == null && selectedItem == null)
            return;
        if (infoWindowMarker != null) {
            infoWindowMarker.remove();
            infoWindowMarker = null;
        }
        selectedItem = item;
        // Show a marker with the item's info window:
        if (displayBubble && item != null) {
            markerOptions.position(item.position);
            markerOptions.title(selectedItem.getTitle());
            markerOptions.snippet(selectedItem.getSnippet());
            infoWindowMarker = map.addMarker(markerOptions);
            infoWindowMarker.showInfoWindow();
        }
        // clear the stored selection id
        selectedId = null;
    }

    public final void updateUserLocation(Location userLoc, boolean invalidate) {
        UserSession us = UserSession.getInstance();
        // Returns without any change while the session's playerEnid is 0.
        if (us.playerEnid == 0)
            return;
        JSONObject locData = null;
        UserLocationData oldData = null;
        if (userLoc != null) {
            locData = new JSONObject();
            try {
                locData.put("lat", userLoc.getLatitude());
                locData.put("lon", userLoc.getLongitude());
                locData.put("enid", us.playerEnid);
            } catch (JSONException ex) {
                logger.logException(ex);
            }
        }
        itemsLock.writeLock().lock();
        if (userTile != null)
            oldData = userTile;
        // A null location clears userTile; otherwise a new UserLocationData is built from the
        // latitude, longitude and player id.
        userTile = locData != null ?
                new UserLocationData(locData) : null;
        itemsLock.writeLock().unlock();
        if (invalidate) {
            // When invalidate is true and an overlay exists, the cached tiles are cleared so the
            // new user area is drawn.
            if (tileOverlay != null) {
                if (oldData != null)
                    tileOverlay.clearTileCache();
                else
                    tileOverlay.clearTileCache();
            }
        }
    }

    @Override
    // Observer
    public void update(Observable observable, Object data) {
        // Only Location payloads are handled, and they update userTile without clearing the tile
        // cache.
        if (data instanceof Location)
            updateUserLocation((Location)data, false);
    }

    public void stopExecutor() {
        if (executor == null) return;

        // shutdown lets an already queued download finish, then up to 3 seconds are spent waiting
        // for it.
        executor.shutdown();
        try {
            executor.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            logger.logException(ex);
        } finally {
            // Runs even after an interruption, so the flag is reset and onCameraChange creates a
            // new executor next time.
            isDownloading = false;
            executor = null;
        }
    }

    public static void setSelectedId(long eid) {
        selectedId = eid;
    }

    public static void setTileScale(float scale) {
        // Stores 1.5 times the given scale clamped to 0.25 through 4.0: 2.0 gives 3.0, 0.1 gives
        // 0.25 and 3.0 gives 4.0.
        tileScale = Math.max(0.25f, scale * 1.5f);
        tileScale = Math.min(4.0f, tileScale);
    }

    public static int getTileSize(TurfTileProvider provider) {
        return provider.tileSizePx;
    }
    /**
     * getTileOverlay and selectItemFor are called by the runnable posted in addDownloadedData.
     */
    public static TileOverlay getTileOverlay(TurfTileProvider provider) {
        return provider.tileOverlay;
    }
    public static void selectItemFor(TurfTileProvider provider, MapItem item, boolean displayBubble) {
        provider.selectItem(item, displayBubble);
    }
    public static MapUiCallbacks getUiCallbacks(TurfTileProvider provider) {
        return provider.uiCallbacks;
    }

}

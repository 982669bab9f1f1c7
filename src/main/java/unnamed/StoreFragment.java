/*
 * Shows a list of in-app products and drives the purchase flow against the device's in-app billing
 * service, always using billing API version 3. onCreateView binds to the service;
 * onServiceConnected then posts loadProducts, which builds StoreItems from the session's pending
 * ads and fetches their details in an AsyncTask. A tap calls buyItem, which launches the buy
 * intent with request code 1001; on a successful result onActivityResult hands the purchase to
 * verifyPurchase, which consumes it, checks the developer payload, signs and encrypts the data and
 * posts it to /api/store/verify. The server reply arrives in onResponse or onErrorResponse.
 * pendingCount tracks purchases in flight, and canGoBack allows leaving only when it is zero or
 * less.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment implements StoreHost, ServiceConnection, View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
	
	/**
	 * Loads product images through a Volley queue with an in-memory cache keyed by URL; handed to
	 * StoreAdapter in onCreateView.
	 */
	public final ImageLoader imageLoader;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; while null, buyItem only
	 * shows a billing error and loadProducts stops before querying details.
	 */
	public BillingService billingService = null;
	/**
	 * Result of bindService; loadProducts does nothing unless it is true.
	 */
	public boolean bound = false;
	/**
	 * Purchases in flight: buyItem adds one, and each early return, failure path or server reply
	 * subtracts one. onResume resets it to zero.
	 */
	public int pendingCount = 0;
	/**
	 * Payload sent with the latest buy request; verifyPurchase rejects purchase data whose
	 * developerPayload differs. Only the newest value is kept, so another buyItem call replaces
	 * it.
	 */
	public String purchasePayload;
	/**
	 * Backing list shared with the adapter; items are appended in onCreateView on an emulator and
	 * in loadProducts, then updated in place from product details.
	 */
	public ArrayList<StoreItem> items = new ArrayList<StoreItem>(8);
	public final SecureRandom random = new SecureRandom();
	public RelativeLayout verificationLayout;
	public TextView verificationText;
	public StoreAdapter adapter;
	public final ErrorLogger logger = ErrorLogger.getInstance();
	
	/**
	 * Built from the application instance because no activity is attached while the fragment is
	 * being constructed.
	 */
	public StoreFragment() {
		// Instantiate the cache
		final RequestQueue rq = Volley.newRequestQueue(TurfWarsApplication.getInstance());

		imageLoader = new ImageLoader(rq, new ImageLoader.ImageCache() {
			// With the default sizeOf each entry counts as one, so at most ten bitmaps are kept
			// and the least recently used is evicted first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Maps a billing response code to a "code:text" label. Codes of -1000 or below index the
	 * helper table by |x| - 1000, e.g. -1003 gives index 3, "Purchase signature verification
	 * failed"; other codes index the billing table directly, e.g. 7 gives "Item Already Owned".
	 * Out-of-range codes such as 9, -5 or -1011 fall back to the number plus an Unknown suffix.
	 */
	public static String responseCodeToString(int x) {
		String[] codeNames = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
		String[] helperNames = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt".split("/");
		if (x <= -1000) {
			int i = Math.abs(x) - 1000;
			return i < 0 || i >= helperNames.length ? String.valueOf(x) + ":Unknown IAB Helper Error" : helperNames[i];
		}
		else {
			return x < 0 || x >= codeNames.length ? String.valueOf(x) + ":Unknown" : codeNames[x];
		}
	}

	@Override
	public void activityResumed() {

	}

	@Override
	public void activityPaused() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.activity_store, container, false);

		ListView table = (ListView) view.findViewById(R.id.store_table);
		verificationLayout = (RelativeLayout)view.findViewById(R.id.store_verification);
		verificationText = (TextView) view.findViewById(R.id.store_verification_text);

		// The bind intent is limited to the com.android.vending package; if nothing resolves,
		// bound keeps its value and loadProducts later does nothing.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		Activity activity = getActivity();
		List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (!resolveInfo.isEmpty()) {
			try {
				// Binds to the first matching service by explicit component; onServiceConnected
				// fires later, once the connection exists. A SecurityException is logged and
				// leaves bound unchanged.
				ResolveInfo info = resolveInfo.get(0);
				String packageName = info.serviceInfo.packageName;
				String className = info.serviceInfo.name;
				ComponentName component = new ComponentName(packageName, className);
				Intent billingServiceIntent = new Intent();
				billingServiceIntent.setComponent(component);
				bound = activity.bindService(billingServiceIntent, this, Context.BIND_AUTO_CREATE);
			}
			catch(SecurityException e) {
				logger.logException(e);
				e.getMessage();
			}
		}

		setActionbarTitle();

		adapter = new StoreAdapter(getActivity(), items, imageLoader);
		table.setAdapter(adapter);
		// Tapping a row starts a purchase for that row's StoreItem; billing and intent failures
		// are only logged here.
		table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StoreItem item = (StoreItem)parent.getItemAtPosition(position);
				try {
					buyItem(item);
				}
				catch (RemoteException | IntentSender.SendIntentException e) {
					logger.logException(e);
					e.printStackTrace();
				}
			}
		});

		// On an emulator the list is filled at once from the session's pending ads, each given
		// type "inapp", a fixed $5.99 price and text built from its respect points, e.g. 100
		// points gives "100 Respect Point Pack".
		if (TurfWarsApplication.isEmulator()) {
			List<JSONObject> ads = UserSession.getInstance().pendingAds;
			for (JSONObject ad : ads) {
				StoreItem item = new StoreItem(ad);
				items.add(item);
			}

			for (StoreItem item : items) {
				item.type = "inapp";
				item.name = String.format(Locale.US, "%d Respect Point Pack", item.respectPoints);
				item.price = "$5.99";
				item.description = String.format(Locale.US, "%d Respect Points", item.respectPoints);
			}

			adapter.notifyDataSetChanged();
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding is keyed on billingService rather than bound, so it is skipped when the
		// connection never completed or was lost.
		if (billingService != null) {
			Activity activity = getActivity();
			activity.unbindService(this);
		}
	}

	@Override
	public void setTabIndex(int index) {

	}

	@Override
	public void setActionbarTitle() {
		// getActivity is null before the fragment is attached, and onCreateView calls this too, so
		// the title is set only once added.
		if (isAdded()) {
			getActivity().getActionBar().setTitle(R.string.store_title);
		}
	}
	
	@Override
	public boolean canGoBack() {
		return pendingCount <= 0;
	}

	@Override
	public void willHide() {

	}

	@Override
	public void willShow() {

	}

	/**
	 * Completes a purchase: consumes it by purchaseToken, checks its developerPayload against
	 * purchasePayload, then signs a summary string and posts the encrypted purchase data to the
	 * server. Each failure path here subtracts one from pendingCount; on success the decrement
	 * happens in onResponse or onErrorResponse.
	 */
	public void verifyPurchase(JSONObject data, String signature, boolean consume) throws RemoteException {
		TurfWarsApplication application = TurfWarsApplication.getInstance();

		// A nonzero consume reply shows the processing dialog and ends the flow before any payload
		// check or server call.
		int consumeResponse = billingService.consumePurchase(3, application.getPackageName(), data.optString("purchaseToken"));
		if (consumeResponse != 0) {
			String message = "ERROR CONSUMING PURCHASE: " + consumeResponse;
			showProcessingError(consumeResponse);
			pendingCount -= 1;
			return;
		}
		String message = "VERIFYING PURCHASE WITH SERVER: " + data.toString();

		String payload = data.optString("developerPayload");
		// purchasePayload must be non-null, set by an earlier buyItem; a mismatch is logged and
		// ends the flow without a server call.
		if (!purchasePayload.equals(payload)) {
			Exception e = new Exception("Non-matching DeveloperPayloads!");
			logger.logException(e);
			pendingCount -= 1;
			return;
		}

		showVerification();

		String orderId = data.optString("orderId");
		String productId = data.optString("productId");
		String developerPayload = data.optString("developerPayload");
		long purchaseTime = data.optLong("purchaseTime");

		UserSession manager = UserSession.getInstance();
		// Joins the fields with "|", e.g. orderId A1, productId p100, payload xyz, enid 42, time
		// 1500 give "A1|p100|xyz|42|1500"; missing fields come through as empty strings or 0.
		String base = String.format(Locale.US,"%s|%s|%s|%d|%d", orderId, productId, developerPayload, manager.playerEnid, purchaseTime);
		String cs = "";
		try {
			cs = CryptoUtil.sign(base);
		}
		catch(Exception e) {
			logger.logException(e);
			pendingCount -= 1;
			return;
		}

		String rdata = "";
		try {
			// The signature and player enid are added to the purchase JSON, then the whole object
			// is encrypted with the application's two keys and Base64-encoded into the single
			// rdata form field.
			data.put("cs", cs);
			data.put("player_enid", manager.playerEnid);
			rdata = Base64.encodeToString(CryptoUtil.encrypt(application.getKeyOneBytes(), application.getKeyTwoBytes(), data.toString().getBytes("UTF-8")), Base64.DEFAULT);
		}
		catch(Exception e) {
			logger.logException(e);
			pendingCount -= 1;
			return;
		}

		Map<String, String> postData2 = new HashMap<String, String>(1);
		postData2.put("rdata", rdata);

		// This fragment is both listener and error listener, so the reply reaches onResponse or
		// onErrorResponse, each of which decrements pendingCount.
		ApiClient.getInstance().post("/api/store/verify", postData2, "storefrag",this, this);
	}
	
	/**
	 * Shown when consuming a purchase fails; "Retry Later" dismisses the dialog.
	 */
	public final void showProcessingError(int responseCode) {
		String activationPlease = "Error processing purchase:\n\n\u201c" + "" + "\u201d\n\nPlease double-check your connection and try again.  If you can\u2019t connect, your purchase will be re-verified next time you log in.";
		final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).create();
		dialog.setTitle("Connection Error");
		dialog.setMessage(activationPlease);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry Now", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Retry Later", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Reads RESPONSE_CODE from a billing bundle: a missing key counts as 0, an Integer is returned
	 * as is, a Long is narrowed to int, and any other type throws RuntimeException.
	 */
	public final int getResponseCode(Bundle bundle) {
		Object ret = bundle.get("RESPONSE_CODE");
		if (ret == null) {
			return 0;
		}
		if (ret instanceof Integer) {
			return ((Integer)ret).intValue();
		}
		if (ret instanceof Long) {
			return (int)((Long)ret).longValue();
		}
		String message = "Unexpected type for bundle response code." + ret.getClass().getName();
		throw new RuntimeException("Unexpected type for bundle response code: " + ret.getClass().getName());
	}
	
	public final void hideVerification() {
		verificationLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onResponse(String string) {
		String message = "GOT RESPONSE: " + string;
		try {
			CheckinResponse checkinResponse = new CheckinResponse(string);
			handleVerifyResponse(checkinResponse);
		}
		catch (JSONException ignored) {
			showConnectionError("An error occurred when processing the response from the server\n\nPlease double-check your connection and try again.  Otherwise your purchase will be reverified next time you check in.", false);
		}
		finally {
			pendingCount -= 1;
		}
	}
	
	public final void showPurchaseError(int responseCode, String name) {
		String activationPlease = "Error making purchase:\n\n\u201c" + name + "\u201d\n\nPlease double-check your connection and try again.  If this issue persists, please contact Support.";
		final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).create();
		dialog.setTitle("Purchase Error");
		dialog.setMessage(activationPlease);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Without a connected billing service only a dialog is shown and pendingCount is unchanged.
	 * Otherwise it logs an add_to_cart analytics event, counts one pending purchase and requests a
	 * buy intent carrying a fresh payload.
	 */
	public void buyItem(StoreItem item) throws IntentSender.SendIntentException, RemoteException {
		if (billingService == null) {
			String billingUnavailable = "The In-App Billing system is not currently available \u2013\u00a0please contact Support.";
			AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).create();
			dialog.setTitle("Billing Error");
			dialog.setMessage(billingUnavailable);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Aw, snap", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
				}
			});
			dialog.show();
		}
		else {
			Bundle analyticsBundle = new Bundle();
			analyticsBundle.putString("item_id", item.productId);
			analyticsBundle.putString("item_name", item.name);
			analyticsBundle.putString("item_variant", "iap");
			analyticsBundle.putString("price", item.price);
			analyticsBundle.putString("currency", item.currency);
			TurfWarsApplication.getInstance().getAnalytics().logEvent("add_to_cart", analyticsBundle);

			pendingCount += 1;
			// A 128-bit random number written in base 32, at most 26 characters, becomes the
			// developer payload that verifyPurchase checks later.
			purchasePayload = new BigInteger(128, random).toString(32);
			Bundle buyResult = billingService.getBuyIntent(3, TurfWarsApplication.getInstance().getPackageName(), item.productId, "inapp", purchasePayload);
			final int response = getResponseCode(buyResult);
			// 7: item already owned
			if (response == 7) {
				Bundle purchaseResults = billingService.getPurchases(3, TurfWarsApplication.getInstance().getPackageName(), "inapp", null);
				if (purchaseResults.getInt("RESPONSE_CODE") == 0) {
					Exception e = new Exception("USER HAS OWNED ITEMS THAT NEED CONSUMING: " + purchaseResults.toString());
					logger.logException(e);
					String message = "USER HAS OWNED ITEMS THAT NEED CONSUMING: " + purchaseResults.toString();
					ArrayList<String> itemlist = purchaseResults.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> jsonlist = purchaseResults.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> siglist = purchaseResults.getStringArrayList("INAPP_DATA_SIGNATURE");
					// Swaps the one count added for this buy for one per owned purchase, e.g. 1
					// pending and 3 owned give 1 - 1 + 3 = 3; each verifyPurchase that throws then
					// subtracts one.
					pendingCount = -1 + pendingCount + jsonlist.size();
					for (int i = 0; i < jsonlist.size(); ++i) {
						String jsonString = jsonlist.get(i);
						// The signature list may be absent, in which case null is passed; the item
						// and data lists are indexed in step.
						String sig = siglist != null ? siglist.get(i) : null;
						String p = itemlist.get(i);
						String message2 = "CONSUME: " + jsonString + ", " + (sig == null ? "NULL" : sig) + "," + p;
						try {
							verifyPurchase(new JSONObject(jsonString), sig, true);
						} catch (Exception e2) {
							e2.getMessage();
							logger.logException(e2);
							pendingCount -= 1;
						}
					}
					return;
				}
				else {
					// If listing purchases fails, control falls through to the BUY_INTENT lookup
					// below using the same buy result.
					String msg = "GOT CODE " + purchaseResults.getInt("RESPONSE_CODE") + " WHILE FETCHING CONSUMABLE ITEMS";
				}
			}
			else if (response != 0) {
				// Any other nonzero code is logged and shown with its label from
				// responseCodeToString, and the pending count is released.
				String message4 = "Unable to buy item, Error response: " + responseCodeToString(response);
				logger.logException(new Exception("Unable to buy item, Error response: " + responseCodeToString(response)));
				showPurchaseError(response, responseCodeToString(response));
				pendingCount -= 1;
				return;
			}

			PendingIntent pendingIntent = buyResult.getParcelable("BUY_INTENT");
			String message5 = "PENDING INTENT " + (pendingIntent != null ? pendingIntent.toString() : "NULL");
			if (pendingIntent != null) {
				// The purchase screen reports back with request code 1001, which this fragment's
				// onActivityResult matches.
				getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
			}
			else {
				// A missing intent is logged and releases the pending count.
				Exception e = new Exception("Purchase intent was NULL!");
				logger.logException(e);
				pendingCount -= 1;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		String message = "GOT STORE RESULT " + requestCode + "/" + responseCode + ", data: " + (intent == null ? "NONE" : intent.toString());
		if (requestCode == 1001) {
			String purchaseData = null;
			String dataSignature = null;
			if (intent == null) {
				Exception e = new NullPointerException("Purchase Intent is null!");
				logger.logException(e);
				return;
			}
			else {
				purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
				dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
			}
			if (responseCode == -1) {
				try {
					verifyPurchase(new JSONObject(purchaseData), dataSignature, false);
				}
				catch (JSONException ex) {
					ex.printStackTrace();
				}
				catch (RemoteException e) {
					logger.logException(e);
					e.printStackTrace();
				}
				catch (Exception e) {
					logger.logException(e);
				}
			}
			else {
				String message2 = "Error purchasing - code is " + responseCode;
			}
		}
	}

	@Override
	public void onClick(View v) {
		StoreItem item = (StoreItem) v.getTag();
		if (item != null) {
			try {
				buyItem(item);
			}
			catch (Exception e) {
				final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).create();
				dialog.setTitle(R.string.store_purchase_error_title);
				Resources resources = getActivity().getResources();
				dialog.setMessage(resources.getString(R.string.store_purchase_error_body, e.getLocalizedMessage()));
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.store_purchase_error_button), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		billingService = BillingService.Stub.asInterface(iBinder);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					loadProducts();
				}
				catch (JSONException e) {
					logger.logException(e);
				}
			}
		});
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		billingService = null;
	}
	
	/**
	 * Appends a StoreItem for each pending ad, plus an "android.test.purchased" test item in
	 * debuggable builds, then asks the billing service for details on all their product ids. The
	 * query runs in an AsyncTask: onPreExecute shows the loading overlay, and onPostExecute hides
	 * it, then refreshes the list on success or shows a dialog for a RemoteException.
	 */
	public void loadProducts() throws JSONException {
		if (!bound) {
			return;
		}

		UserSession manager = UserSession.getInstance();
		List<JSONObject> ads = manager.pendingAds;
		for (JSONObject ad : ads) {
			StoreItem item = new StoreItem(ad);
			items.add(item);
		}

		if (TurfWarsApplication.isDebuggable()) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("iapid", 1);
			jsonObject.put("respect_points", 69);
			jsonObject.put("product_id", "android.test.purchased");
			StoreItem item = new StoreItem(jsonObject);
			items.add(item);
		}

		if (billingService == null) {
			logger.logMessage("BillingService is null??");
			return;
		}

		final ArrayList<String> iapKeys = new ArrayList<String>(8);
		for (StoreItem item : items) {
			iapKeys.add(item.productId);
		}

		final Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", iapKeys);
		
		(new AsyncTask<String, Void, Throwable>() {
			@Override
			public final Throwable doInBackground(String... params) {
				Bundle skuDetails;
				try {
					skuDetails = billingService.getSkuDetails(3, TurfWarsApplication.getInstance().getPackageName(), "inapp", querySkus);
				}
				catch (final RemoteException e) {
					return e;
				}
				if (skuDetails.getInt("RESPONSE_CODE") == 0) {
					ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
					String message = "GOT PRODUCTS!" + responseList.toString();
					try {
						for (String thisResponse : responseList) {
							JSONObject object = new JSONObject(thisResponse);
							String productId = object.getString("productId");
							// Details are matched to items by productId: only the first match is
							// updated, and ids with no matching item are skipped.
							for (StoreItem item : items) {
								if (item.productId.equals(productId)) {
									item.applyDetails(object);
									break;
								}
							}
						}
						return null;
					}
					catch (JSONException e) {
						return e;
					}
				}
				else {
					String activationPlease = "Product fetch failed with response code " + skuDetails.getInt("RESPONSE_CODE");
					return new RemoteException("Product Load Error #" + skuDetails.getInt("RESPONSE_CODE") + " \u2013\u00a0please contact Support");
				}
			}

			@Override
			public void onPostExecute(Throwable throwable) {
				// The fragment may be detached by the time the query finishes, and the dialogs
				// need an activity, so nothing is done then.
				if (getActivity() == null) {
					return;
				}
				String message = "POST EXECUTE: " + throwable;
				verificationLayout.setVisibility(View.GONE);
				if (throwable == null) {
					adapter.notifyDataSetChanged();
				}
				else if (throwable instanceof RemoteException) {
					final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).create();
					dialog.setTitle(R.string.store_product_fetch_error_title);
					dialog.setMessage(throwable.getMessage());
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.store_product_fetch_error_button), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onPreExecute() {
				verificationText.setText(R.string.store_product_loading_text);
				verificationLayout.setVisibility(View.VISIBLE);
			}
		}).execute(null, null, null);
	}
	
	public final void showVerification() {
		verificationText.setText(R.string.store_verification_text);
		verificationLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Wraps the message in curly quotes inside fixed text, shows it with a Continue button and
	 * hides the verification overlay.
	 */
	public final void showConnectionError(String error, boolean isOGCError) {
		String connectionPlease = "Error contacting the Turf Wars servers:\n\n\u201c" + error + "\u201d\n\nPlease double-check your connection and try again.  If you can\u2019t connect, your purchase will be re-verified next time you log in.";
		final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).create();
		dialog.setTitle("Connection Error");
		dialog.setMessage(connectionPlease);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Continue", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialog.dismiss();
			}
		});
		dialog.show();
		hideVerification();
	}
	
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		String message = "error " + (volleyError.networkResponse != null ? String.valueOf(volleyError.networkResponse.statusCode) : "none") + " occurred: " + volleyError.getMessage();
		try {
			TurfWarsApplication application = TurfWarsApplication.getInstance();
			String ogcError;
			boolean isOGCError = false;
			if (volleyError.networkResponse != null) {
				if (volleyError.networkResponse.statusCode == 503) {
					UserSession.getInstance().performCheckin(false);
					return;
				}
				else if (volleyError.networkResponse.statusCode == 500) {
					ogcError = application.getResources().getString(R.string.webview_connerr_http500);
					isOGCError = true;
				}
				else if (volleyError.networkResponse.statusCode == 408) {
					ogcError = application.getResources().getString(R.string.webview_connerr_http408);
					isOGCError = true;
				}
				else if (volleyError.networkResponse.statusCode > 0) {
					ogcError = String.format(Locale.US, application.getResources().getString(R.string.webview_connerr_httpother), volleyError.networkResponse.statusCode);
					isOGCError = true;
				}
				else {
					ogcError = String.format(Locale.US, application.getResources().getString(R.string.webview_connerr_misc), volleyError.getLocalizedMessage());
					isOGCError = true;
				}
			}
			else if (ApiClient.getErrorCode(volleyError) != 0) {
				ogcError = volleyError.getLocalizedMessage();
			}
			else {
				ogcError = application.getResources().getString(R.string.webview_connerr_timeout);
				isOGCError = true;
			}
			showConnectionError(ogcError, isOGCError);
		}
		finally {
			pendingCount -= 1;
		}
	}
	
	/**
	 * Maps the server status to a dialog title: 1 success, 2 awaiting verification, 5 already
	 * credited, 6 nonexistent product, 0, 3 and 4 unrecoverable, anything else "Unknown Error".
	 * The server's message is the body.
	 */
	public final void handleVerifyResponse(CheckinResponse response) {
		boolean isPurchase = response.data.has("tid");
		String error = "Unknown Error";
		switch(response.status) {
			case 2:
				error = "Awaiting Verification";
				break;
			case 1:
				error = "Success!";
				break;
			case 6:
				error = "Nonexistent Product";
				break;
			case 5:
				error = "Already Credited";
				break;
			case 4:
			case 3:
			case 0:
				error = "Unrecoverable Error";
				break;
			default:
				break;
		}
		// When the fragment is detached no dialog is shown, but the overlay is still hidden below.
		Activity activity = getActivity();
		if (activity != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Dialog);
			dialog.setTitle(error).setMessage(response.message);
			dialog.setNegativeButton(R.string.button_continue, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
					hideVerification();
				}
			});
			dialog.show();
		}
		hideVerification();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the in-flight count on every resume, including the return from the purchase
		// screen; later replies can push it below zero, which canGoBack still treats as idle.
		pendingCount = 0;
	}
}

/*
 * Hosts the Lua game screen and connects it to Google Play billing, TalkingData, AppsFlyer and
 * Facebook. onCreate starts billing setup asynchronously. On success it queries inventory for
 * seven chip packs, queuing unconsumed purchases in purchaseList and product details in
 * skuDetailList, which getProducts turns into JSON. purchaseSku launches a purchase, and each
 * successful one is queued and consumed one at a time under the isInConsume flag, with every
 * outcome reported through Payment.googlePlayCallback and GameEvent. onActivityResult hands each
 * result to the billing helper, then to a one-shot handler registered by requestIntent, or else to
 * Facebook.
 */
package com.valtavik.dummycasino;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;

import com.appsflyer.AdvertisingIdClient;
import com.valtavik.game.AppFlayerWrapper;
import com.valtavik.game.ApplicationUtil;
import com.valtavik.game.Facebook;
import com.valtavik.game.GameEvent;
import com.valtavik.payment.Payment;
import com.valtavik.util.IabHelper;
import com.valtavik.util.IabResult;
import com.valtavik.util.Inventory;
import com.valtavik.util.Purchase;
import com.valtavik.util.SkuDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class GameActivity extends AppActivity {
    public static final int PermissionsLocationKeyHandle = 100;
    public static final int PermissionsAudioKeyHandle = 101;
    public static final int PermissionsCameraKeyReqCode = 102;
    private static final int PermissionsReqCode = 10000;
    static final String TAG = "GameActivity";
    /**
     * Assigned in onCreate; purchaseSku launches its flow on this activity.
     */
    public static GameActivity activity;
    /**
     * Assigned in onCreate; the TalkingData lookup and the advertising-id thread read it.
     */
    public static Context context;
    /**
     * Stays null until onCreate builds it and is set back to null in onDestroy; every billing
     * listener checks for null and stops early.
     */
    static IabHelper mHelper;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    /**
     * Purchases waiting to be consumed, added by the purchase listener and the inventory query and
     * removed only after a successful consume.
     */
    static List<Purchase> purchaseList = new ArrayList<Purchase>();
    /**
     * Filled only by the inventory listener, in pack order 1 to 7; getProducts reads it.
     */
    static List<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing helper receives every result, whatever its request code, before the routing
        // below.
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
        IntentRequestHandler handler = intentRequestMap.get(requestCode);
        if (handler != null) {
            // The handler is removed before it runs, so each registration fires once; a second
            // result with the same code goes to Facebook instead.
            intentRequestMap.remove(requestCode);
            handler.onActivityResult(requestCode, resultCode, data);
        } else {
            Facebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle icicle) {
        // Both static references are set first because the TalkingData and advertising-id steps
        // below read context.
        context = getApplication();
        activity = this;
        super.onCreate(icicle);
        // Fixes the screen in landscape; onResume puts it back if it has changed.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        AppFlayerWrapper.initSDK(this.getApplication());
        Log.i(TAG, "initFaceBook");
        // A Facebook init failure is only printed, so billing and analytics setup still run.
        try {
            Facebook.initFaceBook();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        Uri uri = intent.getData();

        // A launch URI is only logged, together with its scheme and its "from" query parameter
        // when that is present.
        if (uri != null) {
            System.out.println("dataString:" + intent.getDataString());

            String scheme = intent.getScheme();
            String from = uri.getQueryParameter("from");
            System.out.println("scheme:" + scheme);
            if (from != null) {
                System.out.println("from:" + from);
            } else {
                System.out.println("from is null");
            }
        }
        // 获取google play key
        try {
            Log.i(TAG, "Google Play init");
            String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhe6TNVRYFLmfMjuVa3Wya/kYmqT/LlL/39KQM0O2oo4jt681TVvnWom+Ed5kKTCEsiMvKO4p9jTPBJN1v2JjereSYY6fMfwvyOnDIPP9WKfi49QdJwE8hJ2h49XHokg9iEeHmYrbfVpp0Li5jscEXAixZBrnTLmFmZwVP7rYcBCAfFE6in647xqYE/wzWiQ5fsN3vWK7/cDlbac+Mxpqs36+aPiTkKo0NfGjgMQ8zzINBtYHSDvbdHjdz9UKLajBsURqtaXwyvVemFBhUKdd6JHCCTfPj6CU04zOrQNcb/uupUTC4t4t0O91ZaejgrRp+6cXQe9Ci4ne8pRrzBxdTwIDAQAB";
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            // Setup finishes asynchronously, and the inventory query starts only from this
            // callback, so both lists stay empty until then.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.i(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                        return;
                    }

                    // onDestroy may have nulled the helper before setup finished.
                    if (mHelper != null) {
                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        Log.i(TAG, "Setup successful. Querying inventory.");

                        // With the true flag, the query also asks for details of these seven SKUs,
                        // which mGotInventoryListener reads back.
                        List<String> additionalSkuList = new ArrayList<String>();
                        additionalSkuList.add(SKU_PACK1);
                        additionalSkuList.add(SKU_PACK2);
                        additionalSkuList.add(SKU_PACK3);
                        additionalSkuList.add(SKU_PACK4);
                        additionalSkuList.add(SKU_PACK5);
                        additionalSkuList.add(SKU_PACK6);
                        additionalSkuList.add(SKU_PACK7);
                        mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Both IDs come from the manifest's meta-data. Any exception here skips TalkingData
            // init entirely, and only a log line marks it.
            String talkingDataAppID = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TDGA_APP_ID");
            String talkingDataChannelID = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TDGA_CHANNEL_ID");

            Log.i(TAG, talkingDataAppID);
            Log.i(TAG, talkingDataChannelID);

            TalkingDataGA.init(this, talkingDataAppID, talkingDataChannelID);
            TDGAAccount.setAccount("");
        } catch (Exception e) {
            Log.e(TAG, "talkingData data get error !");
        }

        try {
            // The advertising-id lookup runs on its own thread so that it does not hold up
            // onCreate.
            new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AdvertisingIdClient.AdInfo info = null;
                            try {
                                info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            } catch (IOException e) {
                                // Unrecoverable error connecting to Google Play services (e.g.,
                                // the old version of the service doesn't support getting AdvertisingId).
                                Log.e(TAG, "Unrecoverable error, e.g., the old version of the service doesn't support getting AdvertisingId");
                            } catch (GooglePlayServicesRepairableException e) {

                                // Encountered a recoverable error connecting to Google Play services.
                                Log.e(TAG, "Encountered a recoverable error connecting to Google Play services");
                            } catch (GooglePlayServicesNotAvailableException e) {
                                // Google Play services is not available entirely.
                                Log.e(TAG, "Google Play services is not available entirely");
                            } catch (Exception e) {

                            }

                            // info stays null after any caught failure, so the device ID is set
                            // only when the lookup succeeds.
                            if (null != info) {
                                String advertId = info.getId();
                                Log.e(TAG, "AAID:" + advertId);
                                ApplicationUtil.setDeviceIDFA(advertId);
                            }
                        }
                    }
            ).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开始购买功能
    public static void purchaseSku(String skuName, String orderId) {
        Log.d(TAG, "purchase button clicked; launching purchase flow for " + skuName);

        try {
            mHelper.launchPurchaseFlow(activity, skuName, RC_REQUEST, mPurchaseFinishedListener, orderId);
        } catch (Exception e) {
            Log.i(TAG, "GameEvent.PURCHASE_FAILED");
            e.printStackTrace();
            Payment.googlePlayCallback(false);
            GameEvent.send(15);
        }
    }

    // 购买完成监听器
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                Payment.googlePlayCallback(false);
                GameEvent.send(15);
                return;
            }

            if (result.isFailure()) {
                Payment.googlePlayCallback(false);
                GameEvent.send(15);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            purchaseList.add(purchase);
            consumeSku();
        }
    };

    /**
     * True while a consumeAsync call is outstanding. consumeSku(p) does nothing while it is set,
     * so at most one consume runs at a time.
     */
    static boolean isInConsume = false;

    /**
     * Because the first call sets isInConsume, this loop starts only purchaseList.get(0) when the
     * flag was clear. With three queued purchases, the first is consumed and the other two are
     * skipped. The finish listener calls back here, which moves the queue on to the next purchase.
     */
    public static void consumeSku() {
        Log.e(TAG, "consumeSku");
        for (int i = 0; i < purchaseList.size(); ++i) {
            Purchase p = purchaseList.get(i);
            consumeSku(p);
        }
    }

    public static void consumeSku(Purchase p) {
        if (!isInConsume) {
            isInConsume = true;
            Log.d(TAG, "consumeSku: " + p.getSku());
            mHelper.consumeAsync(p, mConsumeFinishedListener);
        }
    }

    // 完成消耗物品时的回调
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Consumption completes the purchase for the game: a success stores the receipt and
        // reports true, and a failure reports false.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Cleared before any branch, so a later consumeSku call can start a new consume even
            // after a failure or disposal.
            isInConsume = false;
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                GameEvent.send(15);
                Payment.googlePlayCallback(false);
                return;
            }
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                Log.d(TAG, "purchase:" + purchase.toString());
                // The receipt JSON and the signature are stored before the true callback, so
                // Payment already holds them when the callback runs.
                Payment.setLastPaymentRepcipt(purchase.getOriginalJson());
                Payment.setExtraPaymentData(purchase.getSignature());

                GameEvent.send(14);
                Payment.googlePlayCallback(true);
                // The purchase must leave the list before consumeSku() runs again, or the loop
                // would start with it again.
                purchaseList.remove(purchase);
                consumeSku();
            } else {
                Log.e(TAG, "Error while consuming: " + result);
                GameEvent.send(15);
                // On failure consumeSku is not called again, so the remaining purchases stay
                // queued until the next consumeSku call.
                Payment.googlePlayCallback(false);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * The inventory loops rebuild names as SKU_PREFIX + i, so these constants must keep that
     * pattern: pack 3 is "com.valtavik.dummycasino.chippack3".
     */
    static final String SKU_PREFIX = "com.valtavik.dummycasino.chippack";

    static final String SKU_PACK1 = SKU_PREFIX + "1";
    static final String SKU_PACK2 = SKU_PREFIX + "2";
    static final String SKU_PACK3 = SKU_PREFIX + "3";
    static final String SKU_PACK4 = SKU_PREFIX + "4";
    static final String SKU_PACK5 = SKU_PREFIX + "5";
    static final String SKU_PACK6 = SKU_PREFIX + "6";
    static final String SKU_PACK7 = SKU_PREFIX + "7";

    /**
     * Runs once the asynchronous inventory query started from the setup callback has finished.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Collect unconsumed purchases of all seven packs.
            for (int i = 1; i <= 7; ++i) {
                // Owned packs found here are only queued; nothing in this listener consumes them,
                // so they wait for a later consumeSku call.
                Purchase packPurchase = inventory.getPurchase(SKU_PREFIX + i);
                if (packPurchase != null) {
                    Log.d(TAG, "We have pack" + i);
                    purchaseList.add(packPurchase);
                }
            }

            for (int i = 1; i <= 7; ++i) {
                String sku = SKU_PREFIX + i;
                SkuDetails packDetail = inventory.getSkuDetails(sku);
                // Only SKUs with returned details are added, so the list can hold fewer than seven
                // entries.
                if (packDetail != null) {
                    Log.d(TAG, "detail.getSku():" + packDetail.getSku());
                    Log.d(TAG, "detail.getType():" + packDetail.getType());
                    Log.d(TAG, "detail.getPrice():" + packDetail.getPrice());
                    Log.d(TAG, "detail.getTitle():" + packDetail.getTitle());
                    Log.d(TAG, "detail.getDescription():" + packDetail.getDescription());
                    Log.d(TAG, "detail.toString():" + packDetail.toString());
                    skuDetailList.add(packDetail);
                }
            }
            Log.d(TAG, "Initial inventory query finished;");

        }
    };

    /**
     * Keys are 1-based list positions, not pack numbers. With details only for packs 2 and 5, the
     * result maps "1" to pack 2 and "2" to pack 5. An empty list gives "{}", and an exception
     * gives an empty result string.
     */
    public static String getProducts() {
        Log.d(TAG, "getProducts begin");
        String res = "";
        try {
            JSONObject json = new JSONObject();
            int i = 1;
            for (SkuDetails detail : skuDetailList) {
                JSONObject detailJson = new JSONObject();
                detailJson.put("Sku", detail.getSku());
                detailJson.put("Type", detail.getType());
                detailJson.put("Price", detail.getPrice());
                detailJson.put("Title", detail.getTitle());
                detailJson.put("Code", detail.getCode());
                detailJson.put("Description", detail.getDescription());
                json.put(String.format("%d", i++), detailJson);
            }
            res = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Initializes the Facebook SDK, activates app-event logging, and hands a new callback manager
     * to Facebook.initfbLogin.
     */
    public void initFaceBook() {
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this.getApplication());
        fbCallBackManager = CallbackManager.Factory.create();
        Facebook.initfbLogin(fbCallBackManager);

    }

    @Override
    protected void onPause() {
        Log.e(TAG, "android onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "android onResume");
        // 当前屏幕状态发生改变
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Log.e(TAG, "=============onResume=====");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        Log.e(TAG, "=============onStop=====");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // The helper is nulled even when dispose throws, so late billing callbacks see null and
        // stop. The process then exits after super.onDestroy.
        if (mHelper != null) try {
            mHelper.dispose();
            mHelper = null;
        } catch (Exception e) {
            mHelper = null;
        }
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // The volume keys change the music stream and return true, so the base class never
            // sees them.
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 5);
                Log.i(TAG, "KEYCODE_VOLUME_UP");
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 5);
                Log.i(TAG, "KEYCODE_VOLUME_DOWN");
                handled = true;
                break;
            // 默认back 处理
            case KeyEvent.KEYCODE_BACK:
                // Back asks for confirmation, and "yes" calls finish, which leads through
                // onDestroy to process exit. Returning true stops the default back handling.
                new AlertDialog.Builder(GameActivity.this).setIcon(R.drawable.icon).setTitle(R.string.confirm_exit).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("GamActivity", "Cancel exit game!");
                    }
                }).show();
                handled = true;
                break;
            default:
                // Every other key goes to the base class, and its result is returned.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Registers handler under requestCode, replacing any earlier handler with that code, then
     * starts the intent. A null intent only registers the handler.
     */
    public void requestIntent(Intent intent, int requestCode, IntentRequestHandler handler) {
        if (handler != null)
            intentRequestMap.put(requestCode, handler);

        if (intent != null)
            startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the bundled res/data asset tree into the app's files directory under data.
     */
    private void prepareResource() throws IOException {
        Log.i(TAG, "Preparing the resource data...");
        String dataDir = getApplication().getFilesDir().getAbsolutePath();

        copyAssetFolder("res/data", dataDir + "/data");

    }

    /**
     * Copies recursively. For res/data/a/b.txt, listing res/data gives "a"; opening "a" fails, so
     * the method recurses with res/data/a and data/a, creates that directory, and copies b.txt in
     * 1024-byte chunks.
     */
    private void copyAssetFolder(String assetFolder, String dataFolder) throws IOException {
        File dataDirFile = new File(dataFolder);
        // mkdir creates only the last level, so the target's parent must already exist; the
        // caller's recursion order ensures this.
        dataDirFile.mkdir();
        AssetManager am = getAssets();
        Log.d("==========AppActivity=======", dataDirFile.toString());
        String[] files = am.list(assetFolder);
        Log.d("==========AppActivity=======", files.length + "");
        for (int i = 0; i < files.length; i++) {
            String subAssetFile = assetFolder + "/" + files[i];
            InputStream in = null;
            try {
                in = am.open(subAssetFile);
            } catch (FileNotFoundException e) {
                // Entries that cannot be opened as files are treated as folders.
                Log.i(TAG, "Assert Folder:" + files[i]);
                copyAssetFolder(subAssetFile, dataFolder + "/" + files[i]);
            }

            if (in != null) {

                FileOutputStream out = new FileOutputStream(dataFolder + "/"
                        + files[i]);
                byte[] buf = new byte[1024];
                int len;
                try {
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest launch intent.
        setIntent(intent);
    }

    /**
     * Returns true only when some permissions are denied and the API level is M or higher, in
     * which case a runtime request is made with requestCode. Results arrive in
     * onRequestPermissionsResult.
     */
    public boolean DyGetPermissionsAll(String[] permissions, int requestCode) {
        boolean isNeedGetPer = false;
        String[] deniedPermissions = getDeniedPermissions(getApplicationContext(), permissions);
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            for (int i = 0; i < deniedPermissions.length; i++) {
                Log.e("===AppActivity===", deniedPermissions[i]);
            }
            Log.e("===AppActivity===", "SDK_INT:" + Build.VERSION.SDK_INT
                    + "VERSION_CODES.M:" + Build.VERSION_CODES.M);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(deniedPermissions, requestCode);
                isNeedGetPer = true;
            }
        }

        // On API levels above M, installs a new VM policy built from a fresh builder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        return isNeedGetPer;
    }

    /**
     * A null array defaults to READ_PHONE_STATE. The method returns null both when every
     * permission is granted and below M, never an empty array.
     */
    public String[] getDeniedPermissions(Context context, String[] permissions) {
        if (permissions == null) {
            permissions = new String[]{android.Manifest.permission.READ_PHONE_STATE};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedPermissionList = new ArrayList<String>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(permission);
                }
            }
            int deniedPermissionNumber = deniedPermissionList.size();
            if (deniedPermissionNumber > 0) {
                return deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 10000 * 100 = 1000000 is logged, each permission as granted or denied; other
        // codes go to the base class only.
        if (requestCode == PermissionsReqCode * 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, permissions[i] + "权限获取成功");
                } else {
                    Log.e(TAG, permissions[i] + "权限获取失败");
                }
            }
        }
    }

    /**
     * Callback that requestIntent registers for one request code and onActivityResult invokes
     * once.
     */
    public interface IntentRequestHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private CallbackManager fbCallBackManager;
    private AudioManager audio;
    private ProgressDialog loadingDlg;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, IntentRequestHandler> intentRequestMap = new HashMap<Integer, IntentRequestHandler>();

    /**
     * Bound to the looper of the thread that constructs the activity; getHandler exposes it.
     */
    private Handler mHandler = new Handler();
}

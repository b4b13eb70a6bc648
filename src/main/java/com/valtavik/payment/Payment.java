/*
 * Routes in-app purchase requests from the game to one static payment backend and reports outcomes
 * back as game events. init picks the backend for a channel through CreatePayment and keeps it,
 * along with that channel, in static fields. Later pay calls must name the same channel. Backend
 * calls run as Runnables posted to the activity's handler. A separate Google Play path stores a
 * single Lua callback id, which googlePlayCallback invokes and then releases on the GL thread.
 */
package com.valtavik.payment;

import android.util.Log;

import com.valtavik.dummycasino.GameActivity;
import com.valtavik.game.GameEvent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

abstract public class Payment {

    private static final int PurchaseChannelNone = 0;
    private static Payment payment = null;
    private static String TAG = "payment";
    private static int purchaseChannel = PurchaseChannelNone;
    private static String lastPaymentRepcipt;
    private static String extraPaymentData;

    abstract void pay(String goodID, String productInfo, String extInfo);
    abstract void init();
    void destroy() {}

    /**
     * The channel is stored before the backend is built, so pay() compares against it even when
     * creation fails and null is returned. The class is loaded by name through reflection and
     * needs a public no-argument constructor; any exception is logged and leaves the result null.
     */
    public static Payment CreatePayment(int purchaseChannel) {
        Payment payment = null;
        Payment.purchaseChannel = purchaseChannel;
        String paymentClassName = "";
        try {
            switch(Payment.purchaseChannel) {
                default:
                    Log.e(Payment.TAG, "unknown channel!");
                    break;
            }
            Class<?> paymentClass = Class.forName(paymentClassName);
            payment = (Payment) paymentClass.newInstance();

        } catch (Exception e) {
            e.printStackTrace();

            Log.e("payment", "com.valtavik.payment.IAppPayment");
        }
        return payment;
    }
    
    /**
     * Replaces the static instance on every call. The new backend's init() is deferred to the
     * activity's handler rather than run on the caller's thread. With a null backend nothing is
     * posted, and later pay calls send event 15.
     */
    public static void init(int purchaseChannel) {
        Log.e(Payment.TAG, "payment init, channel is:" + purchaseChannel);
        payment = CreatePayment(purchaseChannel);
        if (payment != null) {
            GameActivity.activity.getHandler().post(
                new Runnable()
                {
                    public void run()
                    {
                        payment.init();
                    }
                }
            );
        }
    }

    public static void onDestroy() {
        if (payment != null) {
            GameActivity.activity.getHandler().post(
                new Runnable()
                {
                    public void run()
                    {
                        payment.destroy();
                    }
                }
            );
        }
    }
    
    public static void pay(int purchaseChannel, final String goodInfo, final String productInfo,final String extInfo) {
        Log.i("payment", "pay " + " " + purchaseChannel + " " + goodInfo + "\n" + productInfo + extInfo);
        // A channel other than the one given to init is refused with event 15, the same event
        // onPurchaseFailed sends, without touching the backend.
        if (Payment.purchaseChannel != purchaseChannel) {
            Log.e(Payment.TAG, "purchaseChannel missmatch");
            GameEvent.send(15);
        } else if (payment != null) {
            GameActivity.activity.getHandler().post(
                new Runnable()
                {
                    public void run()
                    {
                        // The static field is read when the Runnable runs, so a backend swapped in
                        // by a later init() before then receives this call.
                        payment.pay(goodInfo, productInfo,extInfo);
                    }
                }
            );
        } else {
            Log.e("payment", "payment is null");
            GameEvent.send(15); 
        }
    }


    /**
     * Only one Lua callback id is kept: payFromGooglePlay and consumeGooglePlaySku both overwrite
     * it, and googlePlayCallback answers whichever id was stored last.
     */
    static private int gpCallbackFuncId = 0;
    public static void payFromGooglePlay(final String goodInfo, final int callBackId, final String extInfo) {
        Log.e(Payment.TAG, "payFromGooglePlay: " + goodInfo);
        gpCallbackFuncId = callBackId;
        GameActivity.activity.getHandler().post(
            new Runnable()
            {
                public void run()
                {
                    GameActivity.purchaseSku(goodInfo, extInfo);
                }
            }
        );
    }

    public static void googlePlayCallback(final boolean isSuccess)
    {
        Log.e(Payment.TAG, "googlePlayCallback: " + isSuccess);
        // The Lua bridge is called on the GL thread, and the result is passed as the string "true"
        // or "false".
        GameActivity.activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(gpCallbackFuncId, isSuccess ? "true" : "false");
                // The function is released right after its single call, so each id must be stored
                // again by payFromGooglePlay or consumeGooglePlaySku before the next callback.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(gpCallbackFuncId);
            }
        });
    }
    public static void consumeGooglePlaySku(final int callBackId) {
        Log.e(Payment.TAG, "consumeGooglePlaySku");
        gpCallbackFuncId = callBackId;
        GameActivity.activity.getHandler().post(
            new Runnable()
            {
                public void run()
                {
                    GameActivity.consumeSku();
                }
            }
        );
    }

    private static int simOperator = -1;
    private static String staticOrderInfo = null;
    public static void setLastPaymentRepcipt(String receipt) {
        lastPaymentRepcipt = receipt;
    }
    public static String getLastPaymentRepcipt() {
        return lastPaymentRepcipt;
    }
    public static void setExtraPaymentData(String extraData) {
        extraPaymentData = extraData;
    }
    public static String getExtraPaymentData() {
        return extraPaymentData;
    }
    /**
     * Called by backends on completion. The receipt is stored for getLastPaymentRepcipt before
     * event 14 is sent, so a listener of that event can read it.
     */
    protected void onPurchaseSuccess(final String receipt) {
        Log.i(TAG, "onPurchaseSuccess");
        lastPaymentRepcipt = receipt;
        GameEvent.send(14);
    }
    /**
     * Cancel sends 16, which is distinct from the 15 used for failure and for channel or backend
     * errors.
     */
    protected void onPurchaseCancel() {
        Log.e(TAG, "onPurchaseCancel");
        GameEvent.send(16);
    }
    protected void onPurchaseFailed() {
        Log.e(TAG, "onPurchaseFailed");
        GameEvent.send(15);
    }
}

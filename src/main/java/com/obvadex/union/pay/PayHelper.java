/*
 * Runs one in-app payment at a time. startPayment checks its input, stores the activity and
 * PayInfo, then either posts a launch straight to the main thread or asks a background
 * HandlerThread to fetch server pay data. The worker first tries the SDK plugin and then falls
 * back to a network request, and it messages the main-thread handler to show and hide progress and
 * to launch or report failure. mActivity, mPayInfo and mPaying are shared by both threads. The
 * main handler clears mActivity and mPaying after a launch or a failure, so the next payment can
 * start.
 */
package com.obvadex.union.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.config.ChannelConfig;
import com.obvadex.union.net.PayRequestBuilder;
import com.obvadex.union.util.AppResources;
import com.obvadex.union.util.LogUtil;
import com.obvadex.union.util.PayLauncher;
import com.obvadex.union.util.ToastUtil;
import com.obvadex.union.link.AbsSdkPlugin;

public class PayHelper
{
  /**
   * Created lazily in getInstance; each instance starts its own worker thread.
   */
  private static PayHelper sInstance;
  private Activity mActivity;
  private PayInfo mPayInfo;
  /**
   * Set true when a worker request is posted and cleared when message 17 or 18 is handled, which
   * makes a second startPayment only show a toast.
   */
  private boolean mPaying;
  private ProgressDialog mProgressDialog;
  // 16: show progress, 17: launch payment, 18: payment request failed, 19: hide progress
  private Handler mUiHandler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 16:
        if ((PayHelper.this.mProgressDialog != null) && (!PayHelper.this.mProgressDialog.isShowing()))
          PayHelper.this.mProgressDialog.show();
        break;
      case 17:
        if ((PayHelper.this.mActivity != null) && (PayHelper.this.mPayInfo != null) && (message.obj != null))
        {
          // From the worker path obj is a PayResponse, and from the direct-pay path it is the
          // order-id String; any other type is reported as an internal error.
          if ((!(message.obj instanceof AbsSdkPlugin.PayResponse)) && (!(message.obj instanceof String)))
          {
            ToastUtil.show(SdkContext.getContext().getString(AppResources.StringRes.payFailed) + "(internal error)");
          }
          else if (message.obj instanceof AbsSdkPlugin.PayResponse)
          {
            AbsSdkPlugin.PayResponse response = (AbsSdkPlugin.PayResponse)message.obj;
            PayHelper.this.mPayInfo.setServerPayData(response.getPayData());
            PayHelper.this.mPayInfo.setServerOrderId(response.getOrderId());
            PayHelper.this.mPayInfo.setServerExt(response.getExt());
            PayHelper.this.mPayInfo.setFlagMsg(response.getFlagMsg());
            LogUtil.log("--serverPayData=" + PayHelper.this.mPayInfo.getServerPayData());
            PayLauncher.launchPay(PayHelper.this.mActivity, PayHelper.this.mPayInfo);
          }
          else
          {
            // In the direct-pay path the order id itself becomes the server pay data.
            String payData = (String)message.obj;
            PayHelper.this.mPayInfo.setServerPayData(payData);
            LogUtil.log("--eg_serverPayData=" + PayHelper.this.mPayInfo.getServerPayData());
            PayLauncher.launchPay(PayHelper.this.mActivity, PayHelper.this.mPayInfo);
          }
        }
        else
        {
          ToastUtil.show(SdkContext.getContext().getString(AppResources.StringRes.payFailed) + "(internal error)");
        }
        // Cleared after every launch attempt, successful or not, so a new startPayment is
        // accepted.
        PayHelper.this.mActivity = null;
        PayHelper.this.mPaying = false;
        break;
      case 18:
        ToastUtil.show(SdkContext.getContext().getString(AppResources.StringRes.payFailed));
        PayHelper.this.mActivity = null;
        PayHelper.this.mPaying = false;
        break;
      case 19:
        // The dialog is dropped after dismissal, and the next startPayment creates a fresh one.
        if ((PayHelper.this.mProgressDialog != null) && (PayHelper.this.mProgressDialog.isShowing()))
        {
          PayHelper.this.mProgressDialog.dismiss();
          PayHelper.this.mProgressDialog = null;
        }
        break;
      default:
        break;
      }
    }
  };
  private PayWorkerHandler mWorkerHandler;
  private HandlerThread mWorkerThread;

  private PayHelper()
  {
    // The worker thread is started here and runs for the life of the singleton.
    this.mWorkerThread = new HandlerThread("PayHelper:" + getClass().getSimpleName());
    this.mWorkerThread.start();
    this.mWorkerHandler = new PayWorkerHandler(this.mWorkerThread.getLooper());
  }

  /**
   * Runs on the worker thread, so blocking calls are acceptable. A null plugin or a response that
   * is null or unsuccessful falls through to the request builder, whose result is returned as is;
   * the caller checks isSuccess.
   */
  private AbsSdkPlugin.PayResponse fetchPayResponse()
  {
    AbsSdkPlugin plugin = SdkContext.getPlugin();
    AbsSdkPlugin.PayResponse response;
    if (plugin != null)
    {
      response = plugin.requestPayData(this.mPayInfo);
      if ((response != null) && (response.isSuccess()))
        return response;
    }
    String token = SdkContext.getToken();
    long userId = SdkContext.getUserId();
    int price = this.mPayInfo.getPrice();
    String priceUnitDesc = this.mPayInfo.getPriceUnitDesc();
    String orderId = this.mPayInfo.getOrderId();
    String serverId = this.mPayInfo.getServerId();
    String roleId = this.mPayInfo.getRoleId();
    String roleName = this.mPayInfo.getRoleName();
    String ext1 = this.mPayInfo.getExt1();
    Context context = SdkContext.getContext();
    int channelId = ChannelConfig.getInstance().getChannelId();
    // Each installed-app check becomes 1 or 0 in the request.
    int alipayInstalled = PayLauncher.isAppInstalled(context, "com.eg.android.AlipayGphone") ? 1 : 0;
    int wechatInstalled = PayLauncher.isAppInstalled(context, "com.tencent.mm") ? 1 : 0;
    int extraPayEnabled = PayLauncher.isExtraPayEnabled() ? 1 : 0;
    return new PayRequestBuilder().request(token, userId, price, priceUnitDesc, orderId, serverId, roleId, roleName, ext1, "", channelId, alipayInstalled, wechatInstalled, extraPayEnabled);
  }

  public static synchronized PayHelper getInstance()
  {
    if (sInstance == null)
      sInstance = new PayHelper();
    return sInstance;
  }

  /**
   * Returns an empty string when no payment has started yet.
   */
  public synchronized String getOrderId()
  {
    return this.mPayInfo != null ? this.mPayInfo.getOrderId() : "";
  }

  public synchronized void startPayment(Activity activity, PayInfo payInfo)
  {
    if (activity == null)
    {
      ToastUtil.show("activity is null.");
      return;
    }
    if (payInfo == null)
    {
      ToastUtil.show("payInfo is null.");
      return;
    }
    // A non-empty order id is required before any state is stored.
    if (TextUtils.isEmpty(payInfo.getOrderId()))
    {
      ToastUtil.show(activity.getString(AppResources.StringRes.orderIdEmpty));
      return;
    }
    LogUtil.log("--payInfo=" + payInfo.toString());
    this.mActivity = activity;
    this.mPayInfo = payInfo;
    SdkContext.setActivity(this.mActivity);
    this.mProgressDialog = new ProgressDialog(activity);
    this.mProgressDialog.setMessage(this.mActivity.getString(AppResources.StringRes.paying));
    // mPayInfo is the caller's object, so this scaling changes it in place. For example, price 6
    // becomes 600 when the version code is below 111.
    if (SdkContext.getVersionCode(SdkContext.getContext()) < 111)
    {
      int price = payInfo.getPrice();
      this.mPayInfo.setPrice(price * 100);
    }
    // Direct pay skips the worker and the mPaying check; message 17 carries the order id instead
    // of a server response.
    if (PayLauncher.isDirectPay(SdkContext.getPlugin()))
    {
      this.mUiHandler.obtainMessage(17, this.mPayInfo.getOrderId()).sendToTarget();
    }
    else if (this.mPaying)
    {
      ToastUtil.show(this.mActivity.getString(AppResources.StringRes.paying));
    }
    else
    {
      // The flag is set before the request is posted, and because startPayment is synchronized, a
      // concurrent call sees it.
      this.mPaying = true;
      this.mWorkerHandler.sendEmptyMessage(32);
    }
  }

  private class PayWorkerHandler extends Handler
  {
    PayWorkerHandler(Looper looper)
    {
      super(looper);
    }

    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      switch (message.what)
      {
      case 32:
        if (PayHelper.this.mPayInfo != null)
        {
          // Progress is shown before the blocking fetch and hidden after it whatever the outcome,
          // and the main looper handles 16, 19 and then 17 or 18 in posting order.
          PayHelper.this.mUiHandler.sendEmptyMessage(16);
          AbsSdkPlugin.PayResponse response = PayHelper.this.fetchPayResponse();
          PayHelper.this.mUiHandler.sendEmptyMessage(19);
          if ((response != null) && (response.isSuccess()))
          {
            PayHelper.this.mUiHandler.obtainMessage(17, response).sendToTarget();
            break;
          }
          // A null or unsuccessful response reports failure, which also clears mPaying.
          PayHelper.this.mUiHandler.sendEmptyMessage(18);
        }
        break;
      default:
        break;
      }
    }
  }
}

/*
 * Wraps the WeChat open SDK in a lazily created singleton that registers the app id once, then
 * sends text, image or web-page messages to a chat session or to Moments. Each share method builds
 * a media object and hands it to shareToSession or shareToMoments. Those two wrap it in a
 * WXMediaMessage and a SendMessageToWX request whose transaction id comes from the media class
 * name and the current time. The single IWXAPI instance is shared by all callers and is also
 * exposed through getApi.
 */
package com.evvetia.app.common.util;

import com.evvetia.app.AutoWifiApplication;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import o.LogHelper;

public class WeChatClient {
  private static final String TAG = LogHelper.makeTag(WeChatClient.class);
  private static final String API_ID = "YOUR_WECHAT_APP_ID";
  /**
   * Created on the first getInstance call, so the application context must already be available by
   * then.
   */
  private static WeChatClient instance = null;
  private IWXAPI api;

  public static WeChatClient getInstance() {
    if (instance == null) {
      synchronized (WeChatClient.class) {
        if (instance == null) {
          instance = new WeChatClient();
        }
      }
    }
    return instance;
  }

  /**
   * Registers the app id right after creating the API, before any share method can send a request.
   */
  private WeChatClient() {
    api = WXAPIFactory.createWXAPI(AutoWifiApplication.getAppContext(), API_ID, true);
    api.registerApp(API_ID);
  }

  public boolean isAppInstalled() {
    return api.isWXAppInstalled();
  }

  /**
   * Text shares carry an empty title. The caller's title is sent as the message description
   * instead.
   */
  public void shareTextToSession(String title, String text) {
    WXTextObject textObject = new WXTextObject();
    textObject.text = text;
    shareToSession("", title, textObject);
  }

  public void shareTextToMoments(String title, String text) {
    WXTextObject textObject = new WXTextObject();
    textObject.text = text;
    shareToMoments("", title, textObject);
  }

  /**
   * Unlike the text shares, title and description here go into their matching fields.
   */
  public void shareImageToSession(String title, String desc, String imagePath) {
    WXImageObject imageObject = new WXImageObject();
    imageObject.imagePath = imagePath;
    shareToSession(title, desc, imageObject);
  }

  public void sharImageToMoments(String title, String desc, String imagePath) {
    WXImageObject imageObject = new WXImageObject();
    imageObject.imagePath = imagePath;
    shareToMoments(title, desc, imageObject);
  }

  public void shareUrlToSession(String title, String desc, String url) {
    WXWebpageObject webpageObject = new WXWebpageObject();
    webpageObject.webpageUrl = url;
    shareToSession(title, desc, webpageObject);
  }

  /**
   * Here the title goes into the title field and the description is left empty.
   */
  public void shareUrlToMoments(String title, String url) {
    WXWebpageObject webpageObject = new WXWebpageObject();
    webpageObject.webpageUrl = url;
    shareToMoments(title, "", webpageObject);
  }

  /**
   * Appends the current millisecond time to the type. For example, the web-page object's class
   * name at time 1000 yields that class name followed by 1000. A null type yields just the time.
   */
  private String buildTransaction(final String type) {
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  public IWXAPI getApi() {
    return api;
  }

  public boolean openWechat() {
    return api.openWXApp();
  }

  /**
   * No scene is set, so the request goes to the SDK's default scene.
   */
  public void shareToSession(String title, String description, WXMediaMessage.IMediaObject mediaObject) {
    LogHelper.log(TAG, "share to friend");
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = mediaObject;
    msg.title = title;
    msg.description = description;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(mediaObject.getClass().getName());
    req.message = msg;
    api.sendReq(req);
  }

  public void shareToMoments(String title, String description, WXMediaMessage.IMediaObject mediaObject) {
    LogHelper.log(TAG, "share to moments");
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = mediaObject;
    msg.title = title;
    msg.description = description;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction(mediaObject.getClass().getName());
    req.message = msg;

    // Moments is chosen only when the installed client reports an API level above the timeline
    // threshold. Otherwise the scene keeps its default, the same one shareToSession uses.
    if (api.getWXAppSupportAPI() > Build.TIMELINE_SUPPORTED_SDK_INT) {
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
    }
    api.sendReq(req);
  }

}

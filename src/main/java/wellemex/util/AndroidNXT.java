/*
 * Implements a second `IFeature` plugin serving page-script actions: a login that leads into the
 * live screen, bank payment through `CcbPayPlatform`, cache clearing, opening a WeChat mini
 * program, location and device-identifier lookups, and downloading then printing a PDF. `execute`
 * saves the calling webview in `iWebview`. The payment listener built in `init` and the login
 * chain read it later, so their results go to whichever webview called last. Asynchronous actions
 * return `EXEC_RESULT_SUCCESS` at once and report later through `JSUtil.execCallback` or `evalJS`.
 * For permission prompts, a system event listener that forwards `onRequestPermissionsResult` to a
 * helper is registered before the helper's request is made.
 */
package wellemex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tongchuang.phonelive.AppConfig;
import com.tongchuang.phonelive.activity.MainActivity;
import com.tongchuang.phonelive.bean.ConfigBean;
import com.tongchuang.phonelive.bean.UserBean;
import com.tongchuang.phonelive.http.HttpCallback;
import com.tongchuang.phonelive.http.HttpUtil;
import com.tongchuang.phonelive.interfaces.CommonCallback;
import com.tongchuang.phonelive.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import wellemex.util.location.LocInfo;
import wellemex.util.location.LocationAnswer;
import wellemex.util.location.LocationHelper;
import wellemex.util.permission.PermissionHelper;
import wellemex.util.permission.PermissionRequestCallBack;
import wellemex.util.permission.PermissionResult;
import wellemex.util.print.raw.PdfPrintAdapter;

public class AndroidNXT implements IFeature{

    public static final  String NXT_APPID = "H540F13F9";
    /**
     * Action names page script passes to `execute`; any other name returns `EXEC_RESULT_FAIL`.
     */
    public static final  String ACTION_CCB_PAY = "ccb_pay";
    public static final  String ACTION_CCB_PAY_PARAMS = "ccb_pay_params";

    public static final  String  ACTION_IMEI = "imei";

    public static final  String ACTION_PRINT_PDF = "printPdfUrl";

    public static final  String ACTION_CLEAR_CACHE = "clearCache";

    public static final  String ACTION_OPEN_LIVE = "live_broadcast";

    public static final  String ACTION_OPEN_WXAPP = "openWxApp";

    public static final  String ACTION_REQUEST_GPS = "gps";

    /**
     * Synchronous results for script. Success only means the action was started or accepted, not
     * that it finished.
     */
    public static final  String EXEC_RESULT_SUCCESS = "call_success";
    public static final  String EXEC_RESULT_FAIL = "call_fail";
    /**
     * Built in `init` and handed to the payment builder by `ACTION_CCB_PAY_PARAMS`; before `init`
     * runs it is null.
     */
    private CcbPayResultListener listener;

    private Gson gson = new Gson();
    /**
     * Last webview passed to `execute`; null until the first call. The payment listener and the
     * post-login steps use it.
     */
    private IWebview iWebview;

    @Override
    public String execute(IWebview pWebview, String action, String[] params) {
        this.iWebview = pWebview;
        // Reads `params.length` unconditionally, so `params` must be non-null for every action.
        Log.d("###########",action+"@"+params.length+(params.length > 0 ? "#"+params[0] : ""));
        switch (action){
            case ACTION_OPEN_LIVE:
                // Login runs asynchronously with `params[0]`; success is returned before the
                // server replies, and `onLoginSuccess` handles the reply.
                HttpUtil.login(params[0], new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        onLoginSuccess(code,msg,info);
                    }
                });
                return EXEC_RESULT_SUCCESS;
            case ACTION_CCB_PAY:
                // When `checkArgs` accepts the arguments, only a short toast is shown and no
                // payment is started, yet success is returned.
                if (checkArgs(params)) {
                    Toast.makeText(pWebview.getActivity(),"支付接口过时",Toast.LENGTH_SHORT).show();
                    return EXEC_RESULT_SUCCESS;
                } else {
                    return EXEC_RESULT_FAIL;
                }
            case ACTION_CCB_PAY_PARAMS:
                if (params.length == 0) {
                    return EXEC_RESULT_FAIL;
                }
                // `params[0]` is passed unchanged as the payment parameter string. The outcome
                // arrives at `listener`, which calls `onCcbSuccess` or `onCcbFail` in `iWebview`.
                CcbPayPlatform ccbPayPlatform= new CcbPayPlatform.Builder().setActivity(pWebview.getActivity())
                        .setListener(listener)
                        .setParams(params[0])
                        .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                        .build();
                ccbPayPlatform.pay();
                return EXEC_RESULT_SUCCESS;
            case ACTION_CLEAR_CACHE:
                clearAllCache(pWebview.getActivity());
                Zlog.i("clear...");
                return EXEC_RESULT_SUCCESS;
            case ACTION_OPEN_WXAPP:
                // Needs the app id and the mini program id; an optional third value is the page
                // path, which may carry query parameters.
                if(params.length < 2){
                    return EXEC_RESULT_FAIL;
                }
                String wx_appid = params[0];
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(pWebview.getContext(),wx_appid);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = params[1]; // 填小程序原始id
                if(params.length > 2){
                    req.path = params[2];                  //拉起小程序页面的可带参路径
                    Zlog.i("wxapp..path:" + params[2]);
                }
                // Always opens the release build of the mini program. The result of `sendReq` is
                // not checked, so success is returned either way.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                iwxapi.sendReq(req);
                Zlog.i("start wxapp");
                return EXEC_RESULT_SUCCESS;
            case ACTION_REQUEST_GPS:
                // `locationHelper` is created once, with the first caller's activity, and reused
                // by later gps calls.
                Zlog.syso("gps.java."+locationHelper);
                if(params.length > 0){
                    final String callBackId = params[0];
                    if(locationHelper == null){
                        locationHelper = new LocationHelper(pWebview.getActivity());
                    }
                    // The listener forwards each permission result to `locationHelper`, which can
                    // then continue its pending request. It is registered before `requestLocation`
                    // so a prompt raised there is seen.
                    pWebview.obtainFrameView().obtainApp().registerSysEventListener(new ISysEventListener() {
                        @Override
                        public boolean onExecute(SysEventType eventType, Object pArgs) {
                            // `pArgs` is assumed to be an `Object[]` of request code, permission
                            // names and grant results in that order; any other shape throws
                            // `ClassCastException`.
                            Object[] array = (Object[]) pArgs;
                            Zlog.syso("args:"+Arrays.toString(array));
                            int requestCode = (int) array[0];
                            String[] permissions = (String[]) array[1]; //请求的权限组
                            int[] grantResults = (int[]) array[2]; //授权结果组
                            locationHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
                            return false;
                        }
                    }, ISysEventListener.SysEventType.onRequestPermissionsResult);
                    locationHelper.requestLocation(new LocationAnswer() {
                        @Override
                        public void onLocationResult(boolean isSuc, String provider, Location loc) {
                            Zlog.syso("isSuc:" + isSuc + ",provider:" + provider + ",loc:" + loc);
                            // `provider` is always set, but position fields are filled only on
                            // success. A failed lookup therefore sends Gson JSON holding the
                            // provider and whatever `LocInfo` leaves in the rest, with `ERROR`
                            // status.
                            LocInfo outInfo = new LocInfo();
                            outInfo.provider = provider;
                            if (isSuc) {
                                outInfo.altitude = loc.getAltitude();
                                outInfo.bearing = loc.getBearing();
                                outInfo.longitude = loc.getLongitude();
                                outInfo.latitude = loc.getLatitude();
                                outInfo.speed = loc.getSpeed();
                                outInfo.time = loc.getTime();
                                JSUtil.execCallback(pWebview, callBackId, JsonUtil.gson.toJson(outInfo), JSUtil.OK, false);
                            } else {
                                JSUtil.execCallback(pWebview, callBackId, JsonUtil.gson.toJson(outInfo), JSUtil.ERROR, false);
                            }
                        }
                    });
                }
                return EXEC_RESULT_SUCCESS;
            case ACTION_IMEI:
                // Runs only when at least two params are given; `params[0]` is the callback id.
                if(params.length > 1){
                    final PermissionHelper permissionHelper = new PermissionHelper(pWebview.getActivity());
                    pWebview.obtainFrameView().obtainApp().registerSysEventListener(new ISysEventListener() {
                        @Override
                        public boolean onExecute(SysEventType eventType, Object pArgs) {
                            Object[] array = (Object[]) pArgs;
                            Zlog.syso("args:"+Arrays.toString(array));
                            int requestCode = (int) array[0];
                            String[] permissions = (String[]) array[1]; //请求的权限组
                            int[] grantResults = (int[]) array[2]; //授权结果组
                            permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
                            return false;
                        }
                    }, ISysEventListener.SysEventType.onRequestPermissionsResult);
                    // Asks for `READ_PHONE_STATE` only. The identifier is read after the result
                    // arrives, so the lookup never runs without that grant.
                    permissionHelper.request(new PermissionRequestCallBack() {
                        @Override
                        public void onPermissionsRequestDone(PermissionResult permissionsResult) {
                            if (permissionsResult.isPass(Manifest.permission.READ_PHONE_STATE)) {
                                Zlog.syso("permissionsResult:"+permissionsResult);
                                TelephonyManager tm = (TelephonyManager) pWebview.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                @SuppressLint("MissingPermission") String imei = null;
                                // Lookup order: `getImei` on O and later, `getDeviceId` before
                                // that, then the `ANDROID_ID` setting if both give null.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                    imei = tm.getImei();
                                }else {
                                    imei = tm.getDeviceId();
                                }
                                if(imei == null){
                                    //如果获取不到则使用Android id
                                    imei = Settings.System.getString(pWebview.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                }
                                // Script receives the identifier with `OK`, "null" with `ERROR` if
                                // every source was empty, or "permission_error" with `ERROR` when
                                // the permission was refused.
                                if(imei != null){
                                    JSUtil.execCallback(pWebview,params[0],imei,JSUtil.OK,false);
                                }else {
                                    JSUtil.execCallback(pWebview,params[0],"null",JSUtil.ERROR,false);
                                }
                            } else {
                                JSUtil.execCallback(pWebview,params[0],"permission_error",JSUtil.ERROR,false);
                            }
                        }
                    }, Manifest.permission.READ_PHONE_STATE);
                }
                return EXEC_RESULT_SUCCESS;
                case ACTION_PRINT_PDF:
                    if (params.length > 0) {
                        String downloadUrl = params[0];
                        Zlog.syso("donwloadUrl:" + downloadUrl);
                        HttpUtils httpUtils = new HttpUtils();
                        // Every download reuses the same file name in the external cache
                        // directory, so each print overwrites the previous file.
                        String printName = "p.pdf";
                        String downloadPath = new File(pWebview.getActivity().getExternalCacheDir(),printName).getPath();
                        httpUtils.download(downloadUrl, downloadPath, new RequestCallBack<File>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        File file = responseInfo.result;
                                        Activity activity = pWebview.getActivity();
                                        Zlog.syso("file:"+file.getPath()+",ex:"+file.exists());
                                        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                                        PrintAttributes.Builder builder= new PrintAttributes.Builder();
                                        // On N and later this is a `FileProvider` content URI that
                                        // `PdfPrintAdapter` can open. The print job is started
                                        // with color mode set.
                                        Uri uri = UriUtil.fromFile(file,activity);
                                        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
                                        printManager.print("pdf print", new PdfPrintAdapter(activity, uri),builder.build());
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {

                                    }
                                }
                        );
                        return EXEC_RESULT_SUCCESS;
                    }
                    return EXEC_RESULT_FAIL;
            default:
                return EXEC_RESULT_FAIL;
        }
    }

    /**
     * Accepts only three or more params whose first parses as a double, and checks only that first
     * value: ["12.50","a","b"] gives true, ["abc","a","b"] or ["12.50","a"] gives false.
     */
    private boolean checkArgs(String[] params) {
        if(params.length<3){
            return false;
        }
        String money = params[0]; //金额
        try {
            Double.parseDouble(money);
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the payment listener that `ACTION_CCB_PAY_PARAMS` relies on, so this must run before
     * that action.
     */
    @Override
    public void init(AbsMgr absMgr, String s) {
        Zlog.i("init...");
        Zlog.i("init..loc.help:"+locationHelper);
        listener=new CcbPayResultListener() {
            @Override
            public void onSuccess(Map<String, String> success) {
                Zlog.i("ccb..onSuccess...info:"+gson.toJson(success));
                if(iWebview != null){
                    // The result map is serialized twice: Gson turns {a=1} into {"a":"1"}, then
                    // `JSON.toJSONString` wraps that as the literal "{\"a\":\"1\"}". So
                    // `onCcbSuccess` receives a string that script must parse.
                    iWebview.evalJS("onCcbSuccess("+JSON.toJSONString(gson.toJson(success))+")");
                }
            }
            @Override
            public void onFailed(String message) {
                Zlog.i("ccb..onFail...info:"+message);
                if(iWebview != null){
                    iWebview.evalJS("onCcbFail("+JSON.toJSONString(message)+")");
                }
            }
        };
    }

    @Override
    public void dispose(String s) {
    }


    /**
     * 清除内部缓存目录和外部缓存目录下的内容
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth-first, because `File.delete` fails on a directory that still has entries. It
     * stops and returns false at the first child that cannot be removed. A plain file skips the
     * loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Handles the login reply only when `code` is 0 and `info` has an entry; otherwise the server
     * message is shown as a toast.
     */
    private void onLoginSuccess(int code, String msg, String[] info) {
        if (code == 0 && info.length > 0) {
            // `info[0]` is JSON holding id and token. fastjson `getIntValue` yields 0 for a
            // missing key, so an absent isreg or isagent counts as false.
            JSONObject obj = JSON.parseObject(info[0]);
            String uid = obj.getString("id");
            String token = obj.getString("token");
            Log.d("#########",uid);
            mFirstLogin = obj.getIntValue("isreg") == 1;
            mShowInvite = obj.getIntValue("isagent") == 1;
            // Stores the login, signs in analytics under `mLoginType`, then fetches the config.
            // Only a non-null config continues to the user info request.
            AppConfig.getInstance().setLoginInfo(uid, token, true);
            MobclickAgent.onProfileSignIn(mLoginType, uid);
            HttpUtil.getConfig(new CommonCallback<ConfigBean>() {
                @Override
                public void callback(ConfigBean bean) {
                    if (bean != null) {
                        getBaseUserInfo();
                    }
                }
            });

        } else {
            ToastUtil.show(msg);
        }
    }

    /**
     * Fixed provider name passed to analytics sign-in.
     */
    private String mLoginType = "phone";
    private boolean mFirstLogin;
    /**
     * Set from isagent at login; passed to `MainActivity.forward` once the permissions are
     * granted.
     */
    private boolean mShowInvite;
    private LocationHelper locationHelper;
    private PermissionHelper permissionHelper;

    /**
     * Last link of the login chain. After the base user info request answers, it asks for camera,
     * audio, storage and phone-state permissions, and opens `MainActivity` only if all five are
     * granted. It relies on `iWebview` still holding the webview that started the login.
     */
    private void getBaseUserInfo() {
        HttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                final PermissionHelper permissionHelper = new PermissionHelper(iWebview.getActivity());
                iWebview.obtainFrameView().obtainApp().registerSysEventListener(new ISysEventListener() {
                    @Override
                    public boolean onExecute(SysEventType eventType, Object pArgs) {
                        Object[] array = (Object[]) pArgs;
                        Zlog.syso("args:"+Arrays.toString(array));
                        int requestCode = (int) array[0];
                        String[] permissions = (String[]) array[1]; //请求的权限组
                        int[] grantResults = (int[]) array[2]; //授权结果组
                        permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
                        return false;
                    }
                }, ISysEventListener.SysEventType.onRequestPermissionsResult);
                permissionHelper.request(new PermissionRequestCallBack() {
                    @Override
                    public void onPermissionsRequestDone(PermissionResult permissionsResult) {
                        if (permissionsResult.isAllPass()) {
                            MainActivity.forward(iWebview.getActivity(), mShowInvite);
                        }
                    }
                }, Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                );
            }
        });
    }
}

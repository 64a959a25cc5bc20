package sdk.message.core.internal.common;

import com.calvirio.kr.App;

import io.zalvitra.message.csap.R;

/**
 * The SDK's server addresses and the paths of its calls. Each address is an app setting (a system
 * property, else the string resource), so runs point it at the server stand-in.
 */
public final class ApiPaths {
    /**
     * Each address is read once, when the class loads. A setting changed later is not seen.
     */
    public static final String BASE_URL = App.setting("zalvitra.base", R.string.zalvitra_base_url);
    public static final String EVENT_URL = App.setting("zalvitra.event", R.string.zalvitra_event_url);
    public static final String RECOMMEND_URL = App.setting("zalvitra.recommend", R.string.zalvitra_recommend_url);

    // on BASE_URL
    public static final String AUTH = "/sdk/auth";
    /**
     * Each path is appended to the address named in the comment above its group, for example
     * BASE_URL + PUSH_TOKEN.
     */
    public static final String SERVICE_LOGIN = "/sdk/member/login";
    public static final String PUSH_TOKEN = "/sdk/push/token";
    public static final String AGREED_PUSH = "/sdk/push/agreed/set";
    public static final String SYNC_MEMBER_AGREED = "/sdk/push/agreed/sync";
    public static final String PUSH_AGREED = "/sdk/push/agreed";
    public static final String DEVICE_INFO = "/sdk/device";
    public static final String WEB_VIEW_LOG = "/sdk/webview/log";
    // on EVENT_URL
    public static final String EVENT_LOG = "/event/log";
    public static final String RECOMMEND = "/event/recommend";
    // on RECOMMEND_URL
    public static final String TOUCH_EVENT = "/recommend/touch";
    public static final String RECOMMEND_CLICK = "/recommend/click";
    public static final String RECOMMEND_SHOW = "/recommend/show";

    private ApiPaths() {
    }
}

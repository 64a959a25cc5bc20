package sdk.message.core.internal.model;

import io.zalvitra.message.csap.models.Goods;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

/**
 * The body of every SDK request, made into JSON by Gson (null fields are left out). "MA" goes in
 * apiType on the base server's calls and in logType on event logs; eventType names the log (MJ
 * join, MC member, CE custom event, ...). The builders of CommonUtils set the fields after these.
 */
@RequiredArgsConstructor
public class ServiceRequest {
    private final String apiKey;
    private final String apiType;
    private final String logType;
    private final String sdkType;
    private final String installId;
    private final String uuid;
    private final String cookie;
    private final String userInfo;
    private final String eventType;
    private final String memberId;
    private final String screenId;
    private final String keyword;
    private final String orderNm;
    private final DeviceInfo deviceInfo;
    private final MemberInfo memberInfo;
    private final List<Goods> goodsList;
    private final CategoryInfo categoryInfo;
    private final Map<String, Object> customData;
    private final String pdvObj;
    private final String pdvScreen;
    private final String pdvType;
    private final String pdvValue;
    private final String recommendKey;
    private final TouchEventInfo touchEvent;
    private final CustomEventInfo customEvent;
    private final String campaignKey;

    /**
     * Not final, so outside the constructor: set after it, and left out of the JSON while null.
     */
    public String agreedYn;
    public String directYn;
    public List<PushCampaign> pushCampaigns;
    public List<List<String>> recentGoods;
}

package sdk.message.core.internal.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A push campaign a notification came from; sendDtm is when it was sent (CommonUtils.formatDate). */
@AllArgsConstructor
public class PushCampaign {
    private final String campaignKey;
    private final String campaignType;
    private final String pushMsgCnt;
    /**
     * The one field with a getter; the rest reach the server through Gson.
     */
    @Getter
    private final String sendDtm;
}

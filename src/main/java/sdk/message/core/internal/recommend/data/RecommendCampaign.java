package sdk.message.core.internal.recommend.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** The keys of the recommend campaign whose goods were shown, for the click and show logs. */
@Getter
@AllArgsConstructor
public class RecommendCampaign {
    /**
     * Constructor order is recommendKey, then campaignKey; a swap still compiles.
     */
    private final String recommendKey;
    private final String campaignKey;
}

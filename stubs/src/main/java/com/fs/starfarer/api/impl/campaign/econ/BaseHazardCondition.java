/* Stand-in for the game's BaseHazardCondition: adds the condition spec's hazard to the market's hazard rating. */
package com.fs.starfarer.api.impl.campaign.econ;

public class BaseHazardCondition extends BaseMarketConditionPlugin {
    @Override
    public void apply(String id) {
        float h = condition.getSpec().getHazard();
        if (h != 0f) market.getHazard().modifyFlat(id, h, condition.getName());
    }

    @Override
    public void unapply(String id) { market.getHazard().unmodifyFlat(id); }
}

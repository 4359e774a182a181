/*
 * The nanoforge slot that asihn_MegaPortYard offers through getInstallableItems. It accepts the
 * corrupted and the pristine nanoforge, puts an accepted item into the yard's special-item slot
 * (the yard's wantsToUseSpecialItem refuses a second one), and reports what is installed.
 */
package data.scripts.megastructure.industry;

import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.InstallableIndustryItemPlugin;

/**
 * 巨型轨道工业的纳米锻造厂插槽：只接受损坏的与完好的纳米锻造厂。
 */
public class asihn_NanoforgeItemPlugin implements InstallableIndustryItemPlugin {

    public static final String CORRUPTED_NANOFORGE = "corrupted_nanoforge";
    public static final String PRISTINE_NANOFORGE = "pristine_nanoforge";

    private final asihn_MegaPortYard industry;

    public asihn_NanoforgeItemPlugin(asihn_MegaPortYard industry) {
        this.industry = industry;
    }

    /** 该物品是否为纳米锻造厂（损坏或完好）。 */
    public static boolean isNanoforge(SpecialItemData data) {
        return data != null && (CORRUPTED_NANOFORGE.equals(data.getId()) || PRISTINE_NANOFORGE.equals(data.getId()));
    }

    @Override
    public boolean isInstallableItem(SpecialItemData data) {
        return isNanoforge(data);
    }

    @Override
    public SpecialItemData getCurrentlyInstalledItemData() {
        return industry.getSpecialItem();
    }

    @Override
    public void setCurrentlyInstalledItemData(SpecialItemData data) {
        industry.setSpecialItem(data);
    }
}

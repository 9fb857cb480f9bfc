/*
 * Supplies the product ids that the billing code queries and matches: one upgrade in-app product,
 * four monthly and four yearly subscription ids, and their union. Each call builds a new list, so
 * callers can change the result without affecting other callers.
 */
package net.alvanex.lockapp.billing;

import java.util.ArrayList;
import java.util.List;

public class ProductIds {

    public static List<String> getUpgradeSkus() {
        List<String> skus = new ArrayList<>();
        skus.add("bl_plus_upgrade");
        return skus;
    }

    public static List<String> getAllSubscriptionSkus() {
        List<String> skus = new ArrayList<>();
        // Yearly ids come first, then monthly, eight ids in all.
        skus.addAll(ProductIds.getYearlySubscriptionSkus());
        skus.addAll(ProductIds.getMonthlySubscriptionSkus());
        return skus;
    }

    public static List<String> getMonthlySubscriptionSkus(){
        List<String> skus = new ArrayList<>();
        skus.add("bl_plus_monthly_1euro_7d_trial");
        skus.add("bl_plus_monthly_2euros_7d_trial");

        skus.add("bl_plus_monthly_1euro");
        skus.add("bl_plus_monthly_2euros");
        return skus;
    }

    public static List<String> getYearlySubscriptionSkus(){
        List<String> skus = new ArrayList<>();

        skus.add("bl_plus_yearly_6euros_7d_trial");
        skus.add("bl_plus_yearly_12euros_7d_trial");

        skus.add("bl_plus_yearly_6euros");
        skus.add("bl_plus_yearly_12euros");
        return skus;
    }
}

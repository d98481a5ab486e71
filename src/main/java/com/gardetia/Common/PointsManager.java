/*
 * Single shared wrapper that spends AdManager points to buy items. getInstance creates the
 * instance once and initialises AdManager with the first context it receives. purchaseItem opens
 * WorldDialogActivity when the balance is below the price. Otherwise it spends the points, makes
 * the item the current stage and sets the item's bit in the stored fee mask.
 */
package com.gardetia.Common;

import android.content.Context;
import android.content.Intent;

import com.gardetia.settings.StageSurfaceView;
import com.gardetia.wallpaper.WorldDialogActivity;
import com.up.offers.AdManager;
import com.up.offers.parameter.SpendScoreListener;

public class PointsManager implements SpendScoreListener
{
    public static PointsManager instance = null;
    private Context context = null;
    public int pendingItem = -1;

    private PointsManager(Context context) {
        this.context = context;
    }

    /**
     * Uses double-checked locking; later calls return the existing instance and ignore their
     * context argument.
     */
    public static PointsManager getInstance(Context context)
    {
        if (instance == null) {
            synchronized (PointsManager.class) {
                if (instance == null) {
                    instance = new PointsManager(context);
                    AdManager.init(context);
                    AdManager.setPointUnit(context, "积分");
                }
            }
        }
        return instance;
    }

    @Override
    public void ConsumptionLose(String error) {

    }

    @Override
    public void ConsumptionSuccess(int points) {

    }


    /**
     * Returns true in both branches, and pendingItem keeps the last requested index.
     */
    public boolean purchaseItem(int itemIndex, StageSurfaceView stageView, int price) {
        pendingItem = itemIndex;
        int balance = AdManager.getPoints(context);
        if (balance < price) {
            Intent intent = new Intent(context, WorldDialogActivity.class);
            // Needed because context need not be an Activity when starting a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            //consume points, select the purchased item and mark it as bought
            AdManager.spendPoints(this, context, price);
            DanceData.setStageIndex(context, pendingItem);
            // The item index is a bit position: item 2 ORs in 4, which keeps earlier purchases in
            // the mask.
            int feeIndex = DanceData.getFeeIndex(context) | (1 << pendingItem);
            DanceData.setFeeIndex(context, feeIndex);
            if (stageView != null) {
                stageView.refresh();
            }
        }
        return true;
    }
}

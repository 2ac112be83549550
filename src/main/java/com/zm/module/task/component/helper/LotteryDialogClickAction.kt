/*
 * Click action for the lottery dialog that loads the ad for the given type, then reports an
 * extra-coins event tagged with the lottery campaign.
 */
package com.zm.module.task.component.helper

import helpers.DataReportHelper

class LotteryDialogClickAction(private val type: Int): () -> Unit {
            override  fun invoke() {
                ZmX5WebViewHelper.exchangeDialog.loadAd(type)
                DataReportHelper.reportEvent("extra_gold_coins", mapOf("campaign_id" to "lottery"))
            }
        }

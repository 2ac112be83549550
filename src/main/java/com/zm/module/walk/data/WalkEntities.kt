package com.zm.module.walk.data

/** A floating coin of the walk page: its value. */
class RandomCoin(val coin: Int?)

/** A coin that was paid: its position (or id), its value, and whether it was doubled. */
class AddCoin(val coinType: Int, val coinNum: Int, val source: Int)

/** The coins the user can still take for today's steps. */
class CanExchangeCoin(val coin: Int?)

/** The floating red packets of the walk page. */
class FloatRedPackageList(val list: List<FloatRedPackage>?)

/**
 * A floating red packet: its value.
 */
class FloatRedPackage(val coin: Int?)

/** A campaign bubble: its link, whether the link is an app route (1), and its campaign. */
class ActivityBubbleEntity(val url: String?, val url_type: Int?, val campaign_id: String?)

/** A task of the task list; the newcomer task pays its coin in the newcomer dialog. */
class TaskEntity(val coin: Int?, val newcomer: Boolean?)

/** A message for the walk page. */
class WalkMessage

/**
 * The messages for the walk page.
 */
class MessageList(val list: List<WalkMessage>?)

/** A strategy dialog the server asks the walk page to show. */
class KingDialogEntity(val title: String?, val content: String?)

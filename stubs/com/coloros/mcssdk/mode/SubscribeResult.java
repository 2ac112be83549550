// Stand-in for OPPO's push SDK: one subscription result.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}

package com.ixriza.sdk.social.gamesupport.lottery;

import com.ixriza.sdk.social.web.SocialJsInterface;

/**
 * Bridge of the lottery page; it offers the page the same "social" methods as other pages.
 */
public class LotteryJsInterface extends SocialJsInterface {
}

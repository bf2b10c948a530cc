/*
 * Names the SDK call that a result belongs to. getValue gives the fixed number the engine bridges
 * exchange for it. The numbers are written out rather than taken from ordinal(), so reordering or
 * inserting a constant leaves existing numbers unchanged.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Tags of the results that reach the game; the values are fixed for the engine bridges.
 */
public enum NXToyRequestTag {
    AgreeTerms(1),
    ConnectGamePlatform(2),
    DataRestore(3),
    DeleteEmailPolicy(4),
    DeletePhoneNumberPolicy(5),
    DisconnectGamePlatform(6),
    GameServiceScreen(7),
    GetAdId(8),
    GetBannerList(9),
    GetEmailPolicy(10),
    GetNexonSN(11),
    GetPhoneNumberPolicy(12),
    GetPlayerStats(13),
    GetPolicy(14),
    GetPolicyList(15),
    GetPushPolicy(16),
    GetSmsEnabled(17),
    IncrementAchievementImmediate(18),
    LoadAchievementData(19),
    LoadCurrentPlayerScore(20),
    Login(21),
    LogoutGamePlatform(22),
    OffPush(23),
    OnPush(24),
    PutEmailPolicy(25),
    PutFundsSettlementPolicy(26),
    PutPhoneNumberPolicy(27),
    ScreenCapture(28),
    SetPushPolicy(29),
    SetStepsAchievementImmediate(30),
    ShowNotice(31),
    ShowOfferwall(32),
    ShowPushMenu(33),
    ShowPushNSMSSetting(34),
    ShowToday(35),
    SubmitScoreImmediate(36),
    UnlockAchievementImmediate(37),
    ValidatePolicy(38),
    /**
     * The highest number in use is 39, so a new tag needs a number that no constant holds yet,
     * such as 40.
     */
    WebShop(39);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

package com.tellalio.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.TimeUnit;

/**
 * Part of the backend stand-in: referrals. The "referrals" collection holds per account id the
 * friends who joined through its link ("data": [{email, date}]) and the premium months they
 * earned and are not redeemed yet ("credits"). Redeeming adds those months to award premium.
 */
class ReferralsArea implements BackendServer.Area {
    static final String REFERRALS = "referrals";
    private static final long MONTH = TimeUnit.DAYS.toMillis(30);

    @Override
    public void register(BackendServer server) {
        server.on("GET", "/api/me/referrals", call -> referrals(call).deepCopy().without("credits"));
        server.on("GET", "/api/me/referrals/credits", call ->
                BackendServer.MAPPER.createObjectNode().put("credits", referrals(call).path("credits").asInt()));
        server.on("POST", "/api/me/referrals/redeem", call -> {
            Store.Account account = call.account();
            ObjectNode referrals = referrals(call);
            synchronized (account) {
                int credits = referrals.path("credits").asInt();
                ObjectNode premium = account.premium;
                long now = System.currentTimeMillis();
                long expiration = premium.path("expirationDate").asLong(0);
                if (premium.path("premium").asBoolean() && !premium.path("fromAward").asBoolean()
                        && (expiration == 0 || expiration > now)) {
                    throw new BackendServer.HttpError(409, "Already premium by subscription");
                }
                if (credits == 0) {
                    throw new BackendServer.HttpError(400, "No earned premium to redeem");
                }
                long from = premium.path("premium").asBoolean() ? Math.max(now, expiration) : now;
                premium.put("premium", true).put("fromAward", true).put("expirationDate", from + credits * MONTH);
                referrals.put("credits", 0);
            }
            return null;
        });
    }

    /** The account's referral data, made empty on first use. */
    private static ObjectNode referrals(Call call) {
        return (ObjectNode) call.store().collection(REFERRALS).computeIfAbsent(call.account().id,
                id -> BackendServer.MAPPER.createObjectNode().put("credits", 0).set("data", BackendServer.MAPPER.createArrayNode()));
    }
}

/*
 * Backend stand-in: the operations of rewards, vouchers and recharges. Its seed data stands under "rewards" in seed.json.
 * Jobs J60-J66: the wallet status and redeem gate, the points history, the reward rules and terms,
 * gift vouchers bought with points (Redeem.php, by "service"), the voucher orders and their resend,
 * and mobile and DTH recharges paid with points (Recharge.php, by "type"). A voucher or recharge
 * takes its points from the tutor's stored balance and is written to the history; one the balance
 * can't cover is refused. The balance lives here only: the dashboard and the query claims read and
 * debit it through balance() and debit().
 */
package com.evrara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class RewardOperations {
    private static final String INSUFFICIENT = "Sorry your request cannot be processed due to Insufficient balance in your Wallet!";
    private static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";
    private final Backend backend;

    RewardOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("Redeem.php", this::redeem);
        operations.put("GetInfo.php:getRewardPointInfo", this::info);
        operations.put("GetInfo.php:getRewardPointTNC", this::info);
        operations.put("GetInfo.php:getDeactivationInfo", this::info);
        operations.put("Recharge.php:prepaid", this::operators);
        operations.put("Recharge.php:postpaid", this::operators);
        operations.put("Recharge.php:DTH", this::operators);
        operations.put("Recharge.php:MakeRecharge", this::recharge);
    }

    /** Redeem.php tells its operations apart by "service", not by "type". */
    private Object redeem(Map<String, String> params) {
        String service = params.getOrDefault("service", "");
        switch (service) {
            case "banner":
                return walletStatus(params);
            case "RewardHistory":
                return history(params);
            case "getProductList":
                return products();
            case "getProductDetail":
                return productDetail(params);
            case "userDetail":
                return userDetail(params);
            case "getCoupon":
            case "checkout":
                // The older checkout screen (UserDetailsActivity) sends the same order.
                return coupon(params);
            case "order_history":
                return orderHistory(params);
            case "resend":
                return resend(params);
            default:
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("success", false);
                reply.put("message", "Unknown service " + service);
                return reply;
        }
    }

    private JsonObject area() {
        return backend.area("rewards");
    }

    /** The tutor's wallet, made empty on first use for a tutor the seed gives none. */
    private JsonObject wallet(String userId) {
        JsonObject wallets = area().getAsJsonObject("wallets");
        if (!wallets.has(userId)) {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("balance", 0);
            wallet.addProperty("query_points", 0);
            wallet.addProperty("blocked", false);
            wallet.addProperty("block_text", "");
            wallets.add(userId, wallet);
        }
        return wallets.getAsJsonObject(userId);
    }

    /** The tutor of the request when its user id and builder belong together, else null. */
    private JsonObject signedIn(Map<String, String> params) {
        JsonObject tutor = backend.tutorById(params.getOrDefault("user_id", ""));
        if (tutor == null || !tutor.get("builder").getAsString().equals(params.getOrDefault("builder", ""))) {
            return null;
        }
        return tutor;
    }

    /** signedIn, with the reply told so: auth_status, and the expired session's message when not. */
    private JsonObject signedIn(Map<String, String> params, Map<String, Object> reply) {
        JsonObject tutor = signedIn(params);
        reply.put("auth_status", tutor != null);
        if (tutor == null) {
            reply.put("message", SESSION_EXPIRED);
        }
        return tutor;
    }

    private String blockStatus(JsonObject wallet) {
        return wallet.get("blocked").getAsBoolean() ? "block" : "unblock";
    }

    /** The wallet's block state and text as the rewards home answers them; product details, the referral code and the checkout answer the same. */
    void putBlock(Map<String, Object> reply, String userId) {
        JsonObject wallet = backend.tutorById(userId) == null ? null : wallet(userId);
        reply.put("block_status", wallet == null ? "unblock" : blockStatus(wallet));
        reply.put("block_text", wallet == null ? "" : wallet.get("block_text").getAsString());
    }

    /** The tutor's points balance. */
    int balance(String userId) {
        return wallet(userId).get("balance").getAsInt();
    }

    /** Takes points from the stored balance and writes the debit to the history. */
    void debit(String userId, int points, String detail) {
        JsonObject wallet = wallet(userId);
        wallet.addProperty("balance", wallet.get("balance").getAsInt() - points);
        JsonObject history = area().getAsJsonObject("history");
        if (!history.has(userId)) {
            history.add(userId, new JsonArray());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", "debit");
        entry.addProperty("detail", detail);
        entry.addProperty("date", LocalDate.now().toString());
        entry.addProperty("amount", String.valueOf(points));
        history.getAsJsonArray(userId).add(entry);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Balance, block state and whether the tutor may redeem: an active tutor (orientation done) holding the minimum. */
    private Object walletStatus(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonObject tutor = signedIn(params, reply);
        if (tutor == null) {
            return reply;
        }
        JsonObject wallet = wallet(tutor.get("user_id").getAsString());
        int balance = wallet.get("balance").getAsInt();
        int minimum = area().get("minimum_redeem_points").getAsInt();
        boolean inOrientation = tutor.has("orientation") && tutor.get("orientation").getAsBoolean();
        reply.put("status", blockStatus(wallet));
        reply.put("block_text", wallet.get("block_text").getAsString());
        reply.put("balance", String.valueOf(balance));
        reply.put("query_points", wallet.get("query_points").getAsString());
        if (inOrientation) {
            reply.put("is_redemption_allowed", false);
            reply.put("redemption_permission_message", "Points can be redeemed once your orientation is complete.");
        } else if (balance < minimum) {
            reply.put("is_redemption_allowed", false);
            reply.put("redemption_permission_message", "You need at least " + minimum + " points to redeem; you have " + balance + ".");
        } else {
            reply.put("is_redemption_allowed", true);
            reply.put("redemption_permission_message", "");
        }
        reply.put("message", "");
        return reply;
    }

    /** The tutor's points history, split into what was earned and what was spent, newest first. */
    private Object history(Map<String, String> params) {
        List<Map<String, String>> credit = new ArrayList<>();
        List<Map<String, String>> debit = new ArrayList<>();
        JsonArray entries = area().getAsJsonObject("history").getAsJsonArray(params.getOrDefault("tutor_id", ""));
        if (entries != null) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                JsonObject entry = entries.get(i).getAsJsonObject();
                Map<String, String> row = new LinkedHashMap<>();
                row.put("detail", entry.get("detail").getAsString());
                row.put("date", entry.get("date").getAsString());
                row.put("amount", entry.get("amount").getAsString());
                (entry.get("kind").getAsString().equals("credit") ? credit : debit).add(row);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("credit", credit);
        reply.put("debit", debit);
        return reply;
    }

    /** GetInfo.php: the reward rules, the reward terms and the deactivation notes, by type. */
    private Object info(Map<String, String> params) {
        return area().getAsJsonObject("info").getAsJsonObject(params.get("type"));
    }

    private JsonObject product(String productId) {
        for (JsonElement product : area().getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("product_id").getAsString().equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /** The amounts a product is sold for: its slabs, or its range from min to max by the step. */
    private List<Integer> amounts(JsonObject product) {
        List<Integer> amounts = new ArrayList<>();
        if (product.get("price_type").getAsString().equalsIgnoreCase("Slab")) {
            for (String slab : product.get("custom_denominations").getAsString().split(",")) {
                amounts.add(number(slab));
            }
        } else {
            int step = Math.max(1, number(product.get("range").getAsString()));
            for (int a = number(product.get("min_custom_price").getAsString()); a <= number(product.get("max_custom_price").getAsString()); a += step) {
                amounts.add(a);
            }
        }
        return amounts;
    }

    private Object products() {
        List<Map<String, String>> products = new ArrayList<>();
        for (JsonElement element : area().getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            Map<String, String> row = new LinkedHashMap<>();
            row.put("product_id", product.get("product_id").getAsString());
            row.put("name", product.get("name").getAsString());
            row.put("images", product.get("images").getAsString());
            products.add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", !products.isEmpty());
        reply.put("message", products.isEmpty() ? "No vouchers are on offer just now." : "");
        reply.put("products", products);
        return reply;
    }

    private Object productDetail(Map<String, String> params) {
        JsonObject product = product(params.getOrDefault("product_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        putBlock(reply, params.getOrDefault("user_id", ""));
        if (product == null) {
            reply.put("success", false);
            reply.put("message", "This voucher is no longer on offer.");
            return reply;
        }
        reply.put("success", true);
        reply.put("message", "");
        for (String key : product.keySet()) {
            reply.put(key, product.get(key).getAsString());
        }
        return reply;
    }

    /** The buyer's details and balance; a tutor whose profile lacks an email is sent to complete it. */
    private Object userDetail(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonObject tutor = signedIn(params, reply);
        if (tutor == null) {
            return reply;
        }
        String email = tutor.has("email") ? tutor.get("email").getAsString() : "";
        if (email.isEmpty()) {
            reply.put("success", "false");
            reply.put("message", "Please complete your profile with your email to receive vouchers.");
            return reply;
        }
        int balance = wallet(tutor.get("user_id").getAsString()).get("balance").getAsInt();
        JsonObject product = product(params.getOrDefault("product_id", ""));
        if (product != null && balance < amounts(product).stream().min(Integer::compare).orElse(0)) {
            reply.put("success", "false");
            reply.put("message", INSUFFICIENT);
            return reply;
        }
        String name = tutor.get("name").getAsString();
        int space = name.indexOf(' ');
        reply.put("success", "true");
        reply.put("message", "");
        reply.put("first_name", space < 0 ? name : name.substring(0, space));
        reply.put("last_name", space < 0 ? "" : name.substring(space + 1));
        reply.put("email", email);
        reply.put("mobile", tutor.get("mobile").getAsString());
        reply.put("wallet_balance", String.valueOf(balance));
        return reply;
    }

    /** Buys amount x quantity of a voucher with points: checks the product, the amount and the balance, then orders it. */
    private Object coupon(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonObject tutor = signedIn(params);
        JsonObject wallet = tutor == null ? null : wallet(tutor.get("user_id").getAsString());
        reply.put("block_status", wallet == null ? "unblock" : blockStatus(wallet));
        reply.put("block_text", wallet == null ? "" : wallet.get("block_text").getAsString());
        reply.put("success", false);
        if (tutor == null) {
            reply.put("message", SESSION_EXPIRED);
            return reply;
        }
        JsonObject product = product(params.getOrDefault("product_id", ""));
        int amount = number(params.getOrDefault("product_amount", ""));
        int quantity = number(params.getOrDefault("product_qty", ""));
        int balance = wallet.get("balance").getAsInt();
        if (product == null) {
            reply.put("message", "This voucher is no longer on offer.");
        } else if (!amounts(product).contains(amount)) {
            reply.put("message", "Rs." + params.get("product_amount") + " is not a value this voucher is sold for.");
        } else if (quantity < 1 || quantity > 10) {
            reply.put("message", "Choose between 1 and 10 vouchers.");
        } else if (wallet.get("blocked").getAsBoolean()) {
            reply.put("message", wallet.get("block_text").getAsString());
        } else if (amount * quantity > balance) {
            reply.put("message", INSUFFICIENT);
        } else {
            int points = amount * quantity;
            String userId = tutor.get("user_id").getAsString();
            int number = area().get("next_order").getAsInt();
            area().addProperty("next_order", number + 1);
            JsonObject order = new JsonObject();
            order.addProperty("user_id", userId);
            order.addProperty("order_id", "ORD" + number);
            order.addProperty("request_id", "REQ" + number);
            order.addProperty("card_name", product.get("name").getAsString());
            order.addProperty("amount", String.valueOf(points));
            order.addProperty("quantity", quantity);
            order.addProperty("status", "Completed");
            order.addProperty("date_created", LocalDate.now().toString());
            order.addProperty("expiry_date", LocalDate.now().plusMonths(6).toString());
            order.addProperty("failure_reason", "");
            order.addProperty("resent", 0);
            area().getAsJsonArray("orders").add(order);
            debit(userId, points, "Gift voucher " + product.get("name").getAsString() + " " + quantity + " x Rs." + amount);
            reply.put("success", true);
            reply.put("message", "Order ORD" + number + ": " + quantity + " x " + product.get("name").getAsString() + " of Rs." + amount
                    + ". " + points + " points redeemed, " + (balance - points) + " left. The voucher code is sent to " + tutor.get("email").getAsString() + ".");
        }
        return reply;
    }

    /** The tutor's voucher orders, newest first. */
    private Object orderHistory(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonObject tutor = signedIn(params, reply);
        if (tutor == null) {
            return reply;
        }
        List<Map<String, String>> orders = new ArrayList<>();
        JsonArray stored = area().getAsJsonArray("orders");
        for (int i = stored.size() - 1; i >= 0; i--) {
            JsonObject order = stored.get(i).getAsJsonObject();
            if (order.get("user_id").getAsString().equals(tutor.get("user_id").getAsString())) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String key : new String[] {"order_id", "request_id", "card_name", "amount", "status", "date_created", "expiry_date", "failure_reason"}) {
                    row.put(key, order.get(key).getAsString());
                }
                orders.add(row);
            }
        }
        reply.put("message", "");
        reply.put("orders", orders);
        return reply;
    }

    /** Sends a completed order's voucher again; the stand-in counts the resends on the order. */
    private Object resend(Map<String, String> params) {
        String orderId = params.getOrDefault("order_id", "");
        boolean sent = false;
        for (JsonElement element : area().getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (!orderId.isEmpty() && order.get("order_id").getAsString().equals(orderId)
                    && order.get("status").getAsString().equalsIgnoreCase("Completed")) {
                order.addProperty("resent", order.get("resent").getAsInt() + 1);
                System.out.println("[backend] voucher of order " + orderId + " sent again");
                sent = true;
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", sent);
        return reply;
    }

    /** Recharge.php: the operators of a connection type (prepaid, postpaid, DTH). */
    private Object operators(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Operator", area().getAsJsonObject("operators").getAsJsonArray(params.get("type")));
        return reply;
    }

    private JsonObject operator(String type, String operatorId) {
        JsonArray operators = area().getAsJsonObject("operators").getAsJsonArray(type == null ? "" : type);
        if (operators != null) {
            for (JsonElement operator : operators) {
                if (operator.getAsJsonObject().get("id").getAsString().equals(operatorId)) {
                    return operator.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A mobile or DTH recharge paid with points: checks number, operator and amount, then takes the points. */
    private Object recharge(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("block_status", "unblock");
        JsonObject tutor = signedIn(params, reply);
        if (tutor == null) {
            return reply;
        }
        String userId = tutor.get("user_id").getAsString();
        JsonObject wallet = wallet(userId);
        reply.put("block_status", blockStatus(wallet));
        reply.put("block_text", wallet.get("block_text").getAsString());
        String type = params.getOrDefault("servicetype", "");
        String number = params.getOrDefault("number", "").replace("-", "");
        int amount = number(params.getOrDefault("amount", ""));
        int balance = wallet.get("balance").getAsInt();
        JsonObject operator = operator(type, params.get("operator"));
        reply.put("amount", params.getOrDefault("amount", ""));
        if (operator == null) {
            reply.put("status", "FAILED");
            reply.put("error_msg", "Choose the operator of the connection.");
        } else if (type.equals("DTH") ? !number.matches("[0-9]{6,12}") : !number.matches("1?[0-9]{10}")) {
            reply.put("status", "FAILED");
            reply.put("error_msg", type.equals("DTH") ? "A subscriber id has 6 to 12 digits." : "A mobile number has 10 digits.");
        } else if (amount < 10) {
            reply.put("status", "FAILED");
            reply.put("error_msg", "The least recharge is Rs.10.");
        } else if (amount > balance) {
            reply.put("status", "Insufficient Wallet Balance");
            reply.put("error_msg", "Insufficient wallet balance: the recharge needs " + amount + " points and you have " + balance + ".");
        } else {
            int transaction = area().get("next_transaction").getAsInt();
            area().addProperty("next_transaction", transaction + 1);
            String transactId = "TXN" + transaction;
            JsonObject record = new JsonObject();
            record.addProperty("transact_id", transactId);
            record.addProperty("user_id", userId);
            record.addProperty("servicetype", type);
            record.addProperty("operator", operator.get("id").getAsString());
            record.addProperty("number", number);
            record.addProperty("amount", amount);
            record.addProperty("date", LocalDate.now().toString());
            area().getAsJsonArray("recharges").add(record);
            debit(userId, amount, (type.equals("DTH") ? "DTH recharge " : "Mobile recharge ") + number + " (" + operator.get("name").getAsString() + ")");
            reply.put("status", "SUCCESS");
            reply.put("transact_id", transactId);
            reply.put("error_msg", "");
        }
        reply.put("message", "");
        return reply;
    }
}

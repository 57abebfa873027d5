/*
 * Builds the card payment body: the card details nest under CardInfo and the amount is a whole
 * number. The transaction type is stored as its int code when the object is built, so the JSON
 * carries the number, not the constant's name.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

///Card payment submitted to server
public class PayRequest
{
    /**
     * Sell loads the wallet; Provision blocks the amount on a card. Sent as its code.
     */
    public enum TransactionType
    {
        Sell(0),Provision(1);

        /**
         * Declared before the static block, so the map already exists when the loop fills it.
         */
        private static Map map = new HashMap<>();
        private int value;

        TransactionType(int value) {
            this.value = value;
        }

        static {
            for (TransactionType type : TransactionType.values()) {
                map.put(type.value, type);
            }
        }

        /**
         * Returns null for a code with no constant, such as 2.
         */
        public static TransactionType valueOf(int type) {
            return (TransactionType) map.get(type);
        }

        public int getValue() {
            return value;
        }
    }

    @Expose
    @SerializedName("CardInfo")
    private CardInfo cardInfo;

    @Expose
    @SerializedName("Amount")
    private int amount;

    @Expose
    @SerializedName("TransactionType")
    private int transactionType;

    public PayRequest(CardInfo cardInfo, int amount, TransactionType transactionType) {
        this.cardInfo = cardInfo;
        this.amount = amount;
        // A null transactionType throws NullPointerException here, because getValue is called on
        // it.
        this.transactionType = transactionType.getValue();
    }
}

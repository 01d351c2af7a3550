/*
 * Mutable holder for a reward's type string and integer amount; they start as null and 0 until
 * set.
 */
package org.galvalor.stark.openapi;

public class RewardTerm {
    private String type;
    private int amount;

    public int getAmount() {
        return this.amount;
    }

    public String getType() {
        return this.type;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }
}

// Stand-in for the Google Mobile Ads SDK's reward item (RewardItem) under its shipped short name:
// w() is the reward type, G() the amount.
package unnamed;

public class mn {
    private final String type;
    private final int amount;

    public mn(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String w() {
        return type;
    }

    public int G() {
        return amount;
    }
}
